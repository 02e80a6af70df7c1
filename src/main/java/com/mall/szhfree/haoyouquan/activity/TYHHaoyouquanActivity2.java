/*
 * Shows three feeds (nearby, my zones, friends) in a ViewPager through FragmentViewPagerAdapter,
 * with three segment buttons kept in step with the current page. The followed-zone list lives in
 * the application's mAllZoneCityEntity. requestMyZones fetches it after login and after the zone
 * fragment reports a settings change. showMyShangquan reads that list whenever page 1 is shown or
 * the data changes and switches the fragment between its list and its settings prompt. The login
 * listener is registered in onCreate and removed in onDestroy.
 */
package com.mall.szhfree.haoyouquan.activity;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.Main2Activity;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHAllZoneCityEntity;
import com.mall.szhfree.refactor.fragment.TYHHaoyouQuanFriendsFragment;
import com.mall.szhfree.refactor.fragment.TYHHaoyouQuanMyShangquanFragment;
import com.mall.szhfree.refactor.fragment.TYHHaoyouQuanNearbyFragment;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.FragmentViewPagerAdapter;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.LoginStateManager;

/**
 * 好友圈：附近、我的商圈、好友三页动态，上方分段按钮切换；发布与消息按钮。
 * 我的商圈一页由本页按已关注的商圈交给它加载，没有关注时显示去设置；登录后、在设置里改了关注后重新取关注的商圈。
 */
public class TYHHaoyouquanActivity2 extends BaseActivity {

	/**
	 * Page index of the my-zones fragment; the other pages use literal indexes 0 and 2, which
	 * follow the order the fragments are added.
	 */
	private static final int PAGE_MYSHANGQUAN = 1;

	@ViewAnno(id = R.id.act_haoyou_vp_viewpager)
	public ViewPager mViewPager;

	@ViewAnno(id = R.id.act_haoyou_nearby, onClicK = "clickNearby")
	public TextView mNearbyBtn;

	@ViewAnno(id = R.id.act_haoyou_myshangquan, onClicK = "clickMyShangquan")
	public TextView mMyShangquanBtn;

	@ViewAnno(id = R.id.act_haoyou_friends, onClicK = "clickFriends")
	public TextView mFriendsBtn;

	@ViewAnno(id = R.id.act_haoyou_publish, onClicK = "clickPublish")
	public TextView mPublishBtn;

	@ViewAnno(id = R.id.act_haoyou_msg, onClicK = "clickMessage")
	public TextView mMessageBtn;

	private TYHHaoyouQuanMyShangquanFragment mMyShangquanFragment;
	private TextView[] mSegments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		addView(R.layout.act_haoyou);
		// The guide needs the hosting Main2Activity, so it is skipped when this screen runs
		// outside it.
		if (AppContext.isFirstShow(this, "TYHHaoyouquanActivity2") && Main2Activity.getInstance() != null) {
			Main2Activity.getInstance().showGuide(R.drawable.guide_friend);
		}
		// The segment order must match the fragment order below so that selectSegment highlights
		// the right button.
		mSegments = new TextView[] { mNearbyBtn, mMyShangquanBtn, mFriendsBtn };

		mMyShangquanFragment = new TYHHaoyouQuanMyShangquanFragment();
		mMyShangquanFragment.setSettingZoneChangedLis(new TYHHaoyouQuanMyShangquanFragment.onSettingZoneChangedListener() {
			@Override
			public void onSettingZoneChanged() {
				requestMyZones();
			}
		});
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new TYHHaoyouQuanNearbyFragment());
		fragments.add(mMyShangquanFragment);
		fragments.add(new TYHHaoyouQuanFriendsFragment());
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				super.onExtraPageSelected(position);
				selectSegment(position);
				// Entering the my-zones page re-checks the stored zones on every visit.
				if (position == PAGE_MYSHANGQUAN) {
					showMyShangquan();
				}
			}
		});
		mViewPager.setAdapter(adapter);
		// Set by hand because the page listener does not fire for the initial page.
		selectSegment(0);
		LoginStateManager.getInstance().addListener(mLoginListener);
	}

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(mLoginListener);
		super.onDestroy();
	}

	private final LoginStateManager.LonginListener mLoginListener = new LoginStateManager.LonginListener() {
		@Override
		public void onLogin(User user) {
			requestMyZones();
		}

		@Override
		public void onLogout() {
			// After logout showMyShangquan sees no login and shows the settings prompt, but only
			// if that page is visible.
			if (mViewPager.getCurrentItem() == PAGE_MYSHANGQUAN) {
				showMyShangquan();
			}
		}
	};

	/** 取当前用户关注的商圈（core.zone.mylist），正在看我的商圈一页时随即按它刷新 */
	private void requestMyZones() {
		// Nothing is requested without a login; the user id is read from AppContext.user below.
		if (!LoginUtil.isLogin()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.zone.mylist");
		params.put("uid", AppContext.user.user_id);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHAllZoneCityEntity.class);
		// The site parameter is read from the built request before sending and attached to the
		// result as requestSite.
		final String site = task.getPostParams().urlParams.get("site");
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHAllZoneCityEntity zones = (TYHAllZoneCityEntity) resultEntity;
				zones.requestSite = site;
				// Stored on the application object, where showMyShangquan reads it.
				mApplication.mAllZoneCityEntity = zones;
				// If another page is visible, the stored data is used the next time the user
				// enters the my-zones page.
				if (mViewPager.getCurrentItem() == PAGE_MYSHANGQUAN) {
					showMyShangquan();
				}
			}

			@Override
			public void onRequestFailure(HTError error) {
				Toast.makeText(TYHHaoyouquanActivity2.this, "获取关注的商圈失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
		request.sendHTPostRequest(task);
	}

	private void selectSegment(int position) {
		for (int i = 0; i < mSegments.length; i++) {
			mSegments[i].setSelected(i == position);
		}
	}

	/** 有关注的商圈就加载第一个商圈的动态，否则显示去设置 */
	private void showMyShangquan() {
		TYHAllZoneCityEntity zones = mApplication.mAllZoneCityEntity;
		// Any missing level or an empty zlist leads to the settings prompt; for example, a reply
		// whose data has an empty zlist shows the prompt.
		if (LoginUtil.isLogin() && zones != null && zones.data != null && zones.data.zlist != null
				&& !zones.data.zlist.isEmpty()) {
			mMyShangquanFragment.displayListView();
			mMyShangquanFragment.hideSettingLayout(zones.data.zlist);
		} else {
			mMyShangquanFragment.displaySettingLayout();
		}
	}

	public void clickNearby() {
		mViewPager.setCurrentItem(0);
	}

	public void clickMyShangquan() {
		mViewPager.setCurrentItem(PAGE_MYSHANGQUAN);
	}

	public void clickFriends() {
		mViewPager.setCurrentItem(2);
	}

	public void clickPublish() {
		// Publishing and messages both open through startActivityAfterLogin.
		LoginUtil.startActivityAfterLogin(this, new Intent(this, TYHPublishStatusActivity.class));
	}

	public void clickMessage() {
		LoginUtil.startActivityAfterLogin(this, new Intent(this, TYHFrientsMessageListActivity.class));
	}
}
