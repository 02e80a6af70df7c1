/*
 * Binds each product picture to a recycled row, loading its small image through the shared loader
 * and showing its title.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.BusinessDetail_ProductPic;

/** 商户产品图册适配器：小图和标题 */
public class BusinessProductAdapter extends LibAdapter<BusinessDetail_ProductPic> {

	/**
	 * The loader is shared; the display options come from TYHdynamicAdapter, so images here use
	 * the same display settings.
	 */
	LibImageLoader libImageLoader = LibImageLoader.getInstance();
	DisplayImageOptions mImageOptions = TYHdynamicAdapter.getDisplayImageOptions();

	public BusinessProductAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their child views cached in the tag; recycled rows reuse that
		// holder and skip the lookups.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_buinessdetail_product, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessDetail_ProductPic mPic = getItem(position);
		// The small-image URL is used, not the full one.
		libImageLoader.displayImage(mPic.getImageUrlSmall(), holder.img, mImageOptions);
		holder.name.setText(mPic.title);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
