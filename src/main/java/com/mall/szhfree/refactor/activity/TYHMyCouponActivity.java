/*
 * Shows the detail of one coupon taken from the intent's "goods" extra, then asks the server for
 * its goods info and use history. onCreate fills the store, code, expiry and single/multi-use text
 * from that extra, and picks placeholder images and a status label from the "goodsstatus" extra.
 * requestMembershipcardHistory posts the request, and on success refresh fills the name,
 * description and history list and shows the two title-bar buttons. The share button reads both
 * the intent goods and the loaded info, and the other button opens the store's detail.
 */
package com.mall.szhfree.refactor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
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

public class TYHMyCouponActivity extends BaseActivity {
    /**
     * Coupon status from the "goodsstatus" extra; a value above 0 is treated as a usable coupon,
     * anything else as used or expired.
     */
    int type = -999;
    private LibImageLoader libImageLoader;
    private ImageView mGoodBg;
    private TextView mCouponStoreLabel;
    private TextView mCouponGoodsName;
    private TextView mCouponCode;
    private TextView mCouponGoodsNameDetail;
    private TextView mCouponCodeValidDate;
    private TextView mIsMultiDesc;
    private TextView myCardHistory;
    private View mLineTop;
    private View mLineBottom;
    private HTFillListView mListView;
    private TextView mStoreName, mStoreGoods, mStoreaId, couponstatus;
    private TYHMyGoodsInfoEntity mRequestGoodsEntity;
    private Goods mTransGoodsEntity;

