/*
 * Activity that only runs the base activity's onCreate, adding no layout of its own.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.impl.BaseActivity;

public class TYHHaoyouListActivity extends BaseActivity {

	private PullToRefreshListView mPTRL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
