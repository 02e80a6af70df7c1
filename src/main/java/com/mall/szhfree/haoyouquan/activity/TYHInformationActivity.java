/*
 * Shows the profile page of the person or merchant whose id is stored in actid, which onCreate
 * takes from the intent extras. Each onStart sends a "core.user.info" request. Its success
 * callback stores the reply in tmpBusinessFriendData, copies its type into isBusinessOrFriend,
 * then runs initView and, when a latest post exists, initActView. Most view code reads
 * tmpBusinessFriendData, so it can only run after that reply arrives. Taps go through one onClick
 * switch keyed by view id. Its branches follow or unfollow, send a friend request, open chat or
 * open detail pages, and the follow state kept in guanZhuMark and fenSiNum is updated locally by
 * request callbacks. On exit, finish returns the shown note name when checkForAliasChange saw the
 * alias change between two loads.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.activity.TYHCommonListDetailActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHBusinessFriendInfoEntity;
import com.mall.szhfree.refactor.entity.TYHBusinessInfoEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.entity.TYHZoneCityListEntity;
import com.mall.szhfree.refactor.entity.TYHactlistEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.socket.TYHIMChatSocketManager;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.TYHCircularImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 描述：商家和好友的资料
 */
public class TYHInformationActivity extends BaseActivity implements OnClickListener {

	/** 商家或好友Id */
	private String actid;

	/** 商家或好友资料对象 */
	protected TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity tmpBusinessFriendData;
	/** 是商家还是 个人 ，=1为个人 =2为商家 */
	protected int isBusinessOrFriend;
	/** 粉丝数量 */
	private int fenSiNum;
	/** 判断是否关注，默认未关注 */
	private int guanZhuMark;

	/** liner控件容器，包含商家或个人信息界面 */
	private RelativeLayout tyh_busfriinfo_rl_fensi, tyh_busfriinfo_rl_shagnquan;

	/**
	 * Hidden by the info-request failure callback, so that only the no-result prompt stays
	 * visible.
	 */
	private ScrollView scrollView1;
	/** 粉丝数量显示 */
	private TextView tv_fensinum, tv_top_fensinum;
	/** 关注按钮 */
	private Button btn_guanzhu, btn_smsfriend;
	/** 动态信息与粉丝相关信息 */
	private LinearLayout ll_fensi;
	/** 动态相关提示 */
	private TextView noact_tip, noBusinessTip;
	/**
	 * Container to which describeCircle appends one inflated row per followed city. It is never
	 * cleared, so rows pile up if rows are added twice.
	 */
	private LinearLayout rl_RelativeLayout;
	/**
	 * Row leading to the friend or business home page. Its clickability, and the arrow
	 * iv_normalarrow beside it, are switched together by friend state in initFriendView and
	 * addFriend.
	 */
	private RelativeLayout rl_business;
	/**
	 * initView runs again after every successful info request, and each onStart sends one. This
	 * flag lets the followed-zone request run only on the first pass, so describeCircle does not
	 * append the same rows to rl_RelativeLayout again.
	 */
	private boolean isShowBarea = true;

	/** 动态文字内容 */
	private TextView item_tv_content;

	/**
	 * All loaders come from LibImageLoader.getInstance in initActView. This one loads the picture
	 * grid of type 1, 21 and 23 posts.
	 */
	private LibImageLoader libImageLoaderStoreStatus;
	private DisplayImageOptions mImageOptionsStoreStatus;
	/**
	 * Card (type 2), coupon (type 3) and activity (type 22) options each use one default drawable
	 * for an empty URI, a failed load and the loading state. All three cache both in memory and on
	 * disc.
	 */
	private DisplayImageOptions mDisplayImageOptions4Card;
	private DisplayImageOptions mDisplayImageOptions4Coupon;
	private DisplayImageOptions mDisplayImageOptions4Activity;

	private LibImageLoader mImageLoader4Card;
	private LibImageLoader mImageLoader4Coupon;
	private LibImageLoader mImageLoader4Activity;
	/**
	 * Arrow beside rl_business. The code shows it whenever that row is made clickable and hides it
	 * whenever the row is not.
	 */
	private ImageView iv_normalarrow;
	
	/**
	 * Only resolves the target id and keeps the scroll view. All data loading waits for onStart.
	 * If none of the three extras is present, actid stays null.
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.tyh_businessfriends_information);
		// The "switch2FriendPage" extra is a serialized post entity. When present, its uid takes
		// priority over the store and friend ids.
		TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity mTransEntity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity) super.getIntent().getSerializableExtra("switch2FriendPage");
		String mStore_id = getIntent().getStringExtra("mStore_id");
		String friend_id = getIntent().getStringExtra("friend_id");
		//依次从动态实体的uid、店铺Id、好友Id中取得actid
		if (mTransEntity != null) {
			String tmpactid = mTransEntity.uid.toString();
			actid = tmpactid;
		} else if (!TextUtils.isEmpty(mStore_id)) {
			actid = mStore_id;
		} else if (!TextUtils.isEmpty(friend_id)) {
			actid = friend_id;
		}
		// Looked up here, and not in initView, because the failure callback needs it even when no
		// data ever arrives.
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

	}

	/**
	 * Asks for the profile again each time the page becomes visible, for example when coming back
	 * from another screen, so the alias and follow state are refreshed. Because of this, initView
	 * and initActView can run many times per instance.
	 */
	protected void onStart() {
		super.onStart();
		getBusinesFriendInfo(this);
	}

