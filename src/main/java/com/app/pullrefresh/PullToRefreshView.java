/*
 * Vertical layout that puts a hidden header above its list child and takes over downward drags
 * once the list is at its top. If the finger lifts more than 60 dp below where it went down, the
 * header is shown and the listener runs. setRefreshing(false) hides the header again.
 */
package com.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.appstoreclient.R;

/**
 * 包住一个列表：列表在顶部时向下拉过一段距离再松手，回调onRefresh
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView header;
	private final int touchSlop;
	private final int refreshDistance;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts 60 dp to pixels, for example 120 on a screen with density 2.0.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = new TextView(getContext());
		header.setText(R.string.refreshing);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, touchSlop, 0, touchSlop);
		header.setVisibility(View.GONE);
		// The header is added at index 0 after inflation, so the list from the layout becomes
		// child 1, which isListAtTop depends on.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		header.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Only a downward move past the touch slop, with the list at its top, is taken from
			// the list. Upward drags and drags in the middle of the list reach the list as usual.
			return ev.getY() - downY > touchSlop && isListAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > refreshDistance) {
			setRefreshing(true);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		}
		return true;
	}

	private boolean isListAtTop() {
		AbsListView list = (AbsListView) getChildAt(1);
		// Counts as at the top when the first row is position 0 and its top edge is not above the
		// list's top padding, or when the list has no children yet.
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
