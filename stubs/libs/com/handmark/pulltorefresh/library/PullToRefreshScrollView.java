// Stand-in for the pull-to-refresh library's scroll view: the base pull view around a ScrollView;
// the children a layout declares inside it go into that ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, null);
	}

	@Override
	ScrollView makeInnerView(Context context) {
		return new ScrollView(context);
	}

	@Override
	boolean atTop() {
		return getRefreshableView().getScrollY() <= 0;
	}

	@Override
	boolean atBottom() {
		ScrollView scroll = getRefreshableView();
		View child = scroll.getChildAt(0);
		return child == null || scroll.getScrollY() >= child.getHeight() - scroll.getHeight();
	}
}
