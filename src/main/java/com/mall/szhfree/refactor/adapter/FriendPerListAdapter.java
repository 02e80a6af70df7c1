/*
 * Turns a list of FriendsPerListItem posts into list rows, reusing each inflated row through a
 * ViewHolder stored as the view's tag. getView inflates a row only when no recycled view is passed
 * in, then bindData fills the texts, loads the icon through the shared image loader with options
 * from TYHFriendsPerHeaderAdapter, and attaches the click handlers. Each row saves the like
 * button's starting background once so every rebind can restore it, and the comment button opens
 * TYHHaoyouquanActivity2 with the context given to the constructor.
 */
package com.mall.szhfree.refactor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.FriendsPerListItem;
import com.mall.szhfree.haoyouquan.activity.TYHHaoyouquanActivity2;

import java.util.List;

/**
 * Description:好友圈个人动态页面博文的Adapter
 */
public class FriendPerListAdapter extends LibAdapter<FriendsPerListItem> {
	/**
	 * The caller's list is kept by reference, so changes to it show up on the next getCount and
	 * getView calls; it must not be null.
	 */
	private List<FriendsPerListItem> items;
	private List<String> list;
	private Context context;
	DisplayImageOptions mImageOptions;
	private LibImageLoader imageLoader;

	private int listNum;

	public FriendPerListAdapter(Context mContext, List<FriendsPerListItem> items) {
		super(mContext);
		this.items = items;
		this.context = mContext;
		imageLoader = LibImageLoader.getInstance();
		mImageOptions = TYHFriendsPerHeaderAdapter.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		// Both branches give items.size(), so an empty list yields 0 rows.
		listNum = items.isEmpty() ? 0 : items.size();
		return listNum;
	}

	@Override
	public FriendsPerListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friends_fmain_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_frmain_list_name);
			holder.content = (TextView) convertView.findViewById(R.id.item_frmain_list_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_frmain_list_time);
			holder.distance = (TextView) convertView.findViewById(R.id.item_frmain_list_distance);
			holder.positon = (TextView) convertView.findViewById(R.id.item_frmain_list_position);
			holder.like = (Button) convertView.findViewById(R.id.item_frmain_list_like);
			// Saved before any click can turn the button red, so bindData can reset a recycled row
			// that was liked at an earlier position.
			holder.likeBackground = holder.like.getBackground();
			holder.comment = (Button) convertView.findViewById(R.id.item_frmain_list_comment);
			holder.grid = (GridView) convertView.findViewById(R.id.item_frmain_list_pics);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_frmain_list_icon);
			convertView.setTag(holder);
		}
		// Reading the holder from the tag in both cases sends new and recycled rows down the same
		// bind path.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		bindData(getItem(position), holder);
		return convertView;
	}

	private void bindData(FriendsPerListItem item, final ViewHolder holder) {
		holder.name.setText(item.getName());
		holder.content.setText(item.getContent());
		holder.time.setText(item.getTime());
		holder.distance.setText(item.getDistance());
		holder.positon.setText(item.getPositon());
		imageLoader.displayImage(item.getPic_url(), holder.icon, mImageOptions);

		// The background is restored first so a red background from an earlier item does not carry
		// over to this recycled row. The red set by a click is not stored in the item, so it lasts
		// only until the row is bound again.
		holder.like.setBackgroundDrawable(holder.likeBackground);
		holder.like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.like.setBackgroundDrawable(new ColorDrawable(Color.RED));
			}
		});

		holder.comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, TYHHaoyouquanActivity2.class));
			}
		});

	}

	class ViewHolder {
		TextView name, content, time, distance, positon;
		Button like, comment;
		Drawable likeBackground;
		GridView grid;
		ImageView icon;
	}
}
