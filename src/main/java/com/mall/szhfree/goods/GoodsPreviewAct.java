/*
 * Shows a preview of a Goods item passed in the extras under "goods": either a coupon (type 1) or
 * a count card, in text or picture form. onCreate closes at once if the item is missing. It then
 * picks one of three ViewStubs: picture when is_pic is nonzero, otherwise coupon or card by type.
 * It inflates that stub into the container before addView, and then fills only the fields the
 * chosen layout uses.
 */
package com.mall.szhfree.goods;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.impl.BaseActivity;

/**
 * 商品预览(使用优惠券)
 *
 */
public class GoodsPreviewAct extends BaseActivity {

	@ViewAnno(id = R.id.back,onClicK="clickBack")
	public ImageButton mTitleBack;
	@ViewAnno(id=R.id.goods_name)
	public TextView mGoodsName;
	@ViewAnno(id=R.id.goods_valid)
	public TextView mGoodsValid;
	@ViewAnno(id=R.id.goods_no)
	public TextView mGoodsNO;

	@ViewAnno(id=R.id.preview_pic)
	public ImageView mImageView;
	@ViewAnno(id=R.id.goods_desc)
	public TextView mGoodsDesc;
	@ViewAnno(id=R.id.store_name)
	public TextView mStoreName;
	
	ViewStub mStub;
	private Goods mGoods;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		mGoods = (Goods) this.getIntent().getExtras().getSerializable("goods");
		if(mGoods == null) {
			finish();
			return;
		}
		// Only one stub is inflated, so only that layout's views exist. The filling code below
		// follows the same is_pic and type branches.
		View containerView = View.inflate(this, R.layout.act_goods_preview, null);
		if(mGoods.is_pic == 0){//文本
			if(mGoods.type == 1){//优惠券
				mStub = (ViewStub) containerView.findViewById(R.id.preview_coupon);
				mStub.inflate();
			} else {//次数卡
				mStub = (ViewStub) containerView.findViewById(R.id.preview_card);
				mStub.inflate();
			}
		} else {//图片
			mStub = (ViewStub) containerView.findViewById(R.id.preview_picture);
			mStub.inflate();
		}
		addView(containerView);
		
		if(mGoods.is_pic != 0) {//图片
			LibImageLoader.getInstance().displayImage(mGoods.show_url, mImageView);
			if(mGoods.type == 1){
				mGoodsDesc.setText(mGoods.getGoodsName());
			} else if(!TextUtils.isEmpty(mGoods.code)) {
				mGoodsDesc.setText("NO." + mGoods.code);
			} else {
				mGoodsDesc.setVisibility(View.GONE);
			}
		} else {//文本
			if(mGoods.type == 1){//优惠券
				mGoodsName.setText(mGoods.getGoodsName());
				mGoodsValid.setText("有效期至 " + mGoods.expire_end);
			} else {//次数卡
				mGoodsName.setText(mGoods.getGoodsName());
				//拼接show_name
				String goods_name = mGoods.getGoodsName();
	            if(mGoods.goods_name != null){
					// Segments at odd indexes are drawn red and 1.2 times larger. For example,
					// with ["剩余","5","次"], num goes 0, then 2, so "5" gets the span over [2,3).
					// The offsets come from summing segment lengths, so they line up when the name
					// text is those segments in order.
					SpannableString msp = new SpannableString(goods_name);
					int size = mGoods.goods_name.size();
					int num = 0;
					for(int i = 0; i < size; i++){
						int length = mGoods.goods_name.get(i).length();
						// Empty segments are skipped because a zero-width span would style
						// nothing.
						if((i % 2 == 1) && length!=0){
							msp.setSpan(new ForegroundColorSpan(Color.RED), num, num + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
							msp.setSpan(new RelativeSizeSpan(1.2f), num, num + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						num = num + length;
					}
					mGoodsName.setText(msp);
				} else {
					mGoodsName.setText("");
				}
				mStoreName.setText(mGoods.store_name);

				if(!TextUtils.isEmpty(mGoods.code))
					mGoodsNO.setText("NO." + mGoods.code);
				else
					mGoodsNO.setVisibility(View.GONE);
			}
		}
    }
	
	/**
	 * Bound to the back button through its ViewAnno onClicK attribute.
	 */
	public void clickBack() {
		finish();
	}
	
}
