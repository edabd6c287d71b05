/*
 * ListView that turns a mostly horizontal drag into a slide. A left slide shows the touched row's
 * delete_action view if the listener allows it, and a right slide hides any shown one. At most one
 * delete view is open, tracked in deleteView. A lift that did not slide calls the single-tap
 * listener before normal list handling.
 */
package com.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.app.appstoreclient.R;

/**
 * 向左滑动一行显示它的删除按钮，向右滑动收起；点击照常传给条目
 */
public class DelSlideListView extends ListView {

	private OnDeleteListioner mDeleteListioner;
	private ListViewonSingleTapUpListenner mSingleTapUpListenner;
	private final int touchSlop;
	private float downX, downY;
	private boolean sliding;
	/** 当前显示的删除按钮 */
	private View deleteView;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListioner(OnDeleteListioner deleteListioner) {
		mDeleteListioner = deleteListioner;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner singleTapUpListenner) {
		mSingleTapUpListenner = singleTapUpListenner;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A slide starts when horizontal travel exceeds both the slop and the vertical travel,
			// for example 30 px across against 10 down. It is decided only once per gesture.
			if (!sliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				sliding = true;
				// 横向滑动不再当作点击或滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// The position comes from the touch-down point, so the row that slides is the one
				// first touched, even if the finger drifts.
				slide(dx < 0, pointToPosition((int) downX, (int) downY));
			}
			if (sliding) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (sliding) {
				return true;
			}
			if (mSingleTapUpListenner != null) {
				mSingleTapUpListenner.onSingleTapUp();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void slide(boolean toLeft, int position) {
		if (!toLeft) {
			deleteItem();
			if (mDeleteListioner != null) {
				mDeleteListioner.onBack();
			}
			return;
		}
		if (position == INVALID_POSITION || mDeleteListioner == null
				|| !mDeleteListioner.isCandelete(position)) {
			return;
		}
		deleteItem();
		// Only visible rows exist as children, so the adapter position is converted to a child
		// index. For example, position 12 with first visible 10 is child 2.
		View row = getChildAt(position - getFirstVisiblePosition());
		deleteView = row.findViewById(R.id.delete_action);
		deleteView.setVisibility(View.VISIBLE);
	}

	/**
	 * 收起显示中的删除按钮
	 */
	public void deleteItem() {
		if (deleteView != null) {
			deleteView.setVisibility(View.GONE);
			deleteView = null;
		}
	}
}
