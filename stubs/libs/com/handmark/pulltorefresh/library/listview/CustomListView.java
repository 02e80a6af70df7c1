// Stand-in for the pull-to-refresh library's inner list: a ListView whose scroll offset is public.
package com.handmark.pulltorefresh.library.listview;

import android.content.Context;
import android.widget.ListView;

public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
}
