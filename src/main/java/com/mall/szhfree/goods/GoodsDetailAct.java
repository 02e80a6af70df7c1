/*
 * Shows the details of a coupon (type 1) or membership card (type 2) together with its store,
 * loaded from the server by goods id. onCreate takes the goods from the intent, inflates the
 * layout stub for its type, then runs init and getData. The response arrives in onSuccess, which
 * stores the goods and business; updateUI then either fills the views or shows a closed-store
 * message. The claim button posts a claim request when a user is logged in; otherwise it opens
 * login and reloads the page once login succeeds. The header buttons and the store area share,
 * preview, open the store page or map, or call the store, and all of them rely on mBusiness from a
 * successful load.
 */
package com.mall.szhfree.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpCallBackWithLocation;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

/**
 * 优惠券/会员卡 详情
 * 
 */
public class GoodsDetailAct extends BaseActivity implements HttpCallBack<Goods> {

	/**
	 * These onClicK strings match the public methods below (gotoStore, gotoMap, callStorePhone),
	 * so rename both together.
	 */
	@ViewAnno(id = R.id.store_layout, onClicK = "gotoStore")
	public View mStoreLayout;
	@ViewAnno(id = R.id.store_icon)
	public ImageView mStoreIcon;
	@ViewAnno(id = R.id.store_name)
	public TextView mStoreName;
	@ViewAnno(id = R.id.goods_name)
	public TextView mGoodsName;
	@ViewAnno(id = R.id.goods_sales)
	public TextView mGoodsSales;//销量
	@ViewAnno(id = R.id.goods_total)
	public TextView mGoodsTotal;

	@ViewAnno(id = R.id.goods_limit_time)
	public TextView mGoodsLimitTime;
	@ViewAnno(id = R.id.goods_valid_time)
	public TextView mGoodsValidTime;
	
	/**
	 * Not annotated, because this view lives inside the type-specific stub; onCreate assigns it
	 * after inflating.
	 */
	public TextView mGoodsUseDesc;

	@ViewAnno(id = R.id.goods_desc)
	public TextView mGoodsDescription;// 优惠券使用说明 text

	/**
	 * Assigned in onCreate from the inflated stub, like mGoodsUseDesc.
	 */
	public Button mGoodsAdd;

	@ViewAnno(id = R.id.store_full_name)
	public TextView mStoreFullName;
	@ViewAnno(id = R.id.store_score)
	public TextView mStoreScore;
	@ViewAnno(id = R.id.store_capita)
	public TextView mStoreCapita;
	@ViewAnno(id = R.id.store_distance)
	public TextView mStoreDistance;
	@ViewAnno(id = R.id.store_ratingbar)
	public RatingBar mStoreRatingBar;
	@ViewAnno(id = R.id.store_address, onClicK = "gotoMap")
	public Button mStoreAddress;
	@ViewAnno(id = R.id.store_call, onClicK = "callStorePhone")
	public Button mStoreCall;
	@ViewAnno(id = R.id.store_call_name)
	public TextView mStoreCallName;

	public LoadingView mLoadingView;

	ViewStub mStub;

	/**
	 * Starts as the intent's goods or an id-and-type placeholder, and is replaced by the server's
	 * copy in onSuccess.
	 */
	private Goods mGoods;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// A serialized Goods extra wins; otherwise only the id and type are read from separate
		// extras, with 0 meaning absent.
		mGoods = (Goods) intent.getExtras().getSerializable("goods");

		if (mGoods == null) {
			mGoods = new Goods();
			mGoods.goods_id = getIntent().getIntExtra("goods_id", 0);
			mGoods.type = getIntent().getIntExtra("type", 0);
		}

		// Both the detail request and the stub choice need an id and a type, so without them the
		// activity closes; debug builds toast the reason.
		if (mGoods == null || mGoods.goods_id == 0 || mGoods.type == 0) {
			if (AppContext.isDeBug) {
				Toast.makeText(this, mGoods == null ? "goods == null" : mGoods.toString(), Toast.LENGTH_SHORT).show();
			}
			finish();
			return;
		}

		View contentView = View.inflate(this, R.layout.act_goods_detail, null);

		// Type 1 inflates the coupon stub and type 2 the card stub; any other type closes the
		// activity.
		if (mGoods.type == 1) {
			mStub = (ViewStub) contentView.findViewById(R.id.goods_coupon);
			mStub.inflate();
		} else if (mGoods.type == 2) {
			mStub = (ViewStub) contentView.findViewById(R.id.goods_card);
			mStub.inflate();
		} else {
			showToast("产品类型错误 type=" + mGoods.type);
			finish();
			return;
		}

