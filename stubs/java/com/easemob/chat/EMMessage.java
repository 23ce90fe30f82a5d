// Stand-in for the Easemob chat SDK (not served by any registry): one chat message.
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
	public enum Type { TXT }

	public enum ChatType { Chat, GroupChat }

	public enum Direct { SEND, RECEIVE }

	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	public Direct direct = Direct.SEND;
	String msgId = String.valueOf(nextId.incrementAndGet());
	String from;
	String to;
	private MessageBody body;
	private final long msgTime = System.currentTimeMillis();

	/** A message from the logged-in user; its receipt is set before it is sent. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.from = EMChatManager.getInstance().currentUser;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public ChatType getChatType() {
		return ChatType.Chat;
	}
}
