/*
 * Shows product pictures as square thumbnails loaded from each picture's small image URL. Instead
 * of inflating a layout, getView builds an ImageView in code the first time. That view is both the
 * row and the content of a ViewHolder set as its tag, so a recycled view is reused as it is. Image
 * options are created once in the constructor and shared by all rows.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.BusinessDetail_ProductPic;

public class TYHdynamicAdapter  extends LibAdapter<BusinessDetail_ProductPic> {

    LibImageLoader libImageLoader = LibImageLoader.getInstance();

    DisplayImageOptions mImageOptions;

    public TYHdynamicAdapter(Context mContext) {
        super(mContext);
        mImageOptions = getDisplayImageOptions();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.imageView = new ImageView(mContext);
            // The size is 75 by 75 raw pixels, not dp. The 8 pixel padding on each side leaves a
            // 59 by 59 area, which CENTER_CROP fills by cropping the picture.
            holder.imageView.setLayoutParams(new AbsListView.LayoutParams(75, 75));
            holder.imageView.setAdjustViewBounds(false);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setPadding(8, 8, 8, 8);
            convertView = holder.imageView;
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(position, holder);
        // Visibility is reset on every bind so that a recycled view always appears.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    private void bindData(int position, ViewHolder holder) {
        BusinessDetail_ProductPic mBusiness = getItem(position);
        // Uses getImageUrlSmall, so the picture's pic_url must be non-null and contain a dot.
        libImageLoader.displayImage(mBusiness.getImageUrlSmall(), holder.imageView, mImageOptions);

    }

    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small)
                .showImageOnLoading(R.drawable.icon_pic_small).build();
    }

    class ViewHolder {
        ImageView imageView;
    }

}
