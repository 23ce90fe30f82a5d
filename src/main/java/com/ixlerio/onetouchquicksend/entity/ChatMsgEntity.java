package com.ixlerio.onetouchquicksend.entity;

/**
 * One chat message as the chat list shows it. msgType is true for a message the user sent and
 * false for one received.
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	private boolean msgType;

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
