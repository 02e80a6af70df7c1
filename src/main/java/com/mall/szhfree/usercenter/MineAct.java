/*
 * Runs the "我的" user-center screen, switching its header, name, signature, avatar and counters
 * between a logged-in and a logged-out state. When a user is logged in and the network is up,
 * onResume sends an "app.user.center" POST through getData. The reply arrives in onSuccess and
 * fills the coupon and membership-card counts, and onFinish closes the waiting dialog.
 * LoginStateManager callbacks (onLogin/onLogout) redraw the screen when the login state changes. A
 * SharedPreferences listener together with setRedMarker shows or hides the new-friend red dot.
 * Most rows route through LoginUtil.startActivityAfterLogin, so a logged-out user is sent to login
 * first.
 */
package com.mall.szhfree.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huyi.zxing.CaptureActivity;
import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.Main2Activity;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.MineData;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.business.BusinessCommentAct;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.haoyouquan.activity.TYHApplyBusiness2Activity;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.activity.TYHInviteFriendActivity;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.view.TYHCricleImageView;
import com.mall.szhfree.wode.activity.TYHWodeGuanZhuShangQuanActivity;
import com.mall.szhfree.wode.activity.TYHWodeerweimaActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as the HTTP callback for its own user-center request and as a login-state listener. Both
 * roles read the shared AppContext.user rather than keeping a copy of it.
 */
