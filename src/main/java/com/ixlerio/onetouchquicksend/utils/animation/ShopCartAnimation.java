package com.ixlerio.onetouchquicksend.utils.animation;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Flies a ball picture between two window positions over the given activity, then removes it.
 * Each call takes the activity it is given, so the ball is drawn in the window the user sees.
 */
public class ShopCartAnimation {
	private final Activity activity;

	private ShopCartAnimation(Activity activity) {
		this.activity = activity;
	}

	public static ShopCartAnimation getInstance(Context context) {
		return new ShopCartAnimation((Activity) context);
	}

	public void setAnim(final ImageView ball, int[] start, int[] end) {
		final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int size = ball.getDrawable() != null ? ball.getDrawable().getIntrinsicWidth() : 24;
		ball.layout(0, 0, size, size);
		ball.setTranslationX(start[0]);
		ball.setTranslationY(start[1]);
		decorView.getOverlay().add(ball);
		ball.animate().translationX(end[0]).translationY(end[1]).setDuration(600)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						decorView.getOverlay().remove(ball);
					}
				}).start();
	}
}