	/**
	 * 向初始化界面中加入控件并实例化
	 */
	private void initView() {
		tyh_busfriinfo_rl_fensi = (RelativeLayout) findViewById(R.id.tyh_busfriinfo_rl_fensi);
		tyh_busfriinfo_rl_shagnquan = (RelativeLayout) findViewById(R.id.tyh_busfriinfo_rl_shagnquan);
		tv_top_fensinum = (TextView) findViewById(R.id.tv_top_fensinum);
		noact_tip = (TextView) findViewById(R.id.noact_tip);
		rl_business = (RelativeLayout) findViewById(R.id.rl_business);
		rl_RelativeLayout = (LinearLayout) findViewById(R.id.rl_RelativeLayout);
		noBusinessTip = (TextView) findViewById(R.id.nobusiness_tip);
		btn_smsfriend = (Button) findViewById(R.id.btn_smsfriend);

		rl_business.setOnClickListener(this);
		btn_smsfriend.setOnClickListener(this);

		TYHCircularImage iv_head = (TYHCircularImage) findViewById(R.id.iv_head);
		TextView tv_note_name = (TextView) findViewById(R.id.tv_note_name);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		LinearLayout ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		LinearLayout ll_notename = (LinearLayout) findViewById(R.id.ll_notename);
		TextView tv_editname = (TextView) findViewById(R.id.tv_editname);
		iv_normalarrow = (ImageView) findViewById(R.id.iv_normalarrow);
		//自己不能给自己发消息，添加自己为好友
		if (AppContext.user.user_id.equals(actid)) {
			btn_smsfriend.setVisibility(View.GONE);
		}
		//根据当前界面的用户身份设置界面。
		if (isBusinessOrFriend == 1) {
			setTitle("个人资料");
			initFriendView();
			if (isShowBarea) {
				getBusinessArea();
				isShowBarea = false;
			}
		} else if (isBusinessOrFriend == 2) {
			setTitle("商家资料");
			initBusinessView();
		} else if (isBusinessOrFriend == 3) {
			setTitle("泰优惠资料");
			initFriendView();//泰优惠界面同好友界面
			if (isShowBarea) {
				getBusinessArea();
				isShowBarea = false;
			}
		}
		//填充界面数据
		if (tmpBusinessFriendData.user != null) {

			// A non-empty pic URL is loaded into the round head view. Without one, only type 2
			// gets the seller drawable; other types keep whatever image the layout supplies.
			if (tmpBusinessFriendData.user.pic != null && !tmpBusinessFriendData.user.pic.isEmpty()) {
				LibImageLoader imageLoader = LibImageLoader.getInstance();
				imageLoader.displayImage(tmpBusinessFriendData.user.pic, iv_head);
			} else {
				if (tmpBusinessFriendData.type == 2) {
					iv_head.setImageResource(R.drawable.seller);
				}
			}
			// When an alias exists, the big line shows the alias and a second line shows "昵称："
			// plus the real name. Otherwise the nickname row is hidden and the big line shows the
			// name.
			if (!TextUtils.isEmpty(tmpBusinessFriendData.user.alisname) && !"".equals(tmpBusinessFriendData.user.alisname)) {
				ll_nickname.setVisibility(View.VISIBLE);
				setTextView(tv_note_name, tmpBusinessFriendData.user.alisname);
				setTextView(tv_name, "昵称：" + tmpBusinessFriendData.user.name);
			} else {
				ll_nickname.setVisibility(View.GONE);
				setTextView(tv_note_name, tmpBusinessFriendData.user.name);
			}

			setTextView(tv_desc, tmpBusinessFriendData.user.desc);

			// Must run before tv_editname is overwritten below, because it compares the alias
			// shown by the previous load with the alias just fetched.
			checkForAliasChange();

			// isremark == 1 shows the tappable note-name row with the current alias; any other
			// value hides the row.
			if (tmpBusinessFriendData.isremark == 1) {
				ll_notename.setVisibility(View.VISIBLE);
				tv_editname.setText(tmpBusinessFriendData.user.alisname);
			} else {
				ll_notename.setVisibility(View.GONE);
			}
			ll_notename.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the target id and the real name to the note-name editor. The edited
					// alias comes back through the next onStart reload.
					IntentUtility.toEditNoteName(TYHInformationActivity.this, actid, tmpBusinessFriendData.user.name);
				}
			});
		}
		//头像点击事件
		iv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network, the full-size viewer is not opened and only a toast is shown.
				if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
					AppContext.showToast("网络异常，请稍后重试");
				} else {
					String picUrl = null;
					if (tmpBusinessFriendData.user != null) {
						picUrl = tmpBusinessFriendData.user.pic;
					}

					// Passes the bitmap now on screen as well as the URL. picUrl stays null when
					// the reply has no user.
					Bitmap headBitmap = ((BitmapDrawable) iv_head.getDrawable()).getBitmap();
					IntentUtility.toImageShower(TYHInformationActivity.this, picUrl, headBitmap);
				}
			}
		});

	}

	/**
	 * 
	 * 初始化好友界面
	 */
	private void initFriendView() {
		// Friend layout: fan counters are hidden and the followed-zone section is shown.
		findViewById(R.id.tv_top_fensitext).setVisibility(View.GONE);
		tv_top_fensinum.setVisibility(View.GONE);
		tyh_busfriinfo_rl_shagnquan.setVisibility(View.VISIBLE);
		tyh_busfriinfo_rl_fensi.setVisibility(View.GONE);

		// Friend status only changes the button when the viewer has role 1 and the target has type
		// 1. Then isfriend 0 offers "添加好友", isfriend 2 shows a disabled "等待验证", and isfriend 1
		// allows messaging and opening the home row. Every other pairing gets "发送消息" and a
		// clickable home row.
		if (AppContext.user.role == 1 && tmpBusinessFriendData.type == 1) {
			if (tmpBusinessFriendData.isfriend == 0) {
				btn_smsfriend.setText("添加好友");
				btn_smsfriend.setClickable(true);
				rl_business.setClickable(false);
				iv_normalarrow.setVisibility(View.GONE);
			} else if (tmpBusinessFriendData.isfriend == 2) {
				btn_smsfriend.setText("等待验证");
				btn_smsfriend.setClickable(false);
				btn_smsfriend.setBackgroundResource(R.drawable.btn_bule_pressed);
				rl_business.setClickable(false);
				iv_normalarrow.setVisibility(View.GONE);
			} else if (tmpBusinessFriendData.isfriend == 1) {
				btn_smsfriend.setText("发送消息");
				rl_business.setClickable(true);
				iv_normalarrow.setVisibility(View.VISIBLE);
			}
		} else {
			btn_smsfriend.setText("发送消息");
			rl_business.setClickable(true);
			iv_normalarrow.setVisibility(View.VISIBLE);
		}
		//自己进入自己的资料页，商圈可点击
		if (actid.equals(AppContext.user.user_id)) {
			btn_smsfriend.setVisibility(View.GONE);
			btn_smsfriend.setBackgroundResource(R.drawable.selctor_btn_bule);
			rl_business.setClickable(true);
			iv_normalarrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 初始化商家页面
	 */
	private void initBusinessView() {
		// Business layout: fan counters are shown and the zone section is hidden.
		findViewById(R.id.tv_top_fensitext).setVisibility(View.VISIBLE);
		tv_top_fensinum.setVisibility(View.VISIBLE);
		tyh_busfriinfo_rl_shagnquan.setVisibility(View.GONE);
		tyh_busfriinfo_rl_fensi.setVisibility(View.VISIBLE);

		// fenSiNum starts from the server count and is later changed only locally, by +1 or −1, in
		// the follow and unfollow callbacks.
		fenSiNum = tmpBusinessFriendData.attcount;

		TextView view = (TextView) findViewById(R.id.tv_top_fensinum);
		tv_fensinum = (TextView) findViewById(R.id.tv_fensinum);
		ll_fensi = (LinearLayout) findViewById(R.id.perinfo_ll);
		setTextView(tv_fensinum, "" + fenSiNum);

		btn_guanzhu = (Button) findViewById(R.id.btn_guanzhu);
		btn_guanzhu.setOnClickListener(this);
		ll_fensi.setOnClickListener(this);

		// For a business, isfriend == 1 means the viewer already follows it. guanZhuMark mirrors
		// this and decides which request the follow button sends in onClick.
		if (tmpBusinessFriendData.isfriend == 1) {
			guanZhuMark = 1;
			btn_guanzhu.setBackgroundResource(R.drawable.icon_yiweiguanzhu);
			btn_smsfriend.setText("发送消息");
		} else {
			guanZhuMark = 0;
			findViewById(R.id.btn_guanzhu).setBackgroundResource(R.drawable.btn_guanzhu_selector);
		}

		// A merchant viewing its own page cannot follow itself.
		if (actid.equals(AppContext.user.user_id)) {
			btn_guanzhu.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 执行初始化 动态相关
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void initActView(Context context) {
		//得到控件实例
		item_tv_content = (TextView) findViewById(R.id.item_tv_content);
		// Tapping the post text opens the post detail list in onClick. The rest of this method
		// fills the latest-post block by act.type: types 1, 21 and 23 build a picture grid, types
		// 2 and 3 build a card or coupon row, and type 22 builds an activity row.
		item_tv_content.setOnClickListener(this);
		TextView tem_tv_time = (TextView) findViewById(R.id.tem_tv_time);
		RelativeLayout cell_storestatus_rl_imagearea = (RelativeLayout) findViewById(R.id.cell_storestatus_rl_imagearea);
		// Cleared first because this method runs after every reload. Without it, grids and rows
		// from earlier loads would stack inside the image area.
		cell_storestatus_rl_imagearea.removeAllViews();
		//数据填入
		setTextView(item_tv_content, tmpBusinessFriendData.act.content);
		setTextView(tem_tv_time, tmpBusinessFriendData.act.ctime);
		//图片加载
		libImageLoaderStoreStatus = LibImageLoader.getInstance();
		// Options for the grid's placeholder drawable. The grid's own loadImage call below passes
		// none.
		mImageOptionsStoreStatus = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small).showImageOnLoading(R.drawable.icon_pic_small).build();
		mImageLoader4Card = LibImageLoader.getInstance();
		mDisplayImageOptions4Card = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_default_card).showImageOnFail(R.drawable.icon_default_card).showImageOnLoading(R.drawable.icon_default_card).build();
		mImageLoader4Coupon = LibImageLoader.getInstance();
		mDisplayImageOptions4Coupon = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_default_coupon).showImageOnFail(R.drawable.icon_default_coupon).showImageOnLoading(R.drawable.icon_default_coupon).build();
		mImageLoader4Activity = LibImageLoader.getInstance();
		mDisplayImageOptions4Activity = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small).showImageOnLoading(R.drawable.icon_pic_small).build();
		//根据三种动态分别进行布局
		int type = tmpBusinessFriendData.act.type;
		ArrayList<String> piclist = tmpBusinessFriendData.act.piclist;
		// True for both a null and an empty list; either way the image area is hidden.
		boolean ispiclistempty = ((piclist == null || piclist.isEmpty()) ? true : false);

		// Text-and-picture posts. Type 23 replaces the text with a fixed "更换了个人头像" line, and types
		// 1 and 21 keep act.content.
		if (type == 1 || type == 21 || type == 23) {
			if (type == 21) {
				setTextView(item_tv_content, tmpBusinessFriendData.act.content);

			}
			if (type == 23) {
				item_tv_content.setText("更换了个人头像");
			}

			if (ispiclistempty) {
				cell_storestatus_rl_imagearea.setVisibility(View.GONE);
			} else {

				cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
				// Padding is 5dp rounded to whole pixels. The usable width is the screen width
				// minus 78dp reserved around the grid.
				float padding = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
				float DeviceWidth = mContext.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, context.getResources().getDisplayMetrics());
				float imageWidth = 0;
				int size = piclist.size();
				// quyu is the count left over after full rows of three, and rows is the number of
				// rows rounded up. For example, 5 pictures give quyu 2 and rows 2, and 3 pictures
				// give quyu 0 and rows 1.
				int quyu = size % 3;
				int rows = (size / 3) + (quyu > 0 ? 1 : 0);
				// A single row of one or two pictures gets wider cells; any other count uses three
				// columns. With a width of 1000px and padding of 15px: 1 picture is 500 wide, 2
				// pictures are (1000−15)/2 = 492.5 each, and 5 pictures are (1000−30)/3 ≈ 323.3
				// each.
				if (quyu == 0) {
					imageWidth = (DeviceWidth - 2 * padding) / 3;
				} else if (quyu == 1) {
					if (rows == 1) {
						imageWidth = DeviceWidth / 2;
					} else {
						imageWidth = (DeviceWidth - 2 * padding) / 3;
					}
				} else if (quyu == 2) {
					if (rows == 1) {
						imageWidth = (DeviceWidth - padding) / 2;
					} else {
						imageWidth = (DeviceWidth - 2 * padding) / 3;
					}
				}
				// Cells are square.
				float imageHeight = imageWidth;
				// At least one padding is always added, even for a single row. For 5 pictures at
				// 323.3: 2·323.3 + 1·15 ≈ 661.7, cast to 661 for the container height.
				float totalHeight = rows * imageHeight + Math.max(rows - 1, 1) * padding;
				AbsoluteLayout containerView = new AbsoluteLayout(context);
				// One ImageView per list entry, each placed by absolute x and y inside
				// containerView.
				for (int i = 0; i < size; i++) {
					String picUrl;
					// If reading the entry throws, a fixed fallback image URL is used instead and
					// the stack trace is printed.
					try {
						picUrl = piclist.get(i);
					} catch (Exception e) {
						e.printStackTrace();
						picUrl = "http://img2.imgtn.bdimg.com/it/u=2702188507,3473415149&fm=116&gp=0.jpg";
					}

					final ImageView img = new ImageView(context);
					img.setBackgroundResource(R.drawable.icon_pic_small);
					// Entries with an empty URL add no view at all. Their grid slot, computed from
					// i, is left blank rather than closing up the gap.
					if (!TextUtils.isEmpty(picUrl)) {
						
						// loadImage has no target view, so the bitmap reaches the cell only
						// through onLoadingComplete below, which writes into the captured img.
						libImageLoaderStoreStatus.loadImage(picUrl, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							}

							public void onLoadingComplete1(String arg0, View arg1, Bitmap arg2) {
								if (arg1 instanceof ImageView) {
									if (arg1 instanceof ImageView) {
										ImageView iv = (ImageView) arg1;
										iv.setImageBitmap(arg2);
										iv.setScaleType(ImageView.ScaleType.CENTER);
									}
								}

							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

								// CENTER_CROP fills the square cell. The background placeholder
								// stays behind the image.
								img.setImageBitmap(arg2);
								img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						});
						// Copied into a final local so each cell's listener remembers its own
						// index. The viewer gets the whole piclist and opens at the tapped
						// picture.
						final int selectpicindex = i;
						//点击图片跳转图片详情
						OnClickListener switch2ImageShower = new OnClickListener() {
							public void onClick(View v) {

								if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
									AppContext.showToast("网络异常，请稍后重试");
								} else {
									Intent nextActivity_imageshower = new Intent(mContext, ImageShower.class);
									ArrayList<String> picUrls = tmpBusinessFriendData.act.piclist;
									nextActivity_imageshower.putExtra("picUrls", picUrls);
									nextActivity_imageshower.putExtra("selectpicindex", selectpicindex);
									mContext.startActivity(nextActivity_imageshower);
								}
							};
						};
						img.setOnClickListener(switch2ImageShower);
						int x = 0;
						int y = 0;
						// x follows the column i % 3. y follows the row i / 3, one cell plus one
						// gap per row. The three quyu
						// branches compute the same positions.
						if (quyu == 0) {
							x = (int) ((i % 3) * (imageWidth + padding));
							if (rows == 1) {
								y = 0;
							} else {
								if ((i / 3) > 0) {
									y = (int) ((i / 3) * (imageHeight + padding));
								} else {
									y = 0;
								}
							}
						} else if (quyu == 1) {
							x = (int) ((i % 3) * (imageWidth + padding));
							if (rows == 1) {
								y = 0;
							} else {
								if ((i / 3) > 0) {
									y = (int) ((i / 3) * (imageHeight + padding));
								} else {
									y = 0;
								}
							}
						} else if (quyu == 2) {
							x = (int) ((i % 3) * (imageWidth + padding));
							if (rows == 1) {
								y = 0;
							} else {
								if ((i / 3) > 0) {
									y = (int) ((i / 3) * (imageHeight + padding));
								} else {
									y = 0;
								}
							}
						}
						// Width, height, x and y are truncated to int. For two single-row cells of
						// 492.5 with padding 15, the second sits at x = 507 and is 492 wide.
						AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams((int) imageWidth, (int) imageHeight, x, y);
						img.setLayoutParams(al);

						containerView.addView(img);

					}

				}
				// The grid container is as high as the computed totalHeight. Its width follows the
				// parent.
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) totalHeight);
				cell_storestatus_rl_imagearea.addView(containerView, rllp);
			}

		} else if (type == 2 || type == 3 || type == 22) {
			if (type == 2 || type == 3) {
				// A type 2 or 3 post without a good object shows only its text.
				if (tmpBusinessFriendData.act.good == null) {
					cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
					if (type == 2 || type == 3) {
						Goods good = new Goods();
						try {
							// A non-numeric id is only logged. goods_id then keeps the Goods
							// default.
							good.goods_id = Integer.parseInt(tmpBusinessFriendData.act.good.id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The post type maps onto the goods type: post type 2 becomes goods type
						// 2, and post type 3 becomes goods type 1.
						if (type == 2) {
							good.type = 2;
						} else if (type == 3) {

							good.type = 1;
						}
						Switch2GoodDetailLis gl = new Switch2GoodDetailLis(good);
						// The row opens goods detail through Switch2GoodDetailLis, which starts it
						// via the login helper.
						cell_storestatus_rl_imagearea.setOnClickListener(gl);
					}
					// For types 2, 3 and 22, this inflates
					// model_fujinshangjiadongtai_cardorcoupon.
					View containerView = createCellContainerView(type);

					ImageView cell_fujinshangjiadongtai_iv_img = (ImageView) containerView.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
					TextView model_fujinshangjiadongtai_tv_label = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					TextView model_fujinshangjiadongtai_tv_content = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_content);
					TextView model_fujinshangjiadongtai_tv_desc = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);
					ImageView model_fujinshangjiadongtai_iv_cardorcoupon = (ImageView) containerView.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);
					RelativeLayout layout = (RelativeLayout) containerView.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);

					String pic = tmpBusinessFriendData.act.good.pic;
					// The label shows the post's name. Appending "" turns a null name into the
					// text "null".
					model_fujinshangjiadongtai_tv_label.setText(tmpBusinessFriendData.act.name + "");
					String goodname = tmpBusinessFriendData.act.good.title;
					model_fujinshangjiadongtai_tv_content.setText(goodname);
					model_fujinshangjiadongtai_tv_desc.setText("");

					if (type == 2) {
						// Replaces the post text with "发布了会员卡" plus the quoted good title, and
						// marks the row with the card icon. Type 3 below does the same with
						// "发布了优惠劵" and the coupon icon.
						String actionContent = "发布了会员卡" + "\"" + goodname + "\"";
						item_tv_content.setText("" + actionContent);
						int drawableId = R.drawable.card;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId);
						mImageLoader4Card.displayImage(pic, cell_fujinshangjiadongtai_iv_img, mDisplayImageOptions4Card);
					} else if (type == 3) {
						String actionContent = "发布了优惠劵" + "\"" + goodname + "\"";
						item_tv_content.setText("" + actionContent);
						int drawableId = R.drawable.coupons;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId);
						mImageLoader4Coupon.displayImage(pic, cell_fujinshangjiadongtai_iv_img, mDisplayImageOptions4Coupon);
					} else {
						model_fujinshangjiadongtai_iv_cardorcoupon.setVisibility(View.INVISIBLE);
					}
					// The row is 72dp rounded to whole pixels and spans the parent width.
					float rowHeight = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics()));
					cell_storestatus_rl_imagearea.addView(containerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));
				}
			} else if (type == 22) {
				// An activity post without an activity object shows only its text.
				if (tmpBusinessFriendData.act.activity == null) {
					cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
					// The post text is rebuilt from the activity title, whatever act.content says.
					String text = "我参加了“" + tmpBusinessFriendData.act.activity.title + "”的活动，你也赶快来参加吧";
					item_tv_content.setText(text + "");

					View containerView = createCellContainerView(type);

					final ImageView picIV = (ImageView) containerView.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
					TextView lableTV = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					TextView contentTV = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_content);
					TextView decsTV = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);
					ImageView cardorcoupon = (ImageView) containerView.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);
					RelativeLayout layout = (RelativeLayout) containerView.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);

					final String pic = tmpBusinessFriendData.act.activity.pic;
					String title = tmpBusinessFriendData.act.activity.title;
					String state = tmpBusinessFriendData.act.activity.stat;
					String etime = tmpBusinessFriendData.act.activity.etime;
					// Empty title, state or end time make their view INVISIBLE rather than GONE,
					// so the row keeps its spacing.
					if (TextUtils.isEmpty(title)) {
						lableTV.setVisibility(View.INVISIBLE);
					} else {
						lableTV.setVisibility(View.VISIBLE);
						lableTV.setText(title + "");
					}
					if (TextUtils.isEmpty(state)) {
						contentTV.setVisibility(View.INVISIBLE);

					} else {
						contentTV.setVisibility(View.VISIBLE);
						contentTV.setText(state + "");
					}
					if (TextUtils.isEmpty(etime)) {
						decsTV.setVisibility(View.INVISIBLE);
					} else {
						decsTV.setVisibility(View.VISIBLE);
						decsTV.setText("截止时间: " + etime + "");
					}

					cardorcoupon.setVisibility(View.INVISIBLE);
					// The placeholder stays until the loaded bitmap replaces this background in
					// onLoadingComplete.
					picIV.setBackgroundResource(R.drawable.icon_pic_small);

					// Uses the activity options. The bitmap is set as the background of picIV, not
					// as its image.
					mImageLoader4Activity.loadImage(pic, mDisplayImageOptions4Activity, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}

						@SuppressWarnings("deprecation")
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							picIV.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), arg2));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
					// Same 72dp row height as the card and coupon row.
					float rowHeight = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics()));
					cell_storestatus_rl_imagearea.addView(containerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));
					cell_storestatus_rl_imagearea.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The activity id is turned into a string and parsed to int for
							// aac_id, then handed to the activity detail page.
							String extid = tmpBusinessFriendData.act.activity.id + "";
							Activity act = new Activity();
							act.aac_id = Integer.parseInt(extid);

							IntentUtility.toActivityDetail(mContext, act);
						}
					});
				}
			}
		}
	}

	/**
	 * 
	 * 根据动态类型创建内容容器视图
	 * 
	 * @param type
	 */
	private View createCellContainerView(int type) {

		// Only the type 2, 3 and 22 branches of initActView call this. Type 1 returns a bare
		// AbsoluteLayout that fills the width and wraps its height; any other type returns null.
		Context context = mContext;
		View containerView = null;
		switch (type) {

			case 1:
				containerView = new AbsoluteLayout(context);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				containerView.setLayoutParams(rl);
				break;

			case 2:
				containerView = View.inflate(context, R.layout.model_fujinshangjiadongtai_cardorcoupon, null);
				break;
			case 3:
				containerView = View.inflate(context, R.layout.model_fujinshangjiadongtai_cardorcoupon, null);
				break;
			case 22:
				containerView = View.inflate(context, R.layout.model_fujinshangjiadongtai_cardorcoupon, null);
				break;
			default:
				;
		}
		return containerView;
	}

	/**
	 * 设置控件文本，文本为空时置为空串
	 */
	private void setTextView(TextView textView, String text) {
		// A null view is ignored, and null or empty text is shown as "", so the view never holds
		// stale text from an earlier load.
		if (textView != null) {
			if (TextUtils.isEmpty(text)) {
				textView.setText("");
			} else {
				textView.setText(text);
			}
		}
	}

	public void onClick(View v) {
		// Single handler for all views that registered this activity as listener; it dispatches on
		// the tapped view's id.
		int i = v.getId();
		switch (i) {

		//点击动态信息进入商品详情
			case R.id.cell_storestatus_rl_imagearea:
				// Builds Goods with the same type mapping as initActView, then opens goods detail
				// directly, without the login helper that Switch2GoodDetailLis uses.
				if (tmpBusinessFriendData.act != null && tmpBusinessFriendData.act.good != null) {
					Goods good = new Goods();
					good.goods_id = Integer.parseInt(tmpBusinessFriendData.act.good.id);
					if (tmpBusinessFriendData.act.type == 2) {
						good.type = 2;
					} else if (tmpBusinessFriendData.act.type == 3) {

						good.type = 1;
					}
					Intent mgdIntent = new Intent(mContext, GoodsDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", good);
					mgdIntent.putExtras(bundle);
					mContext.startActivity(mgdIntent);
				}
				break;

			//未关注则关注，已关注则取消关注
			case R.id.btn_guanzhu:
				// guanZhuMark flips only inside the success callbacks. Until a reply arrives, each
				// tap sends the same request again.
				if (guanZhuMark == 0) {
					guanZhuShangjia();
				} else if (guanZhuMark == 1) {
					quXiaoGuanZhu();
				}
				break;

			//点击商圈相关进入好友或商家动态信息界面
			case R.id.rl_business:
				Intent mIntent = null;
				Bundle mBundle = new Bundle();
				if (isBusinessOrFriend == 2) {
					// Writes the locally adjusted fan count back into the entity before
					// serializing it, so the home page shows the count after this page's follow or
					// unfollow taps.
					tmpBusinessFriendData.attcount = fenSiNum;
					mIntent = new Intent(this, TYHBusinessHomeActivity.class);
					// friend_id is passed only when there is no latest post; businessfriendInfo is
					// always passed. Types 1 and 3 open the friends home page, and type 2 opens
					// the business home page.
					if (tmpBusinessFriendData.act == null) {
						mBundle.putSerializable("friend_id", actid);
					}
					mBundle.putSerializable("businessfriendInfo", tmpBusinessFriendData);
				} else if (isBusinessOrFriend == 1) {
					mIntent = new Intent(this, TYHFriendsHomeActivity.class);
					if (tmpBusinessFriendData.act == null) {
						mBundle.putSerializable("friend_id", actid);
					}
					mBundle.putSerializable("businessfriendInfo", tmpBusinessFriendData);
				} else if (isBusinessOrFriend == 3) {
					mIntent = new Intent(this, TYHFriendsHomeActivity.class);
					if (tmpBusinessFriendData.act == null) {
						mBundle.putSerializable("friend_id", actid);
					}
					mBundle.putSerializable("businessfriendInfo", tmpBusinessFriendData);
				}
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				break;

			case R.id.perinfo_ll:
				IntentUtility.toFansActivity(this, actid);
				break;

			case R.id.btn_smsfriend:

				// Role 1 viewing a type 1 profile: isfriend 0 sends a friend request, and isfriend
				// 1 opens chat with user.uid. isfriend 2 does nothing here, since initFriendView
				// made the button unclickable in that state.
				if (AppContext.user.role == 1 && isBusinessOrFriend == 1) {
					if (tmpBusinessFriendData.isfriend == 0) {
						addFriend();
					} else if (tmpBusinessFriendData.isfriend == 1) {
						if (tmpBusinessFriendData != null && tmpBusinessFriendData.user != null) {
							Intent nextActivity = new Intent(mContext, TYHIMChatActivity.class);
							String fid = "" + tmpBusinessFriendData.user.uid;
							String fpic = tmpBusinessFriendData.user.pic;
							String fname = "";
							// The chat title prefers the alias and falls back to the real name.
							// The same rule is used in the branches below.
							if (TextUtils.isEmpty(tmpBusinessFriendData.user.alisname)) {
								fname = tmpBusinessFriendData.user.name;
							} else {
								fname = tmpBusinessFriendData.user.alisname;
							}
							nextActivity.putExtra("friendid", "" + fid);
							nextActivity.putExtra("friendname", "" + fname);
							nextActivity.putExtra("friendavatar", "" + fpic);
							startActivity(nextActivity);
						}
					}
				} else {
					if (tmpBusinessFriendData != null && tmpBusinessFriendData.user != null) {
						// In every other case the chat is opened with the "type4" and
						// "isBusinessOrCustomer" extras. The friend id is actid when there is no
						// post, otherwise the post's uid.
						if (tmpBusinessFriendData.act == null) {
							Intent nextActivity = new Intent(mContext, TYHIMChatActivity.class);
							String fid = "" + actid;
							String fpic = tmpBusinessFriendData.user.pic;
							String fname = "";
							if (TextUtils.isEmpty(tmpBusinessFriendData.user.alisname)) {
								fname = tmpBusinessFriendData.user.name;
							} else {
								fname = tmpBusinessFriendData.user.alisname;
							}
							nextActivity.putExtra("friendid", "" + fid);
							nextActivity.putExtra("friendname", "" + fname);
							nextActivity.putExtra("friendavatar", "" + fpic);
							nextActivity.putExtra("type4", "haoyou");
							nextActivity.putExtra("isBusinessOrCustomer", true);
							startActivity(nextActivity);
						} else {
							Intent nextActivity = new Intent(mContext, TYHIMChatActivity.class);
							String fid = "" + tmpBusinessFriendData.act.uid;
							String fpic = tmpBusinessFriendData.user.pic;
							String fname = "";
							if (TextUtils.isEmpty(tmpBusinessFriendData.user.alisname)) {
								fname = tmpBusinessFriendData.user.name;
							} else {
								fname = tmpBusinessFriendData.user.alisname;
							}
							nextActivity.putExtra("friendid", "" + fid);
							nextActivity.putExtra("friendname", "" + fname);
							nextActivity.putExtra("friendavatar", "" + fpic);
							nextActivity.putExtra("type4", "haoyou");
							nextActivity.putExtra("isBusinessOrCustomer", true);
							startActivity(nextActivity);
						}

					}
				}

				break;
			case R.id.item_tv_content:
				// Opens the post detail list with the post entity and, when it has one, the good
				// id. Nothing happens when there is no post.
				Intent intent = new Intent(mContext, TYHCommonListDetailActivity.class);
				TYHactlistEntity tmpmTransEntity = new TYHactlistEntity();
				if (tmpBusinessFriendData != null && tmpBusinessFriendData.act != null) {
					tmpmTransEntity.type = tmpBusinessFriendData.act.type;
					tmpmTransEntity.cid = tmpBusinessFriendData.act.cid;
					if (tmpBusinessFriendData.act.good != null) {
						intent.putExtra("goodId", tmpBusinessFriendData.act.good.id);
					}
					intent.putExtra("TYHactlistEntity", tmpBusinessFriendData.act);
					startActivity(intent);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 
	 * 添加好友
	 */
	protected void addFriend() {
		// Posts "core.user.offfriend", with uid set to the signed-in user and fid set to the
		// target.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.offfriend");
		String oid = AppContext.user.user_id; // 代表发起请求的userid
		params.put("uid", "" + oid);
		final String sid = "" + actid;
		params.put("fid", sid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				// On success the button switches to the same disabled "等待验证" state that
				// initFriendView shows for isfriend 2. The request is also sent over the IM socket
				// using the target id. On failure nothing changes.
				showToast("已发送添加好友邀请");
				btn_smsfriend.setText("等待验证");
				btn_smsfriend.setClickable(false);
				btn_smsfriend.setBackgroundResource(R.drawable.btn_bule_pressed);
				rl_business.setClickable(false);
				iv_normalarrow.setVisibility(View.GONE);
				TYHIMChatSocketManager.getIMChatSocketManagerInstance(mContext).sendAddFriendRequest(sid);
			}

			@Override
			public void onRequestFailure(HTError error) {

			}
		});
	}

	/**
	 * 
	 * 获取用户资料
	 * 
	 * @param context
	 */
	private void getBusinesFriendInfo(final Context context) {

		// mContext is set to this activity here, before initView, initActView and describeCircle
		// use it.
		mContext = context;
		HashMap<String, String> params = new HashMap<String, String>();
		// oid is the signed-in user and uid is the profile being viewed. The reply is parsed into
		// TYHBusinessFriendInfoEntity.
		params.put("method", "core.user.info");
		String oid = AppContext.user.user_id; // 代表发起请求的userid
		params.put("oid", "" + oid);
		params.put("uid", actid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,TYHBusinessFriendInfoEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		// The waiting dialog is closed in both callbacks. When data is null it is closed without
		// drawing anything.
		showWaitingDialog("正在加载数据，请稍候...");
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHBusinessFriendInfoEntity tempBusinessFriendInfoActivity = (TYHBusinessFriendInfoEntity) resultEntity;
				tmpBusinessFriendData = tempBusinessFriendInfoActivity.data;
				if (tmpBusinessFriendData != null) {
					// isBusinessOrFriend must be set before initView, which chooses the layout by
					// it.
					isBusinessOrFriend = tmpBusinessFriendData.type;
					initView();
					// Without a latest post, the post block ll_act is hidden and "暂无动态" is shown
					// instead.
					if (tmpBusinessFriendData.act != null) {
						initActView(TYHInformationActivity.this);
					} else {
						findViewById(R.id.ll_act).setVisibility(View.GONE);
						noact_tip.setVisibility(View.VISIBLE);
						noact_tip.setText("暂无动态");
					}
				}

				closeWaitingDialog();
			}

			@Override
			public void onRequestFailure(HTError error) {
				closeWaitingDialog();
				// Every failure hides the content. Only the messages "服务器忙" and "店铺已关闭" add a
				// prompt; a null error, an empty message, "参数无效" or any other message leave the
				// page empty.
				scrollView1.setVisibility(View.GONE);
				if(error != null) {
					String em = error.message;
					if(!TextUtils.isEmpty(em) && !TextUtils.equals(em, "参数无效")) {
						//服务器开小差等
						if (TextUtils.equals(em, "服务器忙")) {
							//提示用户商户不存在或已关闭
							displayNoResultPromptView("您浏览的商户不存在或已经关闭，请您谅解！");
						} else if (TextUtils.equals(em, "店铺已关闭")) {
							displayNoResultPromptView("店铺已关闭");
						}
					}
				}
			}
		});

	}

	protected void initDataView(Context mContext,
			TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity tmpBusinessFriendInfoData) {

	}

	/**
	 * 
	 * 商家或好友关注的商圈
	 */
	private void getBusinessArea() {
		// Posts "core.zone.attention" for the target id. A non-empty list is drawn by
		// describeCircle; a null or empty list shows "暂无关注商圈". A failure shows nothing.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.zone.attention");
		params.put("uid", "" + actid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,TYHZoneCityListEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {

				TYHZoneCityListEntity tmpZone = (TYHZoneCityListEntity) resultEntity;
				TYHZoneCityListEntity.TYHZoneCityListDataEntity tmpZoneData = tmpZone.data;
				if (tmpZoneData != null && tmpZoneData.list != null && tmpZoneData.list.size() > 0) {
					describeCircle(tmpZoneData.list);
				} else {
					noBusinessTip.setVisibility(View.VISIBLE);
					noBusinessTip.setText("暂无关注商圈");
				}
			}

			@Override
			public void onRequestFailure(HTError error) {
			}
		});

	}

	/**
	 * 
	 * 描述商圈
	 * 
	 * @param list
	 */
	protected void describeCircle(ArrayList<TYHZoneCityListEntity.TYHZoneCityListDataEntity.TYHCityAndAreaEntity> list) {
		// For each city, inflates a row with its sname and its zlist names, each followed by four
		// spaces; ["A", "B"] becomes "A    B    ". Rows are appended to rl_RelativeLayout, never
		// replaced.
		for (int i = 0; i < list.size(); i++) {
			View convertView = View.inflate(mContext, R.layout.tyh_item_businessdistrict, null);

			TextView item_bd_city = (TextView) convertView.findViewById(R.id.item_bd_city);
			TextView item_bd_district = (TextView) convertView.findViewById(R.id.item_bd_district);
			item_bd_city.setText(list.get(i).sname);

			StringBuffer mSingBuffer = new StringBuffer();
			ArrayList<String> marea = list.get(i).zlist;
			for (int j = 0; j < marea.size(); j++) {
				mSingBuffer.append(marea.get(j).toString() + "    ");
			}
			item_bd_district.setText(mSingBuffer.toString());
			rl_RelativeLayout.addView(convertView);
		}
	}

	/**
	 * 关注商家
	 */
	protected void guanZhuShangjia() {
		// Posts "core.user.offstore" with uid set to the signed-in user and sid set to the target
		// store.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.offstore");
		String oid = AppContext.user.user_id; // 代表发起请求的userid
		params.put("uid", "" + oid);
		params.put("sid", "" + actid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,TYHBusinessInfoEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				// On success, isfriend, guanZhuMark, the button image and the fan count are all
				// updated locally without reloading. The count rises by one, for example 12 to 13.
				showToast("关注成功");
				tmpBusinessFriendData.isfriend = 1;
				guanZhuMark = 1;
				btn_guanzhu.setBackgroundResource(R.drawable.icon_yiweiguanzhu);
				fenSiNum = fenSiNum + 1;
				setTextView(tv_fensinum, "" + fenSiNum);

			}

			@Override
			public void onRequestFailure(HTError error) {
			}
		});

	}

	/**
	 * 取消关注
	 */
	protected void quXiaoGuanZhu() {

		// Reverse of guanZhuShangjia: posts "core.user.delstorefriend".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.delstorefriend");
		String oid = AppContext.user.user_id; // 代表发起请求的userid
		params.put("uid", "" + oid);
		params.put("sid", "" + actid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,TYHBusinessInfoEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {

				// On success, isfriend and guanZhuMark go back to 0 and the fan count falls by one
				// locally.
				Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
				tmpBusinessFriendData.isfriend = 0;
				guanZhuMark = 0;
				btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_selector);

				fenSiNum = fenSiNum - 1;
				setTextView(tv_fensinum, "" + fenSiNum);

			}

			@Override
			public void onRequestFailure(HTError error) {

			}

		});
	}

	/** 更改备注 */
	public static final int EDIT_ALIAS_NAME = 0X1001;
	/**
	 * Key under which finish returns the current note-name text.
	 */
	public static final String ALIAS_NAME_EXTRA = "ALIAS_NAME";
	/** 首次初始化标志 */
	private boolean bFirstInitialize = true;
	/** 备注名称改变标志 */
	private boolean bAliasNameChanged = false;

	/**
	 * Holds the Goods built when the post row was filled, so a later tap opens the goods that post
	 * referred to.
	 */
	private final class Switch2GoodDetailLis implements OnClickListener {
		private Goods mGoods;

		public Switch2GoodDetailLis(Goods good) {
			super();
			mGoods = good;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("goods", mGoods);
			// Starts goods detail through LoginUtil.startActivityAfterLogin, not directly.
			LoginUtil.startActivityAfterLogin(TYHInformationActivity.this.mContext, new Intent(TYHInformationActivity.this.mContext, GoodsDetailAct.class).putExtras(bundle));

		}
	}

	/**
	 * 检查修改备注变更
	 */
	private void checkForAliasChange() {
		// The first initView only clears bFirstInitialize, because tv_editname has not yet shown a
		// fetched alias. On later loads, it compares the alias previously shown in tv_editname
		// with the newly fetched one.
		if (bFirstInitialize) {
			bFirstInitialize = false;
		} else {
			TextView tv_editname = (TextView) findViewById(R.id.tv_editname);
			String origin = tv_editname.getText().toString();
			if (!TextUtils.equals(origin, tmpBusinessFriendData.user.alisname)) {
				// Once set, the flag is never cleared, so any change during the page's life is
				// reported at finish.
				bAliasNameChanged = true;
			}
		}
	}

	@Override
	public void finish() {
		// When the alias changed, returns RESULT_OK with the note-name line's text, which is the
		// alias, or the plain name if the alias was cleared. Otherwise the result is left as it
		// was.
		if (bAliasNameChanged) {
			Intent intent = new Intent();
			intent.putExtra(ALIAS_NAME_EXTRA, ((TextView) findViewById(R.id.tv_note_name)).getText().toString());
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
}
