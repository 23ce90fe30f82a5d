/*
 * Reads the default display's size in pixels, filling a new DisplayMetrics on each call.
 */
package com.ixlerio.onetouchquicksend.utils.window;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size in pixels.
 */
public class WindowUtils {

	/**
	 * AlwaysMarqueeTextView uses this width as the distance its text scrolls in from.
	 */
	public static int getWindowWidth(WindowManager windowManager) {
		return getMetrics(windowManager).widthPixels;
	}

	public static int getWindowHeight(WindowManager windowManager) {
		return getMetrics(windowManager).heightPixels;
	}

	private static DisplayMetrics getMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
