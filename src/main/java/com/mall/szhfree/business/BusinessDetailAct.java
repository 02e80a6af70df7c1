/*
 * Shows one store's detail page for the store id passed as the "id" intent extra. getData fetches
 * the store record with its focus pictures, goods, product pictures, comments and nearby stores
 * into mDetail, and init then fills each screen section from it. A separate fans request sets the
 * fans count and drives the follow button. The page reloads itself when a comment-added broadcast
 * arrives or when the comment form it started returns RESULT_OK, so the focus, goods, comment and
 * nearby sections clear their containers before refilling. A Handler posts mSwitchRun to advance
 * the focus pager every three seconds, started and stopped around onResume and onPause.
 */
package com.mall.szhfree.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.BusinessAdapter;
import com.mall.szhfree.adapter.BusinessCommentAdapter;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.bean.BusinessDetail;
import com.mall.szhfree.bean.BusinessDetail_Comment;
import com.mall.szhfree.bean.BusinessDetail_Focus;
import com.mall.szhfree.bean.BusinessDetail_Goods;
import com.mall.szhfree.bean.BusinessDetail_ProductPic;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.bean.impl.SwitchImage;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHBusinessFansInfoEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FlowLayout;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.ImagePager;
import com.mall.szhfree.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessDetailAct extends BaseActivity {
	private Context mContext;
	@ViewAnno(id = R.id.title)
	public TextView store_title;
	@ViewAnno(id = R.id.store_name)
	public TextView store_name;
	@ViewAnno(id = R.id.store_score_text)
	public TextView store_score_text;
	@ViewAnno(id = R.id.store_score)
	public RatingBar store_score;
	@ViewAnno(id = R.id.distance)
	public TextView store_distance;
	@ViewAnno(id = R.id.address)
	public TextView store_address;
	@ViewAnno(id = R.id.opentime)
	public TextView store_opentime;
	@ViewAnno(id = R.id.description)
	public TextView store_description;
	@ViewAnno(id = R.id.capita)
	public TextView store_capita;
	@ViewAnno(id = R.id.tel)
	public TextView btn_tel;
	@ViewAnno(id = R.id.infolayout)
	public RelativeLayout infolayout;
	@ViewAnno(id = R.id.commentlayout)
	public LinearLayout commentlayout;
	@ViewAnno(id = R.id.pointerlayout)
	public LinearLayout pointerLayout;
	@ViewAnno(id = R.id.goodslayout)
	public LinearLayout goodsLayout;
	@ViewAnno(id = R.id.productlayout)
	public LinearLayout productLayout;
	@ViewAnno(id = R.id.productlayout2)
	public LinearLayout productLayout2;
	@ViewAnno(id = R.id.flowLayout)
	public FlowLayout mFlowLayout;
	@ViewAnno(id = R.id.loadingview)
	public LoadingView mLoadingView;
	@ViewAnno(id = R.id.business_fans_follow)
	public TextView business_fans_follow;
	@ViewAnno(id = R.id.business_fans_counts)
	public TextView business_fans_counts;

	/**
	 * Focus picture pager, looked up with findViewById in onCreate rather than through ViewAnno,
	 * and advanced automatically by mSwitchRun.
	 */
	private ImagePager imagepager;
	/**
	 * Image options shared with the business list adapter and used for the product picture
	 * thumbnails.
	 */
	private DisplayImageOptions mOptions;

	/**
	 * Result of the last successful detail request: null until the first success, replaced whole
	 * on each reload, and read by every click handler built from it.
	 */
	private BusinessDetail mDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records an analytics event each time the page opens.
		MobclickAgent.onEvent(this, "MerchantDetailLoading");
		mContext = this;
		mOptions = BusinessAdapter.getDisplayImageOptions();
		addView(R.layout.act_businessdetail);
		imagepager = (ImagePager) findViewById(R.id.imagepager);

		// A missing id extra reads as -1, so a page opened without a store id shows an error toast
		// and closes before the receiver is registered or any request is sent.
		if (-1 == getIntent().getIntExtra("id", -1)) {
			showToast(getString(R.string.hint_business_error));
			finish();
			return;
		}
		initTitle();
		// Registered before the first load, so a comment posted while this page is open triggers
		// getData.
		regReceiver();
		getData();
		// The fans request runs independently of getData and may finish first or last; it only
		// touches the fans views.
		requestBusinessFansInfo();
		
	}

	@Override
	public void finish() {
		// Unregistering here also covers the early finish() from onCreate where regReceiver
		// never ran. onDestroy covers the system destroying the activity without finish().
		unRegReceiver();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		unRegReceiver();
		super.onDestroy();
	}

	/**
	 * Created on the UI thread while the activity is constructed, so runnables posted to it run on
	 * the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Only this one action is listened for; the receiver compares incoming intents against action
	 * 0 of this filter.
	 */
	private IntentFilter intentFilter = new IntentFilter(
			"com.mall.szhfree.AddComment2Business");
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils
					.equals(intent.getAction(), intentFilter.getAction(0))) {
				// Reloads the whole detail so the new comment and the updated counts show.
				getData();
			}
		}
	};

	private void regReceiver() {
		super.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Both finish and onDestroy call this, so the second call, or a call before regReceiver ran,
	 * throws IllegalArgumentException, which is swallowed here.
	 */
	private void unRegReceiver() {
		try {
			super.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was never registered
		}
	}

	private void getData() {
		// Without a connection no request is sent and only the prompt view is shown; mDetail keeps
		// its previous value.
		if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
			displayNoResultPromptView("请连接网络后重试");
		} else {
			mLoadingView.showLoadingView("数据加载中...");
			HttpClientByLoction<Business> mClient = new HttpClientByLoction<Business>(
					mContext);
			// The response's store_list arrives as the typed result m in onSuccess, and onSuccess
			// reads the remaining nodes from objects by position in the order they are added
			// below, so reordering these lines shifts those indices.
			mClient.setUrlPath("app.store.detail");
			// Re-reads the intent extra, which onCreate has already checked is not -1.
			mClient.addParam("store_id",
					String.valueOf(getIntent().getIntExtra("id", -1)));
			mClient.addNode("store_list", Business.class);
			mClient.addNode("focus_list", BusinessDetail_Focus.class);
			mClient.addNode("goods_totalnum", Integer.class);
			mClient.addNode("goods_list", BusinessDetail_Goods.class);
			mClient.addNode("product_pic_totalnum", Integer.class);
			mClient.addNode("product_pic_list", BusinessDetail_ProductPic.class);
			mClient.addNode("comment_totalnum", Integer.class);
			mClient.addNode("comment_list", BusinessDetail_Comment.class);
			mClient.addNode("around_list", Business.class);
			mClient.setHttpCallBack(new HttpCallBack<Business>() {

				@Override
				@SuppressWarnings({ "unchecked" })
				public void onSuccess(Business m, Object newParam,
						Object... objects) {
					try {
						// A fresh BusinessDetail is built for each response, so a reload never
						// mixes old and new lists.
						mDetail = new BusinessDetail();
						mDetail.store_list = m;
						try {
							// Each node is copied in its own try block, so a missing node, a null
							// or a value of another type only leaves that field as BusinessDetail
							// created it, and the other nodes still load.
							mDetail.focus_list
									.addAll((ArrayList<BusinessDetail_Focus>) objects[0]);
						} catch (Exception e) {
						}
						try {
							// Counts go through toString and parseInt, so either an Integer or a
							// numeric string is accepted; for example Integer 12 becomes "12" and
							// then 12, while a non-numeric value leaves the field unchanged.
							mDetail.goods_totalnum = Integer.parseInt(objects[1]
									.toString());
						} catch (Exception e) {
						}
						try {
							mDetail.goods_list
									.addAll((ArrayList<BusinessDetail_Goods>) objects[2]);
						} catch (Exception e) {
						}
						try {
							mDetail.product_pic_totalnum = Integer
									.parseInt(objects[3].toString());
						} catch (Exception e) {
						}
						try {
							mDetail.product_pic_list
									.addAll((ArrayList<BusinessDetail_ProductPic>) objects[4]);
						} catch (Exception e) {
						}
						try {
							mDetail.comment_totalnum = Integer
									.parseInt(objects[5].toString());
						} catch (Exception e) {
						}
						try {
							mDetail.comment_list
									.addAll((ArrayList<BusinessDetail_Comment>) objects[6]);
						} catch (Exception e) {
						}
						try {
							mDetail.around_list
									.addAll((ArrayList<Business>) objects[7]);
						} catch (Exception e) {
						}
						// The loading view is dismissed before init so the filled sections become
						// visible.
						mLoadingView.showFinish();
						init();
					} catch (Exception e) {
						// Any exception that escapes the per-node blocks, including one thrown
						// while init builds the views, replaces the page with a store-info error
						// message.
						mLoadingView.showMessageView("商户信息异常");
					}
				}

				@Override
				public void onFinish() {
					closeLoadingDialog();
				}

				@Override
				public void onFailure(Throwable e, String failureInfo) {
					closeLoadingDialog();
					// A throwable means the request itself failed and is shown as a generic
					// network error; otherwise the server's failure text is shown as given.
					if (e != null) {
						mLoadingView.showErrorView("网络异常");
					} else {
						mLoadingView.showErrorView(failureInfo);
					}
				}
			});
			mClient.sendPostRequest();
		}
	}

	private void init() {
		// Only state 1 counts as an open store; a missing record or any other state puts up the
		// closed-store message, after which the section builders below still run against whatever
		// mDetail holds.
		if (mDetail == null || mDetail.store_list == null
				|| mDetail.store_list.state != 1) {
			mLoadingView
					.showMessageView("您浏览的商户不存在或已经关闭，请您谅解！");
		}
		initInfo();
		initFocus();
		initGoods();
		initProductPic();
		initComment();
		initRecommend();
	}

	/**
	 * Advances the focus pager one page and wraps after the last one. With 4 pages, index 2
	 * becomes 3, and index 3 becomes 4, which is not below 4, so it becomes 4 - 4 = 0. It does not
	 * repost itself; the page-change listener set in initFocus schedules the next run.
	 */
	private Runnable mSwitchRun = new Runnable() {

		@Override
		public void run() {
			int count = imagepager.getAdapter().getCount();
			int currIndex = imagepager.getCurrentItem();
			if (count > ++currIndex) {
			} else {
				currIndex = currIndex - count;
			}
			imagepager.setCurrentItem(currIndex);
		}
	};

	private void initFocus() {
		// Cancels any advance still pending from an earlier load, so a reload does not leave two
		// timers running.
		mHandler.removeCallbacks(mSwitchRun);
		// With no focus pictures, the pager and its dots are left as they were.
		if (mDetail.focus_list != null && !mDetail.focus_list.isEmpty()) {
			ArrayList<SwitchImage> mFocuses = new ArrayList<SwitchImage>();
			mFocuses.addAll(mDetail.focus_list);
			// A reload (after a new comment) replaces the pictures and their dots.
			imagepager.getImages().clear();
			pointerLayout.removeAllViews();
			imagepager.addImages(mFocuses);
			imagepager
					.setImageListener(new ImagePager.onImageClickListener() {

						@Override
						public void onClick(int position) {
							Intent mIntent = new Intent(mContext,
									BusinessFocusImageAct.class);
							// Passes the whole image list and the current index so the full-screen
							// viewer opens on the picture being shown.
							mIntent.putExtra(BusinessFocusImageAct.FOCUSES,
									imagepager.getImages());
							mIntent.putExtra(BusinessFocusImageAct.INDEX,
									imagepager.getCurrentItem());
							startActivity(mIntent);
						}
					});
			imagepager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Repaints every dot so that only the one at the selected position is
							// white.
							for (int i = 0; i < pointerLayout.getChildCount(); i++) {
								ImageView mPoint = (ImageView) pointerLayout
										.getChildAt(i);
								setPoint(i, position, mPoint);
							}
							// Restarting the delay on every selection, whether it came from a
							// swipe or from mSwitchRun, gives each page a full three seconds.
							mHandler.removeCallbacks(mSwitchRun);
							mHandler.postDelayed(mSwitchRun, 3000);
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			// One dot is built per adapter page after the pictures are added, so the counts match;
			// dot 0 starts highlighted.
			int count = imagepager.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				ImageView mImageView = new ImageView(mContext);
				// 3 dp converted to pixels for the current screen density; for example, a density
				// of 2.0 gives 6 px.
				int padding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
								.getDisplayMetrics());
				mImageView.setPadding(padding, padding, padding, padding);
				setPoint(i, 0, mImageView);
				pointerLayout.addView(mImageView);
			}
			// A single picture is never auto-advanced.
			if (count > 1) {
				mHandler.postDelayed(mSwitchRun, 3000);
			}
		}
	}

	/**
	 * Marks the dot at index white when it equals current and gray otherwise.
	 */
	private void setPoint(int index, int current, ImageView mImageView) {
		if (index == current) {
			mImageView.setImageResource(R.drawable.white_point);
		} else {
			mImageView.setImageResource(R.drawable.gray_point);
		}
	}

	private void initGoods() {
		// With no goods, the goods section's title view is hidden instead.
		if (mDetail.goods_list != null && !mDetail.goods_list.isEmpty()) {
			goodsLayout.removeAllViews();
			// Compound drawables need bounds before setCompoundDrawables will show them, so each
			// icon is sized to its minimum width and height.
			Drawable card = getResources().getDrawable(R.drawable.icon_type_card);
			card.setBounds(0, 0, card.getMinimumWidth(), card.getMinimumHeight());
			Drawable coupon = getResources().getDrawable(R.drawable.icon_type_coupon);
			coupon.setBounds(0, 0, coupon.getMinimumWidth(), coupon.getMinimumHeight());
			Drawable arrow= getResources().getDrawable(R.drawable.icon_arrow_right_normal);
			arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
			for (int i = 0; i < mDetail.goods_list.size(); i++) {
				TextView mGoodsView = (TextView) LayoutInflater.from(mContext)
						.inflate(R.layout.item_buinessdetail_goods, null);
				mGoodsView.setText(mDetail.goods_list.get(i).goods_name);
				// The goods item is stored in the tag so the click handler can read which item was
				// tapped.
				mGoodsView.setTag(mDetail.goods_list.get(i));
				goodsLayout.addView(mGoodsView);
				// Type 1 gets the coupon icon and type 2 the card icon, each with the right arrow;
				// any other type shows text only.
				switch (mDetail.goods_list.get(i).type) {
				case 1:
					
					mGoodsView.setCompoundDrawables(coupon, null, arrow, null);
					break;
				case 2:
					mGoodsView.setCompoundDrawables(card, null, arrow, null);
					
					break;
				}
				// Only the first three goods, indices 0 to 2, start visible; the rest wait for the
				// expand button.
				if (i > 2) {
					mGoodsView.setVisibility(View.GONE);
				}
				mGoodsView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BusinessDetail_Goods mGood = (BusinessDetail_Goods) v
								.getTag();
						IntentUtility.toGoodsDetail(mContext, mGood.goods_id,
								mGood.type);
					}
				});
			}

			// The expand button is added only when some goods are hidden, and always as the last
			// child, which the toggle loop relies on to skip it.
			if (mDetail.goods_list.size() > 3) {
				final LinearLayout mBtnView = (LinearLayout) LayoutInflater.from(
						mContext).inflate(R.layout.item_buinessdetail_btn, null);
				// The tag holds whether the list is expanded; it starts false, meaning collapsed.
				mBtnView.setTag(false);
				((ImageView) mBtnView.findViewById(R.id.action_img))
						.setImageResource(R.drawable.icon_arrow_bottom);
				((TextView) mBtnView.findViewById(R.id.action_text))
						.setText("展开全部");
				goodsLayout.addView(mBtnView);
				mBtnView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For example, with five goods the children are goods 0 to 4 and the
						// button at 5; the loop changes only children 3 and 4, showing them when
						// the list was collapsed and hiding them when it was expanded.
						boolean flag = (boolean) v.getTag();
						for (int i = 0; i < goodsLayout.getChildCount(); i++) {
							if (i > 2
									&& i != goodsLayout.getChildCount() - 1) {
								goodsLayout.getChildAt(i).setVisibility(
										flag ? View.GONE : View.VISIBLE);
							}
						}
						if (flag) {
							((TextView) mBtnView.findViewById(R.id.action_text))
									.setText("展开全部");
							((ImageView) mBtnView.findViewById(R.id.action_img))
									.setImageResource(R.drawable.icon_arrow_bottom);
						} else {
							((TextView) mBtnView.findViewById(R.id.action_text))
									.setText("收起");
							((ImageView) mBtnView.findViewById(R.id.action_img))
									.setImageResource(R.drawable.icon_arrow_top);
						}
						// Flips the stored state for the next tap.
						v.setTag(flag ? false : true);
					}
				});
			}
		} else {
			findViewById(R.id.title1).setVisibility(View.GONE);
		}
	}

	private void initProductPic() {
		if (mDetail.product_pic_list != null
				&& !mDetail.product_pic_list.isEmpty()) {

			productLayout.setVisibility(View.VISIBLE);
			// At most two thumbnails are shown, in the first two child slots of productLayout; j
			// is the smaller of 2 and the list size, so a single picture fills only the first
			// slot.
			int j = 2;
			if (mDetail.product_pic_list.size() < 2) {
				j = mDetail.product_pic_list.size();
			}
			for (int i = 0; i < j; i++) {
				ViewGroup mView = (ViewGroup) productLayout.getChildAt(i);
				mView.setVisibility(View.VISIBLE);
				LibImageLoader.getInstance().displayImage(
						mDetail.product_pic_list.get(i).getImageUrlSmall(),
						(ImageView) mView.findViewById(R.id.img), mOptions);
				((TextView) mView.findViewById(R.id.name))
						.setText(mDetail.product_pic_list.get(i).title);
			}
			// Tapping the thumbnails or the row below opens the full product picture list for this
			// store.
			productLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							BusinessProductAct.class);
					mIntent.putExtra("id", mDetail.store_list.store_id);
					startActivity(mIntent);
				}
			});
			// The row text uses the server's total picture count, which can exceed the two
			// thumbnails shown.
			productLayout2.setVisibility(View.VISIBLE);
			((TextView) productLayout2.findViewById(R.id.action_text))
					.setText(String
							.format(getString(R.string.business_check_pic),
									String.valueOf(mDetail.product_pic_totalnum)));
			productLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							BusinessProductAct.class);
					mIntent.putExtra("id", mDetail.store_list.store_id);
					startActivity(mIntent);
				}
			});
		} else {
			findViewById(R.id.title2).setVisibility(View.GONE);
		}
	}

	private void initInfo() {
		// Everything here depends on the store record; without it, the title buttons stay hidden
		// as initTitle left them.
		if (mDetail.store_list != null) {
			// The share and collect buttons appear only once a store record has loaded, because
			// their handlers read mDetail.store_list.
			btnRight1.setVisibility(View.VISIBLE);
			setButtonIcon(btnRight1, R.drawable.sz_share_def);
			btnRight2.setVisibility(View.VISIBLE);
			setButtonIcon(btnRight2, R.drawable.btn_title_like_selector);
			store_title.setText(mDetail.store_list.store_name);
			store_name.setText(mDetail.store_list.store_name);
			store_score_text.setText(mDetail.store_list.score + "分");
			// The same score fills both the text and the stars.
			store_score.setRating(mDetail.store_list.score);
			store_distance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent nextActivity = new Intent(mContext,
							BusinessMapAct.class);
					// Passes the whole store record to the map screen.
					nextActivity.putExtra("Business", mDetail.store_list);
					startActivity(nextActivity);
				}
			});
			store_address.setText(mDetail.store_list.address);
			store_distance.setText(mDetail.store_list.distance);
			store_description.setText(mDetail.store_list.description);
			// A per-capita value of zero or less hides the text but keeps its space (INVISIBLE
			// rather than GONE).
			if (mDetail.store_list.capita > 0) {
				store_capita.setVisibility(View.VISIBLE);
				store_capita
						.setText(mDetail.store_list.getCapita(mContext));
			} else {
				store_capita.setVisibility(View.INVISIBLE);
			}
			// enter_type 1 labels the button as a phone booking; any other value labels it as a
			// plain phone call.
			if (mDetail.store_list.enter_type == 1) {
				btn_tel.setText("电话预约");
			} else {
				btn_tel.setText("电话");
			}

			btn_tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The call dialog is offered only when the store has a phone number; otherwise
					// a toast says there is none.
					if (!TextUtils.isEmpty(mDetail.store_list.tel)) {
						showTelDialog();
					} else {
						showToast("抱歉,该商户无电话信息.");
					}
				}
			});
			store_opentime.setText(mDetail.store_list.getOpenTime(mContext));

			// is_collected 0 means not collected; any other value marks the collect button
			// selected, and btnright2Click reads that selection to choose the request.
			if (mDetail.store_list.is_collected == 0) {
				btnRight2.setSelected(false);
			} else {
				btnRight2.setSelected(true);
			}
		}
	}

	private void showTelDialog() {
		// Confirming dials at once with ACTION_CALL, which on Android requires the CALL_PHONE
		// permission, and logs an analytics event.
		FreeDialog mDialog = new FreeDialog(mContext);
		mDialog.setTitle(mDetail.store_list.store_name);
		mDialog.setMessage("呼叫电话:" + mDetail.store_list.tel);
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

			@Override
			public void onCallBack() {
				MobclickAgent.onEvent(mContext, "MerchantDetailCallPhone");
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + mDetail.store_list.tel));
				startActivity(intent);
			}
		});
		mDialog.show();
	}

	private void initComment() {
		// Cleared on every call, so a reload after a new comment does not stack sections.
		commentlayout.removeAllViews();
		if (mDetail.comment_list == null || mDetail.comment_list.isEmpty()) {
			// With no comments, a prompt is shown with a button for writing the first one.
			try {
				LinearLayout mView = (LinearLayout) LayoutInflater.from(
						mContext).inflate(
						R.layout.item_buinessdetail_null_comment, null);
				mView.findViewById(R.id.submitbtn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only a user accepted by BusinessListAct.checekUser can open the
								// comment form; onActivityResult checks request code 1001 to
								// reload.
								if (BusinessListAct.checekUser(mContext)) {
									Intent mIntent = new Intent(mContext,
											BusinessSendCommentAct.class);
									mIntent.putExtra("id",
											mDetail.store_list.store_id);
									startActivityForResult(mIntent, 1001);
								}
							}
						});
				commentlayout.addView(mView);
			} catch (Exception e) {
			}
		} else {
			// When comments exist, only the first is shown, with the item's margins and padding
			// set to zero, followed by a row that leads to all comments.
			int margin = 0;
			LinearLayout mView = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.item_buinessdetail_comment, null);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView
					.getChildAt(0).getLayoutParams();
			params.setMargins(margin, margin, margin, margin);
			mView.setPadding(margin, margin, margin, margin);

			TextView username = (TextView) mView.findViewById(R.id.username);
			TextView score_text = (TextView) mView.findViewById(R.id.score_text);
			RatingBar mRatingBar = (RatingBar) mView.findViewById(R.id.score);
			TextView comment = (TextView) mView.findViewById(R.id.comment);
			TextView addtime = (TextView) mView.findViewById(R.id.addtime);
			TextView comment_del = (TextView) mView.findViewById(R.id.comment_del);

			BusinessCommentAdapter.bindData(mContext,
					mDetail.comment_list.get(0), 0, mRatingBar, username,
					score_text, comment, addtime, store_name, comment_del, null);
			commentlayout.addView(mView);

			// The row text uses the server's comment total, so it counts every comment, not just
			// the one shown.
			View mView2 = LayoutInflater.from(mContext).inflate(
					R.layout.item_buinessdetail_btn, null);
			((TextView) mView2.findViewById(R.id.action_text))
					.setText(String
							.format(getString(R.string.business_check_comment),
									String.valueOf(mDetail.comment_totalnum)));
			commentlayout.addView(mView2);
			mView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							BusinessCommentAct.class);
					mIntent.putExtra("id", mDetail.store_list.store_id);
					mIntent.putExtra("ACTION", 0);
					startActivity(mIntent);
				}
			});
		}
	}

	private void initRecommend() {
		// One bordered text chip per nearby store, laid out by FlowLayout; tapping a chip opens
		// that store's own detail page.
		if (mDetail.around_list != null && !mDetail.around_list.isEmpty()) {
			mFlowLayout.removeAllViews();
			// mBusiness is final so each chip's click listener captures its own store.
			for (final Business mBusiness : mDetail.around_list) {
				TextView mTextView = new TextView(mContext);
				mTextView.setTextSize(14);
				mTextView.setTextColor(getResources().getColor(
						R.color.text_black));
				mTextView
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.line_suround_white));
				int padding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
								.getDisplayMetrics());
				mTextView.setPadding(padding, padding, padding, padding);
				mTextView.setText(mBusiness.store_name);
				mTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentUtility.toBusinessDetail(mContext,
								mBusiness.store_id);
					}
				});
				mFlowLayout.addView(mTextView);
			}
		}
	}

	@Override
	protected void btnright1Click() {
		// Fills the share_text format with name, address, score and per-capita text, in that
		// order; initInfo makes this button visible only after a store record has loaded.
		String str = String.format(getString(R.string.share_text),
				mDetail.store_list.store_name, mDetail.store_list.address,
				mDetail.store_list.score, mDetail.store_list.getCapita(mContext));
		// The first focus picture is used as the share image; when there is none, or its URL is
		// empty, a fixed fallback image is used.
		String imageUrl = (mDetail.focus_list != null && !mDetail.focus_list.isEmpty())
				? mDetail.focus_list.get(0).pic_url : null;

		ShareMessage mShareMessage = new ShareMessage();
		mShareMessage.title = mDetail.store_list.store_name;
		mShareMessage.description = str;
		if (!TextUtils.isEmpty(imageUrl)) {
			mShareMessage.picurl = imageUrl;
		}else{
			mShareMessage.picurl = "http://static.mall.example/public/common/im_ico.png";
		}

		IntentUtility.toShare(this, mShareMessage);

		MobclickAgent.onEvent(mContext, "MerchantDetailShare");
		super.btnright1Click();
	}

	@Override
	protected void btnright2Click() {
		// The request is sent only for a user who passes checekUser; the base-class handler runs
		// either way.
		if (BusinessListAct.checekUser(mContext)) {
			showLoadingDialog();
			HttpClent<Object> mClient = new HttpClent<Object>(mContext);
			mClient.setUrlPath("app.store.collect");
			mClient.addParam("store_id", String.valueOf(mDetail.store_list.store_id));
			// act -1 removes the collection when the button is selected; act 1 adds it otherwise.
			if (btnRight2.isSelected()) {
				mClient.addParam("act", String.valueOf(-1));
			} else {
				mClient.addParam("act", String.valueOf(1));
			}
			mClient.setHttpCallBack(new HttpCallBack<Object>() {

				@Override
				public void onSuccess(Object m, Object newParam,
						Object... objects) {
					// The selection is flipped only after the server confirms, so a failed request
					// leaves the button as it was.
					btnRight2.setSelected(!btnRight2.isSelected());
					if (btnRight2.isSelected()) {
						showToast("添加收藏成功.");
					} else {
						showToast("取消收藏成功.");
					}
				}

				@Override
				public void onFinish() {
					closeLoadingDialog();
				}

				@Override
				public void onFailure(Throwable e, String failureInfo) {
					showToast("收藏失败.");
				}
			});
			mClient.sendPostRequest();
		}
		super.btnright2Click();
	}

	private void initTitle() {
		// Both title buttons start hidden; initInfo shows them when store data arrives.
		setTitle(getString(R.string.title_business));
		btnRight1.setVisibility(View.GONE);
		btnRight2.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// The adapter may still be null or empty if no focus pictures have loaded; with more than
		// one page, auto-advance restarts after a pause.
		PagerAdapter pagerAdpater = imagepager.getAdapter();
		if (pagerAdpater != null && pagerAdpater.getCount() > 1) {
			mHandler.postDelayed(mSwitchRun, 3000);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops auto-advancing while the page is not visible; onResume posts it again.
		mHandler.removeCallbacks(mSwitchRun);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code used to open the comment form, so a successful submit reloads
		// the detail.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the fans count, the follow state and the store owner's id; it stays null until the
	 * fans request succeeds, and only setFansInfoFields and its click handlers read it.
	 */
	private TYHBusinessFansInfoEntity mBusinessFansInfoEntity;
	 private void requestBusinessFansInfo(){
		HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "core.user.oldfans");
			// userid is added only when a user is logged in.
			params.put("storeid", String.valueOf(getIntent().getIntExtra("id", -1)));
			if (checkIsLogin()) {
				params.put("userid", ""+AppContext.user.user_id);
			}

			SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHBusinessFansInfoEntity.class);
			SZHTTPRequestMethod request = new SZHTTPRequestMethod();
			request.sendHTPostRequest(task);

			request.setClientCallBack(new SZHHTTPRequestCallBack() {

				@Override
				public void onRequestSuccessed(HTBaseEntity resultEntity) {
					mBusinessFansInfoEntity = (TYHBusinessFansInfoEntity) resultEntity;
					setFansInfoFields();
				}

				@Override
				public void onRequestFailure(HTError error) {
					showToast("网络异常，请稍后重试");

				}
			});
		 }
	private void setFansInfoFields(){
		// The fans label is built from the server's count.
		String counts = "粉丝："+mBusinessFansInfoEntity.data.fans;
		business_fans_counts.setText(counts);
		// The follow button is hidden when the logged-in user is the store's own account (stid); a
		// visitor who is not logged in sees it (the map opens this page without asking for a login).
		if (checkIsLogin() && AppContext.user.user_id.equals(mBusinessFansInfoEntity.data.stid)) {//如果是商家用户本人，不显示关注按钮
			business_fans_follow.setVisibility(View.GONE);
		}else{
			business_fans_follow.setVisibility(View.VISIBLE);
		}
		// atts 0 means the user does not follow the store, so the button offers to follow; any
		// other value shows the followed style.
		if (mBusinessFansInfoEntity.data.atts == 0) {//未关注
			business_fans_follow.setText("+ 关注");
			business_fans_follow.setBackgroundResource(R.drawable.shape_for_followbusiness);
		}else{//已关注
			business_fans_follow.setText("已关注");
			business_fans_follow.setBackgroundResource(R.drawable.shape_for_calcelfollowbusiness);
		}
		//粉丝列表页面
		business_fans_counts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the fans list for the store owner's id, stid.
				IntentUtility.toFansActivity(mContext, mBusinessFansInfoEntity.data.stid);
			}
		});
		//关注
		business_fans_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//未登陆的 去登陆
				if (!checkIsLogin()) {
					LoginUtil.startLoginActivity(mContext);
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				if(checkIsLogin()){
					params.put("uid", ""+AppContext.user.user_id);
					params.put("sid", ""+mBusinessFansInfoEntity.data.stid);
				}
				// The method follows the current state: core.user.offstore when not following, and
				// core.user.delstorefriend when following.
				if (mBusinessFansInfoEntity.data.atts == 0) {
					params.put("method", "core.user.offstore");
				}else{
					params.put("method", "core.user.delstorefriend");
				}

				SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
				SZHTTPRequestMethod request = new SZHTTPRequestMethod();
				request.sendHTPostRequest(task);

				request.setClientCallBack(new SZHHTTPRequestCallBack() {

					@Override
					public void onRequestSuccessed(HTBaseEntity resultEntity) {
						// On success the local state flips and the count moves by one; for
						// example, 10 fans while not following becomes following with 11. The
						// button and label are then repainted from that state without fetching
						// again.
						if (mBusinessFansInfoEntity.data.atts == 0) {
							showToast("关注商家成功");
							mBusinessFansInfoEntity.data.atts = 1;
							mBusinessFansInfoEntity.data.fans++;
						}else{
							showToast("取消关注商家成功");
							mBusinessFansInfoEntity.data.atts = 0;
							mBusinessFansInfoEntity.data.fans--;
						}
						if (mBusinessFansInfoEntity.data.atts == 0) {
							business_fans_follow.setText("+ 关注");
							business_fans_follow.setBackgroundResource(R.drawable.shape_for_followbusiness);
						}else{
							business_fans_follow.setText("已关注");
							business_fans_follow.setBackgroundResource(R.drawable.shape_for_calcelfollowbusiness);
						}
						String counts = "粉丝："+mBusinessFansInfoEntity.data.fans;
						business_fans_counts.setText(counts);
						// Screens listening for fansCountsChange receive the new count as a string
						// extra.
						Intent mIntent = new Intent();
						mIntent.setAction("com.mall.szhfree.fansCountsChange");
						mIntent.putExtra("fansCounts", ""+mBusinessFansInfoEntity.data.fans);
						mContext.sendBroadcast(mIntent);
					}

					@Override
					public void onRequestFailure(HTError error) {
						showToast("网络异常，请稍后重试");
					}
				});
			}
		});
	 }
}
