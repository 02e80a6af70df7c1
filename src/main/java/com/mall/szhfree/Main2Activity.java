/*
 * Hosts the five bottom tabs as embedded activities through LocalActivityManager. A checked radio
 * button maps to an Intent, and that activity's decor view replaces the contents of the container.
 * A static instance lets tab activities reach this group to show a guide overlay. Two broadcasts
 * drive it: one jumps to the discounts tab, the other pauses and resumes the current tab so it can
 * compare cities. Both badges are recomputed from SharedPreferences-backed caches whenever a
 * default preference changes and on every resume.
 */
package com.mall.szhfree;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.usercenter.MineAct;

/**
 * 主界面：底部五个标签（首页、商户、优惠、好友圈、我的），每个标签是一个内嵌的 Activity，
 * 切换时把它的界面放进 container。标签页在 onCreate 里通过 getInstance() 找到本页显示引导图。
 * 好友圈标签上的红点表示有未读消息，我的标签上的红点表示有新的好友请求。
 */
public class Main2Activity extends ActivityGroup {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this object, so a newer
	 * instance is not wiped.
	 */
	private static Main2Activity instance;

	private FrameLayout mContainer;
	private RadioGroup mRadioGroup;
	private View mGuideView;

	/** 未读消息与好友请求都存在默认的 SharedPreferences 里，有变化就刷新红点 */
	private SharedPreferences.OnSharedPreferenceChangeListener mBadgeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Both badges are recomputed on any key change, not only the chat and friend-request
			// keys.
			updateBadges();
		}
	};

	/**
	 * Returns null before onCreate and after onDestroy, which is why callers check it.
	 */
	public static Main2Activity getInstance() {
		return instance;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mall.szhfree.OnHomeScreenMoreActionBtnClicked".equals(action)) {
				// 首页的“更多”进入优惠标签
				mRadioGroup.check(R.id.radio_youhui);
			} else if ("com.mall.szhfree.cityhaschange".equals(action)) {
				// 各标签在 onResume 里比对城市，换了城市就重新加载
				getLocalActivityManager().dispatchPause(false);
				// The current tab gets onPause and then onResume. false marks the pause as not
				// finishing, so the embedded activity is kept.
				getLocalActivityManager().dispatchResume();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any tab starts, so a tab's onCreate, which runs when a tab is checked
		// below, can already find this group.
		instance = this;
		setContentView(R.layout.act_main2);
		mContainer = (FrameLayout) findViewById(R.id.container);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mall.szhfree.OnHomeScreenMoreActionBtnClicked");
		filter.addAction("com.mall.szhfree.cityhaschange");
		// The receiver and the preference listener are both released in onDestroy.
		registerReceiver(mReceiver, filter);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(mBadgeListener);
		// radio_mainmenu has no case in tabIntent, so this first check starts HomeAct through the
		// default branch.
		mRadioGroup.check(R.id.radio_mainmenu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBadges();
	}

	private void updateBadges() {
		HTSharedPreferenceManager sp = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(getApplicationContext());
		int unread = 0;
		// Unread counts are summed only for a logged-in user with a cache. For example, counts 2
		// and 0 give 2 and show the friends-circle badge; no user or no cache leaves 0.
		if (AppContext.user != null && sp.getRecentChatMessageCache() != null) {
			for (TYHMessageListFriendEntity friend : sp.getRecentChatMessageCache()) {
				unread += friend.count;
			}
		}
		findViewById(R.id.act_main_msg_symbol).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		boolean request = AppContext.user != null && sp.hasReceivedAddFriendRequest();
		findViewById(R.id.act_main_msg_symbol_mine).setVisibility(request ? View.VISIBLE : View.GONE);
	}

	/** 选中时启动该标签的 Activity（已启动的恢复它，其余标签暂停），把它的界面放进 container */
	private void showTab(int radioId) {
		Intent intent = tabIntent(radioId);
		// The class name is used as the activity id, so switching back to a tab reuses its
		// activity through LocalActivityManager instead of creating another one.
		View view = getLocalActivityManager().startActivity(intent.getComponent().getClassName(), intent).getDecorView();
		// The previous tab's view is removed first so only one tab is shown in the container.
		mContainer.removeAllViews();
		mContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	private Intent tabIntent(int radioId) {
		switch (radioId) {
		case R.id.radio_near:
			return new Intent(this, BusinessListAct.class).putExtra(BusinessListAct.ACTION, BusinessListAct.ACTION_LIST);
		case R.id.radio_youhui:
			return new Intent(this, GoodsAct.class).putExtra("istab", true);
		// radio_mine opens the friends-circle activity, and radio_more opens MineAct.
		case R.id.radio_mine:
			return new Intent(this, TYHHaoyouquanActivity2.class).putExtra("istab", true);
		case R.id.radio_more:
			return new Intent(this, MineAct.class);
		// Any unlisted id, including radio_mainmenu, opens HomeAct.
		default:
			return new Intent(this, HomeAct.class);
		}
	}

	/** 盖在最上层的引导图，点一下关闭 */
	public void showGuide(int drawableRes) {
		// A ViewStub can inflate only once and then leaves the hierarchy, so the inflated view is
		// cached and reused.
		if (mGuideView == null) {
			mGuideView = ((ViewStub) findViewById(R.id.guide)).inflate();
			mGuideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The guide is hidden rather than removed so later showGuide calls can reuse
					// it.
					v.setVisibility(View.GONE);
				}
			});
		}
		((ImageView) mGuideView.findViewById(R.id.img_guide)).setImageResource(drawableRes);
		mGuideView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(mBadgeListener);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
