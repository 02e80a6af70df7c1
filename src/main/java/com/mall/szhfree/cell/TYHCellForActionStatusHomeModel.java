/*
 * Builds one feed row for a merchant status update and rebinds it whenever a new entity is set.
 * init inflates the row layout once, keeps its child views in a CellViewHolder and attaches click
 * handlers. setCellEntity then calls setupViews, which fills the description and date, sets the
 * like button state and rebuilds the attachment area by entity type: a picture grid, a card or
 * coupon panel, or an activity panel. It can also fill the like and comment summaries. Every click
 * handler reads mCellEntity when it fires, so an entity must be bound before the row can be
 * tapped. The like button sends add or delete requests and writes the result back into the bound
 * entity's bright flag.
 */
package com.mall.szhfree.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mall.szhfree.refactor.activity.TYHCommonListDetailActivity;
import com.mall.szhfree.refactor.activity.TYHLikeListActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.usercenter.LoginAct;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.IntentUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商家动态动态列表条目-Model
 * 
 */
public class TYHCellForActionStatusHomeModel {

	/**
	 * Computed once in init from 10dp and 5dp. setupViews applies them again after each like
	 * background change.
	 */
	int lr = 0, tb = 0;// 点赞与评论按钮内边距
	/**
	 * 条目Model定义
	 */
	public static class EntityForCellStandard extends HTBaseEntity {
		/**
		 * 类型标示
		 * 
		 */
		public Integer type;
		/**
		 * 数据实体
		 */
		public TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity homeActionEntity;
	}

	/**
	 * Root of the inflated row, created once in init. Callers add it to their list through
	 * getContentView, and each setCellEntity call rebinds this same view instead of making a new
	 * one.
	 */
	private View mContentView;
	/**
	 * Holds the row's child views, found once in init so that binding does no further lookups.
	 */
	private CellViewHolder mViewHolder;
	/**
	 * Only tested for non-null, together with mAdapter, before the like callbacks call
	 * notifyDataSetChanged.
	 */
	private ListView mlListView;
	/**
	 * 应用适配器
	 */
	private BaseAdapter mAdapter;

	/**
	 * Loader used for the picture grid in setupViews. Each grid picture is loaded through a
	 * listener that sets the bitmap on its own ImageView.
	 */
	private LibImageLoader libImageLoaderStoreStatus;
	private DisplayImageOptions mImageOptionsStoreStatus;

	// 卡
	private LibImageLoader mImageLoader4Card;
	/**
	 * Card images are cached in memory and on disk, and show the default card drawable while
	 * loading, on an empty URL and on failure. The coupon and activity options below follow the
	 * same pattern with their own drawables.
	 */
	private DisplayImageOptions mDisplayImageOptions4Card;
	// 券
	private LibImageLoader mImageLoader4Coupon;
	private DisplayImageOptions mDisplayImageOptions4Coupon;
	// 活动
	private LibImageLoader mImageLoader4Activity;
	private DisplayImageOptions mDisplayImageOptions4Activity;

	private LibImageLoader mPicImageLoader;
	private DisplayImageOptions mPicDisplayImageOptions;

	/**
	 * The entity currently bound. The like request callbacks compare against it to tell whether
	 * the row was rebound while a request was in flight.
	 */
	private EntityForCellStandard mCellEntity;

	/**
	 * Used for inflation, dp-to-pixel conversion, starting screens and sending broadcasts, so it
	 * must be a context that can start activities.
	 */
	private Context mContext;

	private StringBuilder sb;

	/**
	 * @return the lListView
	 */
	public ListView getlListView() {
		return mlListView;
	}

	/**
	 * @param lListView
	 *            the lListView to set
	 */
	public void setlListView(ListView lListView) {
		this.mlListView = lListView;
	}

