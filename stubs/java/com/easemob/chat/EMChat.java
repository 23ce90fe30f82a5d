// Stand-in for the Easemob chat SDK (not served by any registry): the SDK's start.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Keeps the application, through which new messages are broadcast. */
	public void init(Context context) {
		EMChatManager.getInstance().context = context.getApplicationContext();
	}

	/** The app's receivers are ready: messages waiting for the logged-in user are delivered now. */
	public void setAppInited() {
		EMChatManager manager = EMChatManager.getInstance();
		manager.appInited = true;
		manager.deliver();
	}
}
