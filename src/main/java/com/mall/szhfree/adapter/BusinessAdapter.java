/*
 * Binds store rows: image, name, rating, address, per-person price, distance and up to two card
 * badges. getView inflates a row only when none is recycled and caches its child views in a
 * ViewHolder set as the row tag. bindData then sets every field from the item at that position.
 * Visibility is reset on each bind because recycled rows keep their previous state. The static
 * image options are also used by the other adapters.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Business;

/** 商户列表适配器 */
public class BusinessAdapter extends LibAdapter<Business> {

    /**
     * One loader instance and one options object are shared by every row this adapter binds.
     */
    LibImageLoader libImageLoader = LibImageLoader.getInstance();
    DisplayImageOptions mImageOptions = getDisplayImageOptions();

    public BusinessAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_buiness, null);
            // Setting the tag before filling the holder is fine, because the tag refers to the
            // same holder object filled below.
            convertView.setTag(holder);
            // 商户图片
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.supply_card_1 = (ImageView) convertView
                    .findViewById(R.id.supply_card_1);
            holder.supply_card_2 = (ImageView) convertView
                    .findViewById(R.id.supply_card_2);
            holder.store_name = (TextView) convertView
                    .findViewById(R.id.store_name);
            holder.store_score = (RatingBar) convertView
                    .findViewById(R.id.store_score);
            holder.capita = (TextView) convertView.findViewById(R.id.capita);
            holder.distance = (TextView) convertView
                    .findViewById(R.id.distance);
            holder.address = (TextView) convertView.findViewById(R.id.address);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(position, holder);
        return convertView;
    }

    /** 绑定数据 */
    private void bindData(int position, ViewHolder holder) {
        Business mBusiness = getItem(position);
        libImageLoader.displayImage(mBusiness.pic_url, holder.img, mImageOptions);
        holder.store_name.setText(mBusiness.store_name);
        // A price of zero or less hides the text; INVISIBLE keeps its space, so row layout does
        // not shift between stores.
        if (mBusiness.capita > 0) {
            holder.capita.setVisibility(View.VISIBLE);
            holder.capita.setText(mBusiness.getCapita(mContext));
        } else {
            holder.capita.setVisibility(View.INVISIBLE);
        }
        holder.store_score.setRating(mBusiness.store_score);
        holder.address.setText(mBusiness.address);
        // A null or empty distance hides the distance text, again keeping its space.
        if (TextUtils.isEmpty(mBusiness.distance)) {
            holder.distance.setVisibility(View.INVISIBLE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(mBusiness.distance);
        }

        // Both badges are hidden first, so a recycled row shows only the badges of its current
        // store.
        holder.supply_card_1.setVisibility(View.GONE);
        holder.supply_card_2.setVisibility(View.GONE);
        // 1 shows the first badge, 2 the second, 3 both; 0 or any other value leaves both hidden.
        switch (mBusiness.supply_card) {
            case 1:
                holder.supply_card_1.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.supply_card_2.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.supply_card_1.setVisibility(View.VISIBLE);
                holder.supply_card_2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    class ViewHolder {
        ImageView img, supply_card_1, supply_card_2;
        TextView store_name, capita, distance, address;
        RatingBar store_score;
    }

    /** 图片显示设置 */
    public static DisplayImageOptions getDisplayImageOptions() {
        // Enables disk and memory caching and uses the same small placeholder while loading, on
        // failure, and for an empty URL; each call builds a new options object.
        return new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small).showImageOnLoading(R.drawable.icon_pic_small)
                .build();
    }
}