	/**
	 * @return the adapter
	 */
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * @param adapter
	 *            the adapter to set
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
	}

	/**
	 * With this constructor no list or adapter is set, so like callbacks skip notifyDataSetChanged
	 * unless setlListView and setAdapter are called later.
	 */
	public TYHCellForActionStatusHomeModel(Context context) {
		init(context);
	}

	/**
	 * Stores the list and adapter before init. The like callbacks need both to refresh the list
	 * after a successful request.
	 */
	public TYHCellForActionStatusHomeModel(Context context, ListView listiview, HTBaseAdapter adapter) {
		mlListView = listiview;
		mAdapter = adapter;
		init(context);
	}

	/**
	 * Same view for the model's whole life. Add it to a parent once, then call setCellEntity to
	 * change its content.
	 */
	public View getContentView() {
		return mContentView;
	}

	public CellViewHolder getViewHolder() {
		return mViewHolder;
	}

	/**
	 * 初始化Model及View类
	 */
	private void init(Context context) {

		// Must be assigned first, because the dimension conversions and the inflation below read
		// resources through it.
		mContext = context;
		// Rounds the dp value to whole pixels. At density 3, 10dp gives lr = 30 and 5dp gives tb =
		// 15.
		lr = (int) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				mContext.getResources().getDisplayMetrics()));

		tb = (int) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				mContext.getResources().getDisplayMetrics()));

		// Inflated with no parent. Its layout params therefore come from whatever container later
		// adds getContentView.
		mContentView = View.inflate(context, R.layout.cell_storestatus_home, null);

		// data
		mViewHolder = new CellViewHolder();

		mViewHolder.storedescription = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storedescription);
		mViewHolder.ll_time = (LinearLayout) mContentView.findViewById(R.id.ll_time);
		mViewHolder.storepublishtime = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_publishtime);
		mViewHolder.publishtime_yue = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_publishtime_yue);
		mViewHolder.storelike = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storelike);
		mViewHolder.storecommens = (TextView) mContentView.findViewById(R.id.cell_storestatus_tv_storecommons);
		mViewHolder.cell_storestatus_rl_imagearea = (RelativeLayout) mContentView
				.findViewById(R.id.cell_storestatus_rl_imagearea);
		mViewHolder.commensarea = (LinearLayout) mContentView.findViewById(R.id.cell_storestatus_rl_commensarea);

		mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea = (RelativeLayout) mContentView
				.findViewById(R.id.model_fujinshangjia_extrasinfo_rl_likearea);
		mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea = (LinearLayout) mContentView
				.findViewById(R.id.model_fujinshangjia_extrasinfo_rl_commenarea);

		mViewHolder.model_fujinshangjia_common_tv_titlelabelforlike = (TextView) mContentView
				.findViewById(R.id.model_fujinshangjia_common_tv_titlelabelforlike);
		mViewHolder.model_fujinshangjia_common_tv_likeformore = (TextView) mContentView
				.findViewById(R.id.model_fujinshangjia_common_tv_likeformore);
		mViewHolder.model_fujinshangjia_common_tv_commonformore = (TextView) mContentView
				.findViewById(R.id.model_fujinshangjia_common_tv_commonformore);

		// Both areas start hidden. setupViews shows the image area only when there is a picture,
		// good or activity to show, and setLikeAndCommentView shows the comment area only when
		// there are likes or comments.
		mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
		mViewHolder.commensarea.setVisibility(View.GONE);

		// listener
		mViewHolder.storedescription.setOnClickListener(switch2CommentDetailLis);
		// Decides at tap time from the bound entity's bright flag. "1" means already liked and
		// sends a delete; any other value sends an add. A logged-out user is sent to the login
		// screen instead.
		mViewHolder.storelike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 校验登录状态
				if (checkIsLogin()) {
					String uid = AppContext.user.user_id;
					boolean islike = mCellEntity.homeActionEntity.bright.equals("1") ? true : false;
					if (islike) {
						// 1 已点赞
						// 取消点赞
						deleteLikeActionRequestLis(mCellEntity.homeActionEntity.cid + "", uid);
					} else {
						// 0 未点赞
						// 添加点赞
						addLikeActionRequestLis(mCellEntity.homeActionEntity.cid + "", uid);
					}
				} else {
					Intent intent = new Intent(mContext, LoginAct.class);
					mContext.startActivity(intent);
				}
			}
		});
		// Description text, comment button and comment "more" all open the same comment detail
		// screen. The like "more" link opens the like list.
		mViewHolder.model_fujinshangjia_common_tv_likeformore.setOnClickListener(switch2LikeListLis);
		mViewHolder.storecommens.setOnClickListener(switch2CommentDetailLis);
		mViewHolder.model_fujinshangjia_common_tv_commonformore.setOnClickListener(switch2CommentDetailLis);

		// Each loader field is filled from getInstance(). They are used only together with the
		// options object paired with them.
		libImageLoaderStoreStatus = LibImageLoader.getInstance();
		mImageOptionsStoreStatus = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small).build();

		// default Image
		mImageLoader4Card = LibImageLoader.getInstance();
		mDisplayImageOptions4Card = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_default_card).showImageOnFail(R.drawable.icon_default_card)
				.showImageOnLoading(R.drawable.icon_default_card).build();

		mImageLoader4Coupon = LibImageLoader.getInstance();
		mDisplayImageOptions4Coupon = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_default_coupon).showImageOnFail(R.drawable.icon_default_coupon)
				.showImageOnLoading(R.drawable.icon_default_coupon).build();

		mImageLoader4Activity = LibImageLoader.getInstance();
		mDisplayImageOptions4Activity = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small).build();
	}

	public EntityForCellStandard getCellEntity() {
		return this.mCellEntity;
	}

	/**
	 * Keeps whatever isExtrasInfoVisiable was last set, which is true unless the two-argument
	 * overload changed it. A null entity clears the field but leaves the views showing the old
	 * content.
	 */
	public void setCellEntity(EntityForCellStandard cellentity) {
		mCellEntity = cellentity;
		if (mCellEntity != null) {
			setupViews();
		}
	}

	/**
	 * 填充View
	 * 
	 * @param cellentity
	 *            数据实体
	 */
	public void setCellEntity(EntityForCellStandard cellentity, boolean isExtrasInfoVisiable) {
		// Passing false skips setLikeAndCommentView. The like and comment area then keeps the
		// visibility and content it had before.
		mCellEntity = cellentity;
		this.isExtrasInfoVisiable = isExtrasInfoVisiable;
		if (mCellEntity != null) {
			setupViews();
		}
	}

	/**
	 * Requires mCellEntity and its homeActionEntity to be non-null. All views are reset or
	 * rewritten here, because the same row view is reused for different entities.
	 */
	private void setupViews() {
		EntityForCellStandard cellEntity = mCellEntity;
		TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity entity = cellEntity.homeActionEntity;

		String name = entity.name;
		String content = entity.content;
		mViewHolder.storedescription.setText(content + "");

		// stime comes in three forms. "00/00" hides the date block but keeps its space
		// (INVISIBLE). "今天" or "昨天" is shown as is, without the month label. Anything else is
		// treated as month/day.
		if (entity.stime.equals("00/00")) {
			mViewHolder.ll_time.setVisibility(View.INVISIBLE);
		} else if (entity.stime.equals("今天") || entity.stime.equals("昨天")) {
			mViewHolder.ll_time.setVisibility(View.VISIBLE);
			mViewHolder.storepublishtime.setText(entity.stime + "");
			mViewHolder.publishtime_yue.setVisibility(View.GONE);
		} else {
			mViewHolder.ll_time.setVisibility(View.VISIBLE);
			// "03/15" splits into ["03", "15"]. The day label shows "15" and the month label shows
			// monthConvertChinese("03") = "三月".
			String[] tmpTime = entity.stime.split("/");
			mViewHolder.storepublishtime.setText(tmpTime[1]);
			mViewHolder.publishtime_yue.setVisibility(View.VISIBLE);
			mViewHolder.publishtime_yue.setText(monthConvertChinese(tmpTime[0]));
		}
		// Children from the previous binding are removed so that pictures or panels do not pile up
		// when the row is reused.
		if (mViewHolder.cell_storestatus_rl_imagearea != null
				&& mViewHolder.cell_storestatus_rl_imagearea.getChildCount() > 0) {
			mViewHolder.cell_storestatus_rl_imagearea.removeAllViews();
		}
		// Clears the previous binding's click target. Only the branches below that need a tap
		// handler set a new one.
		mViewHolder.cell_storestatus_rl_imagearea.setOnClickListener(null);

		String bright = entity.bright;
		// The two backgrounds mark liked and not liked. The like callbacks switch between the same
		// two drawables.
		if (bright.equals("1")) {
			mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new);
		} else {
			mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new_un);
		}

		// Padding is set after the background because changing a view's background can replace its
		// padding with the drawable's padding.
		mViewHolder.storelike.setPadding(lr, tb, lr, tb);
		mViewHolder.storecommens.setPadding(lr, tb, lr, tb);

		Context context = mContext;

		// The type decides the attachment. 1, 21 and 23 show a picture grid; 2 and 3 show a card
		// or coupon panel; 22 shows an activity panel. Any other type leaves the image area
		// hidden.
		int type = mCellEntity.homeActionEntity.type;
		ArrayList<String> piclist = mCellEntity.homeActionEntity.piclist;
		boolean picempty = piclist == null || piclist.isEmpty() ? true : false;
		// Type 23 replaces the description with a fixed text but still shows its pictures in the
		// grid.
		if (type == 1 || type == 21 || type == 23) {
			if (type == 23) {
				mViewHolder.storedescription.setText("更换了个人头像");
			}
			// 当有图片时
			if (picempty) {
				mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
			} else {
				mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
				if (entity.type.intValue() == 2 || entity.type.intValue() == 3) {
					mViewHolder.cell_storestatus_rl_imagearea.setOnClickListener(switch2GoodDetailLis);
				}
				// 按图片数量计算每张图片的边长（每行最多3张）
				float padding = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context
						.getResources().getDisplayMetrics()));
				// Usable width is the screen width minus 78dp, taken by the row's side margins. At
				// 1080px wide and density 3 that is 1080 - 234 = 846px.
				float DeviceWidth = mContext.getResources().getDisplayMetrics().widthPixels
						- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39 * 2, context.getResources()
								.getDisplayMetrics());
				float imageWidth = 0f, imageHeight = 0f, totalHeight = 0f;
				int size = piclist.size();
				// quyu is the number of pictures in the last, partial row, and rows rounds up.
				// With 4 pictures, quyu = 1 and rows = 2.
				int quyu = size % 3;
				int rows = (size / 3) + (quyu > 0 ? 1 : 0);
				// Three tiles per row with two gaps: (846 - 30) / 3 = 272px. A single picture gets
				// half the width, 423px. Two pictures in one row share the width less one gap,
				// (846 - 15) / 2 = 415.5px. Any grid with more than one row uses the three-column
				// width.
				if (quyu == 0) {
					imageWidth = (DeviceWidth - 2 * padding) / 3;
				} else if (quyu == 1) {
					if (rows == 1) {
						imageWidth = (DeviceWidth) / 2;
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
				imageHeight = imageWidth;
				// Height is the rows of square tiles plus one padding per gap between rows, and at
				// least one padding. Five pictures at 272px give 2 * 272 + 15 = 559px.
				totalHeight = rows * imageHeight + Math.max(rows - 1, 1) * padding;
				// Absolute positioning lets each tile be placed at the x and y computed below.
				AbsoluteLayout cardorcoupon = new AbsoluteLayout(context);
				// One square ImageView per URL, in list order.
				for (int i = 0; i < size; i++) {
					String picUrl = null;
					try {
						picUrl = piclist.get(i);
					} catch (Exception e) {
						e.printStackTrace();
						picUrl = "http://img2.imgtn.bdimg.com/it/u=2702188507,3473415149&fm=116&gp=0.jpg";
					}
					final ImageView img = new ImageView(context);
					// The placeholder stays as the background. A loaded bitmap is drawn over it as
					// the image; an empty URL leaves only the placeholder.
					img.setBackgroundResource(R.drawable.icon_pic_small);
					if (!TextUtils.isEmpty(picUrl)) {
						// The listener sets the bitmap on the img captured for this index, not on
						// the View argument, which is why img is final.
						libImageLoaderStoreStatus.loadImage(picUrl, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							}

							public void onLoadingComplete1(String arg0, View arg1, Bitmap arg2) {
								if (arg1 instanceof ImageView) {
									ImageView iv = (ImageView) arg1;

									iv.setImageBitmap(arg2);
									iv.setScaleType(ImageView.ScaleType.CENTER);
								}
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {

							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {

								img.setImageBitmap(arg2);
								// CENTER_CROP fills the square tile, cropping pictures whose
								// aspect ratio is not square.
								img.setScaleType(ImageView.ScaleType.CENTER_CROP);

							}
						});
						// Copied into a final local so each tile's click opens the viewer at its
						// own picture.
						final int selectpicindex = i;
						View.OnClickListener switch2ImageShower = new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Without a network connection only a toast is shown.
								if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
									AppContext.showToast("网络异常，请稍后重试");
								} else {
									Intent nextActivity = new Intent(mContext, ImageShower.class);

									// Passes the full list plus the tapped index, so the viewer
									// can page through every picture starting from the one tapped.
									ArrayList<String> picUrls = mCellEntity.homeActionEntity.piclist;
									nextActivity.putExtra("picUrls", picUrls);
									nextActivity.putExtra("selectpicindex", selectpicindex);
									mContext.startActivity(nextActivity);
								}

							}
						};
						img.setOnClickListener(switch2ImageShower);

						// The column is i % 3 and the row is i / 3. Index 0 to 2 sit at y = 0, and
						// each later row sits one tile plus padding below the row above. The three
						// branches compute the same positions.
						int x = 0, y = 0;
						if (quyu == 0) {
							x = (int) ((i % 3) * (imageWidth + padding));
							if (rows == 1) {
								y = 0;
							} else {
								if (i / 3 > 0) {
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
								if (i / 3 > 0) {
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
								if (i / 3 > 0) {
									y = (int) ((i / 3) * (imageHeight + padding));
								} else {
									y = 0;
								}
							}

						}

						// Width and height are truncated to int. 415.5px becomes 415 and 272.0
						// becomes 272.
						AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams((int) (imageWidth),
								(int) (imageHeight), x, y);
						img.setLayoutParams(al);
						cardorcoupon.addView(img);
					}
				}

				// The grid container spans the full width and is as tall as totalHeight, so the
				// image area grows to fit all rows.
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) totalHeight);
				mViewHolder.cell_storestatus_rl_imagearea.addView(cardorcoupon, rllp);
			}
		} else if (type == 2 || type == 3 || type == 22) {

			if (type == 2 || type == 3) {
				// Without a good object there is nothing to show for a card or coupon, so the area
				// stays hidden.
				if (mCellEntity.homeActionEntity.good == null) {
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);

					if (entity.type.intValue() == 2 || entity.type.intValue() == 3) {
						// Builds a Goods carrying just the id and a kind for the detail screen.
						// The tap is bound through Switch2GoodDetailLis, so it needs no later
						// lookup.
						Goods good = new Goods();

						try {
							// If the id does not parse, the exception is logged and goods_id keeps
							// its default value.
							good.goods_id = Integer.parseInt(mCellEntity.homeActionEntity.good.id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cell type 2, the card, maps to goods type 2 and cell type 3, the coupon,
						// maps to goods type 1.
						if (type == 2) {
							good.type = 2;
						} else if (type == 3) {
							good.type = 1;
						}
						Switch2GoodDetailLis gl = new Switch2GoodDetailLis(good);
						mViewHolder.cell_storestatus_rl_imagearea.setOnClickListener(gl);
					}

					// Cell types 2, 3 and 22 inflate the shared card, coupon and activity panel
					// layout.
					View cardorcoupon = createCellContainerView(type);

					ImageView cell_fujinshangjiadongtai_iv_img = (ImageView) cardorcoupon
							.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
					TextView model_fujinshangjiadongtai_tv_label = (TextView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					TextView model_fujinshangjiadongtai_tv_content = (TextView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_tv_content);
					TextView model_fujinshangjiadongtai_tv_desc = (TextView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);

					ImageView model_fujinshangjiadongtai_iv_cardorcoupon = (ImageView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);
					RelativeLayout model_fujinshangjiadongtai_rl_textarea = (RelativeLayout) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);

					// Picture URL of the good, passed to the card or coupon loader below, which
					// shows its default drawable while loading or when the URL is empty.
					String pic = mCellEntity.homeActionEntity.good.pic;
					// *名字
					model_fujinshangjiadongtai_tv_label.setText(name + "");
					// *内容
					String goodname = mCellEntity.homeActionEntity.good.title;
					model_fujinshangjiadongtai_tv_content.setText(goodname);

					// The description line is cleared because the panel is reused, and goods have
					// no third line here.
					model_fujinshangjiadongtai_tv_desc.setText("");
					// 当包含卡或者优惠券的时候
					if (type == 2) {
						// Replaces the row's description with a generated sentence naming the card
						// in quotes, for example 发布了会员卡"Gold".
						String actionContent = "发布了会员卡" + "\"" + goodname + "\"";
						mViewHolder.storedescription.setText(actionContent + "");
						// 背景设置为卡类型
						int drawableId = R.drawable.card;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId);
						// 显示图片
						mImageLoader4Card.displayImage(pic, cell_fujinshangjiadongtai_iv_img,
								mDisplayImageOptions4Card);

					} else if (type == 3) {
						String actionContent = "发布了优惠劵" + "\"" + goodname + "\"";
						mViewHolder.storedescription.setText(actionContent + "");
						// 背景设置为券类型
						int drawableId = R.drawable.coupons;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId);

						// 显示图片
						mImageLoader4Coupon.displayImage(pic, cell_fujinshangjiadongtai_iv_img,
								mDisplayImageOptions4Coupon);
					} else {
						// 隐藏卡券标识
						model_fujinshangjiadongtai_iv_cardorcoupon.setVisibility(View.INVISIBLE);
					}

					// Card, coupon and activity panels all get a fixed 72dp height, about 216px at
					// density 3.
					float rowHeight = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context
							.getResources().getDisplayMetrics()));
					mViewHolder.cell_storestatus_rl_imagearea.addView(cardorcoupon, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));

				}
			} else if (type == 22) {
				if (mCellEntity.homeActionEntity.activity == null) {
					// Without an activity object the area stays hidden and no click handler is
					// set.
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				} else {
					mViewHolder.cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);

					// The description is rebuilt from the activity title. Any content text from
					// the entity is overwritten.
					String actionContent = "我参加了“" + entity.activity.title + "”的活动，你也赶快来参加吧";
					mViewHolder.storedescription.setText(actionContent + "");

					View cardorcoupon = createCellContainerView(type);

					final ImageView cell_fujinshangjiadongtai_iv_img = (ImageView) cardorcoupon
							.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
					TextView model_fujinshangjiadongtai_tv_label = (TextView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					TextView model_fujinshangjiadongtai_tv_content = (TextView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_tv_content);
					TextView model_fujinshangjiadongtai_tv_desc = (TextView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);

					ImageView model_fujinshangjiadongtai_iv_cardorcoupon = (ImageView) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);
					RelativeLayout model_fujinshangjiadongtai_rl_textarea = (RelativeLayout) cardorcoupon
							.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);

					String pic = mCellEntity.homeActionEntity.activity.pic;
					String title = mCellEntity.homeActionEntity.activity.title;
					String stat = mCellEntity.homeActionEntity.activity.stat;
					String etime = mCellEntity.homeActionEntity.activity.etime;
					// Empty fields use INVISIBLE rather than GONE, so the panel's text lines keep
					// their positions.
					if (TextUtils.isEmpty(title)) {
						model_fujinshangjiadongtai_tv_label.setVisibility(View.INVISIBLE);
					} else {
						model_fujinshangjiadongtai_tv_label.setVisibility(View.VISIBLE);
						model_fujinshangjiadongtai_tv_label.setText(title + "");
					}

					if (TextUtils.isEmpty(stat)) {
						model_fujinshangjiadongtai_tv_content.setVisibility(View.INVISIBLE);
					} else {
						model_fujinshangjiadongtai_tv_content.setVisibility(View.VISIBLE);
						model_fujinshangjiadongtai_tv_content.setText(stat + "");
					}
					if (TextUtils.isEmpty(etime)) {
						model_fujinshangjiadongtai_tv_desc.setVisibility(View.INVISIBLE);
					} else {
						model_fujinshangjiadongtai_tv_desc.setVisibility(View.VISIBLE);
						model_fujinshangjiadongtai_tv_desc.setText("截止时间: " + etime + "");
					}
					// 隐藏卡券标识
					model_fujinshangjiadongtai_iv_cardorcoupon.setVisibility(View.INVISIBLE);
					// The placeholder shows as the background until the load finishes and replaces
					// it.
					cell_fujinshangjiadongtai_iv_img.setBackgroundResource(R.drawable.icon_pic_small);
					// Loaded with the activity options. The finished bitmap becomes the view's
					// background drawable, not its image, so it is scaled to the view's bounds.
					mImageLoader4Activity.loadImage(pic, mDisplayImageOptions4Activity, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							cell_fujinshangjiadongtai_iv_img.setBackgroundDrawable(new BitmapDrawable(mContext
									.getResources(), arg2));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

					float rowHeight = (float) Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
							context.getResources().getDisplayMetrics()));
					mViewHolder.cell_storestatus_rl_imagearea.addView(cardorcoupon, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));

					// Reads the activity id at tap time, builds an Activity holding only that id,
					// and opens its detail screen.
					mViewHolder.cell_storestatus_rl_imagearea.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String extid = mCellEntity.homeActionEntity.activity.id;
							Activity act = new Activity();

							act.aac_id = Integer.parseInt(extid);
							IntentUtility.toActivityDetail(mContext, act);
						}
					});

				}

			}
		}

		// 点赞与评论
		if (isExtrasInfoVisiable) {
			// Controlled by isExtrasInfoVisiable. When false, the like and comment views are left
			// as they were.
			setLikeAndCommentView();
		}
	}

	/**
	 * Defaults to true, so the one-argument setCellEntity shows likes and comments until the
	 * two-argument form passes false.
	 */
	private boolean isExtrasInfoVisiable = true;

	/**
	 * 设置点赞与评论
	 */
	private void setLikeAndCommentView() {

		ArrayList<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHlikelistEntity> likes = mCellEntity.homeActionEntity.likes;
		ArrayList<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHCommenEntity> comlist = mCellEntity.homeActionEntity.comlist;
		// A null list counts as empty.
		boolean islikelistempty = likes != null && !likes.isEmpty() ? false : true;
		boolean iscommenlistempty = comlist != null && !comlist.isEmpty() ? false : true;
		// The whole area is hidden only when there are neither likes nor comments. Otherwise each
		// part is shown or hidden on its own.
		if (islikelistempty && iscommenlistempty) {
			mViewHolder.commensarea.setVisibility(View.GONE);
		} else {
			mViewHolder.commensarea.setVisibility(View.VISIBLE);

			if (islikelistempty) {
				// 隐藏点赞区域
				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea.setVisibility(View.GONE);
			} else {
				// 显示点赞区域
				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea.setVisibility(View.VISIBLE);
				setLikeView(likes);
			}

			if (iscommenlistempty) {
				// 隐藏评论区域
				mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.setVisibility(View.GONE);
				// With no comments below it, the like area gets a transparent background. With
				// comments it gets the divider drawable, which separates the two parts.
				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea.setBackgroundColor(0x00000000);
			} else {
				// 显示评论区域
				mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.setVisibility(View.VISIBLE);

				mViewHolder.model_fujinshangjia_extrasinfo_rl_likearea
						.setBackgroundResource(R.drawable.drawable_divider_standard_transparent);
				setCommentView(comlist);
			}
		}

	}

	/**
	 * 设置点赞View
	 */
	private void setLikeView(
			ArrayList<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHlikelistEntity> likes) {

		// 点赞人数达到3个，显示“更多”，否则隐藏
		if (likes.size() >= 3) {
			// The "more" link appears at three or more likes. Only three names are shown, so three
			// exactly also gets the link.
			mViewHolder.model_fujinshangjia_common_tv_likeformore.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.model_fujinshangjia_common_tv_likeformore.setVisibility(View.GONE);
		}

		// 点赞人列表，最多显示3个
		final TextView tv = mViewHolder.model_fujinshangjia_common_tv_titlelabelforlike;
		// A new local builder, separate from the field named sb.
		StringBuilder sb = new StringBuilder();
		// Appends up to three names, each followed by a comma.
		for (int i = 0; i < likes.size() && i < 3; i++) {
			sb.append(likes.get(i).uname).append(",");
		}
		// Drops the trailing comma. Requires at least one like; setLikeAndCommentView calls this
		// only when the list is non-empty.
		sb.deleteCharAt(sb.length() - 1);
		// Three or more likes end with an "and others" suffix, fewer with a plain one. For example
		// "A,Bob,C...等觉得很赞" or "A 觉得很赞".
		sb.append(likes.size() >= 3 ? "...等觉得很赞" : " 觉得很赞");
		SpannableString ss = new SpannableString(sb.toString());
		int flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
		int start = 0, end = 0;
		// Each name gets a clickable span at its offset in the built text. For "A,Bob,C" the spans
		// are 0–1, 2–5 and 6–7.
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
						// Each name is drawn in a fixed blue with no underline, replacing the
						// default link look.
						super.updateDrawState(ds);
						ds.setColor(Color.rgb(0x11, 0xb9, 0xdc));
						ds.setUnderlineText(false);
					}
				}, start, end, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Skips the comma that separates names.
			start = end + 1;
		}
		tv.setText(ss);
		// Without LinkMovementMethod, taps on a TextView do not reach its ClickableSpans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * 设置评论View
	 */
	private void setCommentView(
			ArrayList<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHCommenEntity> comlist) {

		// Every child except the last is treated as a comment line and cast to TextView. The count
		// of comment lines comes from the layout, not from comlist.
		int cs = mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.getChildCount() - 1;
		for (int i = 0; i < cs; i++) {
			TextView tv = (TextView) mViewHolder.model_fujinshangjia_extrasinfo_rl_commenarea.getChildAt(i);
			TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity.TYHCommenEntity commentEntity = null;

			try {
				// A comment line past the end of comlist throws, the exception is caught and
				// commentEntity stays null, so that line is hidden below.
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
				String text = null;
				// An empty ruid means a plain comment. Otherwise the text has the form
				// "user回复target: content".
				if (TextUtils.isEmpty(commentEntity.ruid)) {
					text = cUname + ": " + cContent;
				} else {
					text = cUname + "回复" + runame + ": " + cContent;
				}
				SpannableString ss = new SpannableString(text);

				int start = 0;
				// The commenter's name always starts at offset 0. In "Li回复Wang: hi" it spans 0–2.
				int end = cUname.length();
				int flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
				final String cuid = commentEntity.uid;
				ss.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						IntentUtility.toInformationActivity(mContext, cuid);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.rgb(0x11, 0xb9, 0xdc));
						ds.setUnderlineText(false);
					}
				}, start, end, flag);

				if (!TextUtils.isEmpty(commentEntity.ruid)) {
					// The reply target starts after the commenter's name and the two-character
					// "回复". In "Li回复Wang: hi" it spans 4–8.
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
							ds.setColor(Color.rgb(0x11, 0xb9, 0xdc));
							ds.setUnderlineText(false);
						}
					}, start, end, flag);
				}

				tv.setText(ss);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}

		}

		// The comment "more" link appears at three or more comments, no matter how many comment
		// lines the layout has.
		if (comlist.size() >= 3) {
			mViewHolder.model_fujinshangjia_common_tv_commonformore.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.model_fujinshangjia_common_tv_commonformore.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the business detail screen using the good id parsed at tap time. Only a network check
	 * comes first.
	 */
	private final View.OnClickListener switch2GoodDetailLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				IntentUtility.toBusinessDetail(mContext, Integer.parseInt(mCellEntity.homeActionEntity.good.id));
			}

		}
	};

	/**
	 * Holds a Goods built in setupViews, so a tap opens the goods detail screen for the entity
	 * bound at that time.
	 */
	private final class Switch2GoodDetailLis implements View.OnClickListener {

		private Goods mGoods;

		public Switch2GoodDetailLis(Goods good) {
			mGoods = good;
		}

		@Override
		public void onClick(View v) {

			if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				IntentUtility.toGoodsDetail(mContext, mGoods);
			}
		}
	};

	/**
	 * Takes a month number as text, "1" to "12"; leading zeros parse, so "03" gives "三月".
	 */
	private String monthConvertChinese(String string) {

		String[] u = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
		return u[Integer.parseInt(string) - 1];
	}

	/**
	 * Type 1 gets an empty full-width AbsoluteLayout. Types 2, 3 and 22 get the inflated panel
	 * layout. Any other type returns null.
	 */
	private View createCellContainerView(int type) {
		View containerView = null;
		Context context = mContext;

		switch (type) {
		case 1:
			containerView = new AbsoluteLayout(context);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			containerView.setLayoutParams(rl);
			break;
		// 商家动态会员卡｜优惠劵｜活动
		case 2:
		case 3:
		case 22:
			containerView = View.inflate(context, R.layout.model_fujinshangjiadongtai_cardorcoupon, null);
			break;

		default:

			break;
		}
		return containerView;
	}

	/**
	 * 列表页面条目视图数据集
	 */
	public class CellViewHolder {

		/**
		 * Shows the like names with clickable spans, filled by setLikeView.
		 */
		private TextView model_fujinshangjia_common_tv_titlelabelforlike;
		public TextView storedescription;
		public LinearLayout ll_time;
		public TextView storepublishtime;
		public TextView publishtime_yue;
		public TextView storelike;
		public TextView storecommens;
		public RelativeLayout cell_storestatus_rl_imagearea;
		public LinearLayout commensarea;

		public RelativeLayout model_fujinshangjia_extrasinfo_rl_likearea;
		public LinearLayout model_fujinshangjia_extrasinfo_rl_commenarea;

		public TextView model_fujinshangjia_common_tv_likeformore;
		public TextView model_fujinshangjia_common_tv_commonformore;

		public TextView model_fujinshangjiadongtai_tv_label;
		public TextView model_fujinshangjiadongtai_tv_content;
		public TextView model_fujinshangjiadongtai_tv_desc;
		public ImageView model_fujinshangjiadongtai_iv_cardorcoupon;
	}

	/**
	 * 处理点赞与取消点赞
	 */

	/**
	 * 取消点赞
	 * 
	 * @param actid
	 * @param uid
	 */
	private void deleteLikeActionRequestLis(final String actid, String uid) {
		// Posts a like deletion for the activity id and user. On success it sends a broadcast,
		// shows a toast and writes "0" to the entity's bright flag.
		HashMap<String, String> params = new HashMap<String, String>();

		// The entity is captured at request time because the row may be rebound before the
		// response arrives.
		final EntityForCellStandard likedEntity = mCellEntity;
		params.put("method", "core.like.delete");
		params.put("actid", actid);
		params.put("uid", uid + "");

		// The response is parsed as a plain HTBaseEntity. Only success or failure is used, not its
		// fields.
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {

				// 发送广播
				mContext.sendBroadcast(new Intent("com.mall.szhfree.ActionLikeStatusChanged"));
				// The broadcast lets other screens react to the like change.
				AppContext.showToast("取消喜欢");
				// 取消点赞
				if (mCellEntity == likedEntity) {
					// Changes the button only if this row still shows the same entity. Otherwise
					// it would wrongly change a row that now shows a different item.
					mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new_un);
				}

				// Updates the captured entity even if the row has moved on, so the flag is right
				// the next time that entity is bound.
				likedEntity.homeActionEntity.bright = "0";

				// 更新.
				if (getlListView() != null && getAdapter() != null) {
					// Rebinds visible rows, so whichever row now shows this entity is redrawn with
					// the new state.
					getAdapter().notifyDataSetChanged();
				}

			}

			@Override
			public void onRequestFailure(HTError error) {
				// Shows the server message only when one is present. Otherwise a failure is
				// silent.
				if (error != null) {
					String em = error.message;
					if (!TextUtils.isEmpty(em)) {
						AppContext.showToast("" + em);
					}
				}
			}
		});
		// Sent as a POST. The callback methods above run when the task completes.
		request.sendHTPostRequest(task);
	}

	/**
	 * 添加点赞
	 * 
	 * @param actid
	 * @param uid
	 */
	private void addLikeActionRequestLis(final String actid, String uid) {
		// Unlike the delete path, the add path checks network and login itself before sending.
		if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
			AppContext.showToast("网络异常，请稍后重试");
		} else {
			if (checkIsLogin()) {
				HashMap<String, String> params = new HashMap<String, String>();

				// Captured for the same reason as in deleteLikeActionRequestLis: the row may be
				// rebound before the response.
				final EntityForCellStandard likedEntity = mCellEntity;
				params.put("method", "core.like.add");
				params.put("actid", actid);
				String user_id = AppContext.user.user_id;
				params.put("uid", user_id + "");

				SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
				SZHTTPRequestMethod request = new SZHTTPRequestMethod();
				request.setClientCallBack(new SZHHTTPRequestCallBack() {

					@Override
					public void onRequestSuccessed(HTBaseEntity resultEntity) {

						// 发送广播
						mContext.sendBroadcast(new Intent("com.mall.szhfree.ActionLikeStatusChanged"));
						AppContext.showToast("喜欢成功");
						// 添加点赞
						if (mCellEntity == likedEntity) {
							// Switches to the liked background only if this row still shows the
							// liked entity.
							mViewHolder.storelike.setBackgroundResource(R.drawable.bg_for_like_un_new);
						}

						// "1" is the liked value that the like button listener and setupViews test
						// for.
						likedEntity.homeActionEntity.bright = "1";

						// 更新.
						if (getlListView() != null && getAdapter() != null) {
							// Refreshes the list so other rows bound to this entity show the new
							// state.
							getAdapter().notifyDataSetChanged();
						}

					}

					@Override
					public void onRequestFailure(HTError error) {
						if (error != null) {
							String em = error.message;
							if (!TextUtils.isEmpty(em)) {
								AppContext.showToast("" + em);
							}
						}
					}
				});
				request.sendHTPostRequest(task);
			} else {
				// Opens login through LoginUtil, whereas the button listener opens LoginAct
				// directly.
				LoginUtil.startLoginActivity(mContext);
			}

		}
	}

	/**
	 * Logged in means only that AppContext.user is non-null. No session or token check is made
	 * here.
	 */
	private boolean checkIsLogin() {
		boolean isLoginValid = true;
		if (AppContext.user == null) {
			isLoginValid = false;
		}
		return isLoginValid;
	}

	/**
	 * 点赞列表入口
	 */
	private final View.OnClickListener switch2LikeListLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				// Passes the whole bound activity entity to the like list screen under the key
				// "TYHactlistEntity".
				Intent intent = new Intent(mContext, TYHLikeListActivity.class);
				intent.putExtra("TYHactlistEntity", mCellEntity.homeActionEntity);

				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Shared by the description text, the comment button and the comment "more" link. It needs a
	 * connection and then passes the bound entity under "TYHactlistEntity".
	 */
	private final View.OnClickListener switch2CommentDetailLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
				AppContext.showToast("网络异常，请稍后重试");
			} else {
				Intent intent2 = new Intent(mContext, TYHCommonListDetailActivity.class);
				// Uses the same extra key as the like list screen, so both screens receive the
				// entity in the same way.
				intent2.putExtra("TYHactlistEntity", mCellEntity.homeActionEntity);

				mContext.startActivity(intent2);
			}
		}
	};
}
