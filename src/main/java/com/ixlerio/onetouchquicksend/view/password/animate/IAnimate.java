package com.ixlerio.onetouchquicksend.view.password.animate;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One kind of loading animation drawn over a PsdLoadingView: draws the frame at the given
 * fraction (0 to 1) of a cycle.
 */
public interface IAnimate {
	void draw(Canvas canvas, Paint paint, int width, int height, float fraction);
}
