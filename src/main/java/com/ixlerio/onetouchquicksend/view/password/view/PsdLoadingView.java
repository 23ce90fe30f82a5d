package com.ixlerio.onetouchquicksend.view.password.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixlerio.onetouchquicksend.view.password.animate.IAnimate;

/**
 * An input field that can play a loading animation over itself while the user waits, for example
 * for an SMS code. init chooses the animation, startLoading and stopLoading run and end it.
 */
public class PsdLoadingView extends EditText {
	private IAnimate animate;
	private ValueAnimator animator;
	private float fraction;

	public PsdLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(IAnimate animate) {
		this.animate = animate;
	}

	public void startLoading() {
		stopLoading();
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopLoading() {
		if (animator != null) {
			animator.cancel();
			animator = null;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator != null && animate != null) {
			animate.draw(canvas, getPaint(), getWidth(), getHeight(), fraction);
		}
	}
}
