/*
 * Shows one user's profile, picking that user from the launching intent and filling the screen
 * from two server requests. The business-area request (core.zone.attention) is sent once in
 * onCreate, and the profile request (core.user.info) is sent on every onStart. The profile reply
 * is kept in perAllActivityData and drawn by initView: avatar, name, note, a friendship button
 * whose state follows isfriend, and the latest status entry, which may include a hand-laid photo
 * grid. onClick works on that stored reply to send a friend request, open a chat or open the
 * friend's home page. Failure callbacks are empty, so a failed request leaves the views as they
 * were.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHBusinessFriendInfoEntity;
import com.mall.szhfree.refactor.entity.TYHPersonInfoActivityEntity;
import com.mall.szhfree.refactor.entity.TYHPersonInfoEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.entity.TYHZoneCityListEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.TYHCircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
@SuppressLint({ "ResourceAsColor", "ShowToast" })
public class TYHFriendsInformationActivity extends BaseActivity implements
		OnClickListener {
	private TYHCircularImage iv_head;// 头像
	private TextView tv_name;// 名字
	private TextView tv_desc;// 说明
	private Context mContext;
	private LibImageLoader mImageLoader4Card;
	private LibImageLoader mImageLoader4Activity;
	private LibImageLoader mImageLoader4Coupon;
	private LibImageLoader libImageLoaderStoreStatus;

	private DisplayImageOptions mDisplayImageOptions4Card;
	private DisplayImageOptions mDisplayImageOptions4Activity;
	private DisplayImageOptions mDisplayImageOptions4Coupon;
	private DisplayImageOptions mImageOptionsStoreStatus;
	private TextView item_tv_content;// 动态内容
	private TextView tem_tv_time;// 动态时间
	private RelativeLayout cell_storestatus_rl_imagearea;// 图片和动态布局
	protected TYHPersonInfoEntity.TYHPersonInfoDataEntity bData;
	TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity mTransEntity = null;
	// 箭头
	private ImageView iv_normalarrow;
	// 添加好友按钮
	private Button btn_addfriend;
	// 商圈框架
	private LinearLayout rl_RelativeLayout;
	// 好友id
	private String friend_id;
	private RelativeLayout rl_business;
	//无商圈提示
	private TextView noBusinessTip;
	// Id of the user being shown, set in onCreate. It is sent as the subject of all three requests
	// and compared with the logged-in id to decide whether the viewer is looking at their own
	// profile.
	private String actid;
	// Profile reply from core.user.info. It stays null until the first successful response
	// arrives, so the add-friend button does nothing before then.
	protected TYHPersonInfoActivityEntity.TYHPersonInfoActivityDataEntity perAllActivityData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// (1)设置布局
		addView(R.layout.tyh_personal_information);
		// (2)设置标题
		setTitle("个人资料");
		// (3)获取传递值对象
		Intent mIntent = super.getIntent();
		// Extra is optional. When present it is the status-list entry the user tapped to reach
		// this screen, and its uid takes priority over the plain friend_id extra.
		Serializable serial = mIntent.getSerializableExtra("switch2FriendPage");
		if (serial != null) {
			mTransEntity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity) serial;
		}
		// 传过来的好友id
		friend_id = getIntent().getStringExtra("friend_id");
		// Picks the subject id: the entry's uid first, then friend_id. If neither extra is
		// present, actid stays null.
		if (mTransEntity != null) {
			actid = mTransEntity.uid.toString();
		} else {
			if (friend_id != null) {
				actid = friend_id;
			}
		}

		// 好友按钮
		btn_addfriend = (Button) findViewById(R.id.btn_addfriend);
		// 查看商圈信息按钮布局
		rl_business = (RelativeLayout) findViewById(R.id.rl_business);
		rl_RelativeLayout = (LinearLayout) findViewById(R.id.rl_RelativeLayout);
		//无商圈提示
		noBusinessTip = (TextView) findViewById(R.id.nobusiness_tip);

		// Only the add-friend button is wired here. The business row and the status text get their
		// listener in initView, so they respond only once profile data has loaded.
		btn_addfriend.setOnClickListener(this);
		// 获得好友商圈信息
		getBusinessArea();
	}

	// Sends the profile request on every start, so returning to this screen redraws it with fresh
	// friendship state. initView empties the image area before adding to it, which keeps repeated
	// runs from stacking photos.
	@Override
	protected void onStart() {
		super.onStart();
		// 获取个人信息
		getPersonInfo(this);
	}


	// 一级文本框设置操作
	private void setTextView(TextView contentTextView, String text) {
		// A null view is skipped, and null or empty text clears the view rather than showing the
		// word null.
		if (null != contentTextView) {
			if (TextUtils.isEmpty(text)) {
				contentTextView.setText("");
			} else {
				contentTextView.setText(text);
			}
		}
	}

	// 点击操作
	@Override
	public void onClick(View v) {
		// Both cases depend on data from getPersonInfo. The business row's listener is attached
		// only inside initView, which runs only with non-null data.
		int id = v.getId();
		switch (id) {
		case R.id.rl_business:// 点击跳转到好友个人首页
			Intent mIntent = new Intent(this,TYHFriendsHomeActivity.class);
			Bundle mBundle = new Bundle();
			// 好友首页读 TYHInformationActivity 交的资料：同一份 core.user.info 换成它读的类型
			TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity friendInfo = new Gson().fromJson(
					new Gson().toJson(perAllActivityData), TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity.class);
			// No status entry in the profile, so the friend's id is also passed explicitly for the
			// home page to use.
			if (friendInfo.act == null) {
				mBundle.putSerializable("friend_id", actid);
			}
			mBundle.putSerializable("businessfriendInfo", friendInfo);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			break;
		case R.id.btn_addfriend://如果已经是朋友的话就跳转到聊天界面
			// isfriend 0 sends a request and 1 opens chat with the friend's uid, name and avatar.
			// A value of 2 (pending) does nothing, matching the unclickable button set in
			// initView.
			if(perAllActivityData != null){
				if(perAllActivityData.isfriend == 0){
					addFriend();
				}else if(perAllActivityData.isfriend == 1){
					Intent nextActivity = new Intent(mContext, TYHIMChatActivity.class);
					String fid = ""+perAllActivityData.user.uid;
					String fname = perAllActivityData.user.name;
					String fpic = perAllActivityData.user.pic;
					nextActivity.putExtra("friendid", fid + "");
					nextActivity.putExtra("friendname", fname + "");
					nextActivity.putExtra("friendavatar", fpic + "");
					startActivity(nextActivity);
				}
			}
			break;
		default:
			break;
		}
	}

	// 初始化view
	@SuppressWarnings("deprecation")
	private void initView(Context context,
			final TYHPersonInfoActivityEntity.TYHPersonInfoActivityDataEntity perAllActivityData) {
		// 商家动态
		this.libImageLoaderStoreStatus = LibImageLoader.getInstance();

		this.mImageOptionsStoreStatus = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_pic_small)
				.showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small).build();
		// 活动
		this.mImageLoader4Activity = LibImageLoader.getInstance();
		this.mDisplayImageOptions4Activity = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_pic_small)
				.showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small).build();

		// 得到布局文件中的控件
		// (1)设置头像
		iv_head = (TYHCircularImage) findViewById(R.id.iv_head);

		// (2)设置昵称
		tv_name = (TextView) findViewById(R.id.tv_name);

		// (3)设置一句话说明
		tv_desc = (TextView) findViewById(R.id.tv_desc);

		// (4) 设置商家动态内容
		item_tv_content = (TextView) findViewById(R.id.item_tv_content);
		// (5)设置商家动态更新时间
		tem_tv_time = (TextView) findViewById(R.id.tem_tv_time);
		// (6)商家动态图片区域的显示
		cell_storestatus_rl_imagearea = (RelativeLayout) findViewById(R.id.cell_storestatus_rl_imagearea);
		// (7)商家动态箭头
		iv_normalarrow = (ImageView) findViewById(R.id.iv_normalarrow);

		// 设置item_tv_content可以点击
		item_tv_content.setOnClickListener(this);
		// 设置商圈布局可以点击
		rl_business.setOnClickListener(this);

		// 开始初始化相关控件对象
		// (1)设置头像
		if (!TextUtils.isEmpty(perAllActivityData.user.pic)) {
			// The avatar is fetched only when a URL exists; otherwise the circular image keeps its
			// layout default.
			LibImageLoader imageLoader = LibImageLoader.getInstance();
			imageLoader.displayImage(perAllActivityData.user.pic,iv_head);
		}
		// 设置名字
		setTextView(tv_name, perAllActivityData.user.name);
		// (3)设置一句话说明
		setTextView(tv_desc, perAllActivityData.user.desc);
		// 判断是否是好友 2-等待验证,1-已经是好友，0-还不是好友
		if (perAllActivityData.isfriend == 1) {
			// First of four mutually exclusive states: friend (1), viewing one's own id via
			// friend_id, pending (2), and anything else as not yet a friend. Only the friend and
			// own-profile states let the business row be tapped and show its arrow.
			btn_addfriend.setText("发送消息");
			rl_business.setClickable(true);
			iv_normalarrow.setVisibility(View.VISIBLE);
		} else if (friend_id != null && friend_id.equals(AppContext.user.user_id)) {
			btn_addfriend.setVisibility(View.GONE);
			rl_business.setClickable(true);
			iv_normalarrow.setVisibility(View.VISIBLE);
		} else if (perAllActivityData.isfriend == 2) {
			btn_addfriend.setText("等待验证");
			btn_addfriend.setClickable(false);
			// 设置不可点击的时候，按钮变灰色
			btn_addfriend.setBackgroundResource(R.drawable.btn_bule_pressed);
			rl_business.setClickable(false);
			iv_normalarrow.setVisibility(View.GONE);
		} else {
			btn_addfriend.setText("添加好友");
			btn_addfriend.setClickable(true);
			rl_business.setClickable(false);
			iv_normalarrow.setVisibility(View.GONE);
		}
		// 如果是自己就按钮隐藏
		if (actid.equals(AppContext.user.user_id)) {
			// Runs after the chain and overrides it whenever the resolved subject is the logged-in
			// user. It also covers arrival through the status-entry extra, where friend_id may be
			// absent. The blue selector background undoes the greyed pending look.
			btn_addfriend.setVisibility(View.GONE);
			btn_addfriend.setBackgroundResource(R.drawable.selctor_btn_bule);
			rl_business.setClickable(true);
			iv_normalarrow.setVisibility(View.VISIBLE);
		}
		// 开始初始化相关图片内容
		if (perAllActivityData.act != null) {
			// A status entry exists: show its time, then build its picture area by type. Type 22
			// is an activity card, 21 is text and 23 is an avatar change; any other type hides the
			// area.
			setTextView(tem_tv_time, perAllActivityData.act.ctime);
			// Clears content left from a previous initView call made by an earlier onStart.
			if (cell_storestatus_rl_imagearea != null
					&& cell_storestatus_rl_imagearea.getChildCount() > 0) {
				cell_storestatus_rl_imagearea.removeAllViews();
			}

			int actType = perAllActivityData.act.type;

			//确定图片路径列表
			final ArrayList<String> piclist = perAllActivityData.act.piclist;
			final boolean ispiclistempty;
			// Computed once and reused by the text and avatar types to decide between hiding the
			// area and building the grid.
			if (piclist == null || piclist.isEmpty()) {
				ispiclistempty = true;
			} else {
				ispiclistempty = false;
			}
			if (actType == 22) {
				// 活动
				final TYHPersonInfoActivityEntity.TYHPersonInfoActivityDataEntity.TYHPersonInfoActivityActEntity.TYHPersonInfoActivityHuoDongEntity mActivity
						= perAllActivityData.act.activity;
				// An activity-type entry with no activity body shows no card, and item_tv_content
				// keeps whatever text it had.
				if (mActivity == null) {
					cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					// Builds the sentence "joined the activity <title>, come join too" from the
					// activity title.
					String actTitle = "参加了“" + mActivity.title
							+ "”活动，你也赶快来参加吧";
					setTextView(item_tv_content, actTitle);

					cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
					View containerView = createCellContainerView(actType);
					// 活动代表图片
					ImageView cell_fujinshangjiadongtai_iv_img=(ImageView) containerView
							.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
					// 标签
					final TextView model_fujinshangjiadongtai_tv_label = (TextView) containerView
							.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					// 内容
					TextView model_fujinshangjiadongtai_tv_content = (TextView) containerView
							.findViewById(R.id.model_fujinshangjiadongtai_tv_content);

					// 描述 包括过期时间
					TextView model_fujinshangjiadongtai_tv_desc = (TextView) containerView
							.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);

					// 活动图标
					ImageView model_fujinshangjiadongtai_iv_cardorcoupon = (ImageView) containerView
							.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);
					// 文字区域
					RelativeLayout model_fujinshangjiadongtai_rl_textarea = (RelativeLayout) containerView
							.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);

					// 隐藏活动图标
					model_fujinshangjiadongtai_iv_cardorcoupon
							.setVisibility(View.GONE);
					// 设置活动图片
					String pic = mActivity.pic;
					final String actName = mActivity.title;
					cell_fujinshangjiadongtai_iv_img.setBackgroundResource(R.drawable.icon_pic_small);
					// The bitmap is set as the background when loading completes. The placeholder
					// background set just before shows until then.
					mImageLoader4Activity.loadImage(pic, mDisplayImageOptions4Activity,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
									cell_fujinshangjiadongtai_iv_img.setBackgroundDrawable(new BitmapDrawable(
											mContext.getResources(), arg2));
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
							});
					
					//设置活动图片
					if (!TextUtils.isEmpty(pic)) {
						// Also hands the same URL to the shared loader's displayImage, binding it
						// to the same ImageView.
						LibImageLoader imageLoader = LibImageLoader.getInstance();
						imageLoader.displayImage(pic,cell_fujinshangjiadongtai_iv_img);
					}

					// 标签文字
					if (TextUtils.isEmpty(actName)) {
						model_fujinshangjiadongtai_tv_label.setVisibility(View.GONE);
					} else {
						model_fujinshangjiadongtai_tv_label.setText(actName);
					}
					// 内容描述
					model_fujinshangjiadongtai_tv_content.setText(mActivity.stat);
					if (TextUtils.isEmpty(mActivity.etime)) {
						model_fujinshangjiadongtai_tv_desc
								.setVisibility(View.INVISIBLE);
					} else {
						model_fujinshangjiadongtai_tv_desc
								.setVisibility(View.VISIBLE);
						model_fujinshangjiadongtai_tv_desc.setText("截止时间: "
								+ mActivity.etime);
					}
					// 活动区域高度 72dp
					float cellHeight = (float) Math.rint(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									72.0f, context.getResources()
											.getDisplayMetrics()));
					// Card height is 72dp rounded to whole pixels. For example, at density 3 it is
					// rint(216.0) = 216 px.
					cell_storestatus_rl_imagearea
							.addView(containerView,
									new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT,
											(int) cellHeight));
					
					// Tapping the card opens the activity detail screen. The activity id is turned
					// into text and parsed to int for the aac_id field.
					cell_storestatus_rl_imagearea
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									String extid =  mActivity.id + "";
									Activity act = new Activity();
									// Activity is the app's bean class imported from
									// com.mall.szhfree.bean, not android.app.Activity.
									act.aac_id = Integer.parseInt(extid);
									IntentUtility.toActivityDetail(mContext, act);
								}
							});
				}
			} else if (actType == 21 || actType == 23) {
				if (actType == 21) {
					// 文字
					setTextView(item_tv_content, perAllActivityData.act.content);
				}
				if (actType == 23) {
					// 设置更换头像
					item_tv_content.setText("更换了个人头像");
				}
				// Text and avatar-change entries share one photo grid. Only the caption text
				// differs between the two types.
				if (ispiclistempty) {
					cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);

					// 图片边框
					float padding = (float) Math.rint(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f,
									context.getResources().getDisplayMetrics()));
					// 屏幕宽度
					DisplayMetrics outMetrics = mContext.getResources()
							.getDisplayMetrics();
					// Usable width is the screen width minus 78dp, presumably the margins around
					// the area. Gaps between cells are padding (5dp rounded). At 1080 px and
					// density 3 that gives 1080 − 234 = 846 px and padding 15 px.
					float DeviceWidth = outMetrics.widthPixels
							- TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 78f, context
											.getResources().getDisplayMetrics());

					float cellWidth = 0;
					float cellHeight = 0;
					// quyu is the remainder of size divided by 3, and rows is size/3 rounded up.
					// For example, 4 photos give quyu 1 and rows 2, and 2 photos give quyu 2 and
					// rows 1.
					int size = piclist.size();
					int quyu = size % 3;
					int rows = (size / 3) + ((quyu) > 0 ? 1 : 0);
					// Any grid with more than one row uses three columns, (W − 2p)/3. A single row
					// of 1 takes half the width, W/2, and a single row of 2 splits it, (W − p)/2,
					// so the two cells plus one gap fill W. With W = 846 and p = 15: 4 photos give
					// 272 px cells, 2 photos give 415 px, and 1 photo gives 423 px.
					if (quyu == 0) {
						cellWidth = (DeviceWidth - (2 * padding)) / 3;
					} else if (quyu == 1) {
						if (rows == 1) {
							cellWidth = DeviceWidth / 2;
						} else {
							cellWidth = (DeviceWidth - (2 * padding)) / 3;
						}
					} else if (quyu == 2) {
						if (rows == 1) {
							cellWidth = (DeviceWidth - padding) / 2;
						} else {
							cellWidth = (DeviceWidth - (2 * padding)) / 3;
						}
					}
					// 图片为正方形
					cellHeight = cellWidth;

					// 布局高度
					float totalHeight = rows * cellHeight + Math.max(rows - 1, 1) * padding;
					// Cells are positioned absolutely. totalHeight is rows × cell plus max(rows −
					// 1, 1) gaps, so even one row gets one gap. For 4 photos at 272 px that is 2 ×
					// 272 + 15 = 559 px.
					AbsoluteLayout containerView = new AbsoluteLayout(context);
					for (int i = 0; i < size; i++) {
						// 图片地址
						String picUrl;
						// If reading the list fails, the code falls back to a fixed image address
						// so the cell still gets a picture.
						try {
							picUrl = piclist.get(i);
						} catch (Exception e) {
							e.printStackTrace();
							picUrl = "http://img2.imgtn.bdimg.com/it/u=2702188507,3473415149&fm=116&gp=0.jpg";
						}

						// 图片控件
						final ImageView img = new ImageView(context);
						img.setBackgroundResource(R.drawable.icon_pic_small);
						// Empty URLs produce no cell at all, yet the column and row arithmetic
						// still counts them. Later cells keep their original grid slots.
						if (!TextUtils.isEmpty(picUrl)) {
							libImageLoaderStoreStatus.loadImage(picUrl,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String arg0, View arg1) {
										}

										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
										}

										public void onLoadingComplete1(String arg0, View arg1, Bitmap arg2) {
											img.setScaleType(ImageView.ScaleType.FIT_XY);
											img.setBackgroundDrawable(new BitmapDrawable(context.getResources(), arg2));
										}

										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
										}

										// This override is the one the loader calls. It places the
										// bitmap as the image, stretched with FIT_XY over the
										// square placeholder background.
										@Override
										public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
											img.setScaleType(ImageView.ScaleType.FIT_XY);
											img.setImageBitmap(arg2);
										}
									});

							// 产品图片事件绑定

							final int selectpicindex = i;
							// Opens the full-screen viewer with the whole piclist and this cell's
							// index, so the viewer starts on the tapped photo.
							OnClickListener switch2ImageShower = new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent nextActivity = new Intent(
											mContext, ImageShower.class);
									ArrayList<String> picUrls1 = perAllActivityData.act.piclist;
									// 参数
									nextActivity.putExtra("picUrls", picUrls1);
									nextActivity.putExtra("selectpicindex",
											selectpicindex);
									mContext.startActivity(nextActivity);
								}
							};
							img.setOnClickListener(switch2ImageShower);

							// 自定义布局文件的坐标
							int x = 0, y = 0;
							// All three branches use the same formula: column is i % 3 and row is
							// i / 3, each offset by cell size plus padding. For example, i = 4 in
							// a 272 px grid with 15 px padding lands at x = 287, y = 287.
							if (quyu == 0) {
								x = (int) ((i % 3) * (cellWidth + padding));
								y = (rows == 1) ? 0 : (int) ((i / 3) * (cellHeight + padding));
							} else if (quyu == 1) {
								x = (int) ((i % 3) * (cellWidth + padding));
								y = (rows == 1) ? 0 : (int) ((i / 3) * (cellHeight + padding));
							} else if (quyu == 2) {
								x = (int) ((i % 3) * (cellWidth + padding));
								y = (rows == 1) ? 0 : (int) ((i / 3) * (cellHeight + padding));
							}

							// Width and height are cast to int, dropping fractions. A row's cells
							// may therefore fall up to a few pixels short of W.
							AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams(
									(int) cellWidth, (int) cellHeight, x, y);
							img.setLayoutParams(al);
							containerView.addView(img);
						}
					}
					// 添加图片区域
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							(int) totalHeight);
					// The grid container gets the full width and the computed totalHeight, because
					// AbsoluteLayout does not size itself to its children.
					cell_storestatus_rl_imagearea.addView(containerView, rllp);
				}
			} else {
				// Unknown status types show only the caption and time, with no picture area.
				cell_storestatus_rl_imagearea.setVisibility(View.GONE);
			}
		} else {
			// 如果没有商家动态就显示没有动态字样
			setTextView(item_tv_content, "暂无动态");
			// No status at all: the placeholder text reads "no activity yet" and both the picture
			// area and the time are hidden.
			cell_storestatus_rl_imagearea.setVisibility(View.GONE);
			tem_tv_time.setVisibility(View.GONE);
		}
	}
	
	// 发送添加好友请求
	protected void addFriend() {
		// Sends core.user.offfriend with the logged-in id as uid and the shown user as fid. The
		// reply is parsed only as the base entity, because no data is read from it.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.offfriend");
		String oid = AppContext.user.user_id;
		params.put("uid",oid+"");
		String sid = actid+"";
		params.put("fid", sid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				HTBaseEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				// On success the button switches to the same pending state initView shows for
				// isfriend 2. A later onStart reload shows the server's state instead.
				showToast("已发送添加好友邀请");
				btn_addfriend.setText("等待验证");
				btn_addfriend.setClickable(false);
				btn_addfriend.setBackgroundResource(R.drawable.btn_bule_pressed);
				rl_business.setClickable(false);
				iv_normalarrow.setVisibility(View.GONE);
			}

			@Override
			public void onRequestFailure(HTError error) {
			}
		});

	}

	// 获取用户信息
	private void getPersonInfo(final Context context) {
		// mContext is first assigned here, from onStart. describeCircle and
		// createCellContainerView also use it as their context.
		mContext = context;
		// 提交服务请求
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.info");
		String oid = AppContext.user.user_id;
		params.put("oid",oid+"");
		String uid = actid+"";
		params.put("uid", uid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHPersonInfoActivityEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHPersonInfoActivityEntity tempInfoActivity = ((TYHPersonInfoActivityEntity) resultEntity);
				// Stored before drawing so onClick can read the same reply later. A null data
				// field leaves both the field and the screen without profile content.
				perAllActivityData = tempInfoActivity.data;

				if (perAllActivityData != null) {
					// 初始化view
					initView(mContext, perAllActivityData);
				}
			}

			@Override
			public void onRequestFailure(HTError error) {
			}
		});
	}

	// Returns the container for a status-card type. Types 2, 3 and 22 inflate the card-or-coupon
	// layout, and type 1 gives an empty AbsoluteLayout that fills the width. Any other type
	// returns null, and initView calls this only with 22.
	private View createCellContainerView(int type) {
		View containerView = null;
		switch (type) {
		case 1:
			containerView = new AbsoluteLayout(mContext);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			containerView.setLayoutParams(rl);
			break;
		case 2:
		case 3:
		case 22:
			containerView = View.inflate(mContext,
					R.layout.model_fujinshangjiadongtai_cardorcoupon, null);
			break;

		default:
			break;
		}
		return containerView;
	}

	// 获取商圈
	private void getBusinessArea() {
		// Asks which business areas the shown user follows. It is called only from onCreate, so
		// the list is built once per screen instance.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.zone.attention");
		params.put("uid", actid+"");
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHZoneCityListEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHZoneCityListEntity tmpZone = (TYHZoneCityListEntity) resultEntity;
				TYHZoneCityListEntity.TYHZoneCityListDataEntity tmpZoneData = tmpZone.data;
				// A missing data block, a missing list and an empty list all show the "no business
				// area" tip instead of rows.
				if(tmpZoneData == null || tmpZoneData.list == null || tmpZoneData.list.size()<= 0){
					noBusinessTip.setVisibility(View.VISIBLE);
					noBusinessTip.setText("暂无商圈");
				}else{
					describeCircle(tmpZoneData.list);
				}
			}
			@Override
			public void onRequestFailure(HTError error) {
			}
		});
	}

	// Appends one inflated row per followed city to rl_RelativeLayout. Each row shows the city
	// name and that city's area names on one line.
	protected void describeCircle(ArrayList<TYHZoneCityListEntity.TYHZoneCityListDataEntity.TYHCityAndAreaEntity> list) {
		for(int i = 0 ;i <list.size();i++){
			View convertView = View.inflate(mContext,
					R.layout.tyh_item_businessdistrict, null);
			TextView item_bd_city = (TextView) convertView.findViewById(R.id.item_bd_city);
			TextView item_bd_district = (TextView) convertView.findViewById(R.id.item_bd_district);
			item_bd_city.setText(list.get(i).sname);
			//获取地区集合
			ArrayList<String> marea = list.get(i).zlist;
			// Each area name is followed by four spaces, trailing one included. For example, areas
			// A and B give "A    B    ".
			StringBuffer mSingBuffer = new StringBuffer();
			for(int j = 0 ;j < marea.size();j++){
				mSingBuffer.append(marea.get(j).toString() +"    ");
			}
			item_bd_district.setText(mSingBuffer.toString());
			rl_RelativeLayout.addView(convertView);
		}
	}
}
