/*
 * Slide switch drawn from three drawables: an off background, an on background and a thumb.
 * Movement within the touch slop counts as a tap that toggles the state; beyond it the thumb
 * follows the finger, and on release the side of the centre where it ends decides the state.
 * changeState stores the state and calls the listener only on a real change, while setSwitchState
 * sets it silently. onDraw skips drawing until setImageResource has supplied the drawables.
 */
package com.wo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关
 */
public class MySlipSwitch extends View {

	private Drawable switch_off_Bkg;
	private Drawable switch_on_Bkg;
	private Drawable slip_Btn;

	private boolean isSwitchOn = false;
	// 是否正在滑动
	private boolean isSlipping = false;
	/**
	 * previousX is the down position used for the slop test; currentX is the latest finger x, used
	 * while sliding and on release.
	 */
	private float previousX;
	private float currentX;

	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置关、开背景和滑块图片
	 */
	public void setImageResource(int switchOffBkg, int switchOnBkg, int slipBtn) {
		switch_off_Bkg = getResources().getDrawable(switchOffBkg);
		switch_on_Bkg = getResources().getDrawable(switchOnBkg);
		slip_Btn = getResources().getDrawable(slipBtn);
		requestLayout();
		invalidate();
	}

	/**
	 * 设置开关状态，不回调
	 */
	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes from the on-background's intrinsic size, limited by the parent's spec;
		// without it, the default View measuring applies.
		int w = switch_on_Bkg == null ? 0 : switch_on_Bkg.getIntrinsicWidth();
		int h = switch_on_Bkg == null ? 0 : switch_on_Bkg.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (switch_on_Bkg == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int btnWidth = slip_Btn.getIntrinsicWidth();
		// A thumb with no intrinsic width, or one as wide as the view, falls back to half the
		// width.
		if (btnWidth <= 0 || btnWidth >= width) {
			btnWidth = width / 2;
		}

		boolean on;
		float left;
		if (isSlipping) {
			// 滑块跟随手指
			on = currentX >= width / 2f;
			// The thumb is centred on the finger and the background follows which half the finger
			// is over, e.g. at width 100 a finger at 60 shows the on background.
			left = currentX - btnWidth / 2f;
		} else {
			on = isSwitchOn;
			left = on ? width - btnWidth : 0;
		}
		// Keeps the thumb inside the view, e.g. with width 100 and thumb 40, left stays between 0
		// and 60.
		left = Math.max(0, Math.min(left, width - btnWidth));

		Drawable bkg = on ? switch_on_Bkg : switch_off_Bkg;
		bkg.setBounds(0, 0, width, height);
		bkg.draw(canvas);
		slip_Btn.setBounds((int) left, 0, (int) left + btnWidth, height);
		slip_Btn.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			previousX = event.getX();
			currentX = previousX;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			// Below the system's scaled touch slop isSlipping stays false, so the release is
			// treated as a tap.
			if (Math.abs(currentX - previousX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				isSlipping = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isSlipping) {
				// 滑动：按松手位置决定开关
				isSlipping = false;
				// Uses the same half-width rule as onDraw, so the settled state matches what was
				// shown during the slide.
				changeState(currentX >= getWidth() / 2f);
			} else {
				// 点击：切换
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel drops the slide without changing state, and the redraw below snaps the thumb
			// back.
			isSlipping = false;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	public boolean performClick() {
		// Toggles before calling super, so any OnClickListener run by super already sees the new
		// state.
		changeState(!isSwitchOn);
		return super.performClick();
	}

	// 状态改变时回调
	private void changeState(boolean switchOn) {
		// The listener fires only on a real change, so sliding back to the side the switch was
		// already on calls nothing.
		boolean changed = switchOn != isSwitchOn;
		isSwitchOn = switchOn;
		invalidate();
		if (changed && onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
	}

	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn);
	}
}
