/*
 * Shows the detail screen of one membership card, starting from the Goods passed in the intent
 * under "goods" and then adding data from a server request. onCreate fills the store name, code
 * and goods name straight from that Goods and sizes the background image to the screen width. It
 * then posts a request for the user's info on this goods. On success, refresh runs on the UI
 * thread to load the card image, description and usage history. The share button's handler reads
 * the stored response, while the second button only needs the intent's Goods.
 */
package com.mall.szhfree.refactor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHMyGoodsInfoEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.view.HTFillListView;
import com.mall.szhfree.util.IntentUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 会员卡详情
 */
public class TYHMyMembershipCardActivity extends BaseActivity {

	/** 商家名字 */
	private TextView mStoreName;
	/** ID */
	private TextView mStoreaId;
	/** 商品 */
	private TextView mStoreGoods;
	/** 使用记录 */
	private TextView myCardHistory;
	/** 我的会员卡历史信息 */
	private HTFillListView mListView;
	/** 上面的线 */
	private View mLineTop;
	/** 下面的线 */
	private View mLineBottom;
	/** 会员卡描述 */
	private TextView coupon_detaildesc;
	/** 会员卡背景图片 */
	private ImageView mGoodBg;

	/**
	 * 网络请求返回的会员卡详情
	 */
	private TYHMyGoodsInfoEntity mRequestGoodsEntity;

	/**
	 * 传过来的商品实例
	 */
	private Goods mTransGoodsEntity;

