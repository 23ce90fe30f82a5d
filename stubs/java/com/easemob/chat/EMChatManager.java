// Stand-in for the Easemob chat SDK (not served by any registry). It is the chat service itself,
// in this process: accounts with passwords, one logged-in user, each user's conversations, and the
// messages waiting for a user until that user is logged in and the app is ready.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	Context context;
	boolean appInited;
	String currentUser;
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** -1025 for an empty name, -1015 for a name already taken. */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.length() == 0) {
			throw new EaseMobException(-1025, "illegal user name");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "user already exists");
		}
		accounts.put(username, password);
	}

	/** Answers on another thread after a round trip, as the SDK does. */
	public void login(final String username, final String password, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (EMChatManager.this) {
					if (password == null || !password.equals(accounts.get(username))) {
						callBack.onError(-1005, "invalid user or password");
						return;
					}
					currentUser = username;
				}
				callBack.onSuccess();
				deliver();
			}
		}).start();
	}

	/** The conversations live in memory here, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + context.getPackageName();
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	/** The logged-in user's conversation with that user, made when absent. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	private EMConversation conversation(String owner, String peer) {
		Map<String, EMConversation> owned = conversations.get(owner);
		if (owned == null) {
			owned = new HashMap<String, EMConversation>();
			conversations.put(owner, owned);
		}
		EMConversation conversation = owned.get(peer);
		if (conversation == null) {
			conversation = new EMConversation();
			owned.put(peer, conversation);
		}
		return conversation;
	}

	/** Puts the message into the receipt's conversation with the sender and delivers it. */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		synchronized (this) {
			if (currentUser == null) {
				callBack.onError(-1003, "not logged in");
				return;
			}
			EMMessage received = new EMMessage();
			received.msgId = message.msgId;
			received.from = currentUser;
			received.to = message.to;
			received.addBody(message.getBody());
			received.direct = EMMessage.Direct.RECEIVE;
			conversation(message.to, currentUser).addMessage(received);
			messages.put(received.msgId, received);
			List<EMMessage> list = waiting.get(message.to);
			if (list == null) {
				list = new ArrayList<EMMessage>();
				waiting.put(message.to, list);
			}
			list.add(received);
		}
		callBack.onSuccess();
		deliver();
	}

	/** Broadcasts, in order, the messages waiting for the logged-in user once the app is ready. */
	void deliver() {
		List<EMMessage> list;
		synchronized (this) {
			if (!appInited || context == null || currentUser == null) {
				return;
			}
			list = waiting.remove(currentUser);
		}
		if (list != null) {
			broadcast(list, 0);
		}
	}

	/** As the system does with ordered broadcasts, hands on the next message only after the one before. */
	private void broadcast(final List<EMMessage> list, final int next) {
		if (next == list.size()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				EMMessage message = list.get(next);
				Intent intent = new Intent(getNewMessageBroadcastAction());
				intent.putExtra("msgid", message.msgId);
				intent.putExtra("from", message.from);
				context.sendOrderedBroadcast(intent, null);
				broadcast(list, next + 1);
			}
		});
	}
}
