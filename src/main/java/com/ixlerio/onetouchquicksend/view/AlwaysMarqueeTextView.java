package com.ixlerio.onetouchquicksend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.utils.window.WindowUtils;

/**
 * A one-line notice that keeps scrolling from right to left whether or not it has focus. init
 * takes the screen width as the distance to scroll; startScroll and stopScroll switch it on and
 * off.
 */
public class AlwaysMarqueeTextView extends TextView {
	private float offset;
	private int windowWidth;
	private boolean scrolling;

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(WindowManager windowManager) {
		windowWidth = WindowUtils.getWindowWidth(windowManager);
		offset = 0;
	}

	public void startScroll() {
		scrolling = true;
		invalidate();
	}

	public void stopScroll() {
		scrolling = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!scrolling) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		String text = getText().toString();
		canvas.drawText(text, windowWidth - offset, getBaseline(), paint);
		offset = (offset + 2) % (windowWidth + paint.measureText(text));
		postInvalidateDelayed(30);
	}
}
