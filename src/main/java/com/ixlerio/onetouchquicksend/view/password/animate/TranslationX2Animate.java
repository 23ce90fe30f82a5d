package com.ixlerio.onetouchquicksend.view.password.animate;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Two dots that slide towards each other from both edges and cross.
 */
public class TranslationX2Animate implements IAnimate {

	@Override
	public void draw(Canvas canvas, Paint paint, int width, int height, float fraction) {
		canvas.drawCircle(width * fraction, height / 2f, height / 8f, paint);
		canvas.drawCircle(width * (1 - fraction), height / 2f, height / 8f, paint);
	}
}
