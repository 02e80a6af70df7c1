/*
 * Builds one reusable list-cell view for a feed entry and rebinds it each time a new entry is set.
 * The constructor inflates the layout once, stores its widgets in a CellViewHolder, wires the
 * click listeners and prepares the image options and a copy popup. setCellEntity then runs
 * setupViews, which fills the header, picks a picture grid, a card or coupon panel, or an activity
 * panel from the entry's type, and finally fills the like and comment rows. Most listeners read
 * mCellEntity when tapped, so they act on whatever entry is bound at that moment. The like button
 * sends an add or delete POST request; on success it updates the entry's bright flag, sends a
 * broadcast and asks the adapter to redraw the list.
 */
package com.mall.szhfree.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.haoyouquan.activity.TYHMapAct;
import com.mall.szhfree.refactor.activity.TYHCommonListDetailActivity;
import com.mall.szhfree.refactor.activity.TYHLikeListActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHCommenEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHlikelistEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils.HTNetwork;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.refactor.view.LinkEllipseTextView;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.IntentUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class TYHCellForActionStatusModel {
	/**
	 * Entry currently bound to the cell, null until the first setCellEntity call; the shared
	 * listeners read it when tapped rather than when they are created.
	 */
	private EntityForCellStandard mCellEntity;
	/**
	 * Created once in init and reused for every binding, so each bind step must reset any widget
	 * state an earlier entry may have left behind.
	 */
	private CellViewHolder mViewHolder;
	private View mContentView;

	/**
	 * Each loader field below is filled from LibImageLoader.getInstance(); the option sets differ
	 * in their placeholder drawable, and the store-status set does not enable memory caching.
	 */
	private DisplayImageOptions mImageOptionsStoreStatus;
	private LibImageLoader libImageLoaderStoreStatus;
	private DisplayImageOptions mDisplayImageOptions4Card;
	private LibImageLoader mImageLoader4Card;
	private DisplayImageOptions mDisplayImageOptions4Coupon;
	private LibImageLoader mImageLoader4Coupon;
	private DisplayImageOptions mDisplayImageOptions4PersonIcon;
	private DisplayImageOptions mDisplayImageOptions4PersonIconSel;
	private LibImageLoader mImageLoader4PersonIcon;
	private DisplayImageOptions mPicDisplayImageOptions;
	private LibImageLoader mPicImageLoader;
	private DisplayImageOptions mDisplayImageOptions4Activity;
	private LibImageLoader mImageLoader4Activity;

	private Context mContext;
	/**
	 * Set in init to 10dp rounded to whole pixels; at density 3.0 that is 30px.
	 */
	int lr = 0;// left/right padding
	/**
	 * Set in init to 5dp rounded to whole pixels; at density 3.0 that is 15px.
	 */
	int tb = 0;// top/bottom padding

	/**
	 * Changed only by the two-argument setCellEntity, and it keeps that value for later
	 * one-argument calls, so a cell told once to hide extras keeps hiding them.
	 */
	private boolean isExtrasInfoVisiable = true;

	/**
	 * When both this and mAdapter are non-null, a successful like or unlike calls
	 * notifyDataSetChanged so the list rebinds its rows.
	 */
	private ListView mlListView;
	private BaseAdapter mAdapter;

	private TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHlikelistEntity mTYHlikelistEntity;

	/**
	 * Holder passed to setCellEntity; this class reads only homeActionEntity, and the layout
	 * branch is chosen from homeActionEntity.type, not from the type field here.
	 */
	public static class EntityForCellStandard extends HTBaseEntity {
		public Integer type;
		public TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity homeActionEntity;
	}

	public ListView getlListView() {
		return mlListView;
	}

	public void setlListView(ListView mlListView) {
		this.mlListView = mlListView;
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(BaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	/**
	 * init must run first: it sets mContext, which initCopyPopupView then uses to inflate the
	 * popup layout.
	 */
	public TYHCellForActionStatusModel(Context context, ListView listiview, HTBaseAdapter adapter) {
		mlListView = listiview;
		mAdapter = adapter;
		init(context);
		initCopyPopupView();
	}

	public View getContentView() {
		return mContentView;
	}

	public CellViewHolder getViewHolder() {
		return mViewHolder;
	}

	/**
	 * Inflates the cell, looks up every widget it needs, attaches the listeners that do not depend
	 * on entry data, and builds the image option sets.
	 */
	private void init(Context context) {
		mContext = context;
		/* dip to px floatPx*/
		float floatPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		/** value to rint */
		lr = (int) Math.rint(floatPx);
		// Same conversion as lr but for 5dp, rounded to the nearest pixel.
		tb = (int) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()));

		// Inflated with no parent, so the layout params come from whoever adds mContentView to a
		// list row.
		mContentView = View.inflate(context, R.layout.cell_storestatus_1, null);
		mViewHolder = new CellViewHolder();
		/** storeicon */
		mViewHolder.cell_storestatus_iv_storeicon = (ImageView) mContentView.findViewById(R.id.cell_storestatus_iv_storeicon);
		/** status icon from person and seller */
		mViewHolder.cell_storestatus_iv_storeorcustomer = (ImageView) mContentView.findViewById(R.id.cell_storestatus_iv_storeorcustomer);
		/** storename */
		mViewHolder.cell_storestatus_tv_storename = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storename);
		// Description text; setupViews may later replace its text with a generated sentence for
		// card, coupon, activity and avatar entries.
		mViewHolder.storedescription = (LinkEllipseTextView) mContentView.findViewById(R.id.cell_storestatus_tv_storedescription);
		/** store publishTime */
		mViewHolder.storepublishtime = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_publishtime);
		/** store distance */
		mViewHolder.storedistance = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storedistance);
		/** store location */
		mViewHolder.storelocation = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storelocation);
		/** store like */
		mViewHolder.storelike = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storelike);
		/** store comment */
		mViewHolder.storecommens = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storecommons);
		/** container of custom net image  for ImageView */
		mViewHolder.cell_storestatus_rl_imagearea = (RelativeLayout) mContentView.findViewById(R.id.cell_storestatus_rl_imagearea);

		/** commensarea */
		mViewHolder.commensarea = (LinearLayout) mContentView.findViewById(R.id.cell_storestatus_rl_commensarea);
		/** LikeArea */
		mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea = (RelativeLayout) mContentView.findViewById(R.id.model_fujinshangjia_extrasinfo_rl_likearea);
		/** commentArea */
		mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea = (LinearLayout) mContentView.findViewById(R.id.model_fujinshangjia_extrasinfo_rl_commenarea);

		mViewHolder.model_fujinshangjia_common_tv_titlelabelforlike = (TextView) mContentView.findViewById(R.id.model_fujinshangjia_common_tv_titlelabelforlike);

		mViewHolder.model_fujinshangjia_common_tv_likeformore = (TextView) mContentView.findViewById(R.id.model_fujinshangjia_common_tv_likeformore);
		mViewHolder.model_fujinshangjia_common_tv_commonformore = (TextView) mContentView.findViewById(R.id.model_fujinshangjia_common_tv_commonformore);

		// Picture area and comment area start hidden; setupViews shows them only when the bound
		// entry has data for them.
		mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
		mViewHolder.commensarea.setVisibility(View.GONE);
		/** storeIcon */
		mViewHolder.cell_storestatus_iv_storeicon.setOnClickListener(switch2MainPageLis);
		// Tapping the name, the publish time, the comment count or the more-comments link all open
		// the same comment detail screen.
		mViewHolder.cell_storestatus_tv_storename.setOnClickListener(switch2CommentDetailLis);
		mViewHolder.storepublishtime.setOnClickListener(switch2CommentDetailLis);

		// Toggles the like: bright equal to "1" means the entry is already liked, so a tap sends
		// the delete request, otherwise the add request. Without a logged-in user it opens the
		// login screen instead.
		mViewHolder.storelike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkIsLogin()) {
					String uid = AppContext.user.user_id;
					if (mCellEntity.homeActionEntity.bright.equals("1")) {
						deleteLikeActionRequestLis(mCellEntity.homeActionEntity.cid + "", uid);
					} else {
						addLikeActionRequestLis(mCellEntity.homeActionEntity.cid + "", uid);
					}
				} else {
					mContext.startActivity(new Intent(mContext, LoginAct.class));
				}
			}
		});
		// dingwei reads the entry from this view's tag, which setupViews sets only when the
		// address is non-empty.
		mViewHolder.storelocation.setOnClickListener(dingwei);
		mViewHolder.model_fujinshangjia_common_tv_likeformore.setOnClickListener(switch2LikeListLis);
		mViewHolder.storecommens.setOnClickListener(switch2CommentDetailLis);
		mViewHolder.model_fujinshangjia_common_tv_commonformore.setOnClickListener(switch2CommentDetailLis);

		// Picture-grid tiles use this loader with no options, so tiles show their background
		// placeholder until their bitmap arrives.
		libImageLoaderStoreStatus = LibImageLoader.getInstance();
		mImageOptionsStoreStatus = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small)
			.showImageOnLoading(R.drawable.icon_pic_small).build();
		mImageLoader4PersonIcon = LibImageLoader.getInstance();
		// Seller placeholder, used when the entry's id and uid differ; the personal set below is
		// used for the other non-official cases.
		mDisplayImageOptions4PersonIconSel = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.seller).showImageOnFail(R.drawable.seller)
			.showImageOnLoading(R.drawable.seller).build();

		mDisplayImageOptions4PersonIcon = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.personal).showImageOnFail(R.drawable.personal)
			.showImageOnLoading(R.drawable.personal).build();

		mImageLoader4Card = LibImageLoader.getInstance();
		mDisplayImageOptions4Card = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_default_card).showImageOnFail(R.drawable.icon_default_card)
			.showImageOnLoading(R.drawable.icon_default_card).build();

		mImageLoader4Coupon = LibImageLoader.getInstance();
		mDisplayImageOptions4Coupon = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_default_coupon)
			.showImageOnFail(R.drawable.icon_default_coupon)
			.showImageOnLoading(R.drawable.icon_default_coupon).build();
		mImageLoader4Activity = LibImageLoader.getInstance();
		mDisplayImageOptions4Activity = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_pic_small)
			.showImageOnFail(R.drawable.icon_pic_small)
			.showImageOnLoading(R.drawable.icon_pic_small).build();
	}

	public EntityForCellStandard getCellEntity() {
		return mCellEntity;
	}

	/**
	 * A null entry is stored but no views are touched, so the cell keeps showing whatever was
	 * bound before.
	 */
	public void setCellEntity(EntityForCellStandard mCellEntity) {
		this.mCellEntity = mCellEntity;
		if (this.mCellEntity != null)
			setupViews();
	}

	/**
	 * Same as the one-argument form, but also records whether the like and comment area should be
	 * filled for this and later bindings.
	 */
	public void setCellEntity(EntityForCellStandard mCellEntity, boolean isExtrasInfoVisiable) {
		this.mCellEntity = mCellEntity;
		this.isExtrasInfoVisiable = isExtrasInfoVisiable;
		if (this.mCellEntity != null)
			setupViews();
	}

	/**
	 * Fills every widget from mCellEntity.homeActionEntity in a fixed order: header text, distance
	 * and address, like state, avatar and badge, the type-specific area, then likes and comments.
	 */
	private void setupViews() {
		/** Do startup */
		TYHactlistEntity entity = this.mCellEntity.homeActionEntity;
		String logo = entity.logo;//Logo
		String name = entity.name;//Name

		TextPaint tp = mViewHolder.cell_storestatus_tv_storename.getPaint();
		float measureText = tp.measureText(name);
		Rect bounds = new Rect();
		tp.getTextBounds(name, 0, name.length(), bounds);
		int i = bounds.bottom + bounds.height();

		mViewHolder.cell_storestatus_tv_storename.setText(name + "");
		String content = entity.content;//Description
		// Concatenating with an empty string makes a null content show as the text null.
		mViewHolder.storedescription.setText(content + "");
		// Description tap: shows a toast when offline, otherwise opens the comment detail screen
		// for this entry through the login gate.
		mViewHolder.storedescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!HTNetwork.isNetworkConnected(mContext)) {
					AppContext.showToast("网络异常，请稍后重试");
				} else {
					LoginUtil.startActivityAfterLogin(mContext, new Intent(mContext, TYHCommonListDetailActivity.class).putExtra("TYHactlistEntity", mCellEntity.homeActionEntity));
				}
			}
		});
		String ctime = entity.ctime;//createTime
		mViewHolder.storepublishtime.setText(ctime + "");
		String dist = entity.dist;//distance
		// An empty or null distance is shown as 0km rather than left blank.
		if (TextUtils.isEmpty(dist)) {
			mViewHolder.storedistance.setText("0km");
		} else {
			mViewHolder.storedistance.setText(dist + "");
		}
		String addr = entity.addr;//address
		// INVISIBLE keeps the row's space. The tag that dingwei needs is set only in the branch
		// that shows the address, and an invisible view takes no taps.
		if (TextUtils.isEmpty(addr)) {
			mViewHolder.storelocation.setVisibility(View.INVISIBLE);
		} else {
			mViewHolder.storelocation.setVisibility(View.VISIBLE);
			mViewHolder.storelocation.setText(addr + "");
			mViewHolder.storelocation.setTag(entity);
		}
		// The holder is reused, so the previous entry's grid or card is cleared before new
		// children are added.
		if (mViewHolder.cell_storestatus_rl_imagearea != null && mViewHolder.cell_storestatus_rl_imagearea.getChildCount() > 0) {
			mViewHolder.cell_storestatus_rl_imagearea.removeAllViews();
		}
		//bright = 1：亮 ；bright = 0：灭
		String bright = entity.bright;
		// Chooses the liked or not-liked background to match bright; the like request callbacks
		// later swap it the same way.
		if (bright.equals("1")) {
			mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new);
		} else {
			mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new_un);
		}
		Context context = mContext;
		/*type == 2:新增会员卡
		type == 3:新增优惠券*/
		int type = mCellEntity.homeActionEntity.type;

		// Null id and uid are replaced with -1 and -999 so the comparisons below can unbox them
		// without throwing and fall into the expected branch.
		Integer id = entity.id == null ? -1 : entity.id;
		Integer uid = entity.uid == null ? -999 : entity.uid;

		// uid 1 shows the official badge and loads no logo. Otherwise an id of zero or more that
		// differs from uid loads the logo with the seller placeholder and shows the merchant
		// badge, for example id 5 and uid 7. Everything else, for example a null id mapped to -1,
		// loads with the personal placeholder and hides the badge. intValue() compares the
		// numbers, not the Integer objects.
		if (uid == 1) {
			mViewHolder.cell_storestatus_iv_storeorcustomer.setVisibility(View.VISIBLE);
			mViewHolder.cell_storestatus_iv_storeorcustomer.setBackgroundResource(R.drawable.icon_official);
		} else if (id >= 0 && id.intValue() != uid.intValue()) {
			mImageLoader4PersonIcon.displayImage(logo, mViewHolder.cell_storestatus_iv_storeicon, mDisplayImageOptions4PersonIconSel);
			mViewHolder.cell_storestatus_iv_storeorcustomer.setVisibility(View.VISIBLE);
			mViewHolder.cell_storestatus_iv_storeorcustomer.setBackgroundResource(R.drawable.merchant);
		} else {
			mImageLoader4PersonIcon.displayImage(logo, mViewHolder.cell_storestatus_iv_storeicon, mDisplayImageOptions4PersonIcon);
			mViewHolder.cell_storestatus_iv_storeorcustomer.setVisibility(View.INVISIBLE);
		}

		// A null or empty list counts as empty, and the picture types then hide the image area.
		ArrayList<String> piclist = mCellEntity.homeActionEntity.piclist;
		boolean ispiclistempty = (piclist == null || piclist.isEmpty()) ? true : false;
		/** type 1、21、23 显示图片; 23: 更换了个人头像 */
		if (type == 1 || type == 21 || type == 23) {
			// For type 23 the fixed text replaces the content set earlier, and any pictures are
			// still laid out below.
			if (type == 23) {
				mViewHolder.storedescription.setText("更换了个人头像");
			}
			if (ispiclistempty) {
				mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
			} else {
				mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
				// Clears any card or coupon click handler left on this reused area by an earlier
				// binding, so taps reach the individual tiles.
				mViewHolder.cell_storestatus_rl_imagearea.setOnClickListener(null);

				// Gap between tiles, 5dp rounded to whole pixels; at density 3.0 that is 15px.
				float padding = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5, context.getResources().getDisplayMetrics()));
				// Width available to the grid is the screen width minus 39dp on each side; a
				// 1080px screen at density 3.0 gives 1080 - 234 = 846px.
				float DeviceWidth = mContext.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 39 * 2, context.getResources().getDisplayMetrics());
				float imageWidth = 0, imageHeight;
				// Tiles sit in rows of three: quyu is the size of the last partial row and rows
				// rounds up, so 5 pictures give quyu 2, inTime 1 and rows 2.
				int size = piclist.size();
				int quyu = size % 3;
				int inTime = size / 3;
				int rows = (quyu > 0) ? (inTime + 1) : inTime;

				// A single picture takes half the width, two pictures alone share one row with one
				// gap, and every other count uses three columns with two gaps. With 846px and
				// 15px: one picture 423px, two 415.5px each, three columns 272px each.
				if (quyu == 0) {
					imageWidth = (DeviceWidth - padding * 2) / 3.0f;
				} else if (quyu == 1) {
					if (rows == 1) {
						imageWidth = DeviceWidth / 2.0f;
					} else {
						imageWidth = (DeviceWidth - padding * 2) / 3.0f;
					}
				} else if (quyu == 2) {
					if (rows == 1) {
						imageWidth = (DeviceWidth - padding) / 2.0f;
					} else {
						imageWidth = (DeviceWidth - padding * 2) / 3.0f;
					}
				}
				imageHeight = imageWidth;
				// Tiles are square, with one padding between rows and at least one below a single
				// row. Two rows of 272px with 15px padding give 559px.
				float totalHeight = rows * imageHeight + Math.max(rows - 1, 1) * padding;

				// Tiles are placed at exact pixel offsets, so an AbsoluteLayout holds them instead
				// of a flowing layout.
				AbsoluteLayout containerView = new AbsoluteLayout(context);

				for (int picIndex = 0; picIndex < size; picIndex++) {
					String picUrl = "";
					try {
						picUrl = piclist.get(picIndex);
					} catch (Exception e) {
						e.printStackTrace();
						picUrl = "http://img2.imgtn.bdimg.com/it/u=2702188507,3473415149&fm=116&gp=0.jpg";
					}

					// The placeholder is the background, so the loaded bitmap, set as the image,
					// draws over it.
					ImageView img = new ImageView(context);

					img.setBackgroundResource(R.drawable.icon_pic_small);

					// An empty URL skips the whole block: no tile is added, its slot stays blank,
					// and later tiles still use their own index for position.
					if (!TextUtils.isEmpty(picUrl)) {
						// Completion sets the bitmap on the img captured for this iteration, so
						// each tile receives its own picture; CENTER_CROP fills the square tile.
						libImageLoaderStoreStatus.loadImage(picUrl, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							public void onLoadingComplete1(String imageUri, View view, Bitmap loadedBitmap) {
								if (view instanceof ImageView) {
									ImageView iv = (ImageView) view;
									iv.setImageBitmap(loadedBitmap);
									iv.setScaleType(ImageView.ScaleType.CENTER);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
								img.setImageBitmap(loadedBitmap);
								img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						});

						// Copied per iteration so each tile's listener opens the viewer at its own
						// index.
						final int selectpicindex = picIndex;
						/** opens the tapped picture in ImageShower */
						View.OnClickListener switch2ImageShower = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!HTNetwork.isNetworkConnected(mContext)) {
									AppContext.showToast("网络异常，请稍后重试");
								} else {
									Intent nextActivity = new Intent(mContext, ImageShower.class);
									// The whole list is passed so the viewer can move between
									// pictures, starting at selectpicindex.
									ArrayList<String> picUrls = (ArrayList<String>) mCellEntity.homeActionEntity.piclist;
									nextActivity.putExtra("picUrls", picUrls);
									nextActivity.putExtra("selectpicindex", selectpicindex);
									mContext.startActivity(nextActivity);
								}
							}
						};

						img.setOnClickListener(switch2ImageShower);
						// x steps by tile width plus padding for each column, and y steps by tile
						// height plus padding for each row.
						int x = 0, y = 0;
						// All three branches place tiles the same way. Column is index mod 3 and
						// row is index divided by 3; with 272px tiles and 15px gaps, index 4 lands
						// at x = 1 * 287 = 287 and y = 1 * 287 = 287.
						if (quyu == 0) {
							x = (int) ((picIndex % 3) * (imageWidth + padding));
							if (rows == 1) {
								y = 0;
							} else {
								if (picIndex / 3 > 0) {
									y = (int) ((picIndex / 3) * (imageHeight + padding));
								} else {
									y = 0;
								}
							}
						} else if (quyu == 1) {
							x = (int) ((picIndex % 3) * (imageWidth + padding));
							if (rows == 1) {
								y = 0;
							} else {
								if (picIndex / 3 > 0) {
									y = (int) ((picIndex / 3) * (imageHeight + padding));
								} else {
									y = 0;
								}
							}
						} else if (quyu == 2) {
							x = (int) ((picIndex % 3) * (imageWidth + padding));
							if (rows == 1) {
								y = 0;
							} else {
								if (picIndex / 3 > 0) {
									y = (int) ((picIndex / 3) * (imageHeight + padding));
								} else {
									y = 0;
								}
							}
						}
						// Width and height are cut to whole pixels here, so 415.5 becomes 415.
						AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams((int) imageWidth, (int) imageHeight, x, y);
						img.setLayoutParams(al);
						containerView.addView(img);
					}
				}
				// The container takes the full width, and its height is the totalHeight worked out
				// above.
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (totalHeight));
				mViewHolder.cell_storestatus_rl_imagearea.addView(containerView, rllp);
			}
		} else if (type == 2 || type == 3 || type == 22) {/** 2是会员卡 3是优惠券 22是参加活动*/
			// Card and coupon entries need a good; without one the area is hidden.
			if (type == 2 || type == 3) {
				if (mCellEntity.homeActionEntity.good == null) {
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
					// For types 2 and 3 this inflates the shared card-or-coupon layout.
					View containerView = createCellContainerView(type);
					ImageView cell_fujinshangjiadongtai_iv_img = (ImageView) containerView.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
					TextView model_fujinshangjiadongtai_tv_label = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					TextView model_fujinshangjiadongtai_tv_content = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_content);
					TextView model_fujinshangjiadongtai_tv_desc = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);
					ImageView model_fujinshangjiadongtai_iv_cardorcoupon = (ImageView) containerView.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);

					/*1. action.type = 2 ==> good.type = 2 代表 会员卡
									 action.type = 3 ==> good.type = 1 代表 优惠券*/
					if (entity.type == 2 || entity.type == 3) {
						// Builds the Goods passed to the detail screen: action type 2 maps to
						// goods type 2 and action type 3 to goods type 1. A non-numeric good id is
						// caught and leaves goods_id unset.
						Goods good = new Goods();
						try {
							good.goods_id = Integer.parseInt(mCellEntity.homeActionEntity.good.id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (type == 2) {
							good.type = 2;
						} else if (type == 3) {
							good.type = 1;
						}
						// The same listener goes on the whole area and on the card-or-coupon icon,
						// so both open the goods detail.
						Switch2GoodDetailLis gl = new Switch2GoodDetailLis(good);
						mViewHolder.cell_storestatus_rl_imagearea.setOnClickListener(gl);
						model_fujinshangjiadongtai_iv_cardorcoupon.setOnClickListener(gl);
					}

					RelativeLayout layout = (RelativeLayout) containerView.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);

					String pic = mCellEntity.homeActionEntity.good.pic;

					model_fujinshangjiadongtai_tv_label.setText(name + "");

					String goodname = mCellEntity.homeActionEntity.good.title;
					model_fujinshangjiadongtai_tv_content.setText(goodname);
					// The description line of the card stays empty for cards and coupons.
					model_fujinshangjiadongtai_tv_desc.setText("");
					//type 是优惠券还是卡

					int drawableId;
					if (type == 2) {
						//类型:无 3优惠券 2 会员卡
						String actionContent = "发布了会员卡" + "" + "\"" + goodname + "\"";
						mViewHolder.storedescription.setText(actionContent + "");
						drawableId = R.drawable.card;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId);
						mImageLoader4Card.displayImage(pic, cell_fujinshangjiadongtai_iv_img,
							mDisplayImageOptions4Card);
					} else if (type == 3) {
						String actionContent = "发布了优惠劵" + "" + "\"" + goodname + "\"";
						mViewHolder.storedescription.setText(actionContent + "");
						drawableId = R.drawable.coupons;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId);
						mImageLoader4Coupon.displayImage(pic, cell_fujinshangjiadongtai_iv_img,
							mDisplayImageOptions4Coupon);
					}
					else {
						model_fujinshangjiadongtai_iv_cardorcoupon.setVisibility(View.INVISIBLE);
					}
					// The card panel is a fixed 72dp tall, about 216px at density 3.0, and fills
					// the width.
					float rowHeight = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 72, context.getResources().getDisplayMetrics()));
					mViewHolder.cell_storestatus_rl_imagearea.addView(containerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));
				}
			} else if (type == 22) {
				/** 22是参加活动 */
				if (mCellEntity.homeActionEntity.activity == null) {
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);

					// Activity entries replace the description with a sentence built from the
					// activity title.
					String text = "我参加了“" + entity.activity.title + "”的活动，你也赶快来参加吧";
					mViewHolder.storedescription.setText(text + "");

					View containerView = createCellContainerView(type);
					ImageView picIV = (ImageView) containerView.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
					TextView lableTV = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					TextView contentTV = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_content);
					TextView decsTV = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);
					ImageView cardorcoupon = (ImageView) containerView.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);
					RelativeLayout layout = (RelativeLayout) containerView.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);

					String pic = mCellEntity.homeActionEntity.activity.pic;
					String title = mCellEntity.homeActionEntity.activity.title;
					String state = mCellEntity.homeActionEntity.activity.stat;
					String etime = mCellEntity.homeActionEntity.activity.etime;

					// Each empty field is made INVISIBLE rather than GONE, so the panel keeps its
					// layout.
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

					// The card-or-coupon icon is not used for activities.
					cardorcoupon.setVisibility(View.INVISIBLE);
					// Here the loaded bitmap replaces the background rather than being set as the
					// image, so it takes the place of this placeholder once loading completes.
					picIV.setBackgroundResource(R.drawable.icon_pic_small);

					mImageLoader4Activity.loadImage(pic, mDisplayImageOptions4Activity, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
							picIV.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), loadedBitmap));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

					float rowHeight = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 72, context.getResources().getDisplayMetrics()));
					mViewHolder.cell_storestatus_rl_imagearea.addView(containerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));
					// Tap builds an Activity from the activity id and opens its detail. The id
					// must be numeric, since Integer.parseInt throws on anything else.
					mViewHolder.cell_storestatus_rl_imagearea.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String id = mCellEntity.homeActionEntity.activity.id;
							Activity act = new Activity();
							act.aac_id = Integer.parseInt(id);
							IntentUtility.toActivityDetail(mContext, act);
						}
					});
				}
			}
		}
		//以下是赞和评论
		if (isExtrasInfoVisiable) {
			// When the flag is false this binding does not touch the like and comment area at all.
			setLikeAndCommentView();
		}
	}

	/**
	 * Hides the whole area when there are neither likes nor comments; otherwise shows the like row
	 * and the comment rows independently, depending on which lists are non-empty.
	 */
	private void setLikeAndCommentView() {
		ArrayList<TYHlikelistEntity> likes = mCellEntity.homeActionEntity.likes;
		ArrayList<TYHCommenEntity> comlist = mCellEntity.homeActionEntity.comlist;

		boolean islikelistempty = (likes == null || likes.isEmpty()) ? true : false;
		boolean iscommenlistempty = (comlist == null || comlist.isEmpty()) ? true : false;

		if (islikelistempty && iscommenlistempty) {
			/** 两个都空时隐藏整个区域 */
			mViewHolder.commensarea.setVisibility(View.GONE);
		} else {
			mViewHolder.commensarea.setVisibility(View.VISIBLE);
			/** 先判断有没赞集合 */
			if (islikelistempty) {
				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea.setVisibility(View.GONE);
			} else {
				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea.setVisibility(View.VISIBLE);
				setLikeView(likes);
			}
			if (iscommenlistempty) {
				//有赞无评论时去掉赞区域的分割线背景
				mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.setVisibility(View.GONE);
				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea.setBackgroundColor(Color.TRANSPARENT);
			} else {
				// The divider background is put back whenever comments are present, because a
				// reused cell may have had it cleared for an earlier entry.
				mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.setVisibility(View.VISIBLE);
				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea.setBackgroundResource(R.drawable.drawable_divider_standard_transparent);
				setCommentView(comlist);
			}
		}
	}

	/**
	 * Caller passes a non-empty list; with an empty one the trailing-comma delete would have no
	 * character to remove. Up to three names are joined with commas, and three or more likes also
	 * show the more link and the longer suffix.
	 */
	private void setLikeView(ArrayList<TYHlikelistEntity> likes) {
		if (likes.size() >= 3) {
			mViewHolder.model_fujinshangjia_common_tv_likeformore.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.model_fujinshangjia_common_tv_likeformore.setVisibility(View.GONE);
		}
		TextView tv = mViewHolder.model_fujinshangjia_common_tv_titlelabelforlike;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < likes.size() && i < 3; i++) {
			sb.append(likes.get(i).uname).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		if (likes.size() >= 3) {
			sb.append("...等觉得很赞");
		} else {
			sb.append(" 觉得很赞");
		}
		// Each name gets a clickable span. For likers x, yy, zzz, w the text starts x,yy,zzz,
		// giving spans 0-1, 2-4 and 5-8; start moves past each name plus its comma.
		SpannableString ss = new SpannableString(sb.toString());
		// SPAN_EXCLUSIVE_INCLUSIVE means text inserted at a span's end would join that span.
		int flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
		int start = 0, end = 0;
		for (int i = 0; i < likes.size() && i < 3; i++) {
			try {
				end = start + likes.get(i).uname.length();
				final String uid = likes.get(i).uid;
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						IntentUtility.toInformationActivity(mContext, uid);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						// Link color for names, with no underline.
						ds.setColor(Color.rgb(17, 185, 220));
						ds.setUnderlineText(false);
					}
				}, start, end, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			start = end + 1;
		}
		tv.setText(ss);
		// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Uses every child of the comment area except the last as one comment row. Rows past the end
	 * of comlist get null from the caught index error and are hidden.
	 */
	private void setCommentView(ArrayList<TYHCommenEntity> comlist) {
		int cs = mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.getChildCount() - 1;
		for (int i = 0; i < cs; i++) {
			final TextView tv = (TextView) mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.getChildAt(i);
			TYHCommenEntity commentEntity = null;
			try {
				commentEntity = comlist.get(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (commentEntity == null) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				String cUname = commentEntity.uname;
				String cContent = commentEntity.content;
				String runame = commentEntity.runame;
				// A comment with a reply target reads commenter, the reply word, target, then the
				// content; without one it reads commenter and the content.
				String text = !TextUtils.isEmpty(commentEntity.ruid) ?
					(cUname + "回复" + runame + ": " + cContent) : (cUname + ": " + cContent);
				SpannableString ss = new SpannableString(text);
				int flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;

				// The commenter span covers the first cUname.length() characters; a commenter ab
				// gives span 0-2.
				int start = 0, end = start + cUname.length();
				final String cuid = commentEntity.uid;
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						IntentUtility.toInformationActivity(mContext, cuid);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.rgb(17, 185, 220));
						ds.setUnderlineText(false);
					}
				}, start, end, flag);
				if (!TextUtils.isEmpty(commentEntity.ruid)) {
					// The target span starts after the commenter name and the two-character reply
					// word. Commenter ab and target cde give start 4 and end 7.
					start = cUname.length() + "回复".length();
					end = start + runame.length();
					final String ruid = commentEntity.ruid;
					ss.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							IntentUtility.toInformationActivity(mContext, ruid);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(Color.rgb(17, 185, 220));
							ds.setUnderlineText(false);
						}
					}, start, end, flag);
				}
				tv.setText(ss);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				// Long press copies only the comment content, not the names.
				tv.setOnLongClickListener(new CopyContentListener(tv, cContent));
			}
		}
		// The more-comments link appears for three or more comments.
		if (comlist.size() >= 3) {
			mViewHolder.model_fujinshangjia_common_tv_commonformore.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.model_fujinshangjia_common_tv_commonformore.setVisibility(View.GONE);
		}
	}

	/** create fill_parent container View To fill commodit */
	private View createCellContainerView(int type) {
		// Type 1 gives a full-width AbsoluteLayout, types 2, 3 and 22 inflate the card-or-coupon
		// layout, and any other type returns null; setupViews calls it only with 2, 3 and 22.
		Context context = mContext;
		View containerView = null;
		switch (type) {
			case 1: {
				containerView = new AbsoluteLayout(context);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				containerView.setLayoutParams(rl);
				break;
			}
			case 2:
			case 3:
			case 22: {
				containerView = View.inflate(context, R.layout.model_fujinshangjiadongtai_cardorcoupon, null);
				break;
			}
		}
		return containerView;
	}

	/** common area WIDGETS Setup No code here*/

	private void commonAreaSetup() {
	}

	/** copy content to ClipBoard */
	private class CopyContentListener implements View.OnLongClickListener {
		/**
		 * Row being copied; it is greyed while the popup shows and cleared again when the popup
		 * closes.
		 */
		private TextView mAnchorView;
		private String mContent;

		CopyContentListener(TextView view, String content) {
			mAnchorView = view;
			mContent = content;
		}

		@Override
		public boolean onLongClick(View v) {
			// The popup and its content view are shared by every comment row of this cell, so the
			// click and dismiss listeners are set again on each long press to point at this row
			// and its content.
			mAnchorView.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
			showCopyPopupView(mAnchorView);
			popupcontentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//设置剪贴板
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					// Uses the older android.text.ClipboardManager, which copies plain text with
					// setText.
					cmb.setText(mContent);
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mAnchorView.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
			});
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}

	//popu window to show Copy;
	private View popupcontentView = null;
	/**
	 * One popup per cell instance, created from the constructor and reused for every copy.
	 */
	private PopupWindow mPopupWindow = null;

	/**
	 * The null checks mean a second call creates nothing new.
	 */
	private void initCopyPopupView() {
		if (popupcontentView == null) {
			popupcontentView = View.inflate(mContext, R.layout.popupview_for_copy, null);
		}

		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(popupcontentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable with a non-null background, so a tap outside the
			// popup dismisses it.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}

	/**
	 * Uses the popup's measured height, or 45dp before it has ever been measured. The x offset is
	 * half the anchor's width, and the y offset of minus anchor height minus popup height moves it
	 * from below the anchor to just above it; for a 120px row and 135px popup, y is -255.
	 */
	private void showCopyPopupView(View view) {
		if (mPopupWindow != null) {
			int pw;
			if (popupcontentView.getMeasuredHeight() == 0) {
				pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, mContext.getResources().getDisplayMetrics());
			} else {
				pw = popupcontentView.getMeasuredHeight();
			}
			mPopupWindow.showAsDropDown(view, view.getMeasuredWidth() / 2, -view.getMeasuredHeight() - pw);
		}
	}

	/** Anchor views */
	public class CellViewHolder {
		/**
		 * Widget references found once in init. setupViews finds the card panel's own widgets
		 * locally on each binding.
		 */
		public ImageView cell_storestatus_iv_storeicon;
		public ImageView cell_storestatus_iv_storeorcustomer;
		public TextView cell_storestatus_tv_storename;
		public LinkEllipseTextView storedescription;
		public TextView storepublishtime;
		public TextView storedistance;
		public TextView storelocation, storelike, storecommens;
		public RelativeLayout cell_storestatus_rl_imagearea;
		public LinearLayout commensarea;
		/** like area begin*/
		public RelativeLayout model_fujinshangjia_extrasinfo_rl_likearea;
		private TextView model_fujinshangjia_common_tv_titlelabelforlike;
		/** like area end*/
		public LinearLayout model_fujinshangjia_extrasinfo_rl_commenarea;

		public TextView model_fujinshangjia_common_tv_likeformore, model_fujinshangjia_common_tv_commonformore;

		/**
		 * share card or coupon react
		 */
		public TextView model_fujinshangjiadongtai_tv_label, model_fujinshangjiadongtai_tv_content, model_fujinshangjiadongtai_tv_desc;
		public ImageView model_fujinshangjiadongtai_iv_cardorcoupon;
	}

	/**
	 * Opens the map screen for the entry stored in the tapped view's tag, through the login gate;
	 * offline, it only shows a toast.
	 */
	private final View.OnClickListener dingwei = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				TYHactlistEntity tYHactlistEntity = (TYHactlistEntity) v.getTag();
				LoginUtil.startActivityAfterLogin(mContext, new Intent(mContext, TYHMapAct.class).putExtra("TYHactlistEntity", tYHactlistEntity));
			}
		}
	};
	/** enterPersonArea Lis */
	private final View.OnClickListener switch2MainPageLis = new View.OnClickListener() {
		// Whichever branch is taken, it opens the information page for the entry's uid, turned
		// into a string.
		@Override
		public void onClick(View v) {
			if (!HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				Integer id = mCellEntity.homeActionEntity.id == null ? -1 : mCellEntity.homeActionEntity.id;
				Integer uid = mCellEntity.homeActionEntity.uid == null ? -999 : mCellEntity.homeActionEntity.uid;
				if (uid == 1 || id < 0 || id == uid) {
					IntentUtility.toInformationActivity(mContext, mCellEntity.homeActionEntity.uid + "");
				} else {
					IntentUtility.toInformationActivity(mContext, mCellEntity.homeActionEntity.uid + "");
				}
			}
		}
	};

	private final View.OnClickListener switch2GoodDetailview_onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				IntentUtility.toBusinessDetail(mContext, Integer.parseInt(mCellEntity.homeActionEntity.good.id));
			}
		}
	};

	//Switch to GoodDetail
	private final class Switch2GoodDetailLis implements View.OnClickListener {

		/**
		 * Goods built in setupViews for the entry bound when the listener was created.
		 */
		private Goods mGoods;

		public Switch2GoodDetailLis(Goods good) {
			mGoods = good;
		}

		@Override
		public void onClick(View v) {
			if (!HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				IntentUtility.toGoodsDetail(mContext, mGoods);
			}
		}
	}

	/**
	 * Opens the like list for the current entry through the login gate; offline, it only shows a
	 * toast.
	 */
	private final View.OnClickListener switch2LikeListLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				LoginUtil.startActivityAfterLogin(mContext, new Intent(mContext, TYHLikeListActivity.class).putExtra("TYHactlistEntity", mCellEntity.homeActionEntity));
			}
		}
	};

	/**
	 * Opens the comment detail for the current entry through the login gate; offline, it only
	 * shows a toast.
	 */
	private final View.OnClickListener switch2CommentDetailLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				LoginUtil.startActivityAfterLogin(mContext, new Intent(mContext, TYHCommonListDetailActivity.class).putExtra("TYHactlistEntity", mCellEntity.homeActionEntity));
			}
		}
	};

	/**
	 * Checks network and login again, then posts a like for actid with the logged-in user's id.
	 */
	private void addLikeActionRequestLis(String actid, String uid) {
		if (!HTNetwork.isNetworkConnected(mContext)) {
			AppContext.showToast("网络异常，请稍后重试");
		} else {
			if (checkIsLogin()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "core.like.add");
				params.put("actid", actid);
				String user_id = AppContext.user.user_id;
				params.put("uid", user_id + "");
				SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
				SZHTTPRequestMethod request = new SZHTTPRequestMethod();
				// Captured so the result updates the entry that was tapped, even if the cell has
				// been rebound to another entry before the response arrives.
				final TYHactlistEntity likedEntity = mCellEntity.homeActionEntity;
				request.setClientCallBack(new SZHHTTPRequestCallBack() {
					@Override
					public void onRequestSuccessed(HTBaseEntity resultEntity) {
						mContext.sendBroadcast(new Intent("com.mall.szhfree.ActionLikeStatusChanged"));
						AppContext.showToast("喜欢成功");
						// The button is restyled only when the cell still shows the same entry
						// object, compared by reference; the flag change and the list refresh
						// below happen either way.
						if (mCellEntity != null && mCellEntity.homeActionEntity == likedEntity) {
							mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new);
						}
						//设置变化
						likedEntity.bright = "1";
						//是否刷新整个列表
						if (getlListView() != null && getAdapter() != null) {
							getAdapter().notifyDataSetChanged();
						}
					}

					@Override
					public void onRequestFailure(HTError error) {
						if (error != null) {
							String em = error.message;
							if (!TextUtils.isEmpty(em)) {
								AppContext.showToast(em + "");
							}
						}
					}
				});
				request.sendHTPostRequest(task);
			} else {
				LoginUtil.startLoginActivity(mContext);
			}
		}
	}

	/**
	 * Posts the removal of the like for actid with the given uid; unlike the add path it makes no
	 * network or login check of its own.
	 */
	private void deleteLikeActionRequestLis(String actid, String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.like.delete");
		params.put("actid", actid);
		params.put("uid", uid + "");
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
		final TYHactlistEntity likedEntity = mCellEntity.homeActionEntity;
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				mContext.sendBroadcast(new Intent("com.mall.szhfree.ActionLikeStatusChanged"));
				AppContext.showToast("取消喜欢");
				// Same reference check as the add path, so a rebound cell keeps the background of
				// its new entry.
				if (mCellEntity != null && mCellEntity.homeActionEntity == likedEntity) {
					mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new_un);
				}
				//设置变化
				likedEntity.bright = "0";
				//是否刷新整个列表
				if (getlListView() != null && getAdapter() != null) {
					getAdapter().notifyDataSetChanged();
				}
			}

			@Override
			public void onRequestFailure(HTError error) {
				if (error != null) {
					String em = error.message;
					if (!TextUtils.isEmpty(em)) {
						AppContext.showToast(em + "");
					}
				}
			}
		});
		request.sendHTPostRequest(task);
	}

	/**
	 * Being logged in means AppContext.user is non-null.
	 */
	private boolean checkIsLogin() {
		return AppContext.user != null;
	}
}
