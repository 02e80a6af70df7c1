// Stand-in for the pull-to-refresh library's list view: the base pull view around a CustomListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.listview.CustomListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context, null, null);
	}

	/**
	 * The layout attributes are passed on but no mode is read from them, unlike the library's own
	 * view, which takes its ptrMode attribute; the view starts in the base default of pulling from
	 * the start until setMode is called.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, null);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, null, mode);
	}

	@Override
	ListView makeInnerView(Context context) {
		return new CustomListView(context);
	}

	@Override
	boolean atTop() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0)
			return true;
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	boolean atBottom() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		if (count == 0)
			return true;
		View last = list.getChildAt(count - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
