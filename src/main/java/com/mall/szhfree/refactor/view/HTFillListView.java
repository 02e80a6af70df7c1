/*
 * ListView for a scrolling parent. Measuring with a near-unbounded AT_MOST height makes it as tall
 * as all its rows together. The size is MAX_VALUE >> 2 because MeasureSpec stores the mode in the
 * top two bits.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在ScrollView中使用的ListView：测量时展开全部行，高度即所有行的高度，自身不再滚动。
 */
public class HTFillListView extends ListView {

	public HTFillListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST加最大值，使ListView量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
