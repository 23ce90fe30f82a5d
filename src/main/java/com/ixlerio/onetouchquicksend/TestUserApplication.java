package com.ixlerio.onetouchquicksend;

import android.app.Application;

import com.easemob.chat.EMChat;

/**
 * 初始化环信聊天 SDK
 */
public class TestUserApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process, before any activity is created.
		EMChat.getInstance().init(this);
	}
}
