// Stand-in for the Easemob chat SDK (not served by any registry): the messages with one peer.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/** Adds a message, unless it is the one already added last. */
	public synchronized void addMessage(EMMessage message) {
		if (messages.isEmpty() || !messages.get(messages.size() - 1).msgId.equals(message.msgId)) {
			messages.add(message);
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
