/*
 * Draws one frame of a mouth of radius height/4. Its centre moves from the left edge to the right
 * edge as fraction goes from 0 to 1, and it opens up to 45° on each side six times per cycle.
 */
package com.ixlerio.onetouchquicksend.view.password.animate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A mouth that crosses the field, opening and closing as it goes.
 */
public class EatAnimate implements IAnimate {

	@Override
	public void draw(Canvas canvas, Paint paint, int width, int height, float fraction) {
		float radius = height / 4f;
		float x = radius + (width - 2 * radius) * fraction;
		float mouth = 45 * Math.abs((float) Math.sin(fraction * Math.PI * 6));
		canvas.drawArc(new RectF(x - radius, height / 2f - radius, x + radius, height / 2f + radius),
				mouth, 360 - 2 * mouth, true, paint);
	}
}