public class MineAct extends BaseActivity implements HttpCallBack<MineData>,
		LoginStateManager.LonginListener {
	private ProgressDialog mProgressDialog;// 显示正在进行网络操作的进度条;
	// 添加注解控件的显示、注册点击事件
	@ViewAnno(onClicK = "photoClick")
	public TYHCricleImageView photo;
	@ViewAnno
	public TextView nameView;
	@ViewAnno
	public TextView signature;
	@ViewAnno
	public TextView goodsNumView, memberCardNumView, newFriendTV;
	/**
	 * Each onClicK string here and below is spelled exactly like a public no-argument method of
	 * this class, such as gotoApplyBusiness. Renaming either side means changing the other to keep
	 * them equal.
	 */
	@ViewAnno(onClicK = "gotoApplyBusiness")
	public RelativeLayout applyBusinessLayout;
	@ViewAnno(onClicK = "gotoMyGoods")
	public RelativeLayout goodsLayout;
	@ViewAnno(onClicK = "gotoMemberCard")
	public RelativeLayout memberCardLayout;
	@ViewAnno(onClicK = "gotoMyFavourate")
	public RelativeLayout favourateLayout;
	@ViewAnno(onClicK = "gotoCommenList")
	public RelativeLayout commentLayout;
	@ViewAnno(onClicK = "gotoBrowseRecord")
	public RelativeLayout browsedRecordLayout;
	@ViewAnno(onClicK = "gotoInviteFriends")
	public RelativeLayout invitefriendsLayout;
	@ViewAnno(onClicK = "gotoMyInfo")
	public RelativeLayout nameLayout;
	@ViewAnno(onClicK = "gotoLogin")
	public RelativeLayout act_mineact_rl_loginbtnlayout;
	@ViewAnno(onClicK = "wodeerweima")
	public RelativeLayout wodeerweimaLayout;

	@ViewAnno(onClicK = "gotoSetting")
	public RelativeLayout settinglayout;
	@ViewAnno(onClicK = "haoyouLayout")
	public RelativeLayout haoyouLayout;
	@ViewAnno(onClicK = "gotoguanzhushangquanshezhi")
	public RelativeLayout guanzhushangquanshezhiLayout;
	@ViewAnno(onClicK = "gotoScan")
	public RelativeLayout scanLayout;

	/**
	 * Looked up again by id on every setRedMarker call, so it is only valid after addView has run.
	 */
	private ImageView red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before anything that touches views, because setRedMarker calls findViewById on
		// this layout a few lines later.
		addView(R.layout.act_mine);
		/*
		 * 显示引导页控制
		 */
		if (AppContext.isFirstShow(this, "MineAct")) {
			// AppContext.isFirstShow is keyed by "MineAct", so the guide image is shown through
			// the Main2Activity singleton only on the first visit.
			Main2Activity.getInstance().showGuide(R.drawable.guide_mine);
		}

		setTitle("我的");
		// Registering here lets onLogin and onLogout refresh this screen until onDestroy.
		LoginStateManager.getInstance().addListener(this);

		// The listener is registered before the first setRedMarker call, so the dot starts in the
		// right state and also follows later preference writes.
		regShared();
		setRedMarker();

		if (AppContext.user != null) {
		}

	}

	/**
	 * Dereferences AppContext.user.portrait, so callers must ensure a user is logged in, as
	 * onResume and onLogin do. The dialog opened here is closed in onFinish.
	 */
	public void getData() {
		showWaitingDialog("正在加载数据...");
		LibImageLoader imageLoader = LibImageLoader.getInstance();
		imageLoader.displayImage(AppContext.user.portrait, photo);
		// This activity is passed as the callback, so onSuccess, onFailure and onFinish below
		// handle the reply.
		HttpClent<com.mall.szhfree.bean.MineData> clent = new HttpClent<com.mall.szhfree.bean.MineData>(
				getApplicationContext(), this,
				com.mall.szhfree.bean.MineData.class, "app.user.center");
		clent.setLogTag("leju");
		clent.sendPostRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果用户已登陆，则开始获取信息。
		if (AppContext.user != null) {
			// When offline, the early return also skips the setRedMarker call at the end of this
			// method.
			if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
				showToast("请连接网络后重试");
				return;
			}
			getData();

			// Roles 2 and -1 label the relation "粉丝"; any other role, for example 1, gets "好友".
			if (AppContext.user.role == 2 || AppContext.user.role == -1) { // 粉丝
				newFriendTV.setText("粉丝");
			} else {// 用户
				newFriendTV.setText("好友");
			}

			initUserInfo();
		}
		// Also runs when nobody is logged in, which keeps the red dot hidden.
		setRedMarker();
	}

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * Kept in a field because Android's SharedPreferences holds change listeners only weakly. A
	 * listener without another reference could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener spLis = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// Reacts only to the current user's flag key. For user_id 42 that key is
			// "42|ReceivedAddFriendRequest". Other keys and the logged-out state are ignored.
			if (AppContext.user != null
					&& key.equals(AppContext.user.user_id
							+ "|ReceivedAddFriendRequest")) {
				setRedMarker();
			}

		}
	};

	/**
	 * Both calls fetch the same default preferences and register the same spLis instance.
	 */
	private void regShared() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		sp.registerOnSharedPreferenceChangeListener(spLis);

		SharedPreferences sp2 = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		sp2.registerOnSharedPreferenceChangeListener(spLis);

	}

	/**
	 * Shows the dot only for role 1 with a pending add-friend request. Every other case, including
	 * being logged out, falls through to GONE.
	 */
	private void setRedMarker() {
		red = (ImageView) findViewById(R.id.newFriendRed);
		if (AppContext.user != null && AppContext.user.role == 1) {
			HTSharedPreferenceManager sp = HTSharedPreferenceManager
					.getSharedPreferenceManagerInstance(getApplicationContext());
			if (sp.hasReceivedAddFriendRequest()) {
				red.setVisibility(View.VISIBLE);
				return;
			}
		}

		red.setVisibility(View.GONE);

	}

	/**
	 * 初始化界面视图
	 * */
	private void init() {
		goodsNumView.setText("");
		memberCardNumView.setText("");
	}

	/**
	 * A count of 0 shows an empty label instead of "0", and 5 shows "5". A null view is skipped.
	 */
	private void setTextView(TextView textView, int num) {
		if (textView != null) {
			if (num == 0) {
				textView.setText("");
			} else {
				textView.setText(String.valueOf(num));
			}
		}
	}

	@Override
	public void onSuccess(MineData m, Object newParam, Object... objects) {
		if (m != null) {
			btnLeft.setVisibility(View.GONE);
			btnRight2.setVisibility(View.VISIBLE);
			setButtonText(btnRight2, "账号");
			btnRight2.setTextColor(0xffffffff);
			btnRight2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
			// Converts 5 sp to pixels. With a scaled density of 2.0, gp is 10, which gives 20 px
			// of horizontal and 5 px of vertical padding.
			int gp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5,
					getResources().getDisplayMetrics());
			btnRight2.setPadding(gp * 2, gp / 2, gp * 2, gp / 2);
			nameView.setText(AppContext.user.real_name);

			// Gender maps to "高富帅" or "白富美". Any other value clears the signature.
			if (AppContext.user.gender == User.genter_man) { // 男
				signature.setText("高富帅");
			} else if (AppContext.user.gender == User.genter_woman) { // 女
				signature.setText("白富美");
			} else {
				signature.setText(null);
			}
			setTextView(goodsNumView, m.goods_sum);
			setTextView(memberCardNumView, m.cards_sum);
		}
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		// The server's failure text is shown as-is.
		showToast(failureInfo);
	}

	@Override
	public void onFinish() {
		// Pairs with showWaitingDialog in getData and closes the dialog after either success or
		// failure.
		closeWaitingDialog();
	}

	@Override
	protected void btnLeftClick() {
		startActivity(new Intent(getApplicationContext(), RegisterAct.class));

	}

	@Override
	protected void btnright2Click() {
		if (AppContext.user != null) {
			startActivity(new Intent(getApplicationContext(), UserInfoAct.class));
		} else { // 如果用户未登陆跳到登录页面
			gotoLogin();
		}
	}

	/**
	 * 我的优惠券列表
	 * */
	public void gotoMyGoods() {
		// The login gate is left to LoginUtil, so this handler does not check AppContext.user
		// itself.
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				MineCouponAct.class));

	}

	/**
	 * 会员卡列表
	 * */
	public void gotoMemberCard() {
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				MineCardAct.class));
	}

	/**
	 * 我的收藏
	 * */
	public void gotoMyFavourate() {
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				BusinessListAct.class).putExtra("ACTION", 2));
	}

	/**
	 * 评论列表
	 * */
	public void gotoCommenList() {
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				BusinessCommentAct.class).putExtra("ACTION", 1));

	}

	/**
	 * 浏览记录
	 * */
	public void gotoBrowseRecord() {
		Logger.e("gotoBrowseRecord");
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				BrowseRecordAct.class));
	}

	/**
	 * 转到邀请好友界面
	 * */
	public void gotoInviteFriends() {
		MobclickAgent.onEvent(this, "MyFriendsShipLoading");
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				TYHInviteFriendActivity.class));
	}

	/**
	 * 关注商圈设置
	 * */
	public void gotoguanzhushangquanshezhi() {
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				TYHWodeGuanZhuShangQuanActivity.class));
	}

	/**
	 * 查看头像大图
	 */
	public void photoClick() {
		// 未登录时先进入登录页面
		if (AppContext.user == null) {
			gotoLogin();
		} else if (!HTUtils.HTNetwork.isNetworkConnected(mContext) ) {
			AppContext.showToast("网络异常，请稍后重试");
		} else {
			// Expects photo to hold a BitmapDrawable. Otherwise the cast throws.
			Bitmap headBitmap = ((BitmapDrawable) photo.getDrawable())
					.getBitmap();
			// The already-loaded avatar bitmap is passed along with the portrait URL.
			IntentUtility.toImageShower(this, AppContext.user.portrait,
					headBitmap);
		}
	}

	/**
	 * 打开二维码扫描
	 */
	public void gotoScan() {
		Logger.e("gotoScan");
		// Opens the scanner without any login check.
		Intent intent = new Intent(getApplicationContext(),
				CaptureActivity.class);
		startActivity(intent);
	}

	/**
	 * 申请商家认证
	 * */
	public void gotoApplyBusiness() {
		LoginUtil.startActivityAfterLogin(this, new Intent(
				getApplicationContext(), TYHApplyBusiness2Activity.class));
	}

	/**
	 * 个人信息
	 * */
	public void gotoMyInfo() {
		Logger.e("gotoMyInfo");
		// 未登录时先进入登录页面
		if (AppContext.user == null) {
			gotoLogin();
			return;
		}
		// Opens the current user's own profile by user_id.
		IntentUtility.toUserDynamic02(this, AppContext.user.user_id);
	}

	/**
	 * 进入我的好友界面
	 */
	public void haoyouLayout() {
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				TYHMyFriendsList.class));
	}

	/**
	 * 进入我的二维码界面
	 */
	public void wodeerweima() {
		LoginUtil.startActivityAfterLogin(this, new Intent(this,
				TYHWodeerweimaActivity.class));
	}

	/**
	 * 进入设置页面
	 */
	public void gotoSetting() {
		// Settings open with no login requirement.
		startActivity(new Intent(mContext, MoreAct.class));
	}

	/**
	 * 进入登陆页面。
	 * */
	public void gotoLogin() {
		LoginUtil.startLoginActivity(mContext);
	}

	/**
	 * 初始化用户的信息；
	 * */
	private void initUserInfo() {
		// Hides the login-button row, because this method runs only when a user is present.
		findViewById(R.id.act_mineact_rl_loginbtnlayout).setVisibility(
				View.GONE);
		nameView.setText(AppContext.user.real_name);

		if (AppContext.user.gender == User.genter_man) { // 男
			signature.setText("高富帅");
		} else if (AppContext.user.gender == User.genter_woman) { // 女
			signature.setText("白富美");
		} else {
			signature.setText(null);
		}
		nameLayout.setClickable(true);

		LibImageLoader imageLoader = LibImageLoader.getInstance();
		imageLoader.displayImage(AppContext.user.portrait, photo);
	}

	@Override
	public void onLogin(User user) {
		// Starts a fresh data load first, then repeats what initUserInfo does for the newly
		// logged-in user.
		getData();
		findViewById(R.id.act_mineact_rl_loginbtnlayout).setVisibility(
				View.GONE);
		nameView.setText(AppContext.user.real_name);

		if (AppContext.user.gender == User.genter_man) { // 男
			signature.setText("高富帅");
		} else if (AppContext.user.gender == User.genter_woman) { // 女
			signature.setText("白富美");
		} else {
			signature.setText(null);
		}
		nameLayout.setClickable(true);

		LibImageLoader imageLoader = LibImageLoader.getInstance();
		imageLoader.displayImage(AppContext.user.portrait, photo);

	}

	@Override
	public void onLogout() {
		// Clears both counters, shows the login row and placeholder avatar, and rebuilds the
		// header buttons into a "注册" / "登录" pair.
		init();
		findViewById(R.id.act_mineact_rl_loginbtnlayout).setVisibility(
				View.VISIBLE);
		nameView.setText("请先登录");
		signature.setText(null);
		photo.setImageResource(R.drawable.mine_photo);
		nameLayout.setClickable(true);

		btnRight2.setVisibility(View.GONE);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText("注册");
		btnLeft.setPadding(0,0,0,0);
		btnLeft.setCompoundDrawables(null, null,  null,  null);
		// This final state wins, so btnRight2 ends up visible with the text "登录". With no user,
		// btnright2Click then routes to gotoLogin.
		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setText("登录");
		
		btnRight2.setBackgroundResource(0);
		btnRight2.setCompoundDrawables(null, null,  null,  null);
	}

}