    /**
     * Adapter for the use-history list; each item is one line of text.
     */
    private HTBaseAdapter<String> mAdapter = new HTBaseAdapter<String>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(TYHMyCouponActivity.this, R.layout.cell_mymembershipcard_usestate, null);
                AdapterViewHolder hodler = new AdapterViewHolder();
                hodler.top = convertView.findViewById(R.id.cellmymembershipcardusestate_line_top);
                hodler.bottom = convertView.findViewById(R.id.cellmymembershipcardusestate_line_bottom);
                hodler.text = (TextView) convertView.findViewById(R.id.cellmymembershipcardusestate_tv_history);
                convertView.setTag(hodler);
            }
            AdapterViewHolder hodler = (AdapterViewHolder) convertView.getTag();
            String text = getItem(position);
            hodler.text.setText(text);
            // The last row hides its bottom divider so the list ends without a trailing line;
            // other rows set it back to visible because views are recycled.
            if (position == getCount() - 1) {
                hodler.bottom.setVisibility(View.INVISIBLE);
            } else {
                hodler.bottom.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class AdapterViewHolder {
            TextView text;
            View top;
            View bottom;
        }
    };
    private DisplayImageOptions mImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_mycouponnew);
        setTitle("优惠券详情");

        // Both extras are read from the intent's bundle, and the goods object feeds every field
        // filled in onCreate.
        mTransGoodsEntity = (Goods) getIntent().getExtras().getSerializable("goods");
        // Bundle.getInt gives 0 when the key is missing, which falls into the used/expired branch
        // below.
        type = getIntent().getExtras().getInt("goodsstatus");
        mGoodBg = (ImageView) findViewById(R.id.act_mycoupondetail_iv_goodbg);
        mCouponStoreLabel = (TextView) findViewById(R.id.act_mycoupondetail_tv_coupon_goodsstore);
        mCouponGoodsName = (TextView) findViewById(R.id.act_mycoupondetail_tv_coupon_goodsname);
        mCouponCode = (TextView) findViewById(R.id.act_mycoupondetail_tv_coupon_code);
        mCouponGoodsNameDetail = (TextView) findViewById(R.id.act_mycoupondetail_tv_coupon_detaildesc);
        mCouponCodeValidDate = (TextView) findViewById(R.id.act_mycoupondetail_tv_coupon_validdate);
        mIsMultiDesc = (TextView) findViewById(R.id.act_mycoupondetail_tv_coupon_is_multidesc);
        myCardHistory = (TextView) findViewById(R.id.act_mycoupondetail_tv_coupon_historydesc);
        mLineTop = (View) findViewById(R.id.act_mycoupondetail_v_line_top);
        mLineBottom = findViewById(R.id.act_mycoupondetail_v_line_bottom);
        mListView = (HTFillListView) findViewById(R.id.act_mycoupondetail_tv_coupon_listview);
        mListView.setAdapter(mAdapter);

        couponstatus = (TextView) findViewById(R.id.act_mycoupondetail_tv_status);

        libImageLoader = LibImageLoader.getInstance();
        // Usable coupons get the normal default image and no status label; the else branch uses
        // the expired default image and shows a status.
        if (type > 0) {
            mImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .showImageForEmptyUri(R.drawable.icon_default_coupon)
                    .showImageOnFail(R.drawable.icon_default_coupon)
                    .showImageOnLoading(R.drawable.icon_default_coupon)
                    .build();
            couponstatus.setVisibility(View.INVISIBLE);
        } else {
            mImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .showImageForEmptyUri(R.drawable.sz_mine_coupon_expire_default)
                    .showImageOnFail(R.drawable.sz_mine_coupon_expire_default)
                    .showImageOnLoading(R.drawable.sz_mine_coupon_expire_default)
                    .build();

            String status_string;
            // derive the coupon's state from use_num and is_multi
            int use_num = 0;
            // A use_num that fails to parse stays 0 and leads to "已过期".
            try {
                use_num = Integer.parseInt(mTransGoodsEntity.use_num);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a positive use_num together with an is_multi that is not a positive number
            // gives "已使用"; e.g. use_num "2", is_multi "0" shows 已使用, while use_num "2", is_multi
            // "1" or use_num "0" shows 已过期.
            if (use_num > 0) {
                int ismulti = -999;
                try {
                    ismulti = Integer.parseInt(mTransGoodsEntity.is_multi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ismulti > 0) {
                    status_string = "已过期";
                } else {

                    if (use_num > 0) {
                        status_string = "已使用";
                    } else {
                        status_string = "已过期";
                    }
                }


            } else {
                status_string = "已过期";
            }

            couponstatus.setVisibility(View.VISIBLE);
            couponstatus.setText(status_string);
        }


        String storelabel = mTransGoodsEntity.store_name;
        mCouponStoreLabel.setText(storelabel + "");
        String code = mTransGoodsEntity.code;
        mCouponCode.setText("优惠码: " + code);
        String validdate = mTransGoodsEntity.expire_end;
        mCouponCodeValidDate.setText("有效期至: " + validdate);
        String is_multi = mTransGoodsEntity.is_multi;

        // A null or empty is_multi is described as multi-use, while a value that does not parse
        // counts as 0 and is described as single use; e.g. "1" gives 可多次使用 and "abc" gives 单次使用.
        if (!TextUtils.isEmpty(is_multi)) {
            String loopuse = "";
            int isMulti = 0;
            try {
                isMulti = Integer.parseInt(is_multi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isMulti > 0) {
                loopuse = "可多次使用";
            } else {
                loopuse = "单次使用";
            }

            // The chosen wording is put into the coupon_use_desc_1 format string.
            String text = getString(R.string.coupon_use_desc_1, loopuse);
            mIsMultiDesc.setText(text);
        } else {
            String loopuse = "可多次使用";
            String text = getString(R.string.coupon_use_desc_1, loopuse);
            mIsMultiDesc.setText(text);
        }
        String bg = mTransGoodsEntity.pic_url;
        libImageLoader.displayImage(bg, mGoodBg, mImageOptions);

        setButtonIcon(btnRight1, R.drawable.sz_share_def);
        setButtonIcon(btnRight2, R.drawable.sz_default_home);


        // The request is sent only after the views are filled from the intent data, because
        // refresh writes into the same views once the response arrives.
        requestMembershipcardHistory();


    }


    /**
     * Posts the user id and the coupon's goods_id and stores the TYHMyGoodsInfoEntity result for
     * refresh and the share button.
     */
    private void requestMembershipcardHistory() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "app.indexApi.my_goods_info");
        params.put("user_id", AppContext.user.user_id + "");
        params.put("goods_id", mTransGoodsEntity.goods_id + "");

        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHMyGoodsInfoEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                // The result is stored first and refresh is posted with runOnUiThread, so its view
                // updates run on the UI thread whichever thread delivers the callback.
                mRequestGoodsEntity = (TYHMyGoodsInfoEntity) resultEntity;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onRequestFailure(HTError error) {

            }
        });
    }

    /**
     * Runs only after a successful response; it shows both title-bar buttons and fills the goods
     * name and description from the loaded info.
     */
    private void refresh() {
        btnRight1.setVisibility(View.VISIBLE);
        btnRight2.setVisibility(View.VISIBLE);

        String goodsname = mRequestGoodsEntity.data.goods_name;
        mCouponGoodsName.setText("" + goodsname);
        String desc = mRequestGoodsEntity.data.description;
        mCouponGoodsNameDetail.setText("" + desc);


        TYHMyGoodsInfoEntity.TYHMyGoodsInfoDataEntity.TYHMyGoodsInfoDataHistoryEntity history = mRequestGoodsEntity.data.history;
        // History is shown only when the list has entries; the count shown comes from totalRows,
        // not from the list size.
        if (history != null && history.list != null && !history.list.isEmpty()) {
            int counts = Integer.parseInt(history.totalRows);
            mLineBottom.setVisibility(View.VISIBLE);
            myCardHistory.setText("您已使用" + counts + "次");
            mAdapter.notifyDataSetChanged(history.list);
        }


    }

    @Override
    protected void btnright1Click() {
        super.btnright1Click();

        String title = getString(R.string.goods_coupon);
        String content = getString(R.string.goods_share_coupon, mRequestGoodsEntity.data.store.store_name, title, mTransGoodsEntity.getGoodsName(), getString(R.string.coupon_vaild_2, mTransGoodsEntity.expire_start + "", mTransGoodsEntity.expire_end + ""));
        ShareMessage mShareMessage = new ShareMessage();
        mShareMessage.title = title;
        mShareMessage.description = content;
        // When the goods has no picture URL, a fixed default icon address is shared instead.
        if (!TextUtils.isEmpty(mTransGoodsEntity.pic_url)) {
            mShareMessage.picurl = mTransGoodsEntity.pic_url;
        } else {
            mShareMessage.picurl = "http://static.shop.example/public/common/im_ico.png";
        }
        IntentUtility.toShare(this, mShareMessage);

        MobclickAgent.onEvent(this, "MemberShipCardShare");
    }

    @Override
    protected void btnright2Click() {
        super.btnright2Click();
        IntentUtility.toBusinessDetail(this, mTransGoodsEntity.store_id);
    }

    /**
     * Has the public (View) signature a layout onClick attribute needs, and opens the goods detail
     * for the intent goods.
     */
    public void onClickthiscoupon(View view) {
        IntentUtility.toGoodsDetailFromHome(mContext, mTransGoodsEntity);
    }
}
