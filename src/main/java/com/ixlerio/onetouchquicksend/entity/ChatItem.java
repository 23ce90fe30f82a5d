/*
 * Plain holder for one chat entry: an integer id plus four strings for a picture path, a phone
 * number, a time and the message text, each read and written through its own getter and setter
 * with no checks.
 */
package com.ixlerio.onetouchquicksend.entity;

public class ChatItem {
	private int id;
	private String userPicPath;
	private String userPhoneNumber;
	/**
	 * The time is kept as text exactly as set; nothing here parses or orders it.
	 */
	private String time;
	private String chatContent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserPicPath() {
		return userPicPath;
	}

	public void setUserPicPath(String userPicPath) {
		this.userPicPath = userPicPath;
	}

	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}

	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

}
