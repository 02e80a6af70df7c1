/*
 * Shows a merchant's home page: a header with avatar, name, description and follower count, a
 * follow/unfollow button, and a paged list of the merchant's posts. onCreate takes the profile
 * entity and the target uid from the launching Intent and picks a layout. initView fills the
 * header, wires clicks and pull-to-refresh, requests page one and registers a broadcast receiver.
 * Pull-down and most broadcasts reset curRequestPage to 1 and reload through getBuinessinfo, which
 * replaces the adapter's list, while pull-up advances the page and appends. guanZhuMark and
 * fenSiNum hold the follow state and follower count shared by the follow requests, the click
 * handler and the receiver, which onDestroy unregisters.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.leju.library.LibImageLoader;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.business.BusinessDetailAct;
import com.mall.szhfree.cell.TYHCellForActionStatusHomeModel;
import com.mall.szhfree.cell.TYHCellForActionStatusHomeModel.EntityForCellStandard;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHBusinessFriendInfoEntity;
import com.mall.szhfree.refactor.entity.TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity.TYHBusinessFriendInfoDataUserEntity;
import com.mall.szhfree.refactor.entity.TYHBusinessInfoEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.HTFillListView;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.TYHCircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TYHBusinessHomeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this activity in onCreate and used as the Context for cell views, HTTP clients and
	 * receiver registration.
	 */
	private TYHBusinessHomeActivity mContext;
	/**
	 * Id of the merchant whose page is shown; compared with the logged-in user's id to pick the
	 * layout and hide the follow button, and sent as "uid" or "sid" in every request.
	 */
	private String uid;
	
	// 初始化View
	private PullToRefreshScrollView mPullRefreshScrollView;
	private TYHCircularImage iv_head;
	private TextView tv_top_fensinum;
	private LinearLayout LL_tmp;
	private Button btn_guanzhu;
	private Button btn_sendmessage;
	private TextView mNoResultTextView;
	private ImageButton imagebtn_merchant;
	private HTFillListView mFakeListviewLayout;

	/**
	 * Profile passed in under the "businessfriendInfo" extra; initView and onClick read its user
	 * fields directly, so they rely on it and its user being present.
	 */
	private TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity businessInforData;
	/**
	 * Follower count shown in tv_top_fensinum; the follow requests move it by one on success and
	 * the fansCountsChange broadcast overwrites it.
	 */
	private int fenSiNum;
	private String lastDongTaiTime;
	// 商家动态数据
	private TYHShangjiadongtaiEntity mHaoyouquanDongtaiEntity;
	/** 当前请求的页 */
	private int curRequestPage = 1;
	/**
	 * Page size sent with every post request; with curRequestPage starting at 1, two pull-ups
	 * request pages 2 and 3, and a pull-down goes back to page 1.
	 */
	private int countsPerPage = 10;
	/**
	 * Builds a new cell view for every position and never reuses convertView; a null item is shown
	 * as a plain text view with a no-result message instead of a post cell.
	 */
	private HTBaseAdapter<TYHactlistEntity> mActionAdapter = new HTBaseAdapter<TYHactlistEntity>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TYHactlistEntity entity = (TYHactlistEntity) getItem(position);
			View view = null;
			if (entity == null) {
				TextView emptyView = new TextView(mContext);
				view = emptyView;
				emptyView.setText("没有结果");
			} else {
				TYHCellForActionStatusHomeModel cellModel = new TYHCellForActionStatusHomeModel(mContext);
				EntityForCellStandard cellentity = new EntityForCellStandard();
				cellentity.homeActionEntity = entity;
				cellModel.setCellEntity(cellentity);
				view = cellModel.getContentView();
			}
			return view;
		}
	};
	/**
	 * 1 means the current user follows this merchant and 0 means not; onClick uses it to choose
	 * between the follow and unfollow requests.
	 */
	private int guanZhuMark = 0;
	private IntentFilter minIntentFilter = new IntentFilter();
	/**
	 * Five of the actions reload page 1 with a null refresh view, so the reload hides the loading
	 * view instead of finishing a pull gesture; fansCountsChange only updates the follower count
	 * and follow state.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/** 更新当前的城市 */
			if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action, "com.mall.szhfree.SelectTYHCityChanged")) {
				pullDownToRefreshData(null);
			} else 
				if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action, "com.mall.szhfree.PublishActionComplete")) {
				pullDownToRefreshData(null);
			} else 
				if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.DeleteActionCommentComplete")) {
				pullDownToRefreshData(null);
			} else 
				if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action, "com.mall.szhfree.DeleteActionComplete")) {
				pullDownToRefreshData(null);
			} else 
				if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action, "com.mall.szhfree.ActionLikeStatusChanged")) {
				pullDownToRefreshData(null);
			} else 
				if (!TextUtils.isEmpty(action)&& TextUtils.equals(action, 
						"com.mall.szhfree.fansCountsChange")) {
				// The follow state is inferred from the direction of change: stored 5 and
				// broadcast "6" marks followed, "4" marks not followed, and an equal count leaves
				// the mark as it is. parseInt throws NumberFormatException if the extra is missing
				// or not numeric.
				int fansCounts = Integer.parseInt(intent.getStringExtra("fansCounts"));
				if(fansCounts > fenSiNum){
					guanZhuMark = 1;
					btn_guanzhu.setBackgroundResource(R.drawable.icon_yiweiguanzhu);
				}else if( fansCounts < fenSiNum){
					guanZhuMark = 0;
					btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_selector);
				}
				fenSiNum = fansCounts;
				setTextView(tv_top_fensinum, ""+fenSiNum);
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		super.setTitle("商家主页");
		// The uid falls back to the "friend_id" extra when the profile or its act is absent;
		// otherwise it comes from act.uid.
		businessInforData = (TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity) super.getIntent().getSerializableExtra("businessfriendInfo");
		
		if (businessInforData == null) {
			uid = super.getIntent().getSerializableExtra("friend_id")
					.toString();
		} else if (businessInforData.act == null) {
			uid = super.getIntent().getSerializableExtra("friend_id")
					.toString();
		} else {
			uid = businessInforData.act.uid + "";
		}

		// Viewing your own page gets a separate layout; this needs AppContext.user to be set.
		if (AppContext.user.user_id.equals(uid)) {
			super.addView(R.layout.tyh_friends_home_myselft);
		} else {
			super.addView(R.layout.tyh_friends_home);
		}
		initView();
	}
	
	/**
	 * Must run after uid and businessInforData are set, since both are read here before any
	 * request is made.
	 */
	private void initView() {
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		iv_head = (TYHCircularImage) findViewById(R.id.iv_head);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_top_fensinum = (TextView) findViewById(R.id.tv_top_fensinum);
		LL_tmp = (LinearLayout) findViewById(R.id.LL_tmp);
		btn_guanzhu = (Button) findViewById(R.id.btn_guanzhu);
		mNoResultTextView = (TextView) findViewById(R.id.tv_nulltext);
		btn_sendmessage = (Button) findViewById(R.id.btn_sendmessage);
		imagebtn_merchant = (ImageButton) findViewById (R.id.imagebtn_merchant);
		mFakeListviewLayout = (HTFillListView) findViewById(R.id.fakelistview_ll);
		mFakeListviewLayout.setAdapter(mActionAdapter);
		mFakeListviewLayout.setDividerHeight(0);

		iv_head.setOnClickListener(this);
		btn_guanzhu.setOnClickListener(this);
		btn_sendmessage.setOnClickListener(this);
		imagebtn_merchant.setOnClickListener(this);
		LL_tmp.setOnClickListener(this);
		// 自己的主页去除关注按钮
		if (uid.equals(AppContext.user.user_id)){
			btn_guanzhu.setVisibility(View.GONE);
		}

		// An empty avatar URL falls back to the bundled seller image rather than starting an image
		// load.
		if (!TextUtils.isEmpty(TYHBusinessHomeActivity.this.businessInforData.user.pic)) {
			LibImageLoader imageLoader = LibImageLoader.getInstance();
			imageLoader.displayImage(TYHBusinessHomeActivity.this.businessInforData.user.pic, iv_head);
		} else {
			iv_head.setImageResource(R.drawable.seller);
		}
		TYHBusinessFriendInfoDataUserEntity tmpUser = TYHBusinessHomeActivity.this.businessInforData.user;
		String name = tmpUser.name;
		String desc = tmpUser.desc;
		setTextView(tv_name, name);
		setTextView(tv_desc, desc);
		fenSiNum = TYHBusinessHomeActivity.this.businessInforData.attcount;
		setTextView(tv_top_fensinum, fenSiNum + "");

		// The initial follow state comes from isfriend; any value other than 1 is treated as not
		// following.
		if (TYHBusinessHomeActivity.this.businessInforData.isfriend == 1) {
			guanZhuMark = 1;
			btn_guanzhu.setBackgroundResource(R.drawable.icon_yiweiguanzhu);
		} else {
			guanZhuMark = 0;
			btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_selector);
		}

		// pull refresh---------
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pullDownToRefreshData(refreshView);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pullUpToRefreshData(refreshView);
					}
				});
		
		// The loading view is hidden again by the callbacks of the first getBuinessinfo call,
		// which receives a null refresh view.
		showLoadingView();
		// 填充数据
		if (AppContext.user != null) {
			getBuinessinfo(null);
		}
		minIntentFilter.addAction("com.mall.szhfree.SelectTYHCityChanged");

		minIntentFilter.addAction("com.mall.szhfree.PublishActionComplete");

		minIntentFilter
				.addAction("com.mall.szhfree.DeleteActionCommentComplete");

		minIntentFilter.addAction("com.mall.szhfree.DeleteActionComplete");

		minIntentFilter
				.addAction("com.mall.szhfree.ActionLikeStatusChanged");
		
		minIntentFilter
		.addAction("com.mall.szhfree.fansCountsChange");

		// Registered with the same filter of six actions that onReceive handles; onDestroy
		// unregisters it.
		mContext.registerReceiver(mBroadcastReceiver, minIntentFilter);
		
	}
	/**
	 * Resets paging before the reload so getBuinessinfo requests page 1 and fillDataForLayout
	 * replaces the list.
	 */
	private void pullDownToRefreshData(
			final PullToRefreshBase<ScrollView> refreshView) {
		curRequestPage = 1;
		getBuinessinfo(refreshView);
	}

	/** 
	 * @Title: pullUpToRefreshData 
	 * @Description: 加载更多的商铺动态(上拉加载),没有更多动态时提示
	 */ 
	@SuppressWarnings("serial")
	private void pullUpToRefreshData(
			final PullToRefreshBase<ScrollView> refreshView) {
		// Loads the next page of posts for uid and appends it to the list; the refresh view is
		// null when no pull gesture started the call.
		HttpClientByLoction<TYHShangjiadongtaiEntity> client = new HttpClientByLoction<TYHShangjiadongtaiEntity>(mContext);
		client.setUrlPath("core.action.user");
		client.addParam("uid", "" + uid);
		// The pre-increment advances curRequestPage before sending; onFailure steps it back, so
		// after page 1 a failed pull-up for page 2 leaves the counter at 1 and the next pull-up
		// asks for page 2 again.
		client.addParam("curpage", "" + (++curRequestPage));
		client.addParam("pagesize", "" + countsPerPage);
		if (LoginUtil.isLogin()) {
			client.addParam("oid", AppContext.user.user_id);
		}
		client.setHttpCallBack(new HttpCallBack<TYHShangjiadongtaiEntity>() {

			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam,
					Object... param3) {
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				
			}
		});
		// 回调函数
		client.setClsType(TYHShangjiadongtaiEntity.class);
		// Results arrive through this custom callback, and the parsed entity is read from newParam
		// rather than from the first argument.
		client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {

			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m,
					Object newParam, Object... param3) {
				TYHShangjiadongtaiEntity tmpDongTai = (TYHShangjiadongtaiEntity) newParam;
				// A null list is treated as the end of the data and only shows a toast; an empty
				// non-null list goes to fillDataForLayout and appends nothing.
				if (tmpDongTai==null||tmpDongTai.data==null||tmpDongTai.data.actlist == null) {
					AppContext.showToast("已加载全部动态信息");
				} else {
					fillDataForLayout(tmpDongTai.data.actlist, false);
				}
				if (refreshView != null) {
					// Finishing the pull gesture after 1000 ms keeps the refresh indicator visible
					// for a second after the data arrives.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 1000);
				} else {
					hideLoadingView();
				}
			}

			@Override
			public void onFinish() {
				hideLoadingView();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				curRequestPage--;
				if (refreshView != null) {
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 1000);
				} else {
					hideLoadingView();
				}
			}
		});
		client.sendPostRequest(false);
	}
	/**
	 * A null view is ignored, and null or empty text clears the view.
	 */
	private void setTextView(TextView textView, String text) {
		if (textView != null) {
			if (TextUtils.isEmpty(text)) {
				textView.setText("");
			} else {
				textView.setText(text);
			}
		}
	}
	
	/** Called when an activity you launched exits, giving you the requestCode 
	 * you started it with,the resultCode it returned, and any additional data 
	 * from it. */
	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			data.getExtras().getString("str1");
			break;
		}
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Dispatches on the id of the clicked view, and every case reads businessInforData.
		switch (viewId) {
		case R.id.iv_head:
			photoClick(TYHBusinessHomeActivity.this.businessInforData.user.pic);
			break;
		case R.id.LL_tmp:
			// The followers page opens only when the profile has an act with a positive uid.
			if (TYHBusinessHomeActivity.this.businessInforData != null
					&& TYHBusinessHomeActivity.this.businessInforData.act != null
					&& TYHBusinessHomeActivity.this.businessInforData.act.uid > 0) {
				IntentUtility.toFansActivity(mContext, uid);
			}
			break;
		case R.id.btn_guanzhu:
			// Sends the follow request when not following and the unfollow request when following;
			// the mark changes only in their success callbacks.
			if(guanZhuMark == 0){
				guanZhuShangjia();
			}else if(guanZhuMark == 1){
				quXiaoGuanZhu();
			}
			break;
		case R.id.imagebtn_merchant:
			Intent mIntent = new Intent(TYHBusinessHomeActivity.this,
					BusinessDetailAct.class);
			// The merchant detail page is started with the profile user's uid under "id".
			int user = TYHBusinessHomeActivity.this.businessInforData.user.uid;
			mIntent.putExtra("id", user);
			TYHBusinessHomeActivity.this.startActivityForResult(mIntent, 0);
			break;
		case R.id.btn_sendmessage:
			// Both branches send the same extras except friendid, which comes from act.uid when
			// act exists and from uid otherwise; concatenating with "" turns a null name or avatar
			// into the string "null".
			if (TYHBusinessHomeActivity.this.businessInforData != null && TYHBusinessHomeActivity.this.businessInforData.user != null) {
				Intent nextActivity = null;
				if (TYHBusinessHomeActivity.this.businessInforData.act != null) {
					nextActivity = new Intent(TYHBusinessHomeActivity.this, TYHIMChatActivity.class);
					String fid = TYHBusinessHomeActivity.this.businessInforData.act.uid + "";
					String fname = TYHBusinessHomeActivity.this.businessInforData.user.name;
					String fpic = TYHBusinessHomeActivity.this.businessInforData.user.pic;
					nextActivity.putExtra("friendid", fid + "");
					nextActivity.putExtra("friendname", fname + "");
					nextActivity.putExtra("friendavatar", fpic + "");
					nextActivity.putExtra("isBusinessOrCustomer", true);
					nextActivity.putExtra("type4", "haoyou");
					startActivity(nextActivity);
				}else {
					nextActivity = new Intent(TYHBusinessHomeActivity.this, TYHIMChatActivity.class);
					String fid = uid + "";
					String fname = TYHBusinessHomeActivity.this.businessInforData.user.name;
					String fpic = TYHBusinessHomeActivity.this.businessInforData.user.pic;
					nextActivity.putExtra("friendid", fid + "");
					nextActivity.putExtra("friendname", fname + "");
					nextActivity.putExtra("friendavatar", fpic + "");
					nextActivity.putExtra("isBusinessOrCustomer", true);
					nextActivity.putExtra("type4", "haoyou");
					startActivity(nextActivity);
				}

			}
			break;
		}
	}
	/**
	 * Posts core.user.offstore with the logged-in user as uid and the merchant as sid; on success
	 * it sets the mark to 1 and adds one to the shown count, for example from 5 to 6.
	 */
	protected void guanZhuShangjia() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.offstore");
		// uid
		String oid = AppContext.user.user_id;
		params.put("uid", oid + "");
		params.put("sid", uid + "");
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHBusinessInfoEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT)
				.show();
				guanZhuMark = 1;
				btn_guanzhu.setBackgroundResource(R.drawable.icon_yiweiguanzhu);
				btn_guanzhu.setClickable(true);
				fenSiNum = fenSiNum + 1;
				setTextView(tv_top_fensinum, fenSiNum + "");
			}
			// On failure the mark and count stay as they were, so the button keeps its previous
			// state.
			@Override
			public void onRequestFailure(HTError error) {
				
			}
		});
		
	}
	/**
	 * Posts core.user.delstorefriend with the same uid and sid pair; on success it sets the mark
	 * to 0 and takes one from the shown count.
	 */
	protected void quXiaoGuanZhu() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.delstorefriend");
		// uid
		String oid = AppContext.user.user_id;
		params.put("uid", oid + "");
		params.put("sid", uid + "");
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHBusinessInfoEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT)
				.show();
				guanZhuMark = 0;
				btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_selector);
				fenSiNum = fenSiNum - 1;
				setTextView(tv_top_fensinum, fenSiNum + "");
			}
			@Override
			public void onRequestFailure(HTError error) {
				
			}
		});
	}
	/** 
	 * @Title: getBuinessinfo 
	 * @Description: 请求该商家的动态
	 * @return: void 没有动态时不显示动态列表，而显示暂无动态字样
	 */ 
	@SuppressWarnings("serial")
	private void getBuinessinfo(final PullToRefreshBase<ScrollView> refreshView) {
		// Requests curRequestPage without changing it, so after a pull-down or the first load it
		// asks for page 1.
		HttpClientByLoction<TYHShangjiadongtaiEntity> client = new HttpClientByLoction<TYHShangjiadongtaiEntity>(mContext);
		client.setUrlPath("core.action.user");
		client.addParam("uid", "" + uid);
		client.addParam("curpage", "" + curRequestPage);
		client.addParam("pagesize", "" + countsPerPage);
		// oid, the viewer's id, is sent only when someone is logged in.
		if (LoginUtil.isLogin()) {
			client.addParam("oid", AppContext.user.user_id);
		}
		client.setHttpCallBack(new HttpCallBack<TYHShangjiadongtaiEntity>() {

			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m,
					Object newParam, Object... param3) {
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				
			}
		});
		// 回调函数
		client.setClsType(TYHShangjiadongtaiEntity.class);
		// As with the pull-up request, the parsed entity is taken from newParam.
		client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {

			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m,
					Object newParam, Object... param3) {
				mHaoyouquanDongtaiEntity = (TYHShangjiadongtaiEntity) newParam;
				// A null or empty list hides the post list and shows the "no posts" text, so the
				// page never shows an empty list area.
				if (mHaoyouquanDongtaiEntity==null||mHaoyouquanDongtaiEntity.data==null||mHaoyouquanDongtaiEntity.data.actlist == null || 
						mHaoyouquanDongtaiEntity.data.actlist.isEmpty()) {
					mFakeListviewLayout.setVisibility(View.GONE);
					mNoResultTextView.setVisibility(View.VISIBLE);
					String name = AppContext.mCurrCity.name;
					mNoResultTextView.setText("暂无动态");
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
				} else {
					ArrayList<TYHactlistEntity> tmpactList = mHaoyouquanDongtaiEntity.data.actlist;
					// 填充数据到列表
					fillDataForLayout(tmpactList, true);
					mNoResultTextView.setVisibility(View.GONE);
					mFakeListviewLayout.setVisibility(View.VISIBLE);
					if (refreshView != null) {
						// Finishes the pull gesture after a one-second delay, matching the pull-up
						// path.
						refreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshView.onRefreshComplete();
							}
						}, 1000);
					} else {
						hideLoadingView();
					}
				}
				hideLoadingView();
			}

			@Override
			public void onFinish() {
				
			}

			// On failure the current list is left as it is, and only the gesture or loading view
			// is ended.
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				if (refreshView != null) {
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 1000);
				} else {
					hideLoadingView();
				}
			}
		});
		client.sendPostRequest();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
	/** 
	 * @Title: fillDataForLayout 
	 * @Description: 填充服务器得到的数据  在填充到list列表对应的布局列表中，在刷新列表
	 * 重复的发表时间stime被替换为"00/00"
	 * @return: void
	 */ 
	private void fillDataForLayout(ArrayList<TYHactlistEntity> actList, boolean ispulldown) {
		final Set<String> set = new HashSet<String>();
		List<TYHactlistEntity> datalist = mActionAdapter.getDataList();
		// A missing list is replaced by a new one, which is then handed to the adapter by
		// notifyDataSetChanged.
		if (datalist == null) {
			 datalist = new ArrayList<TYHactlistEntity>();
		}
		if (ispulldown && datalist != null) {
			datalist.clear();
		}
		datalist.addAll(actList);
		// The seen-times set is local to each call, so posts from earlier pages take part in every
		// rescan and an older post keeps its time when a newer page repeats it.
		for (TYHactlistEntity actEntity : datalist) {
			String time = actEntity.stime;
			if (set.contains(time)) {
				actEntity.stime = "00/00";
			}else{
				set.add(time);
			}
		}
		mActionAdapter.notifyDataSetChanged(datalist);
	}
	/**
	 * Opens the image viewer with the URL and the bitmap currently in the avatar, but only while a
	 * network connection is available; the avatar's drawable must be a BitmapDrawable for the cast
	 * to succeed.
	 */
	public void photoClick(String picUrl) {
		boolean netWorkAvailable = HTUtils.HTNetwork.isNetworkConnected(mContext);
		if (!netWorkAvailable) {
			AppContext.showToast("网络异常，请稍后重试");
			return;
		}
		BitmapDrawable drawable = (BitmapDrawable)iv_head.getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		IntentUtility.toImageShower(TYHBusinessHomeActivity.this, picUrl, bitmap);
	}
}
