/*
 * Shows a list of image URLs as grid cells with one ImageView each, reusing cells through the
 * tag-held ViewHolder. It uses the display options from TYHFriendsPerHeaderAdapter, so an empty
 * URL, a loading image and a failed load all show the same placeholder.
 */
package com.mall.szhfree.refactor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;

import java.util.List;

public class FriendsDongtaiGridViewAdapter extends BaseAdapter {
	private List<String> picList;
	private Context context;
	private LibImageLoader imageLoader;
	private int picCount;
	DisplayImageOptions mImageOptions;

	public FriendsDongtaiGridViewAdapter(List<String> picList, Context context) {
		this.picList = picList;
		this.context = context;
		imageLoader = LibImageLoader.getInstance();
		mImageOptions = TYHFriendsPerHeaderAdapter.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		// This equals picList.size(), so an empty list gives no cells and a null list throws here.
		picCount = picList.isEmpty() ? 0 : picList.size();
		return picCount;
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_friends_gird, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_friends_girdimage);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Runs on every bind so a recycled cell's old image is replaced with the one for this
		// position.
		imageLoader.displayImage(picList.get(position), holder.image, mImageOptions);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}

}