		super.addView(contentView);

		// These lookups go through the activity, so they must come after the stub is inflated and
		// the content is added.
		View goodsAddView = findViewById(R.id.goods_add);
		View goodsUseDescView = findViewById(R.id.goods_use_desc);

		mGoodsAdd = (Button) goodsAddView;
		mGoodsAdd.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addGoods();
			}
		});

		mGoodsUseDesc = (TextView) goodsUseDescView;

		imageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small).build();

		// init must run first, because getData uses mLoadingView, which init assigns.
		init();
		getData();
	}

	private void init() {
		// Both header buttons stay hidden until updateUI confirms an open store, because their
		// handlers read loaded data such as mBusiness.
		btnRight1.setVisibility(View.GONE);// 默认状态 不显示右侧的按钮
		btnRight2.setVisibility(View.GONE);// 默认状态 不显示右侧的按钮
		setButtonIcon(btnRight1, R.drawable.sz_share_def);// 分享的icon

		if (mGoods.type == 1) {// 根据 不同的产品类型 设置 抬头和右侧 不同的按钮
			setTitle(R.string.goods_coupon);
			setButtonIcon(btnRight2, R.drawable.sz_common_normal);
		} else {
			setTitle(R.string.goods_card);
			setButtonIcon(btnRight2, R.drawable.sz_common_vip);
		}

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {// 数据加载不出来 重新加载
					@Override
					public void onTouchTip() {
						getData();
					}
				});
	}

	@Override
	protected void btnright1Click() {
		String shareTitle;
		String shareDesc;
		String desp;
		String url = null;

		// Only coupons add a validity text and a picture URL; cards leave url null and so always
		// share the default icon. The dates here are the raw expire values, not the formatted ones
		// shown on the page.
		if (mGoods.type == 1) {
			shareTitle = getString(R.string.goods_coupon);
			desp = getString(R.string.coupon_vaild_2, mGoods.expire_start + "", mGoods.expire_end + "");
			shareDesc = getString(R.string.goods_share_coupon, mBusiness.store_name, shareTitle, mGoods.getGoodsName(), desp);
			url = mGoods.pic_url;
			MobclickAgent.onEvent(this, "DiscountShare");
		} else {
			shareTitle = getString(R.string.goods_card);
			shareDesc = getString(R.string.goods_share_card, mBusiness.store_name, shareTitle,
					mGoods.getGoodsName());
			MobclickAgent.onEvent(this, "MemberShipCardShare");
		}

		ShareMessage mShareMessage = new ShareMessage();
		mShareMessage.title = shareTitle;
		mShareMessage.description = shareDesc;
		
		if (!TextUtils.isEmpty(url)) {
			mShareMessage.picurl = mGoods.pic_url;
		}else {//没有图片时 使用默认图标
			mShareMessage.picurl = "http://static.app.example/public/common/im_ico.png";
		}
		IntentUtility.toShare(this, mShareMessage);
		super.btnright1Click();
	}

	@Override
	protected void btnright2Click() {
		IntentUtility.toGoodsPreview(this, mGoods);
		super.btnright2Click();
	}



	public void getData() {
		// A tap on the loading view's error tip calls this method again, through the listener set
		// in init.
		mLoadingView.showLoadingView("数据加载中...");
		Log.v("lp", "getData()");
		String url = "app.goods.detail";
		HttpClientByLoction<Goods> client = new HttpClientByLoction<Goods>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath(url);
		client.addParam("goods_id", String.valueOf(mGoods.goods_id));
		client.setGenericClass(Goods.class);
		client.setHttpCallBack(this);
		// The response holds two nodes; onSuccess gets the goods as its main result and reads the
		// storeinfo Business from objects[0].
		client.addNode("goodsinfo", Goods.class);
		client.addNode("storeinfo", Business.class);
		client.sendPostRequest();
	}

	/**
	 * 给商户打电话
	 */
	public void callStorePhone() {
		// The call itself starts only after the user confirms the dialog.
		final FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle(mBusiness.store_name);
		mDialog.setMessage("呼叫电话:" + mBusiness.tel);
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			
			@Override
			public void onCallBack() {
				IntentUtility.toCallPhoneFromGoods(GoodsDetailAct.this, mGoods,mBusiness);
			}
		});
		mDialog.show();
	}
	/**
	 * 商户主页
	 */
	public void gotoStore() {
		IntentUtility.toBusinessDetail(this, mBusiness.store_id);
	}

	/** Added once however often a logged-out user taps claim, and removed in onDestroy. */
	private final LoginStateManager.LonginListener mLoginListener = new LoginStateManager.LonginListener() {
		@Override
		public void onLogout() {
		}

		@Override
		public void onLogin(User user) {
			getData();
		}
	};

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(mLoginListener);
		super.onDestroy();
	}

	/**
	 * 0 means no claim tap has run yet.
	 */
	private long lastclicktime = 0;// 上次点击事件
	private long minTimeinterval = 500;// 最少500毫秒 再次点击
	// 领取产品 已登录时提交领取请求 未登录时先登录
	public void addGoods() {

		// This is a debounce that advances lastclicktime only when a tap runs. Example: the first
		// tap at t runs; a tap at t+300 ms is ignored (300 is not above 500); a tap at t+600 ms
		// runs and becomes the new reference.
		boolean dotask = false;
		long ct = System.currentTimeMillis();
		if (lastclicktime <= 0) {
			dotask = true;
			lastclicktime = ct;
		} else if ((ct - lastclicktime) > minTimeinterval) {
			dotask = true;
			lastclicktime = ct;
		}

		if (dotask) {

			if (AppContext.user != null) {
					// This blocks further taps while the request is in flight; onFinish restores
					// clickability.
					mGoodsAdd.setClickable(false);
					Log.v("lp", "getData()");
					String url = "app.goods.record";
					HttpClientByLoction<Integer> client = new HttpClientByLoction<Integer>(getApplicationContext());
					client.setLogTag("lp");
					client.setUrlPath(url);
					client.addParam("goods_id", String.valueOf(mGoods.goods_id));
					client.addParam("type", "1");
					client.setGenericClass(Integer.class);
					client.setHttpCallBack(new HttpCallBackWithLocation<Integer>() {
						@Override
						public void onStateChage(int currentStatue) {
						}
						
						@Override
						public void onSuccess(Integer m, Object newParam, Object... objects) {
							// This checks the button state from before setButtonStatus runs below.
							// Example: with button 1 and sales 10, the label shows 11.
							if (mGoods.button == 1) {
								mGoods.sales++;//当可 领用 是 需要 销量+1
								if (mGoods.type == 1) {
									mGoodsSales.setText(getString(R.string.coupon_sales, mGoods.sales));
								}else {
									mGoodsSales.setText(getString(R.string.card_sales, mGoods.sales));
								}
							}

							// The text returned by setButtonStatus is shown as a toast; the
							// button's text and enabled state are then read back from mGoods.
							showToast(mGoods.setButtonStatus(m));
							mGoodsAdd.setText(mGoods.getButtonText());
							mGoodsAdd.setEnabled(mGoods.getEnabled());
						}

						@Override
						public void onFailure(Throwable e, String failureInfo) {
							showToast(failureInfo);
						}

						@Override
						public void onFinish() {
							closeWaitingDialog();
							mGoodsAdd.setClickable(true);
						}

					});
					client.addNode("button", Integer.class);
					client.sendPostRequest();

			} else {
				// Registering the listener makes a completed login call getData, so the page
				// reloads for that user; onDestroy removes it.
				LoginStateManager.getInstance().addListener(mLoginListener);
				LoginUtil.startLoginActivity(this);
			}

		}

	}

	/**
	 * 地图
	 */
	public void gotoMap() {
		Intent intent = new Intent(mContext, GoodsMapAct.class);
		// Passes the whole store object under the key "GoodsEntity" for the map screen.
		intent.putExtra("GoodsEntity", mBusiness);
		startActivity(intent);
	}

	/**
	 * Stays null until the first successful load.
	 */
	private Business mBusiness;

	@Override
	public void onSuccess(Goods m, Object newParam, Object... objects) {
		mGoods = m;
		// The first extra object is taken as the store; this depends on the node order set in
		// getData.
		mBusiness = (Business) objects[0];
		updateUI();
	}

	private void updateUI() {

		// Both objects must be present and the store must have state 1; any other case shows the
		// closed-store message instead of details.
		if (mGoods != null && mBusiness != null&& mBusiness.state == 1) {// 获取 优惠券 和 商家 信息成功
			// The store name is copied into the goods so the header shows the server's current
			// store name.
			mGoods.store_name = mBusiness.store_name;
			btnRight1.setVisibility(View.VISIBLE);
			btnRight2.setVisibility(View.VISIBLE);
			// header
			mStoreName.setText(mGoods.store_name);

			mGoodsName.setText(mGoods.getGoodsName());

			// Coupons also show stock, claim limit and formatted validity dates; cards show only
			// sales.
			if (mGoods.type == 1) {
				mGoodsTotal.setText(getString(R.string.coupon_total, mGoods.stock));
				mGoodsSales.setText(getString(R.string.coupon_sales, mGoods.sales));
				mGoodsLimitTime.setText(getString(R.string.coupon_limit, mGoods.time_limit));
				String start = HTUtils.HTDateTimeFormat.formatDate2YYYYMMDD(mGoods.expire_start);
				String end = HTUtils.HTDateTimeFormat.formatDate2YYYYMMDD(mGoods.expire_end);
				mGoodsValidTime.setText(getString(R.string.coupon_vaild_2, "" + start, "" + end));
			} else {
				mGoodsSales.setText(getString(R.string.card_sales, mGoods.sales));
			}

			// info
			mGoodsDescription.setText(mGoods.description);

			// action
			boolean enable = mGoods.getEnabled();
			mGoodsAdd.setEnabled(enable);
			String buttongtext = mGoods.getButtonText();
			mGoodsAdd.setText(buttongtext);

			String valueIsMulti = mGoods.is_multi;

			// is_multi decides the usage wording. "2" gives multi-use and "0" gives single-use. A
			// non-numeric value like "abc" fails to parse, keeps 0 and gives single-use. Null or
			// empty skips parsing and gives multi-use.
			if (!TextUtils.isEmpty(valueIsMulti)) {
				int isMulti = 0;
				try {
					isMulti = Integer.parseInt(valueIsMulti);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String text_is_multi = "可多次使用";

				if (isMulti > 0) {
					text_is_multi = "可多次使用";
				} else {
					text_is_multi = "单次使用";
				}

				if (mGoods.type == 1) {
					String text;
					text = getString(R.string.coupon_use_desc_1, text_is_multi);
					mGoodsUseDesc.setText(text);
				} else {
					String text;
					text = getString(R.string.card_use_desc_1, text_is_multi);
					mGoodsUseDesc.setText(text);
				}

			} else {
				if (mGoods.type == 1) {
					String text;
					text = getString(R.string.coupon_use_desc_1, "可多次使用");
					mGoodsUseDesc.setText(text);
				} else {
					String text;
					text = getString(R.string.card_use_desc_1, "可多次使用");
					mGoodsUseDesc.setText(text);
				}
			}

			// footer

			if (mBusiness != null) {
				mStoreFullName.setText(mBusiness.store_name);
				if (TextUtils.isEmpty(mBusiness.pic_url)) {
					mStoreIcon.setImageResource(R.drawable.icon_pic_small);
				} else {
					LibImageLoader.getInstance().displayImage(mBusiness.pic_url, mStoreIcon, imageOptions);
				}

				mStoreRatingBar.setRating(mBusiness.score);

				mStoreScore.setText(getString(R.string.store_score, mBusiness.score));

				// A zero or negative per-person spend is hidden with INVISIBLE, which keeps its
				// space in the layout.
				if (mBusiness.capita <= 0) {
					mStoreCapita.setVisibility(View.INVISIBLE);
				}else {
					mStoreCapita.setVisibility(View.VISIBLE);
					mStoreCapita.setText(getString(R.string.store_capita, mBusiness.capita));
				}
				mStoreDistance.setText(mBusiness.distance);
				
				mStoreAddress.setText(mBusiness.address);
				
				// If enter_type is neither 0 nor 1, the button keeps its layout text.
				if (mBusiness.enter_type == 1) {//1:电话预约  0:电话 
					mStoreCall.setText("电话预约");
				}else if (mBusiness.enter_type == 0) {
					mStoreCall.setText("电话");
				}
				
				mStoreCallName.setText(mBusiness.store_name);
				
			}

			// The loading overlay is dismissed only on this success path.
			mLoadingView.showFinish();

		} else {
			mLoadingView.showMessageView("此商户不存在或已经关闭，优惠券/会员卡暂停使用，请您谅解！");
		}

	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		// A Throwable means a transport problem, so a generic retry hint is shown; otherwise the
		// server's failure text is shown.
		if (e != null) {
			mLoadingView.showErrorView("网络不给力，点击重新加载");
		} else {
			mLoadingView.showErrorView(failureInfo);
		}
	}

	@Override
	public void onFinish() {
	}

}
