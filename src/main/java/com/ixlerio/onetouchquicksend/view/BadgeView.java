package com.ixlerio.onetouchquicksend.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over another view. The target is moved into a frame at its place, and the
 * badge sits in that frame at the position set (1 top left, 2 top right, 3 bottom left, 4 bottom
 * right, 5 centre). It stays hidden until show().
 */
public class BadgeView extends TextView {
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
			Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	public BadgeView(Context context, View target) {
		super(context);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout frame = new FrameLayout(context);
		parent.removeView(target);
		parent.addView(frame, index, target.getLayoutParams());
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(0xFFE53935);
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = GRAVITY[position];
		requestLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
