/*
 * ListView with a pull-down header that starts a refresh. The header is measured once and hidden
 * above the top with negative padding, and while the first row is at the top, dragging down
 * reveals it at one third of the finger distance. onTouchEvent drives a four-state machine (done,
 * pull to refresh, release to refresh, refreshing), and changeHeaderViewByState sets the header's
 * arrow, text, spinner and padding for each state. Releasing past the header height enters
 * refreshing and calls the listener once, and the caller ends that state with onRefreshComplete.
 */
package com.wo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wo.app.R;

/**
 * 下拉刷新列表：头部在第0行，数据从第1行开始
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉距离与头部位移之比
	private final static int RATIO = 3;

	/**
	 * done hides the header, and refreshing holds it fully open until onRefreshComplete.
	 */
	private final static int PULL_TO_REFRESH = 0;
	private final static int RELEASE_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Measured at construction; the hidden padding and the release threshold both depend on it.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * Updated from onScroll; a pull may start only while this is 0, meaning the list is at its
	 * top.
	 */
	private int firstItemIndex;
	private int state;
	// 是否已记录按下位置
	private boolean isRecored;
	// 是否从松开刷新退回下拉刷新
	private boolean isBack;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// 测量头部高度，平时隐藏在顶部之上
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Negative top padding equal to the header's height keeps it out of sight.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as a non-selectable row with no data, so adapter items start at list
		// position 1.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// Rotates the arrow 180 degrees on entering release-to-refresh; reverseAnimation turns it
		// back when the drag retreats, and fillAfter keeps the end angle.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 在顶部按下时记录起点
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing short of the threshold just hides the header; releasing past it pins the
			// header open and calls the listener once.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				// 松手刷新
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			// Cleared so the next gesture records a fresh start point.
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// If the down event came while scrolled and the list reaches the top mid-drag, the
			// pull is measured from this point instead.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			// While refreshing, the header stays pinned and moves only scroll the list.
			if (state != REFRESHING && isRecored) {
				// offset / RATIO uses integer division, e.g. with a 90 px header a drag of 270 px
				// or more reaches release-to-refresh.
				int offset = tempY - startY;
				if (state == RELEASE_TO_REFRESH) {
					// Holding the list at its first row makes the drag move the header, not the
					// rows.
					setSelection(0);
					if (offset <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (offset / RATIO < headContentHeight) {
						// 推回到头部高度以内
						state = PULL_TO_REFRESH;
						// Marks the retreat so changeHeaderViewByState plays the reverse arrow
						// animation.
						isBack = true;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (offset <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (offset / RATIO >= headContentHeight) {
						// 拉过头部高度，可以松手刷新
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					}
				} else if (offset > 0) {
					// From done, any downward move begins a pull.
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Padding grows from minus the height toward 0 and past it, e.g. a 90 px
					// header and a 150 px drag give 50 - 90 = -40, so 50 px of header show.
					headView.setPadding(0, offset / RATIO - headContentHeight, 0, 0);
				}
			}
			break;
		}
		// Always handed on to ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	// 按状态更新头部
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开可以刷新");
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉可以刷新");
			arrowImageView.clearAnimation();
			// isBack is set only on a retreat from release-to-refresh, so only that case rotates
			// the arrow back; entering from done shows it unrotated.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// Zero padding shows the header at its full measured height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉可以刷新");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，回到初始状态并显示最近更新时间
	 */
	public void onRefreshComplete(String update) {
		// The caller supplies the already formatted text for the last-updated line.
		lastUpdatedTextView.setText(update);
		state = DONE;
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
