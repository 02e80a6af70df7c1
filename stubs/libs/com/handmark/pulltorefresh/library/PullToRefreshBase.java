// Stand-in for the pull-to-refresh library's base view: a vertical LinearLayout holding a text
// header, the scrolling view and a text footer. Pulling down at the top (or up at the bottom)
// past a threshold and letting go calls the refresh listener; onRefreshComplete hides the bar.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the view may start a refresh. */
	public enum Mode {
		DISABLED, PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0, TOP = 1, BOTTOM = 2;

	private T mInner;
	private TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private String mHeaderPull = "下拉刷新", mHeaderRelease = "松开刷新", mHeaderRefreshing = "正在刷新...";
	private String mFooterPull = "上拉加载更多", mFooterRelease = "松开加载", mFooterRefreshing = "正在加载...";
	private final int mSlop, mBarHeight;
	private float mStartY;
	private int mPulling = NONE, mRefreshing = NONE, mDistance;
	private boolean mBuilt;

	PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (mode != null)
			mMode = mode;
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = makeBar(context);
		mFooter = makeBar(context);
		mInner = makeInnerView(context);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mInner, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mBuilt = true;
	}

	private TextView makeBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setVisibility(View.GONE);
		return bar;
	}

	/** Creates the scrolling view that sits between header and footer. */
	abstract T makeInnerView(Context context);

	/** True when the inner view shows its very first content. */
	abstract boolean atTop();

	/** True when the inner view shows its very last content. */
	abstract boolean atBottom();

	/** Children declared inside the view in a layout go into the scrolling view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mBuilt && mInner instanceof ViewGroup)
			((ViewGroup) mInner).addView(child, index, params);
		else
			super.addView(child, index, params);
	}

	public T getRefreshableView() {
		return mInner;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	public void setHeaderLayoutPullLabel(String label) {
		mHeaderPull = label;
	}

	public void setHeaderLayoutReleaseLabel(String label) {
		mHeaderRelease = label;
	}

	public void setHeaderLayoutRefreshingLabel(String label) {
		mHeaderRefreshing = label;
	}

	public void setFooterLayoutPullLabel(String label) {
		mFooterPull = label;
	}

	public void setFooterLayoutReleaseLabel(String label) {
		mFooterRelease = label;
	}

	public void setFooterLayoutRefreshingLabel(String label) {
		mFooterRefreshing = label;
	}

	/** Ends the refreshing state and hides the header and footer. */
	public void onRefreshComplete() {
		mRefreshing = NONE;
		mPulling = NONE;
		showBar(mHeader, 0, null);
		showBar(mFooter, 0, null);
	}

	private void showBar(TextView bar, int height, String label) {
		if (label != null)
			bar.setText(label);
		bar.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams lp = bar.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			bar.setLayoutParams(lp);
		}
	}

	/** Starts a pull when the finger has moved past the slop at an end that may refresh. */
	private boolean startPull(float y) {
		if (mMode == Mode.DISABLED || mRefreshing != NONE)
			return false;
		float dy = y - mStartY;
		if (dy > mSlop && atTop())
			mPulling = TOP;
		else if (dy < -mSlop && mMode == Mode.BOTH && atBottom())
			mPulling = BOTTOM;
		if (mPulling != NONE)
			mStartY = y;
		return mPulling != NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == NONE)
				startPull(ev.getY());
			break;
		}
		return mPulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = NONE;
			return mMode != Mode.DISABLED && mRefreshing == NONE;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == NONE && !startPull(ev.getY()))
				return false;
			// Half the finger's travel, so the bar follows with some resistance.
			mDistance = (int) Math.max(0, (mPulling == TOP ? ev.getY() - mStartY : mStartY - ev.getY()) / 2);
			boolean release = mDistance >= mBarHeight;
			if (mPulling == TOP)
				showBar(mHeader, mDistance, release ? mHeaderRelease : mHeaderPull);
			else
				showBar(mFooter, mDistance, release ? mFooterRelease : mFooterPull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == NONE)
				return false;
			int end = mPulling;
			mPulling = NONE;
			if (mDistance >= mBarHeight && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				refresh(end);
			else
				onRefreshComplete();
			mDistance = 0;
			return true;
		}
		return mPulling != NONE;
	}

	private void refresh(int end) {
		mRefreshing = end;
		if (end == TOP)
			showBar(mHeader, mBarHeight, mHeaderRefreshing);
		else
			showBar(mFooter, mBarHeight, mFooterRefreshing);
		if (mListener2 != null) {
			if (end == TOP)
				mListener2.onPullDownToRefresh(this);
			else
				mListener2.onPullUpToRefresh(this);
		} else if (mListener != null) {
			mListener.onRefresh(this);
		}
	}
}
