package com.ixlerio.onetouchquicksend.view.password.animate;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A dot that slides from the left edge to the right.
 */
public class TranslationXAnimate implements IAnimate {

	@Override
	public void draw(Canvas canvas, Paint paint, int width, int height, float fraction) {
		canvas.drawCircle(width * fraction, height / 2f, height / 8f, paint);
	}
}
