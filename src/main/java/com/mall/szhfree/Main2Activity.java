package com.mall.szhfree;

import java.util.HashMap;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;
import com.mall.szhfree.usercenter.MineAct;

/**
 * 主界面：底部五个标签（首页、商户、优惠、好友圈、我的），每个标签是一个内嵌的 Activity，
 * 切换时把它的界面放进 container。标签页在 onCreate 里通过 getInstance() 找到本页显示引导图。
 */
public class Main2Activity extends ActivityGroup {

	private static Main2Activity instance;

	private FrameLayout mContainer;
	private RadioGroup mRadioGroup;
	private View mGuideView;
	private final HashMap<Integer, View> mTabViews = new HashMap<Integer, View>();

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
				getLocalActivityManager().dispatchResume();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		registerReceiver(mReceiver, filter);
		mRadioGroup.check(R.id.radio_mainmenu);
	}

	/** 第一次选中时启动该标签的 Activity，之后只切换界面 */
	private void showTab(int radioId) {
		View view = mTabViews.get(radioId);
		if (view == null) {
			Intent intent = tabIntent(radioId);
			view = getLocalActivityManager().startActivity(intent.getComponent().getClassName(), intent).getDecorView();
			mTabViews.put(radioId, view);
		}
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
		case R.id.radio_mine:
			return new Intent(this, TYHHaoyouquanActivity2.class).putExtra("istab", true);
		case R.id.radio_more:
			return new Intent(this, MineAct.class);
		default:
			return new Intent(this, HomeAct.class);
		}
	}

	/** 盖在最上层的引导图，点一下关闭 */
	public void showGuide(int drawableRes) {
		if (mGuideView == null) {
			mGuideView = ((ViewStub) findViewById(R.id.guide)).inflate();
			mGuideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
