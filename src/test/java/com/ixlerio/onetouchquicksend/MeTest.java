/*
 * Exercises the "me" tab screens end to end: registration, login, password reset, logout, orders,
 * address, coupons, shop application, feedback, nickname and about-us. Each test starts the app,
 * often after logIn, and opens the tab with meTab. It then moves from screen to screen with next,
 * drives widgets with setText and click, and checks toasts, MyPreference values, dialogs and
 * started intents. The private helpers find views inside the tab's fragment container and fetch
 * SMS codes, so registration and password reset can enter the code the screen asked for. Several
 * tests end with serverDown and check how a screen behaves without the server.
 */
package com.ixlerio.onetouchquicksend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.activitys.home.SingInPickCouponActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.me.ApplyTheShopActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginLoginActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginRegisterActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyAddressActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyHeadActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyOrderActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyOrderSelectPayActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MySuggestionActivity;
import com.ixlerio.onetouchquicksend.activitys.me.NiChengActivity;
import com.ixlerio.onetouchquicksend.activitys.me.OrderDetailActivity;
import com.ixlerio.onetouchquicksend.activitys.me.aboutus.AboutUsActivity;
import com.ixlerio.onetouchquicksend.activitys.me.aboutus.AboutUsTwoActivity;
import com.ixlerio.onetouchquicksend.activitys.me.coupons.MyCouponListActivity;
import com.ixlerio.onetouchquicksend.activitys.me.login.forgetpassword.ForgetPasswordActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppHarness {

	/** Opens the "me" tab of a started app. */
	private static void meTab(MainActivity main) {
		click(main, R.id.user_center_rb);
	}

	private static View me(MainActivity main, int id) {
		// Searches only inside the save_fragment4 container, so an id that also exists in another
		// tab's fragment resolves to the me tab's copy.
		return main.findViewById(R.id.save_fragment4).findViewById(id);
	}

	private static String text(Activity activity, int id) {
		// Casts to TextView, so an id that names another widget fails with ClassCastException, and
		// an id that is absent fails with NullPointerException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Asks the screen for an SMS code and reads it off the phone, that is the stand-in's SMS list. */
	private static String smsCode(Activity screen, int button, String phone) {
		click(screen, button);
		// A one-element array lets the lambda hand the code back, since a lambda cannot assign to
		// a local variable.
		String[] code = new String[1];
		waitFor(() -> {
			try {
				// The first run of six digits in the fetched text is taken as the code.
				Matcher m = Pattern.compile("\\d{6}").matcher(get("http://m.5c.com.cn/api/send/index.php?mobile=" + phone));
				// m.group() is never null after a successful find, so the assignment only records
				// the code and the condition becomes true as soon as a match exists.
				return m.find() && (code[0] = m.group()) != null;
			} catch (Exception e) {
				// A failed fetch counts as not ready yet rather than failing the test, so waiting
				// carries on.
				return false;
			}
		});
		return code[0];
	}

	@Test
	public void registeringChecksTheSmsCodeAndMakesTheAccount() {
		MainActivity main = startApp();
		meTab(main);
		LoginRegisterActivity register = next(main, LoginRegisterActivity.class);
		setText(register, R.id.phone_number_animate, "13900000001");
		String code = smsCode(register, R.id.click_verification_code, "13900000001");
		// Nothing has been typed into the code field yet, so registration is refused before any
		// check of the code.
		click(register, R.id.button_register);
		assertTrue(toasted("验证码为空"));
		// The SMS code goes into the field with id password, and the account password goes into
		// password_register. This picks a wrong code that always differs from the real one: a real
		// code of 000000 gets 111111, and any other code gets 000000.
		setText(register, R.id.password, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.button_register);
		assertTrue(toasted("验证码错误"));
		setText(register, R.id.password, code);
		setText(register, R.id.password_register, "abc123");
		click(register, R.id.button_register);
		// 13900000001 already has an account, so even the right code ends in the
		// already-registered toast and a move to the login screen.
		assertTrue(toasted("已注册过了"));
		next(register, LoginLoginActivity.class);

		meTab(main);
		register = next(main, LoginRegisterActivity.class);
		// A second pass with a phone that has no account yet, to reach a successful registration.
		setText(register, R.id.phone_number_animate, "13700000001");
		setText(register, R.id.password, smsCode(register, R.id.click_verification_code, "13700000001"));
		click(register, R.id.button_register);
		// Here the code is right but password_register is still empty, which gives the
		// incomplete-parameters toast.
		assertTrue(toasted("接收参数不完整"));
		setText(register, R.id.password_register, "abc123");
		click(register, R.id.button_register);
		assertTrue(toasted("注册成功"));
		// The new account is stored with user id "3" and its phone number.
		assertEquals("3", MyPreference.getUserId());
		assertEquals("13700000001", MyPreference.getUserPhoneNumber());
		next(register, LoginLoginActivity.class);
	}

	/** The login screen, reached from the me tab through registration's quick login. */
	private LoginLoginActivity loginScreen(MainActivity main) {
		meTab(main);
		LoginRegisterActivity register = next(main, LoginRegisterActivity.class);
		// The quick-login button on the registration screen leads to the login screen.
		click(register, R.id.quick_login_btn);
		return next(register, LoginLoginActivity.class);
	}

	@Test
	public void loggingInNeedsBothFieldsAndTheRightPassword() throws Exception {
		LoginLoginActivity login = loginScreen(startApp());
		// Both fields are empty, which gives the parameter-error toast.
		click(login, R.id.button_login);
		assertTrue(toasted("接收参数错误"));
		setText(login, R.id.phone_number_animate, "13900000001");
		setText(login, R.id.password, "wrong");
		click(login, R.id.button_login);
		assertTrue(toasted("用户名或密码不正确"));
		setText(login, R.id.password, "123456");
		click(login, R.id.button_login);
		assertTrue(toasted("登录成功"));
		// A successful login finishes the screen and stores "Yes" as the login flag and "1" as the
		// user id.
		assertTrue(login.isFinishing());
		assertEquals("Yes", MyPreference.getIsLogin());
		assertEquals("1", MyPreference.getUserId());

		// A fresh login screen is launched directly, and serverDown comes only after the fields
		// are filled, so only the login request meets the stopped server; the screen must stay
		// open.
		LoginLoginActivity offline = launch(LoginLoginActivity.class, new Intent());
		setText(offline, R.id.phone_number_animate, "13900000001");
		setText(offline, R.id.password, "123456");
		serverDown();
		click(offline, R.id.button_login);
		assertTrue(!offline.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsReplacedAfterTheSmsCode() {
		LoginLoginActivity login = loginScreen(startApp());
		click(login, R.id.forget_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		setText(forget, R.id.phone_number, "13900000001");
		// The code comes from smsCode for the same phone, after get_code is clicked on the reset
		// screen.
		setText(forget, R.id.code, smsCode(forget, R.id.get_code, "13900000001"));
		setText(forget, R.id.new_password, "654321");
		click(forget, R.id.reset);
		assertTrue(toasted("密码修改成功"));
		assertTrue(forget.isFinishing());

		// Back on the earlier login screen, the old password 123456 is refused and 654321 is
		// accepted, which shows the reset replaced the password.
		setText(login, R.id.phone_number_animate, "13900000001");
		setText(login, R.id.password, "123456");
		click(login, R.id.button_login);
		assertTrue(toasted("用户名或密码不正确"));
		setText(login, R.id.password, "654321");
		click(login, R.id.button_login);
		assertTrue(toasted("登录成功"));
	}

	@Test
	public void theMeTabShowsThePhoneAndExitClearsTheAccount() {
		logIn();
		MainActivity main = startApp();
		meTab(main);
		assertEquals("13900000001", ((TextView) me(main, R.id.username)).getText().toString());
		click(me(main, R.id.exit));
		// Exit clears the login flag and the user id to empty strings and opens registration.
		assertEquals("", MyPreference.getIsLogin());
		assertEquals("", MyPreference.getUserId());
		next(main, LoginRegisterActivity.class);
	}

	@Test
	public void myOrdersListDetailPayAndCancel() throws Exception {
		logIn();
		MainActivity main = startApp();
		meTab(main);
		click(me(main, R.id.order));
		MyOrderActivity orders = next(main, MyOrderActivity.class);
		AdapterView<?> list = orders.findViewById(R.id.list);
		// The list adapter is set later than the screen opens, so the test waits for it before
		// counting rows.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		// The order time is matched by pattern rather than exactly; the rest of the row must match
		// the amount and both buttons.
		assertTrue(rows(list).get(0).matches("下单时间:2026-12-1\\d \\d\\d:00:00 \\| 12.80 \\| 取消订单 \\| 去支付"));

		clickItem(list, "12.80");
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.ordernum).length() > 0);
		assertEquals("20261210100002", text(detail, R.id.ordernum));
		assertEquals("科技园一路1号 门牌号为:101", text(detail, R.id.addressdetail));
		assertEquals(Arrays.asList("红富士苹果 | 1 | 12.80"), rows((AdapterView<?>) detail.findViewById(R.id.lv)));

		// Switching to the over tab replaces the contents of the same list view, so list now shows
		// the other order.
		click(orders, R.id.over);
		waitFor(() -> toasted("操作成功"));
		assertTrue(rows(list).get(0).startsWith("下单时间:1796097600 | 1 | 17.00"));
		click(orders, R.id.ing);
		waitFor(() -> list.getAdapter() != null);
		// The payit button in the first cell opens the pay screen, with the order number and the
		// total passed as intent extras.
		click(cell(list, 0).findViewById(R.id.payit));
		MyOrderSelectPayActivity pay = next(orders, MyOrderSelectPayActivity.class);
		assertEquals("20261210100002", pay.getIntent().getStringExtra("orderNumberSN"));
		assertEquals("12.80", pay.getIntent().getStringExtra("sumPrice"));

		// A second orders screen is opened, so cancel acts on a freshly loaded list.
		click(me(main, R.id.order));
		MyOrderActivity again = next(main, MyOrderActivity.class);
		AdapterView<?> list2 = again.findViewById(R.id.list);
		waitFor(() -> list2.getAdapter() != null);
		click(cell(list2, 0).findViewById(R.id.cancel));
		// Cancelling toasts the server's JSON reply exactly as received.
		waitFor(() -> toasted("{\"oid\":\"2\",\"o_status\":\"2\"}"));
		click(again, R.id.ing);
		waitFor(() -> toasted("无信息"));
		// Once the only order is cancelled, the ing tab has nothing to show and the adapter is
		// left null.
		assertEquals(null, list2.getAdapter());

		click(me(main, R.id.exit));
		logIn("13900000002");
		click(main, R.id.user_center_rb);
		// Toasts are reset so that an earlier "无信息" toast cannot satisfy the wait for this
		// account.
		ShadowToast.reset();
		click(me(main, R.id.order));
		MyOrderActivity none = next(main, MyOrderActivity.class);
		waitFor(() -> toasted("无信息"));
		ShadowToast.reset();
		click(none, R.id.over);
		waitFor(() -> toasted("无信息"));
		// With no orders, the over tab shows only the no-information toast and no success toast.
		assertTrue(!toasted("操作成功"));
		serverDown();
		click(none, R.id.ing);
		waitFor(() -> toasted("请检查网络连接"));
		// After the network-error toast, the loading dialog must not be left showing.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myAddressShowsTheServersAndSavesOnBoth() {
		logIn();
		MainActivity main = startApp();
		meTab(main);
		click(me(main, R.id.address));
		MyAddressActivity address = next(main, MyAddressActivity.class);
		// The form is filled from the server only after the screen opens, so the test waits for
		// the stored name.
		waitFor(() -> text(address, R.id.name).equals("张三"));
		assertEquals("科技园一路1号", text(address, R.id.address));
		click(address, R.id.saveaddress);
		// The door-number field is still empty, so saving is refused.
		assertTrue(toasted("请填写完整信息"));
		setText(address, R.id.name, "王五");
		setText(address, R.id.address, "科技园三路3号");
		setText(address, R.id.door_number, "303");
		click(address, R.id.saveaddress);
		// Saving gives two toasts: one at once and the server's reply later, which is why only the
		// second one is waited for.
		assertTrue(toasted("信息已成功保存"));
		waitFor(() -> toasted("保存成功"));
		assertEquals("303", MyPreference.getReceiverDoorNumber());

		click(me(main, R.id.exit));
		// Exit also clears the stored receiver name.
		assertEquals("", MyPreference.getReceiverName());
		logIn();
		meTab(main);
		click(me(main, R.id.address));
		MyAddressActivity again = next(main, MyAddressActivity.class);
		// After logging in again, the saved values come back from the server, because the local
		// copy was cleared on exit.
		waitFor(() -> text(again, R.id.name).equals("王五"));
		assertEquals("科技园三路3号", text(again, R.id.address));
	}

	@Test
	public void myCouponsListsTheUsersCouponsOrSaysThereAreNone() {
		logIn();
		MainActivity main = startApp();
		click(main, R.id.sign_in_pick_coupon);
		SingInPickCouponActivity signIn = next(main, SingInPickCouponActivity.class);
		// Signing in grants the second coupon, which the list then shows after the first one.
		click(signIn, R.id.sing_in_btn);
		waitFor(() -> toasted("签到成功:签到优惠券"));
		meTab(main);
		click(me(main, R.id.coupon));
		MyCouponListActivity coupons = next(main, MyCouponListActivity.class);
		AdapterView<?> list = coupons.findViewById(R.id.coupon_listview);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(rows(list).get(0).startsWith("优惠券名称:新客优惠券 | 优惠券金额:10 | 满多少钱50"));
		assertTrue(rows(list).get(1).startsWith("优惠券名称:签到优惠券 | 优惠券金额:5 | 满多少钱20"));

		click(me(main, R.id.exit));
		logIn("13900000002");
		click(main, R.id.user_center_rb);
		click(me(main, R.id.coupon));
		next(main, MyCouponListActivity.class);
		// Account 13900000002 has no coupons, so the no-coupons toast is shown.
		waitFor(() -> toasted("没有优惠券"));
	}

	@Test
	public void applyingForAShopNeedsAllSixFields() {
		logIn();
		MainActivity main = startApp();
		meTab(main);
		click(me(main, R.id.applyshop));
		ApplyTheShopActivity apply = next(main, ApplyTheShopActivity.class);
		setText(apply, R.id.bisname1, "一触便利店蛇口店");
		setText(apply, R.id.telephone, "13800000003");
		setText(apply, R.id.provice, "广东省");
		setText(apply, R.id.city, "深圳市");
		setText(apply, R.id.zone, "南山区");
		click(apply, R.id.apply);
		// Five of the six fields are filled and position is still empty, so the application is
		// refused.
		assertTrue(toasted("注册信息不完整，请重新填写"));
		setText(apply, R.id.position, "蛇口");
		click(apply, R.id.apply);
		waitFor(() -> toasted("保存成功"));
		// A successful application also shows an alert dialog with this title.
		assertEquals("申请开店提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void feedbackIsSentAndLeadsBackToTheMainScreen() {
		logIn();
		MainActivity main = startApp();
		meTab(main);
		click(me(main, R.id.suggestion));
		MySuggestionActivity suggestion = next(main, MySuggestionActivity.class);
		click(suggestion, R.id.commit);
		assertTrue(toasted("您的反馈不能为空"));
		setText(suggestion, R.id.suggcontent, "送货很快");
		click(suggestion, R.id.commit);
		waitFor(() -> toasted("反馈成功"));
		Intent back = shadowOf(suggestion).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so no other flag may be set on the
		// return intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	@Test
	public void theHeadOpensTheNicknameWhichIsSavedOnce() {
		logIn();
		MainActivity main = startApp();
		meTab(main);
		click(me(main, R.id.head));
		MyHeadActivity head = next(main, MyHeadActivity.class);
		// The head screen shows the logged-in phone number.
		assertEquals("13900000001", text(head, R.id.phone));
		click(head, R.id.nickname);
		NiChengActivity nickname = next(head, NiChengActivity.class);
		setText(nickname, R.id.changnicheng, "小王");
		click(nickname, R.id.ischang);
		waitFor(() -> toasted("保存成功"));
		// Saving the same nickname a second time is refused with the repeated-submission toast.
		click(nickname, R.id.ischang);
		waitFor(() -> toasted("请勿重复提交"));
	}

	@Test
	public void aboutUsCallSupportAndCheckForUpdates() {
		logIn();
		MainActivity main = startApp();
		meTab(main);
		click(me(main, R.id.aboutus));
		AboutUsActivity about = next(main, AboutUsActivity.class);
		click(about, R.id.about_us_two);
		AboutUsTwoActivity two = next(about, AboutUsTwoActivity.class);
		click(two, R.id.back_img);
		assertTrue(two.isFinishing());

		click(me(main, R.id.communicateservice));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("客服电话:55501234", shadowOf(dialog).getMessage().toString());
		// Pressing the positive button must start a call to the number shown in the message; idle
		// lets the click finish before the started intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:55501234", call.getDataString());

		click(me(main, R.id.update));
		// The update check reports that the app is already up to date.
		assertTrue(toasted("已是最新版本"));
	}
}