	/** 会员卡历史记录 */
	private HTBaseAdapter<String> mAdapter = new HTBaseAdapter<String>(null) {

		// Each row is inflated once and keeps its holder in the view tag, so a recycled row skips
		// the findViewById calls; the last row hides its bottom line so no divider is drawn under
		// the final entry.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TYHMyMembershipCardActivity.this,
						R.layout.cell_mymembershipcard_usestate, null);
				AdapterViewHolder hodler = new AdapterViewHolder();
				hodler.top = convertView
						.findViewById(R.id.cellmymembershipcardusestate_line_top);
				hodler.bottom = convertView
						.findViewById(R.id.cellmymembershipcardusestate_line_bottom);
				hodler.text = (TextView) convertView
						.findViewById(R.id.cellmymembershipcardusestate_tv_history);
				convertView.setTag(hodler);
			}

			// New and recycled rows both read the holder back from the tag, so every row gets its
			// holder from the tag set when it was inflated.
			AdapterViewHolder hodler = (AdapterViewHolder) convertView.getTag();
			String text = (String) getItem(position);
			hodler.text.setText(text);

			// Visibility is set in both branches because a recycled row may come from the last
			// position with its line still hidden.
			if (position == getCount() - 1) {
				hodler.bottom.setVisibility(View.INVISIBLE);
			} else {
				hodler.bottom.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class AdapterViewHolder {
			/** 上面的line */
			View top;
			/** 下面的line */
			View bottom;
			/** 文本 */
			TextView text;
		}

	};

	/** 会员卡背景 */
	private LibImageLoader libImageLoader;
	
	/**会员卡本地默认图片*/
	private DisplayImageOptions mImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_mymembershipcardnew);
		setTitle("会员卡详情");

		// The intent must carry a Goods under "goods"; its store name, code, goods id, store id
		// and picture URL are all read later.
		mTransGoodsEntity = (Goods) getIntent().getExtras().getSerializable(
				"goods");

		mGoodBg = (ImageView) findViewById(R.id.act_mymembershipcarddetail_iv_goodbg);
		// This listener is never removed, so it runs on every layout pass. The size depends only
		// on the screen width, and it is set only when it changes, since setting it asks for
		// another layout pass.
		mGoodBg.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// 获取手机大小
						DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
						int width = dm.widthPixels;
						int height = dm.heightPixels;
						
						int sw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								320, dm);
						int sh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								152, dm);
						// Keeps the 320 by 152 shape: at density 2, sw is 640 and sh is 304, so a
						// 1080-pixel width gives 1080 * 304 / 640 = 513 pixels of height, with
						// integer division dropping any fraction.
						int x = width * sh / sw;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGoodBg
								.getLayoutParams();
						if (lp.width == width && lp.height == x) return;
						lp.width = width;
						lp.height = x;
						mGoodBg.setLayoutParams(lp);
					}
				});
		mStoreName = (TextView) findViewById(R.id.act_mymembershipcarddetail_tv_storename);
		mStoreaId = (TextView) findViewById(R.id.act_mymembershipcarddetail_tv_storeid);
		mStoreGoods = (TextView) findViewById(R.id.act_mymembershipcarddetail_tv_goods);
		myCardHistory = (TextView) findViewById(R.id.act_mymembershipcarddetail_tv_historydesc);
		mLineTop = (View) findViewById(R.id.act_mymembershipcarddetail_v_line_top);
		mLineBottom = (View) findViewById(R.id.act_mymembershipcarddetail_v_line_bottom);
		mListView = (HTFillListView) findViewById(R.id.act_mymembershipcarddetail_lv_listview);
		mListView.setAdapter(mAdapter);

		coupon_detaildesc = (TextView) findViewById(R.id.act_mymembershipcarddetail_tv_coupon_detaildesc);

		String storename = mTransGoodsEntity.store_name;
		// Concatenation turns the code into text for the TextView.
		String storeid = mTransGoodsEntity.code + "";
		String storegoods = mTransGoodsEntity.getGoodsName();

		mStoreName.setText(storename);
		mStoreaId.setText(storeid);
		mStoreGoods.setText(storegoods);
		
		libImageLoader = LibImageLoader.getInstance();
		
		mImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.sz_default_membershipcard)
				.showImageOnFail(R.drawable.sz_default_membershipcard)
				.showImageOnLoading(R.drawable.sz_default_membershipcard)
				.build();
		
		setButtonIcon(btnRight1, R.drawable.sz_share_def);
		setButtonIcon(btnRight2, R.drawable.sz_default_home);

		// 执行网络请求操作
		requestMembershipcardHistory();
	}

	/** 请求会员卡使用次数详情 */
	private void requestMembershipcardHistory() {
		// The request names the server method and sends the logged-in user's id from
		// AppContext.user with this goods' id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "app.indexApi.my_goods_info");
		params.put("user_id", AppContext.user.user_id + "");
		params.put("goods_id", mTransGoodsEntity.goods_id + "");
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHMyGoodsInfoEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				// The result is stored here, and all view updates are posted to the UI thread
				// through runOnUiThread.
				mRequestGoodsEntity = (TYHMyGoodsInfoEntity) resultEntity;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refresh();
					}
				});
			}

			// On failure nothing changes: the screen keeps only the values taken from the intent.
			@Override
			public void onRequestFailure(HTError error) {
			}

		});
	}

	/** 刷新界面 */
	private void refresh() {
		// Both title buttons are made visible here, once the response has been stored.
		btnRight1.setVisibility(View.VISIBLE);
		btnRight2.setVisibility(View.VISIBLE);

		// Only the completion callback acts; on start, failure or cancel the view keeps its
		// current background.
		String bg = mRequestGoodsEntity.data.cate_ico;
		Log.i("TYHMyMembershipCardActivity", bg + "");
		libImageLoader.loadImage(bg, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// The bitmap is set as a background, so it stretches to the size set by the global
				// layout listener.
				mGoodBg.setBackgroundDrawable(new BitmapDrawable(arg2));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});

		String cardDesc = mRequestGoodsEntity.data.description;

		// Appending an empty string shows the text "null" when the response has no description.
		coupon_detaildesc.setText(cardDesc + "");
		TYHMyGoodsInfoEntity.TYHMyGoodsInfoDataEntity.TYHMyGoodsInfoDataHistoryEntity history = mRequestGoodsEntity.data.history;
		// History is shown only for a non-empty list, and the count comes from totalRows, not the
		// list size, so ten entries with totalRows "25" read as 25 uses; a non-numeric totalRows
		// makes parseInt throw.
		if (history != null
				&& (history.list != null && !history.list.isEmpty())) {
			int counts = Integer.parseInt(history.totalRows);

			mLineBottom.setVisibility(View.VISIBLE);
			myCardHistory.setText("您已使用" + counts + "次");
			// The history strings go to the adapter, whose getView draws one row per entry.
			mAdapter.notifyDataSetChanged(history.list);
		}
	}

	@Override
	protected void btnright1Click() {
		// The share text combines the store name from the response with the card title and the
		// goods name, so it reads mRequestGoodsEntity, which is set only after a successful
		// request.
		super.btnright1Click();
		String title = getString(R.string.goods_card);
		String content = getString(R.string.goods_share_card,
				mRequestGoodsEntity.data.store.store_name, title,
				mTransGoodsEntity.getGoodsName());

		ShareMessage mShareMessage = new ShareMessage();
		mShareMessage.title = title;
		mShareMessage.description = content;
		// The goods picture is used when present; an empty or null URL falls back to the fixed
		// icon address.
		if (!TextUtils.isEmpty(mTransGoodsEntity.pic_url)) {
			mShareMessage.picurl = mTransGoodsEntity.pic_url;
		} else {
			mShareMessage.picurl = "http://static.shop.example/public/common/im_ico.png";
		}

		IntentUtility.toShare(this, mShareMessage);

		// Records a share event for this screen in the analytics.
		MobclickAgent.onEvent(this, "MemberShipCardShare");
	}

	@Override
	protected void btnright2Click() {
		super.btnright2Click();
		// Opens the store page using the store id from the intent's Goods, so this works without
		// the server response.
		IntentUtility.toBusinessDetail(this, mTransGoodsEntity.store_id);
	}
}
