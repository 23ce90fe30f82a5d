/*
 * Tests the cart tab and checkout: adding goods on the home grids, the rows and total the cart
 * shows, coupons, placing an order, and the two payment choices. Each test drives the app through
 * the AppHarness screens and then checks the server's own records with direct posts.
 */
package com.ixlerio.onetouchquicksend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginRegisterActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyOrderSelectPayActivity;
import com.ixlerio.onetouchquicksend.activitys.paydetail.PayDemoActivity;
import com.ixlerio.onetouchquicksend.activitys.shoppingcart.balance.BalanceActivity;
import com.ixlerio.onetouchquicksend.activitys.shoppingcart.usecoupons.UseCouponsActivity;
import com.ixlerio.onetouchquicksend.activitys.weixinpaydetail.PayActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CartTest extends AppHarness {

	/** Adds goods on the home tab: the cell of the first grid, that many times. */
	private static void add(MainActivity main, int grid, int position, int times) {
		// The cell is fetched once and its plus button is tapped repeatedly; each click runs the
		// main looper, so the count and the cart update between taps.
		View cell = cell(main.findViewById(grid), position);
		for (int i = 0; i < times; i++) {
			click(cell.findViewById(R.id.goods_plus));
		}
	}

	private static View cartView(MainActivity main, int id) {
		return main.findViewById(R.id.save_fragment3).findViewById(id);
	}

	private static String sum(MainActivity main) {
		return ((TextView) cartView(main, R.id.sum_price)).getText().toString();
	}

	@Test
	public void theCartListsItsRowsAndTotalWhichPlusAndMinusChange() {
		MainActivity main = startApp();
		// Two waters at 2.00 and one bread at 6.50 give the 10.50 checked below.
		add(main, R.id.goods_grid, 0, 2);
		add(main, R.id.goods_grid, 1, 1);
		click(main, R.id.shopping_cart_rb);
		AdapterView<?> list = (AdapterView<?>) cartView(main, R.id.shopping_goods_list);
		assertEquals(Arrays.asList("商品名:矿泉水 | 规格:550ml | 价格:2.00元 | 数量:2个",
				"商品名:全麦面包 | 规格:200g | 价格:6.50元 | 数量:1个"), rows(list));
		assertEquals("10.50", sum(main));

		// A third water makes 3 × 2.00 + 6.50 = 12.50, and the home grid's label for goods 101,
		// kept in textNumberGoodsChangeMap, follows the cart.
		click(cell(list, 0).findViewById(R.id.plus_img));
		assertEquals("12.50", sum(main));
		assertEquals("3个", main.textNumberGoodsChangeMap.get("101").getText().toString());
		View bread = cell(list, 1);
		// Minus takes the bread from 1 to 0 and removes its row. The plus that follows, on the
		// same row view that is now detached, leaves the cart unchanged, so the total is the water
		// alone: 3 × 2.00 = 6.00.
		bread.findViewById(R.id.minus_img).performClick();
		click(bread.findViewById(R.id.plus_img));
		assertEquals("6.00", sum(main));
		assertEquals(Arrays.asList("商品名:矿泉水 | 规格:550ml | 价格:2.00元 | 数量:3个"),
				rows((AdapterView<?>) cartView(main, R.id.shopping_goods_list)));

		click(cartView(main, R.id.shopping_continue));
		assertEquals(R.id.supermarket_rb, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
	}

	@Test
	public void couponsAndCheckoutNeedAnAccountAndSomethingBought() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.shopping_cart_rb);
		// While logged out, the coupon button opens registration instead of the coupon screen.
		click(cartView(main, R.id.use_coupons));
		next(main, LoginRegisterActivity.class);

		// After login the home tab is visited and the cart tab reopened. With an empty cart, both
		// the coupon button and payment refuse with the same toast.
		logIn();
		click(main, R.id.home_page_rb);
		click(main, R.id.shopping_cart_rb);
		click(cartView(main, R.id.use_coupons));
		assertTrue(toasted("你还没有购物"));
		click(cartView(main, R.id.balance_btn));
		BalanceActivity balance = next(main, BalanceActivity.class);
		click(balance, R.id.pay_ment);
		assertTrue(toasted("你还没有购物"));

		// Seventeen colas at 3.00 in shop 2 make 51.00, but the user has no coupon there, so the
		// coupon screen toasts and lists nothing.
		MainActivity shop2 = moveToShop2(main);
		add(shop2, R.id.goods_grid, 0, 17);
		click(shop2, R.id.shopping_cart_rb);
		assertEquals("51.00", sum(shop2));
		click(cartView(shop2, R.id.use_coupons));
		UseCouponsActivity coupons = next(shop2, UseCouponsActivity.class);
		// The coupon list arrives from the server asynchronously, so the toast is waited for and
		// not checked at once.
		waitFor(() -> toasted("没有优惠券"));
		assertEquals(0, ((AdapterView<?>) coupons.findViewById(R.id.coupon_listview)).getCount());

		click(cartView(shop2, R.id.balance_btn));
		BalanceActivity failing = next(shop2, BalanceActivity.class);
		fillReceiver(failing, "202");
		// The server is stopped only after the receiver is filled in, so it is the order
		// submission that fails, and no next screen may be started.
		serverDown();
		click(failing, R.id.pay_ment);
		waitFor(() -> toasted("订单提交失败"));
		assertEquals(null, org.robolectric.Shadows.shadowOf(failing).getNextStartedActivity());
	}

	@Test
	public void aChosenCouponLowersTheTotalAndCheckoutPlacesTheOrder() throws Exception {
		// A cart row for goods 105 is put on the server before the app starts. The order made
		// later holds only the apples, so that row does not reach this checkout.
		post("http://wx.shop.example/index.php/User/Shopcart/addShoppingCart",
				"{\"uid\":\"1\",\"g_id\":\"105\",\"g_num\":\"1\",\"s_bid\":\"1\",\"g_price\":\"3.50\"}");
		logIn();
		MainActivity main = startApp();
		// Four of the first goods_grid1 item give 51.20, that is 12.80 each.
		add(main, R.id.goods_grid1, 0, 4);
		click(main, R.id.shopping_cart_rb);
		assertEquals("51.20", sum(main));
		click(cartView(main, R.id.use_coupons));
		UseCouponsActivity coupons = next(main, UseCouponsActivity.class);
		AdapterView<?> list = coupons.findViewById(R.id.coupon_listview);
		// The test waits until the adapter is set and holds exactly the one coupon the server
		// returns.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
		assertTrue(rows(list).get(0).startsWith("优惠券名称:新客优惠券 | 优惠券金额:10 | 满多少减50 | 商店名称:一触便利店科技园店"));
		// Tapping the coupon asks for confirmation in an AlertDialog. The positive button takes
		// the coupon, and its result goes back to MainActivity: 51.20 − 10 = 41.20.
		click(cell(list, 0).findViewById(R.id.item_parent));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		returnResult(coupons, main);
		assertEquals("41.20", sum(main));
		assertEquals("你已选择过优惠券减了10元", ((TextView) cartView(main, R.id.use_coupons)).getText().toString());

		click(cartView(main, R.id.balance_btn));
		BalanceActivity balance = next(main, BalanceActivity.class);
		// With an empty door number, checkout refuses as incomplete; filling the door number in
		// lets the order through to the payment choice.
		fillReceiver(balance, "");
		click(balance, R.id.pay_ment);
		assertTrue(toasted("信息不完整"));
		setText(balance, R.id.address_detail1, "202");
		click(balance, R.id.pay_ment);
		MyOrderSelectPayActivity pay = next(balance, MyOrderSelectPayActivity.class);
		String sn = pay.getIntent().getStringExtra("orderNumberSN");
		assertEquals("41.20", pay.getIntent().getStringExtra("sumPrice"));
		assertEquals("202", MyPreference.getReceiverDoorNumber());

		// The server's copy of the order must show the discounted total, status 0, the address
		// with the door number appended, and a single goods line of four apples.
		JSONObject order = order(sn);
		assertEquals("41.20", order.getString("totalprice"));
		assertEquals("0", order.getString("o_status"));
		JSONObject details = new JSONObject(post("http://orders.example/index.php/User/Order/orderDetails",
				"{\"uid\":\"1\",\"oid\":\"" + order.getString("id") + "\"}")).getJSONObject("info");
		assertEquals("科技园二路8号 门牌号为:202", details.getJSONArray("data").getJSONObject(0).getString("u_add"));
		JSONObject goods = details.getJSONArray("lists").getJSONObject(0);
		assertEquals(1, details.getJSONArray("lists").length());
		assertEquals("红富士苹果 4", goods.getString("g_name") + " " + goods.getString("g_num"));
		assertTrue(post("http://wx.shop.example/index.php/User/Coupon/getUsercoupon", "{\"uid\":\"1\"}")
				.contains("\"203\""));

		// A fifth apple, 5 × 12.80 = 64.00, drops the chosen coupon: the label returns and
		// checkout opens with usedCouponsId 0.
		click(cell(cartView(main, R.id.shopping_goods_list), 0).findViewById(R.id.plus_img));
		assertEquals("64.00", sum(main));
		assertEquals("使用优惠券", ((TextView) cartView(main, R.id.use_coupons)).getText().toString());
		click(cartView(main, R.id.balance_btn));
		assertEquals(0, next(main, BalanceActivity.class).getIntent().getIntExtra("usedCouponsId", -1));
	}

	/** The user's unpaid order with that number, as the server lists it. */
	private static JSONObject order(String sn) throws Exception {
		String list = post("http://wx.shop.example/index.php/User/Order/myOrderList", "{\"uid\":\"1\",\"status\":\"0\"}");
		org.json.JSONArray orders = new JSONObject(list).getJSONArray("info");
		// Orders are matched on sn, the number the payment screen received in its intent.
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("sn").equals(sn)) {
				return orders.getJSONObject(i);
			}
		}
		throw new AssertionError(sn + " not among " + list);
	}

	/** Types the receiver into the checkout screen, with that door number. */
	private static void fillReceiver(BalanceActivity balance, String door) {
		setText(balance, R.id.receiver_name, "李四");
		setText(balance, R.id.phone_number, "13900000001");
		setText(balance, R.id.address_detail, "科技园二路8号");
		setText(balance, R.id.address_detail1, door);
	}

	/** Logs in, buys one bottle of water and checks out; returns the payment choice. */
	private MyOrderSelectPayActivity placeOrder() {
		// Login comes before startApp, so MainActivity opens already logged in.
		logIn();
		MainActivity main = startApp();
		// One water at 2.00, the amount the Alipay test expects.
		add(main, R.id.goods_grid, 0, 1);
		click(main, R.id.shopping_cart_rb);
		click(cartView(main, R.id.balance_btn));
		BalanceActivity balance = next(main, BalanceActivity.class);
		fillReceiver(balance, "202");
		click(balance, R.id.pay_ment);
		return next(balance, MyOrderSelectPayActivity.class);
	}

	@Test
	public void weChatPayHandsTheRequestToWeChatAndTheOrderStaysUnpaid() throws Exception {
		MyOrderSelectPayActivity choice = placeOrder();
		String sn = choice.getIntent().getStringExtra("orderNumberSN");
		// Confirming with no method picked is refused. Alipay and then WeChat are tapped, so the
		// later tap, WeChat, is the method confirmed.
		click(choice, R.id.querenzhifu);
		assertTrue(toasted("请选择一种支付方式"));
		click(choice, R.id.zhifubaopay1);
		click(choice, R.id.weixinpay1);
		click(choice, R.id.querenzhifu);
		assertTrue(choice.isFinishing());
		PayActivity pay = next(choice, PayActivity.class);
		click(pay, R.id.pay);
		// Starting the WeChat request does not pay the order: the server still lists it with
		// status 0.
		assertTrue(toasted("正常调起支付"));
		assertEquals("0", order(sn).getString("o_status"));
	}

	@Test
	public void alipayShowsTheOrderAndSaysThePaymentDidNotGoThrough() throws Exception {
		MyOrderSelectPayActivity choice = placeOrder();
		String sn = choice.getIntent().getStringExtra("orderNumberSN");
		click(choice, R.id.weixinpay1);
		// WeChat and then Alipay are tapped, so Alipay is the method confirmed.
		click(choice, R.id.zhifubaopay1);
		click(choice, R.id.querenzhifu);
		PayDemoActivity pay = next(choice, PayDemoActivity.class);
		assertEquals("订单号:" + sn, ((TextView) pay.findViewById(R.id.order_number)).getText().toString());
		assertEquals("金额:2.00元", ((TextView) pay.findViewById(R.id.sum_price)).getText().toString());
		click(pay, R.id.pay);
		// The payment result arrives asynchronously. The failure is both toasted and written on
		// screen, and the server order stays at status 0.
		waitFor(() -> toasted("支付未完成"));
		assertEquals("支付未完成", ((TextView) pay.findViewById(R.id.pay_result)).getText().toString());
		assertEquals("0", order(sn).getString("o_status"));
	}
}
