/*
 * Shows an Android screen listing friend entries. onCreate hides the base title bar, adds the
 * screen layout, reads the integer "type" extra from the launching intent and then looks up its
 * views. When type is 1, it fills the list with ten identical sample items through
 * FriendPerListAdapter. Any other type leaves the list without an adapter.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mall.szhfree.R;
import com.mall.szhfree.bean.FriendsPerListItem;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.adapter.FriendPerListAdapter;
import com.mall.szhfree.refactor.view.HTFillListView;

import java.util.ArrayList;
import java.util.List;

public class TYHFriendsPerHomeActivity extends BaseActivity {
	private Intent mIntent;
	/**
	 * Set once in onCreate from the intent, and only the value 1 fills the list.
	 */
	private int type;
	private Button mFriendsBackBtn;
	private HTFillListView mFillListView;
	private RelativeLayout mHeader;
	private List<FriendsPerListItem> perList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.hideTitleBar();
		super.addView(R.layout.act_friends_friend_main);
		mIntent = getIntent();
		// An intent without this extra yields 0, so the list stays empty.
		type = mIntent.getIntExtra("type", 0);
		// Must run after addView, because findViewById only finds views from the layout added
		// above.
		initView();
	}
	private void initView(){
		mFriendsBackBtn = (Button) findViewById(R.id.act_friends_fmain_backBtn);
		mFillListView = (HTFillListView) findViewById(R.id.act_friends_fmain_listView);
		mHeader = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.cell_friends_main_header, null);
		if (type == 1) {
			// Sample entries for the list
			perList = new ArrayList<FriendsPerListItem>();
			FriendsPerListItem item;
			for (int i = 0; i < 10; i++) {
				// A new object is created on each pass, so the list holds ten distinct items that
				// carry the same values.
				item = new FriendsPerListItem();
				item.setName("阿明");
				item.setContent("我们知道哪家的东西超好吃却鲜为人知");
				item.setDistance("0.03km");
				item.setPositon("大望路新光天地");
				perList.add(item);
			}
			FriendPerListAdapter mPerListAdapter = new FriendPerListAdapter(mContext, perList);
			mFillListView.setAdapter(mPerListAdapter );
		}
	}

}
