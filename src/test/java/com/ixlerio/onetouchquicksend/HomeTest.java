/*
 * Tests the home tab: the banner, the goods grids and their detail screen, the shortcut tiles,
 * changing the address and shop, the sign-in coupon, and location with GPS on or off. Results that
 * depend on the network are awaited with waitFor, while local changes are checked right after each
 * click.
 */
package com.ixlerio.onetouchquicksend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.activitys.home.EvaluationActivity;
import com.ixlerio.onetouchquicksend.activitys.home.OftenBuyActivity;
import com.ixlerio.onetouchquicksend.activitys.home.SalesActivity;
import com.ixlerio.onetouchquicksend.activitys.home.SingInPickCouponActivity;
import com.ixlerio.onetouchquicksend.activitys.home.WebViewActivity;
import com.ixlerio.onetouchquicksend.activitys.home.homegoodsdetail.HomeGoodsDetailActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.main.StartLocationActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginLoginActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginRegisterActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.fragment.home.HomePageFragment;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppHarness {

	@Test
	public void bannerPagesShowTheServersPicturesOpenTheirPageAndAdvance() throws Exception {
		MainActivity main = startApp();
		ViewPager pager = main.findViewById(R.id.advertisement_indicator_viewpager);
		ImageView page = (ImageView) pager.getChildAt(0);
		// The banner picture loads from the server in the background, so the test waits until the
		// first page holds a decoded bitmap 120 pixels wide.
		waitFor(() -> page.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 120);

		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap on the current page, which
		// opens that page's link in WebViewActivity.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		WebViewActivity web = next(main, WebViewActivity.class);
		assertEquals("http://shop.example/activity/1", web.getIntent().getStringExtra("url"));
		// The WebView is taken as the first child of the content frame, and its Robolectric shadow
		// records the URL it was asked to load.
		android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) web
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://shop.example/activity/1", shadowOf(webView).getLastLoadedUrl());

		// Left alone, the banner moves on to the second page as delayed messages run.
		waitFor(() -> pager.getCurrentItem() == 1);

		// With the server down, a new MainActivity cannot fetch the banner and toasts about it.
		// main is finished first so that launch destroys it before building the new instance.
		serverDown();
		main.finish();
		launch(MainActivity.class, new Intent());
		assertTrue(toasted("轮播图数据失败"));
	}

	@Test
	public void gridPlusAndMinusChangeTheCountAndTheCartRows() {
		MainActivity main = startApp();
		View cell = cell(main.findViewById(R.id.goods_grid), 0);
		TextView number = cell.findViewById(R.id.goods_number);
		// After two taps on plus, the label reads "2个" and the cart table holds goods 101 with
		// number 2.
		click(cell.findViewById(R.id.goods_plus));
		click(cell.findViewById(R.id.goods_plus));
		assertEquals("2个", number.getText().toString());
		assertEquals(Collections.singletonMap("101", "2"), cart(main));
		assertEquals(number, main.textNumberGoodsChangeMap.get("101"));
		// A freshly built view for the same position takes its count from the cart and shows the
		// minus button.
		View redrawn = ((android.widget.AdapterView<?>) main.findViewById(R.id.goods_grid)).getAdapter().getView(0, null,
				(android.view.ViewGroup) main.findViewById(R.id.goods_grid));
		assertEquals("2个", ((TextView) redrawn.findViewById(R.id.goods_number)).getText().toString());
		assertEquals(View.VISIBLE, redrawn.findViewById(R.id.goods_minus).getVisibility());

		click(cell.findViewById(R.id.goods_minus));
		assertEquals(Collections.singletonMap("101", "1"), cart(main));
		// Going down to zero deletes the cart row instead of storing 0.
		click(cell.findViewById(R.id.goods_minus));
		assertEquals("0个", number.getText().toString());
		assertEquals(Collections.emptyMap(), cart(main));
	}

	@Test
	public void goodsPictureOpensTheDetailWhosePlusAndMinusChangeTheCart() {
		MainActivity main = startApp();
		// The second cell of goods_grid1 is goods 104; tapping its picture opens the detail screen
		// with that id.
		click(cell(main.findViewById(R.id.goods_grid1), 1).findViewById(R.id.goods_pic));
		HomeGoodsDetailActivity detail = next(main, HomeGoodsDetailActivity.class);
		assertEquals("104", detail.getIntent().getExtras().getString("goodsId"));
		assertEquals("纯牛奶", ((TextView) detail.findViewById(R.id.goods_name)).getText().toString());
		assertEquals("0个", ((TextView) detail.findViewById(R.id.goods_number)).getText().toString());

		click(detail, R.id.goods_plus);
		assertEquals(Collections.singletonMap("104", "1"), cart(detail));
		// Each change on the detail screen also sends a RemoveListItemAction broadcast flagged
		// updatePrice. The recorded broadcasts accumulate, so after one plus and one minus there
		// are two.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("RemoveListItemAction", sent.getAction());
		assertEquals("updatePrice", sent.getStringExtra("flags"));
		click(detail, R.id.goods_minus);
		assertEquals(Collections.emptyMap(), cart(detail));
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void seeMoreSwitchesToTheSupermarketTab() {
		MainActivity main = startApp();
		click(main, R.id.see_more);
		// The tab switch shows the supermarket container and hides the home one.
		assertEquals(R.id.supermarket_rb, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.save_fragment2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.save_fragment1).getVisibility());
	}

	@Test
	public void changingTheAddressStoresTheNewShopAndShowsItsGoods() {
		MainActivity main = startApp();
		MainActivity shop2 = moveToShop2(main);

		// Shop 2's id and phone are stored in MyPreference, the address label shows the new
		// neighbourhood, and the grid holds shop 2's single goods.
		assertEquals("2", MyPreference.getBusinessId());
		assertEquals("13800000002", MyPreference.getBusinessPhone());
		assertEquals("华强北", ((TextView) shop2.findViewById(R.id.manual_select_address)).getText().toString());
		assertEquals(Collections.singletonList("可乐 | 330ml | 3.00元 | 0个"),
				rows((android.widget.AdapterView<?>) shop2.findViewById(R.id.goods_grid)));
		assertTrue(toasted("商户暂无商品"));
	}

	@Test
	public void aNeighbourhoodNoShopServesSaysSoAndReopensThePicker() {
		// No shop serves this neighbourhood.
		StartLocationActivity start = pickAddress("广东省", "深圳市", "南山区", "蛇口");
		waitFor(() -> toasted("该地址暂无商家"));
		// The launcher screen stays open and opens the first picker again. The neighbourhood is
		// stored, but the business id is left empty.
		next(start, com.ixlerio.onetouchquicksend.activitys.home.ManualSelectAddressFirstActivity.class);
		assertTrue(!start.isFinishing());
		assertEquals("蛇口", MyPreference.getNeiborhood());
		assertEquals("", MyPreference.getBusinessId());
	}

	@Test
	public void signingInForACouponNeedsAnAccountAndWinsOneCouponADay() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.sign_in_pick_coupon);
		SingInPickCouponActivity signIn = next(main, SingInPickCouponActivity.class);
		// With no user id, the sign-in button opens registration; with a user id but no login, it
		// opens the login screen.
		click(signIn, R.id.sing_in_btn);
		next(signIn, LoginRegisterActivity.class);
		MyPreference.getInstance(signIn).setUserId("1");
		click(signIn, R.id.sing_in_btn);
		next(signIn, LoginLoginActivity.class);

		logIn();
		click(signIn, R.id.sing_in_btn);
		// A second sign-in with the same account and shop fails, and the coupon won first shows up
		// in the user's coupon list on the server.
		waitFor(() -> toasted("签到成功:签到优惠券"));
		click(signIn, R.id.sing_in_btn);
		waitFor(() -> toasted("签到失败"));
		assertTrue(post("http://wx.shop.example/index.php/User/Coupon/getUsercoupon", "{\"uid\":\"1\"}")
				.contains("签到优惠券"));

		// After the refusal at shop 1, signing in at shop 2 still succeeds and gives shop 2's own
		// coupon.
		signIn.finish();
		MainActivity shop2 = moveToShop2(main);
		click(shop2, R.id.sign_in_pick_coupon);
		click(next(shop2, SingInPickCouponActivity.class), R.id.sing_in_btn);
		waitFor(() -> toasted("签到成功:华强北签到券"));
	}

	@Test
	public void salesListsSaleGoodsAndTheCartIconJumpsToTheCartTab() {
		MainActivity main = startApp();
		click(main, R.id.sales);
		SalesActivity sales = next(main, SalesActivity.class);
		android.widget.AdapterView<?> list = sales.findViewById(R.id.sales_goods_list);
		// The sales list loads from the server, so the test waits for its single row.
		waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("苏打饼干 | 100g | 3.50元"));
		click(cell(list, 0).findViewById(R.id.goods_plus));
		assertEquals(Collections.singletonMap("105", "1"), cart(sales));
		// A newly built row view shows the count already in the cart, and its buttons still change
		// the cart even though the view is not on screen.
		View row = ((android.widget.ListAdapter) list.getAdapter()).getView(0, null, list);
		assertEquals("1个", ((TextView) row.findViewById(R.id.goods_number)).getText().toString());
		click(row.findViewById(R.id.goods_plus));
		assertEquals(Collections.singletonMap("105", "2"), cart(sales));
		click(row.findViewById(R.id.goods_minus));
		click(row.findViewById(R.id.goods_minus));
		assertEquals(Collections.emptyMap(), cart(sales));

		// The cart icon finishes the sales screen and leaves MainActivity on its cart tab.
		click(sales, R.id.shopping_img_cart);
		assertTrue(sales.isFinishing());
		assertEquals(R.id.shopping_cart_rb, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
	}

	@Test
	public void theEvaluationAndOftenBuyTilesOpenTheirScreens() {
		MainActivity main = startApp();
		// Each tile is checked only for the screen it starts.
		click(main, R.id.evaluate);
		next(main, EvaluationActivity.class);
		click(main, R.id.i_often_buy);
		next(main, OftenBuyActivity.class);
	}

	@Test
	public void withGpsOnTheHomeTabStoresTheLocation() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and given a last known position before the app starts, so the location
		// service the app starts can read it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.54);
		location.setLongitude(113.95);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		MainActivity main = startApp();
		// Robolectric only records started services, so runService builds and starts the service
		// the app asked for.
		runService(com.ixlerio.onetouchquicksend.utils.net.netlocation.WLocationService.class);
		// The private latitude field is read by reflection from the fragment tagged "f1", and the
		// test waits until it holds 22.54.
		java.lang.reflect.Field latitude = HomePageFragment.class.getDeclaredField("latitude");
		latitude.setAccessible(true);
		Object home = main.getFragmentManager().findFragmentByTag("f1");
		waitFor(() -> {
			try {
				return latitude.getDouble(home) == 22.54;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void withGpsOffTheHomeTabSaysSo() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, the toast is already shown by the time startApp returns, so
		// no wait is needed.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startApp();
		assertTrue(toasted("GPS未打开"));
	}
}
