/*
 * Horizontal pager that measures each child to the layout's full width, lays the children side by
 * side and shows a page by its scroll offset. Touches are intercepted once a drag passes the
 * system touch slop, and dragging moves the content directly. On release, a fling faster than
 * SNAP_VELOCITY turns one page and a slower release snaps to the nearest page. snapToScreen
 * animates through the Scroller, which computeScroll steps on each redraw, and reports the new
 * page to the listener. setIsScroll(false) turns off touch paging but not snapToScreen.
 */
package com.wo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动分页，每页一屏宽
 */
public class ScrollLayout extends ViewGroup {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	// 快速滑动翻页的速度
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page last snapped to; it is set when the snap starts, not when the animation
	 * ends.
	 */
	private int mCurScreen;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent; any value other than rest means this
	 * layout owns the current gesture.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	/**
	 * Also shared: the DOWN x stored while intercepting is where onTouchEvent measures its first
	 * MOVE from, so the distance covered inside the slop is not lost.
	 */
	private float mLastMotionX;
	private boolean isScroll = true;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIsScroll(boolean b) {
		this.isScroll = b;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			// GONE children take no slot, so every page after one shifts left by a width.
			if (childView.getVisibility() != View.GONE) {
				int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		// Re-aligns to the current page after a size change, e.g. page 2 at width 480 scrolls to
		// 960.
		scrollTo(mCurScreen * width, 0);
	}

	// 滑到最近的一页
	private void snapToDestination() {
		int screenWidth = getWidth();
		// Rounds to the nearest page: at width 480, scrollX 700 gives (700+240)/480 = 1, and
		// scrollX 730 gives 970/480 = 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		// Clamped to 0..childCount-1; with no children Math.min gives -1 and Math.max lifts it
		// back to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != whichScreen * getWidth()) {
			int delta = whichScreen * getWidth() - getScrollX();
			// Two milliseconds per pixel, e.g. a 480-pixel page takes 960 ms; the page index and
			// listener are updated only when the offset actually has to change.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			mCurScreen = whichScreen;
			invalidate();
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps asking for frames until the Scroller reports the animation finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScroll) {
			return super.onTouchEvent(event);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap stops the animation where it is, so the user can catch the
			// page.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 首页不再右拉，末页不再左拉
			if ((deltaX < 0 && getScrollX() <= 0)
					|| (deltaX > 0 && getScrollX() >= (getChildCount() - 1) * getWidth())) {
				break;
			}
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second; a positive value means the finger moved right.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 快速右滑：上一页
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				// 快速左滑：下一页
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker goes back to the pool and is obtained again on the next gesture.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		int action = ev.getAction();
		// Once dragging has begun, further moves go straight to onTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A DOWN during an unfinished snap is intercepted at once.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(mLastMotionX - x) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public interface OnViewChangeListener {
		public void OnViewChange(int view);
	}
}
