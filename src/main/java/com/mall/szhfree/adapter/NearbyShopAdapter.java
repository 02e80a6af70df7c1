/*
 * Lists nearby shops. getView inflates cell_storestatus_1 only for a new row and caches its child
 * views in a StoreStatusViewHolder kept as the view's tag. bindData then fills in the logo, name
 * and distance from one NearbyShop. The logo loads with the card image options built in the
 * constructor, whose placeholder shows while loading and for an empty URL or a failure.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.NearbyShop;

public class NearbyShopAdapter extends LibAdapter<NearbyShop>{
	
	LibImageLoader libImageLoader = LibImageLoader.getInstance();
	DisplayImageOptions mImageCouponOptions;  // 优惠券square icon
	DisplayImageOptions mImageCardOptions;  

	public NearbyShopAdapter(Context mContext) {
		super(mContext);
		mImageCouponOptions = getCouponImageOptions();
		mImageCardOptions = getCardImageOptions();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 // Only a null convertView gets a fresh holder. A recycled row already carries one in its
		 // tag, and the line below reads it back in both cases.
		 if (convertView == null) {
		        convertView = View.inflate(mContext, R.layout.cell_storestatus_1, null);
		        StoreStatusViewHolder holder = new StoreStatusViewHolder();
		        holder.storeicon = (ImageView)convertView.findViewById(R.id.cell_storestatus_iv_storeicon);
		        holder.storelabel = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storename);
		        holder.storepublishtime = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_publishtime);
		        holder.storedistance = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storedistance);
		        holder.storelocation = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storelocation);
		        holder.storelike = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storelike);
		        holder.storecommens = (TextView)convertView.findViewById(R.id.cell_storestatus_tv_storecommons);
		        holder.imagearea = (RelativeLayout)convertView.findViewById(R.id.cell_storestatus_rl_imagearea);
		        holder.commensarea = (RelativeLayout)convertView.findViewById(R.id.cell_storestatus_rl_commensarea);
		        convertView.setTag(holder);
		 }
		 
		 StoreStatusViewHolder holder = (StoreStatusViewHolder) convertView.getTag();
	
		 bindData(getItem(position), holder );
		
		return convertView;
	}

	private void bindData(NearbyShop goods, StoreStatusViewHolder holder) {
		// Uses the card options rather than the coupon ones, so shop logos fall back to
		// icon_default_card.
		libImageLoader.displayImage(goods.getLogo(), holder.storeicon, mImageCardOptions);
		holder.storelabel.setText(goods.getName());
		// The distance is shown exactly as getDist returns it, with no formatting here.
		holder.storedistance.setText(goods.getDist());
	}
	
	/**
	 * Each call builds a fresh options object with disc caching and icon_default_coupon for an
	 * empty URI, while loading and on failure alike.
	 */
	public static DisplayImageOptions getCouponImageOptions(){
        return new DisplayImageOptions.Builder().cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
        .showImageForEmptyUri(R.drawable.icon_default_coupon)  // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.icon_default_coupon)       // 设置图片加载或解码过程中发生错误显示的图片
        .showImageOnLoading(R.drawable.icon_default_coupon).build();
    }

    /**
     * Same as the coupon options but with icon_default_card. The constructor keeps a single
     * instance, so all rows share it.
     */
    public static DisplayImageOptions getCardImageOptions(){
        return new DisplayImageOptions.Builder().cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
        .showImageForEmptyUri(R.drawable.icon_default_card)  // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.icon_default_card)       // 设置图片加载或解码过程中发生错误显示的图片
        .showImageOnLoading(R.drawable.icon_default_card).build();
    }
    
	/**
	 * Holds the child views of one row, looked up once, so bindData can reach them without further
	 * findViewById calls.
	 */
	class StoreStatusViewHolder {
		public ImageView storeicon;
		public TextView storelabel;
		public TextView storepublishtime;
		public TextView storedistance;
		public TextView storelocation;
		public TextView storecommens;
		public TextView storelike;
		public RelativeLayout commensarea;
	    public RelativeLayout imagearea;
    }

}
