/*
 * Shows one friend-circle user's home page: a header with avatar, name and description above a
 * paged list of that user's posts fetched with the "core.action.user" request. onCreate reads the
 * friend data from the intent, sets ismine by comparing uid with the logged-in user id, adds one
 * of two layouts, then initView binds the header and loads the first page. Pull-down and five
 * broadcast actions reset to page 1 through requestFriendsHomeList, which replaces the list, while
 * pull-up asks for the next page and appends it. Both paths end in fillDataForLayout, and
 * lastDongTaiTime carries the last post time from one request to the next.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.leju.library.LibImageLoader;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.cell.TYHCellForActionStatusHomeModel;
import com.mall.szhfree.cell.TYHCellForActionStatusHomeModel.EntityForCellStandard;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity;
import com.mall.szhfree.refactor.entity.TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity.TYHBusinessFriendInfoDataUserEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.HTFillListView;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.usercenter.UserInfoAct;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.TYHCircularImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 摘要：好友圈各个好友的主页
 * 
 */
public class TYHFriendsHomeActivity extends BaseActivity implements
		OnClickListener {
	public PullToRefreshScrollView mPullRefreshScrollview;
	/**
	 * 1-based page number sent as curpage; refresh resets it to 1, load-more pre-increments it and
	 * rolls it back when that request fails or returns no posts.
	 */
	private int curRequestPage=1;
	private int countsPerPage=10;
	/**
	 * 1 when the visited uid equals the logged-in user's id, otherwise 0; it picks the layout and
	 * which header branch initView runs.
	 */
	private int ismine=0;
	
	private TextView mNoResultTextView;
	private HTFillListView mFakeListviewLayout;
	/**
	 * Each getView builds a new cell from the post entity without reusing convertView; a null item
	 * is shown as a plain "没有结果" text view.
	 */
	private HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity> mActionAdapter=new HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TYHShangjiadongtaiDataEntity.TYHactlistEntity entity=(TYHShangjiadongtaiDataEntity.TYHactlistEntity) getItem(position);
			View view=null;
			if(entity==null){
				TextView cellView=new TextView(mContext);
				cellView.setText("没有结果");
				view=cellView;
			}else{
				TYHCellForActionStatusHomeModel cellModel=new TYHCellForActionStatusHomeModel(mContext);
				EntityForCellStandard cellentity=new EntityForCellStandard();
				cellentity.homeActionEntity=entity;
				cellModel.setCellEntity(cellentity);
				view=cellModel.getContentView();
			}
			return view;
		}
	};
	
	/**
	 * stime of the last post shown so far; load-more compares it with the first post of the next
	 * page.
	 */
	private String lastDongTaiTime=null;
	private TYHShangjiadongtaiEntity mHaoyouquanDongtaiEntity;
	private IntentFilter minIntentFilter=new IntentFilter();
	/**
	 * All five actions (city changed, post published, post deleted, comment deleted, like changed)
	 * run the same page-1 refresh with no pull view, so hideLoadingView ends the loading state
	 * instead of onRefreshComplete.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.SelectTYHCityChanged")) {
				pullDownToRefreshData(null);
			}else if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.PublishActionComplete")) {
				pullDownToRefreshData(null);
			}else if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.DeleteActionComplete")) {
				pullDownToRefreshData(null);
			}else if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.DeleteActionCommentComplete")) {
				pullDownToRefreshData(null);
			}else if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.ActionLikeStatusChanged")) {
				pullDownToRefreshData(null);
			}
		}
	};
	
	
	
	private Button btn_sendmessage;//发消息按钮
	private String uid;//此次访问到用户id
	private String fname;//用户显示名字
	private TYHBusinessFriendInfoDataEntity friendsInforData;//判断用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// When "businessfriendInfo" is present, uid comes from act.uid if the friend has a
			// post, otherwise from the "friend_id" extra via toString, which needs that extra to
			// be set; the title prefers alisname and falls back to name.
			friendsInforData=(TYHBusinessFriendInfoDataEntity) super.getIntent().getSerializableExtra("businessfriendInfo");
			if(friendsInforData!=null){
				if(friendsInforData.act==null){//无动态用户
					uid=getIntent().getSerializableExtra("friend_id").toString();
				}else{//取动态用户id
					uid=""+friendsInforData.act.uid;
				}
				fname=(TextUtils.isEmpty(friendsInforData.user.alisname))? friendsInforData.user.name: friendsInforData.user.alisname;
				setTitle(fname);
			}else{
				// With no friend info only the string extra "friend_id" is read, and fname stays
				// null.
				uid=getIntent().getStringExtra("friend_id");
			}
			
		// A null uid leaves ismine at its initial 0, so the other-user layout is used.
		if(uid!=null){
			if (uid.equals(AppContext.user.user_id)) {//登录用户与访问用户id是同一个，既是访问自己
				ismine=1;
			}else{
				ismine=0;
			}
		}
		
		// The layout must be added before initView, because initView looks up every view by id in
		// it.
		if (ismine==1) {
			addView(R.layout.tyh_friends_home_myselft);
		} else {
			addView(R.layout.tyh_friends_home);
		}
		initView();
	}
	
	private TYHCircularImage iv_head;//头像
	private void initView(){
		mPullRefreshScrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// BOTH turns on pull-down for refresh and pull-up for loading the next page.
		mPullRefreshScrollview.setMode(PullToRefreshBase.Mode.BOTH);
		
		iv_head = (TYHCircularImage) findViewById(R.id.iv_head);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		ImageButton imagebtn_merchant = (ImageButton) findViewById(R.id.imagebtn_merchant);
		LinearLayout LL_tmp = (LinearLayout) findViewById(R.id.LL_tmp);
		Button btn_guanzhu = (Button) findViewById(R.id.btn_guanzhu);
		
		mNoResultTextView=(TextView) findViewById(R.id.tv_nulltext);
		btn_sendmessage=(Button) findViewById(R.id.btn_sendmessage);
		
		mFakeListviewLayout= (HTFillListView) findViewById(R.id.fakelistview_ll);
		mFakeListviewLayout.setAdapter(mActionAdapter);
		mFakeListviewLayout.setDividerHeight(0);
		
		btn_sendmessage.setOnClickListener(this);
		
		// On the user's own page the header comes from AppContext.user: gender maps to "高富帅",
		// "白富美" or an empty description, and the follow, merchant, LL_tmp and send-message views
		// are hidden.
		if(ismine==1){//如果是自己访问自己
			if(!TextUtils.isEmpty(AppContext.user.portrait)){
				LibImageLoader imageLoader = LibImageLoader.getInstance();
				imageLoader.displayImage(AppContext.user.portrait, iv_head);
			}
			iv_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(AppContext.user.portrait)){
						photoClick(AppContext.user.portrait);
					}
				}
			});
			setTextView(tv_name, AppContext.user.real_name);
			if(AppContext.user.gender==User.genter_man){
				setTextView(tv_desc, "高富帅");
			}else if(AppContext.user.gender==User.genter_woman){
				setTextView(tv_desc, "白富美");
			}else{
				setTextView(tv_desc, "");				
			}
			//隐藏4个控件
			btn_guanzhu.setVisibility(View.GONE);
			imagebtn_merchant.setVisibility(View.GONE);
			LL_tmp.setVisibility(View.GONE);
			btn_sendmessage.setVisibility(View.GONE);//隐藏发消息
		}else{//点击好友圈中其他用户头像
			// For another user the header is filled only when friendsInforData exists; with just a
			// "friend_id" extra the header views keep whatever the layout sets.
			if(friendsInforData!=null){
				if(!TextUtils.isEmpty(friendsInforData.user.pic)){
					LibImageLoader imageLoader = LibImageLoader.getInstance();
					imageLoader.displayImage(friendsInforData.user.pic, iv_head);
				}
				iv_head.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(friendsInforData.user!=null){
							if(!TextUtils.isEmpty(friendsInforData.user.pic)){
								photoClick(friendsInforData.user.pic);
							}
						}
					}
				});
				TYHBusinessFriendInfoDataUserEntity tmpUser=friendsInforData.user;
				setTextView(tv_name, fname);
				setTextView(tv_desc, tmpUser.desc);
				// Types 1 and 3 hide the follow button, merchant button and LL_tmp; any other type
				// leaves them visible.
				if(friendsInforData.type==1 || friendsInforData.type==3){
					//隐藏3个控件
					btn_guanzhu.setVisibility(View.GONE);
					imagebtn_merchant.setVisibility(View.GONE);
					LL_tmp.setVisibility(View.GONE);
				}
				if(uid.equals(AppContext.user.user_id)){
					btn_sendmessage.setVisibility(View.GONE);
				}else{
					btn_sendmessage.setBackgroundResource(R.drawable.selctor_btn_bule);
				}
			}
		}
			mPullRefreshScrollview.setOnRefreshListener( new OnRefreshListener2<ScrollView>() {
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
		// The first page is requested only when AppContext.user is set, while the receiver below
		// is registered either way.
		if(AppContext.user!=null){
			requestFriendsHomeList(null);
		}
		minIntentFilter.addAction("com.mall.szhfree.SelectTYHCityChanged");
		minIntentFilter.addAction("com.mall.szhfree.PublishActionComplete");
		minIntentFilter.addAction("com.mall.szhfree.DeleteActionCommentComplete");
		minIntentFilter.addAction("com.mall.szhfree.DeleteActionComplete");
		minIntentFilter.addAction("com.mall.szhfree.ActionLikeStatusChanged");
		mContext.registerReceiver(mBroadcastReceiver, minIntentFilter);//注册广播接收者
	}
	
	/**
	 * 创建新Activity进入大图页，以实现点击头像出现大图放大
	 * @param picUrl
	 */
	public void photoClick(String picUrl) {
		// The preview bitmap is read from iv_head's current drawable, which must be a
		// BitmapDrawable for the cast to succeed.
		if (HTUtils.HTNetwork.isNetworkConnected(mContext)) {
			Bitmap headBitmap=((BitmapDrawable) iv_head.getDrawable()).getBitmap();
			IntentUtility.toImageShower(TYHFriendsHomeActivity.this, picUrl, headBitmap);
		}else {
			AppContext.showToast("网络异常，请稍后重试");
		}
	}
	
	/**
	 * 摘要：下拉刷新
	 * 
	 * @param refreshView
	 */
	private void pullDownToRefreshData(
			final PullToRefreshBase<ScrollView> refreshView){
		// Resetting the page before the request makes the reply replace the whole list rather than
		// append.
		curRequestPage=1;
		requestFriendsHomeList(refreshView);
	}
	
	/**
	 * 摘要：上拉加载
	 * 
	 * @param refreshView
	 */
	private void pullUpToRefreshData(final PullToRefreshBase<ScrollView> refreshView){
		HttpClientByLoction<TYHShangjiadongtaiEntity> client=new HttpClientByLoction<TYHShangjiadongtaiEntity>(mContext);
		client.setUrlPath("core.action.user");
		client.addParam("uid", uid+"");
		// Pre-increment: after page 1 is loaded this sends curpage=2 and leaves curRequestPage at
		// 2.
		client.addParam("curpage", ++curRequestPage+"");
		client.addParam("pagesize", countsPerPage+"");
		if(LoginUtil.isLogin()){
			client.addParam("oid", AppContext.user.user_id);//登录的用户ID
		}
		client.setHttpCallBack(new HttpCallBack<TYHShangjiadongtaiEntity>() {
			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam,
					Object... objects) {

			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable e, String failureInfo) {
			}
		});
		client.setClsType(TYHShangjiadongtaiEntity.class);
		// This callback reads the parsed entity from newParam, not from m.
		client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {
			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam,Object... objects) {
				TYHShangjiadongtaiEntity tmpDongTai=(TYHShangjiadongtaiEntity) newParam;
				if(tmpDongTai!=null && tmpDongTai.data!=null && tmpDongTai.data.actlist!=null && !tmpDongTai.data.actlist.isEmpty()){
					ArrayList<TYHactlistEntity> tmpUpActlist=tmpDongTai.data.actlist;
					//与上一页最后一条时间相同时，不再重复显示时间
					if (TextUtils.equals(lastDongTaiTime, tmpUpActlist.get(0).stime)) {
						tmpUpActlist.get(0).stime="00/00";
					}
					lastDongTaiTime=tmpUpActlist.get(tmpUpActlist.size()-1).stime;
					fillDataForLayout(tmpDongTai.data.actlist,false);
				}else{
					// Rolls back the pre-increment, so after an empty page 3 the counter returns
					// to 2 and the next pull-up asks for page 3 again.
					curRequestPage--;
					AppContext.showToast("已加载全部动态信息");
				}
				if (refreshView != null) {
					// The pull view is closed 1000 ms later on its own thread of posts, not
					// straight away.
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
	 * 摘要：向动态列表中添加数据
	 * 
	 * @param actList
	 * @param isPullDownRefresh
	 */
	private void fillDataForLayout(ArrayList<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity> actList,boolean isPullDownRefresh){
		// Works on the adapter's own list when it exists, so clearing and adding change it in
		// place before notifyDataSetChanged.
		List<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity> datalist=mActionAdapter.getDataList();
		if(datalist==null){
			datalist=new ArrayList<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity>();
		}
		boolean ispulldown= isPullDownRefresh;
		// A refresh clears the old posts first; load-more keeps them and appends.
		if(ispulldown && datalist!=null){
			datalist.clear();
		}

		datalist.addAll(actList);
		
		//相同时间只显示一次
		Set<String> set = new HashSet<String>();
		for (TYHactlistEntity actEntity : datalist) {
			String time = actEntity.stime;
			if (set.contains(time)) {
				actEntity.stime = "00/00";
			} else {
				set.add(time);
			}
		}
		mActionAdapter.notifyDataSetChanged(datalist);
	}
	
	/**
	 * Null or empty text clears the view; a null view is ignored.
	 */
	private void setTextView(TextView textView, String text) {
		if (textView != null) {
			if(TextUtils.isEmpty(text)){
				textView.setText("");
			}else{
				textView.setText(text);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.rl_business:
			startActivity(new Intent(getApplicationContext(), UserInfoAct.class));
			break;
		case R.id.btn_sendmessage://跳到聊天界面
			//通过已有好友访问到的详细个人信息获取到需要传递到IM界面的内容
			if(friendsInforData==null){
				break;
			}
			Intent nextActivity = new Intent(mContext,	
					TYHIMChatActivity.class);
			String fid2=""+friendsInforData.user.uid;
			String fname2= fname;
			String fpic=friendsInforData.user.pic;
			nextActivity.putExtra("friendid","" + fid2);
			nextActivity.putExtra("friendname","" + fname2);
			nextActivity.putExtra("friendavatar", "" + fpic);
			startActivity(nextActivity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求动态列表
	 * @param refreshView
	 */
	private void requestFriendsHomeList(final PullToRefreshBase<ScrollView> refreshView){
		HttpClientByLoction<TYHShangjiadongtaiEntity> client=new HttpClientByLoction<TYHShangjiadongtaiEntity>(mContext);
		client.setUrlPath("core.action.user");
		client.addParam("uid", uid+"");
		// Unlike pull-up, the current page is sent unchanged, which is 1 after
		// pullDownToRefreshData.
		client.addParam("curpage", curRequestPage+"");
		client.addParam("pagesize", countsPerPage+"");
		if(LoginUtil.isLogin()){
			client.addParam("oid", AppContext.user.user_id);//登录的用户ID
		}
		client.setHttpCallBack(new HttpCallBack<TYHShangjiadongtaiEntity>() {
			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam,
					Object... objects) {

			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable e, String failureInfo) {
			}
		});
		client.setClsType(TYHShangjiadongtaiEntity.class);
		client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {
			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam,Object... objects) {
				// The parsed reply is kept in mHaoyouquanDongtaiEntity as well as being passed to
				// the list.
				mHaoyouquanDongtaiEntity=(TYHShangjiadongtaiEntity) newParam;
				if(mHaoyouquanDongtaiEntity!=null && mHaoyouquanDongtaiEntity.data!=null && mHaoyouquanDongtaiEntity.data.actlist!=null && !mHaoyouquanDongtaiEntity.data.actlist.isEmpty()){
					ArrayList<TYHactlistEntity> tmpactList=mHaoyouquanDongtaiEntity.data.actlist;
					// lastDongTaiTime is set from this page's last post so the next pull-up can
					// compare against it.
					lastDongTaiTime=mHaoyouquanDongtaiEntity.data.actlist.get(tmpactList.size()-1).stime;
					fillDataForLayout(tmpactList,true);
					mNoResultTextView.setVisibility(View.GONE);
					if(refreshView!=null){
						refreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshView.onRefreshComplete();
							}
						}, 1000);
					}else{
						hideLoadingView();
					}
				}else{
					// An empty or missing list still goes through fillDataForLayout with the
					// refresh flag, which clears the posts shown, and then "暂无动态" is displayed.
					fillDataForLayout(new ArrayList<TYHactlistEntity>(),true);
					mNoResultTextView.setVisibility(View.VISIBLE);
					String name = AppContext.mCurrCity.name;
					mNoResultTextView.setText("暂无动态");
					if(refreshView!=null){
						refreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshView.onRefreshComplete();
							}
						}, 1000);
					}else{
						hideLoadingView();
					}
				}
				// hideLoadingView runs again after either branch, whatever path was taken above.
				hideLoadingView();
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// On failure the posts already shown stay, only the message changes, and
				// curRequestPage is left as it was.
				mNoResultTextView.setVisibility(View.VISIBLE);
				mNoResultTextView.setText("网络异常，请稍后重试");
				if(refreshView!=null){
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 1000);
				}else{
					hideLoadingView();
				}
			}
		});
		client.sendPostRequest();
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of initView.
		unregisterReceiver(mBroadcastReceiver);
	}	

}
