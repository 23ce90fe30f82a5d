package com.ixlerio.onetouchquicksend.view;

/**
 * Told each time an ObservableScrollView scrolls.
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
