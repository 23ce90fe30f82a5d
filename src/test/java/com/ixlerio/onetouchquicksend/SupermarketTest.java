/*
 * Covers the supermarket tab: the goods grid with its plus, minus and picture controls, the search
 * screen, and chat with the shop through the EaseMob chat SDK. The chat tests first create and log
 * in the shop's account directly with EMChatManager and send it messages. They then log the app
 * user in and open ChatActivity, and finally log the shop in again to read what the app sent.
 * Helpers read the chat rows the app saved in its SQLite database, cut list rows down to the
 * message text, and turn SDK callbacks into a flag for waitFor.
 */
package com.ixlerio.onetouchquicksend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.ixlerio.onetouchquicksend.activitys.home.homegoodsdetail.HomeGoodsDetailActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.supermarket.ChatActivity;
import com.ixlerio.onetouchquicksend.activitys.supermarket.GoodsDetailActivity;
import com.ixlerio.onetouchquicksend.activitys.supermarket.SearchGoodsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class SupermarketTest extends AppHarness {
	/**
	 * The app user's phone, which is also the chat account the screen uses for the user.
	 */
	private static final String USER = "13900000001";
	/**
	 * The shop's phone and chat account, the same as the business phone StartTest expects at
	 * startup.
	 */
	private static final String SHOP = "13800000001";

	private MainActivity openSupermarketTab() {
		MainActivity main = startApp();
		click(main, R.id.supermarket_rb);
		return main;
	}

	@Test
	public void theTabShowsTheShopsGoodsWhosePlusMinusAndPictureWork() {
		MainActivity main = openSupermarketTab();
		View grid = main.findViewById(R.id.save_fragment2).findViewById(R.id.goods_grid);
		assertEquals(Arrays.asList("矿泉水 | 550ml | 2.00元 | 0个", "全麦面包 | 200g | 6.50元 | 0个",
				"红富士苹果 | 1kg | 12.80元 | 0个", "纯牛奶 | 250ml | 5.00元 | 0个", "苏打饼干 | 100g | 3.50元 | 0个"),
				rows((AdapterView<?>) grid));
		// The third cell holds the apple, whose goods id in the cart is "103".
		View cell = cell(grid, 2);
		click(cell.findViewById(R.id.goods_plus));
		click(cell.findViewById(R.id.goods_plus));
		// Two plus presses put 2 of goods 103 in the cart.
		assertEquals(Collections.singletonMap("103", "2"), cart(main));
		// The row is redrawn through the adapter with no view to reuse, to check that the new
		// count and the minus button come from the adapter's data.
		View redrawn = ((AdapterView<?>) grid).getAdapter().getView(2, null, (android.view.ViewGroup) grid);
		assertEquals("2个", ((TextView) redrawn.findViewById(R.id.goods_number)).getText().toString());
		assertEquals(View.VISIBLE, redrawn.findViewById(R.id.goods_minus).getVisibility());
		click(cell.findViewById(R.id.goods_minus));
		// Minus updates the clicked cell's own count label as well as the cart.
		assertEquals("1个", ((TextView) cell.findViewById(R.id.goods_number)).getText().toString());
		assertEquals(Collections.singletonMap("103", "1"), cart(main));

		click(cell.findViewById(R.id.goods_pic));
		HomeGoodsDetailActivity detail = next(main, HomeGoodsDetailActivity.class);
		assertEquals("红富士苹果", ((TextView) detail.findViewById(R.id.goods_name)).getText().toString());
		// The detail screen opened from the picture shows the count already in the cart.
		assertEquals("1个", ((TextView) detail.findViewById(R.id.goods_number)).getText().toString());
	}

	@Test
	public void searchListsMatchingGoodsSaysWhenNoneMatchAndOpensTheDetail() throws Exception {
		MainActivity main = openSupermarketTab();
		click(main.findViewById(R.id.save_fragment2).findViewById(R.id.search));
		SearchGoodsActivity search = next(main, SearchGoodsActivity.class);
		AdapterView<?> list = search.findViewById(R.id.list_view);

		setText(search, R.id.search_edit, "奶");
		// Results arrive after typing, so the test waits until the only row is the milk.
		waitFor(() -> rows(list).equals(Collections.singletonList("商品名:纯牛奶 | 价格:5.00")));
		setText(search, R.id.search_edit, "咖啡");
		waitFor(() -> toasted("没有此商品"));
		setText(search, R.id.search_edit, "");
		// Clearing the text gives the empty-input toast at once.
		assertTrue(toasted("输入字符不能为空"));

		// The milk row from the first search is still listed after the no-match and empty
		// searches, so it can be clicked.
		clickItem(list, "纯牛奶");
		GoodsDetailActivity detail = next(search, GoodsDetailActivity.class);
		assertEquals("纯牛奶", ((TextView) detail.findViewById(R.id.goods_name)).getText().toString());
		click(detail, R.id.goods_plus);
		assertEquals(Collections.singletonMap("104", "1"), cart(detail));
		click(detail, R.id.goods_minus);
		// Taking the count back to zero removes goods 104 from the cart entirely instead of
		// keeping a zero entry.
		assertEquals(Collections.emptyMap(), cart(detail));

		serverDown();
		setText(search, R.id.search_edit, "面包");
		idle();
		// The latest dialog is the loading dialog from this search; once it closes, the stopped
		// server must have left the list empty.
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(0, list.getCount());
	}

	@Test
	public void chatShowsWhatTheShopSendsAndSendsToTheShop() throws Exception {
		EMChatManager chat = EMChatManager.getInstance();
		// The shop's account is made and logged in first, so both messages are sent from SHOP to
		// USER before the app logs in.
		chat.createAccountOnServer(SHOP, "shop-password");
		chatLogin(SHOP, "shop-password");
		EMMessage welcome = EMMessage.createSendMessage(EMMessage.Type.TXT);
		welcome.addBody(new TextMessageBody("欢迎光临"));
		welcome.setReceipt(USER);
		chat.sendMessage(welcome, callback(new AtomicBoolean()));
		EMMessage offer = EMMessage.createSendMessage(EMMessage.Type.TXT);
		offer.addBody(new TextMessageBody("今天可乐特价"));
		offer.setReceipt(USER);
		chat.sendMessage(offer, callback(new AtomicBoolean()));

		logIn();
		MainActivity main = openSupermarketTab();
		click(main.findViewById(R.id.save_fragment2).findViewById(R.id.contact_shop));
		ChatActivity screen = next(main, ChatActivity.class);
		// Each received message is toasted; the test waits for the later one and then checks that
		// the earlier one was toasted too.
		waitFor(() -> toasted("消息内容:今天可乐特价"));
		assertTrue(toasted("消息内容:欢迎光临"));
		// Received messages are stored with type 0, in the order they were sent.
		assertEquals(Arrays.asList(SHOP + "|欢迎光临|0", SHOP + "|今天可乐特价|0"), chatRows(screen));

		click(screen, R.id.send_message);
		assertTrue(toasted("不能发送空内容"));
		setText(screen, R.id.message_text, "有矿泉水吗");
		click(screen, R.id.send_message);
		assertTrue(toasted("发送信息成功"));
		// The sent message is stored with type 1, after the two received ones.
		assertEquals(Arrays.asList(SHOP + "|欢迎光临|0", SHOP + "|今天可乐特价|0", USER + "|有矿泉水吗|1"), chatRows(screen));
		assertEquals(Arrays.asList("欢迎光临", "今天可乐特价", "有矿泉水吗"), bubbles(screen.findViewById(R.id.list_view)));
		// Creating USER must fail with this error code, which shows the chat screen already
		// registered the user's phone.
		try {
			chat.createAccountOnServer(USER, "other");
			fail("the screen registers the user's phone");
		} catch (EaseMobException e) {
			assertEquals(-1015, e.getErrorCode());
		}
		// Logging the shop in again gives access to its conversation with USER, whose first
		// message is the one the app sent.
		chatLogin(SHOP, "shop-password");
		assertEquals("有矿泉水吗", text(chat.getConversation(USER).getAllMessages().get(0)));
	}

	@Test
	public void aSecondOpenFindsTheAccountMadeAndStillLogsIn() throws Exception {
		EMChatManager chat = EMChatManager.getInstance();
		chat.createAccountOnServer(SHOP, "shop-password");
		// Here USER's chat account exists before the screen opens, so the screen must still log in
		// instead of stopping at account creation.
		chat.createAccountOnServer(USER, "CHAT_PASSWORD");
		chatLogin(SHOP, "shop-password");
		logIn();
		MainActivity main = openSupermarketTab();
		click(main.findViewById(R.id.save_fragment2).findViewById(R.id.contact_shop));
		ChatActivity screen = next(main, ChatActivity.class);
		// Waits until a newly created message's sender is USER, which shows the SDK is now logged
		// in as the app user.
		waitFor(() -> USER.equals(EMMessage.createSendMessage(EMMessage.Type.TXT).getFrom()));
		setText(screen, R.id.message_text, "在吗");
		click(screen, R.id.send_message);
		assertTrue(toasted("发送信息成功"));
		chatLogin(SHOP, "shop-password");
		assertEquals("在吗", text(chat.getConversation(USER).getAllMessages().get(0)));

		EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
		reply.addBody(new TextMessageBody("在的"));
		reply.setReceipt(USER);
		chat.sendMessage(reply, callback(new AtomicBoolean()));
		// The reply is sent while the first chat screen is still open; that screen is then closed
		// and a new one opened, which must show the reply.
		screen.finish();
		click(main.findViewById(R.id.save_fragment2).findViewById(R.id.contact_shop));
		ChatActivity reopened = next(main, ChatActivity.class);
		waitFor(() -> bubbles(reopened.findViewById(R.id.list_view)).contains("在的"));
	}

	private static String text(EMMessage message) {
		return ((TextMessageBody) message.getBody()).getMessage();
	}

	private static List<String> bubbles(View list) {
		List<String> texts = new ArrayList<>();
		for (String row : rows((AdapterView<?>) list)) {
			// Keeps the text after the first " | "; for a row with no separator, indexOf gives -1,
			// so the substring starts at index 2.
			texts.add(row.substring(row.indexOf(" | ") + 3));
		}
		return texts;
	}

	/** The chat rows stored on the phone: sender, text and 1 for sent or 0 for received. */
	private static List<String> chatRows(ChatActivity screen) {
		List<String> rows = new ArrayList<>();
		// The database file chatList.db3 in the app's files directory holds the chatListItem
		// table.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(screen.getFilesDir() + "/chatList.db3", null);
		try (Cursor cursor = db.rawQuery("select userFrom, chatContent, chatType from chatListItem", null)) {
			while (cursor.moveToNext()) {
				rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2));
			}
		} finally {
			// Closes the database even if the query throws.
			db.close();
		}
		return rows;
	}

	private static void chatLogin(String user, String password) {
		AtomicBoolean done = new AtomicBoolean();
		EMChatManager.getInstance().login(user, password, callback(done));
		// Blocks until onSuccess sets the flag.
		waitFor(done::get);
	}

	private static EMCallBack callback(AtomicBoolean done) {
		return new EMCallBack() {
			@Override
			public void onSuccess() {
				done.set(true);
			}

			@Override
			public void onError(int code, String message) {
				// Any SDK error throws an AssertionError carrying the SDK's message instead of
				// leaving the flag unset.
				throw new AssertionError(message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		};
	}
}
