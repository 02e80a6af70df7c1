/*
 * Fills each row of a goods list. getView inflates goods_item only when there is no row to
 * recycle, caches its child views in a ViewHolder kept as the row's tag, and then bindData writes
 * one Goods into them. Type 1 goods get the coupon image options, mark and sales text, and every
 * other type gets the card ones. Name segments at odd positions are highlighted with a colour span
 * and a background-image span. Both option sets are built once in the constructor and reused for
 * every row.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.view.BackgroundImageSpan;

public class GoodsAdapter extends LibAdapter<Goods>{
	
	/**
	 * Shared loader instance; each displayImage call loads a URL into the given view using the
	 * options passed with it.
	 */
	LibImageLoader libImageLoader = LibImageLoader.getInstance();
	DisplayImageOptions mImageCouponOptions;  // 优惠券square icon
	DisplayImageOptions mImageCardOptions;    // 会员卡rect icon

	public GoodsAdapter(Context mContext) {
		super(mContext);
		// Built once here so every bindData call reuses the same two option objects instead of
		// building new ones for each row.
		mImageCouponOptions = getCouponImageOptions();
		mImageCardOptions = getCardImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle. Otherwise the holder saved in the
		// tag is reused, so findViewById runs only once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.goods_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sales = (TextView) convertView.findViewById(R.id.sales);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindData(getItem(position), holder);
		return convertView;
	}

	private void bindData(Goods goods, ViewHolder holder) {
	    // Only type 1 picks the coupon look; any other value, including unknown ones, falls
	    // through to the card look.
	    if(goods.type == 1){
            libImageLoader.displayImage(goods.pic_url, holder.icon, mImageCouponOptions);
            holder.type.setImageResource(R.drawable.goods_mark_coupon);
            // The sales count is formatted into a string resource and then parsed as HTML, so
            // markup in that resource is rendered.
            holder.sales.setText(Html.fromHtml(mContext.getString(R.string.goods_coupon_sales, goods.sales)));
        }else{
            libImageLoader.displayImage(goods.pic_url, holder.icon, mImageCardOptions);
            holder.sales.setText(Html.fromHtml(mContext.getString(R.string.goods_card_sales, goods.sales)));
            holder.type.setImageResource(R.drawable.goods_mark_card);
        }
		holder.store_name.setText(goods.store_name);
        String goods_name = goods.getGoodsName();
		// Segments alternate plain and highlighted. With ["Buy ", "50%", " off"], start is 0 and
		// then 4, so index 1 gets spans over 4..7, and start ends at 10. Offsets are summed
		// segment lengths, so they match the text only when getGoodsName returns the segments
		// joined in list order.
		if(goods.goods_name != null){
		    SpannableString msp = new SpannableString(goods_name);
		    int size = goods.goods_name.size();
		    int start = 0;
		    for(int i = 0; i< size;i++){
		        int length = goods.goods_name.get(i).length();
		        // Empty odd segments get no spans because a zero-length span would cover nothing;
		        // start still advances by their length of 0.
		        if(i % 2 == 1 && length !=0){
		                // Fixed opaque ARGB colour, applied together with the tip background over
		                // the same range.
		                msp.setSpan(new ForegroundColorSpan(0xFFFF00FF), start, start + length,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                msp.setSpan(new BackgroundImageSpan(mContext,R.drawable.bg_goodsname_tip), start, start + length,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
		        start = start + length;
		    }
		    holder.name.setText(msp);
		}else{
		    holder.name.setText(goods_name);
		}
		
		holder.distance.setText(goods.distance);
	}
	
    /**
     * Builds a fresh options object on each call, with disc caching and the same coupon
     * placeholder for an empty URI, while loading and on failure.
     */
    public static DisplayImageOptions getCouponImageOptions(){
        return new DisplayImageOptions.Builder().cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
        .showImageForEmptyUri(R.drawable.icon_default_coupon)  // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.icon_default_coupon)       // 设置图片加载或解码过程中发生错误显示的图片
        .showImageOnLoading(R.drawable.icon_default_coupon).build();
    }

    public static DisplayImageOptions getCardImageOptions(){
        return new DisplayImageOptions.Builder().cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
        .showImageForEmptyUri(R.drawable.icon_default_card)  // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.icon_default_card)       // 设置图片加载或解码过程中发生错误显示的图片
        .showImageOnLoading(R.drawable.icon_default_card).build();
    }
    
	class ViewHolder {
	    ImageView type;
		ImageView icon;
		TextView store_name;
		TextView name;
		TextView sales;
        TextView distance;
	}

}
