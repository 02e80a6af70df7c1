/*
 * Renders a profile header row from FriendsPerHeader data, choosing between a person layout and a
 * shop layout that also shows a sign, a fans count and a like control. Items come from the
 * LibAdapter base through getItem; each row is inflated once and then reused through its
 * ViewHolder tag. The static getDisplayImageOptions builds the cache and placeholder options that
 * the other adapters in this package also use. The like handler reads a saved flag from the
 * "szh_free" preferences at click time.
 */
package com.mall.szhfree.refactor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.FriendsPerHeader;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;

/**
 * Description:好友圈主页头部Adapter
 */
public class TYHFriendsPerHeaderAdapter extends LibAdapter<FriendsPerHeader> {
	private LibImageLoader imageLoader;
	DisplayImageOptions mImageOptions;
	public Context context;
	/**
	 * bindData compares only against SHOPTYPE, so any other value, including PERSONTYPE, gets the
	 * person layout.
	 */
	public static final int PERSONTYPE = 1;// 个人
	public static final int SHOPTYPE = 2;// 商家
	private int fansNum = 0;
	private SharedPreferences mPreferences;
	private boolean flag = false;

	public TYHFriendsPerHeaderAdapter(Context mContext) {
		super(mContext);
		this.context = mContext;
		imageLoader = LibImageLoader.getInstance();
		mImageOptions = getDisplayImageOptions();
		// This private preferences file holds the "btnStatus" boolean that sets the like colour.
		mPreferences = mContext.getSharedPreferences("szh_free", Context.MODE_PRIVATE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_friends_main_header, null);
			holder.backBtn = (TextView) convertView.findViewById(R.id.act_friends_fmain_backBtn);
			holder.photoView = (ImageView) convertView.findViewById(R.id.act_friends_fmain_icon);
			holder.perName = (TextView) convertView.findViewById(R.id.act_friends_fmain_name);
			holder.perDesc = (TextView) convertView.findViewById(R.id.act_friends_fmain_desc);
			holder.fans = (TextView) convertView.findViewById(R.id.act_friends_fmain_fans);
			holder.fansNum = (TextView) convertView.findViewById(R.id.act_friends_fmain_fansNum);
			holder.shopSign = (TextView) convertView.findViewById(R.id.act_friends_fmain_shopSign);
			holder.perLike = (TextView) convertView.findViewById(R.id.act_friends_fmain_like);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		bindData(this.getItem(position), holder);
		return convertView;
	}

	private void bindData(FriendsPerHeader item, final ViewHolder holder) {
		// Only shop headers make the sign, fans count and like view visible; other types hide
		// them.
		if (item.type == SHOPTYPE) {
			holder.shopSign.setVisibility(View.VISIBLE);
			holder.fans.setVisibility(View.VISIBLE);
			holder.fansNum.setVisibility(View.VISIBLE);
			holder.perLike.setVisibility(View.VISIBLE);
			// The like listener is attached only on the shop branch; on other rows the like view
			// is hidden.
			holder.fansNum.setText(String.valueOf(fansNum));
			holder.perLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The preference is read at click time rather than at bind time, so a value
					// saved after binding still decides the colour: true paints green, and false
					// or a missing key paints red.
					flag = mPreferences.getBoolean("btnStatus", false);
					if (flag) {
						holder.perLike.setBackgroundColor(Color.GREEN);
					} else {
						holder.perLike.setBackgroundColor(Color.RED);
					}

				}
			});
		} else {
			holder.shopSign.setVisibility(View.GONE);
			holder.fans.setVisibility(View.GONE);
			holder.fansNum.setVisibility(View.GONE);
			holder.perLike.setVisibility(View.GONE);
		}
		holder.perName.setText(item.name);
		holder.perDesc.setText(item.desc);
		// An empty URI shows the placeholder drawable instead of loading anything.
		imageLoader.displayImage(item.icon_url, holder.photoView, mImageOptions);

		holder.backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, TYHHaoyouquanActivity2.class));
			}
		});
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		// Each call builds a new options object with disk and memory caching on, showing the same
		// small picture drawable for an empty URI, a failed load and while loading.
		return new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_pic_small)
				.showImageOnFail(R.drawable.icon_pic_small).showImageOnLoading(R.drawable.icon_pic_small).build();

	}

	class ViewHolder {
		public ImageView photoView;
		public TextView perName;
		public TextView perDesc;
		public TextView fans;
		public TextView fansNum;
		public TextView shopSign;
		public TextView perLike;
		public TextView backBtn;
	}
}
