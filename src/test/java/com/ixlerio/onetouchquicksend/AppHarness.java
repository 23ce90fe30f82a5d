package com.ixlerio.onetouchquicksend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.activitys.home.ManualSelectAddressFirstActivity;
import com.ixlerio.onetouchquicksend.activitys.home.ManualSelectAddressSecondActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.main.StartLocationActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a fresh stand-in server (stubs/server.py, started for each
 * test), and follows the app's own screens: it builds each activity the app starts, from the intent
 * the app gave, and hands results back the way Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	private Process server;
	private final Map<Activity, Intent> openedWith = new HashMap<>();
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		for (String name : new String[] { "countRadio1", "countRadio2", "countRadio3", "countRadio4", "isUsedCoupons",
				"isUsedCouponsFinished" }) {
			MainActivity.class.getField(name).set(null, 0);
		}
		setStatic(MyPreference.class, "preference", null);
		setStatic(com.easemob.chat.EMChatManager.class, "instance", new com.easemob.chat.EMChatManager());
		com.easemob.chat.EMChat.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
		File stubs = new File(System.getProperty("stubs.dir", "stubs"));
		server = new ProcessBuilder("python3", new File(stubs, "server.py").getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log"))).start();
		Process started = server;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
		for (ActivityController<?> controller : controllers) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Stops the stand-in server mid-test, as when the network goes down. */
	protected void serverDown() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/** Recreates an activity the way Android does on rotation; returns the new instance. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) {
				controller.recreate();
				idle();
				openedWith.put(controller.get(), openedWith.get(activity));
				return (T) controller.get();
			}
		}
		throw new AssertionError(activity + " was not launched here");
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Builds and shows an activity from an intent, as Android would, after ending those that finished. */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		openedWith.put(controller.get(), intent);
		idle();
		return controller.get();
	}

	/** The activity that `from` started last, built from the app's own intent. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		ShadowActivity shadow = shadowOf(from);
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** Runs the service of that class that the app started, as Android would. */
	protected <T extends android.app.Service> T runService(Class<T> type) {
		for (Intent intent; (intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
				idle();
				return service;
			}
		}
		throw new AssertionError(type.getName() + " was not started");
	}

	/** Hands a finished activity's result to the one that started it. */
	protected void returnResult(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(openedWith.get(child), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	/** Starts the app at its launcher activity and picks the address; returns the splash screen. */
	protected StartLocationActivity pickAddress(String province, String city, String district, String neighborhood) {
		return pickAddress(launch(StartLocationActivity.class, new Intent()), province, city, district, neighborhood);
	}

	/** Picks the address on the splash screen shown; returns it. */
	protected StartLocationActivity pickAddress(StartLocationActivity start, String province, String city, String district,
			String neighborhood) {
		ManualSelectAddressFirstActivity first = next(start, ManualSelectAddressFirstActivity.class);
		clickItem(first.findViewById(R.id.list_province), province);
		clickItem(first.findViewById(R.id.list_city), city);
		ManualSelectAddressSecondActivity second = next(first, ManualSelectAddressSecondActivity.class);
		clickItem(second.findViewById(R.id.list_district), district);
		clickItem(second.findViewById(R.id.list_neighborhood), neighborhood);
		returnResult(second, first);
		returnResult(first, start);
		return start;
	}

	/** Starts the app and picks the neighbourhood that shop 1 serves; returns its MainActivity. */
	protected MainActivity startApp() {
		return next(pickAddress("广东省", "深圳市", "南山区", "科技园"), MainActivity.class);
	}

	/** Changes the address on the home tab to the neighbourhood that shop 2 serves; returns its MainActivity. */
	protected MainActivity moveToShop2(MainActivity main) {
		click(main, R.id.manual_select_address);
		assertTrue(main.isFinishing());
		return next(pickAddress(next(main, StartLocationActivity.class), "广东省", "深圳市", "福田区", "华强北"), MainActivity.class);
	}

	/** Logs in on the app's login screen with the server's seeded user. */
	protected void logIn() {
		logIn("13900000001");
	}

	/** Logs in on the app's login screen with one of the server's seeded users. */
	protected void logIn(String phone) {
		com.ixlerio.onetouchquicksend.activitys.me.LoginLoginActivity login =
				launch(com.ixlerio.onetouchquicksend.activitys.me.LoginLoginActivity.class, new Intent());
		setText(login, R.id.phone_number_animate, phone);
		setText(login, R.id.password, "123456");
		click(login, R.id.button_login);
		assertTrue(login.isFinishing());
	}

	/** The cart table on the phone, as goods id to number. */
	protected static Map<String, String> cart(Activity activity) {
		Map<String, String> rows = new java.util.TreeMap<>();
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
				activity.getFilesDir() + "/orderCart.db3", null);
		try (android.database.Cursor cursor = db.rawQuery("select goodsId, goodsNumber from orderCartItem", null)) {
			while (cursor.moveToNext()) {
				rows.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			db.close();
		}
		return rows;
	}

	/** The view a list or grid shows at a position. */
	protected static View cell(View list, int position) {
		AdapterView<?> adapterView = (AdapterView<?>) list;
		if (adapterView.getChildCount() > position) {
			return adapterView.getChildAt(position);
		}
		return adapterView.getAdapter().getView(position, null, adapterView);
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	/** Taps the row of a list whose text contains the given text. */
	protected void clickItem(View list, String text) {
		AdapterView<?> adapterView = (AdapterView<?>) list;
		int position = rows(adapterView).indexOf(rows(adapterView).stream().filter(r -> r.contains(text)).findFirst()
				.orElseThrow(() -> new AssertionError(text + " not in " + rows(adapterView))));
		shadowOf(adapterView).performItemClick(position);
		idle();
	}

	/** The text each row of a list or grid shows. */
	protected static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, (ViewGroup) list)));
		}
		return rows;
	}

	/** Every text a view shows, in order, joined by " | ". */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (text.length() > 0) {
					out.append(out.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return out.toString();
	}

	protected static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		click(view);
	}

	protected static boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's delayed messages, worker threads and network calls run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Reads a text from the stand-in server, such as the SMS a phone received last. */
	protected static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** Posts to the stand-in server the way the app does, and returns the body. */
	protected static String post(String url, String json) throws Exception {
		com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan.getInstance(null).askNetGetInfoPost(url, json);
		return com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan.getResult();
	}
}
