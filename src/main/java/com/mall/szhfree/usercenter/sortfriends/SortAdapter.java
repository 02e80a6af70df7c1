/*
 * Feeds a friends list with letter headers. getView inflates a row or reuses one through
 * ViewHolder, then fills in the name and avatar. It shows the catalog letter only on the first row
 * of each letter, which it finds by pairing getSectionForPosition with getPositionForSection.
 * Headers only group correctly when rows sharing a letter sit next to each other. updateListView
 * swaps in a new list and redraws. Every entry needs a non-empty first_letter, because both
 * section methods read its first character.
 */
package com.mall.szhfree.usercenter.sortfriends;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntityFriend;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.view.TYHCircularImage;

import java.util.ArrayList;
import java.util.HashMap;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Held by reference, so updateListView and the removal in delFreeFriend change what getCount
	 * reports.
	 */
	private ArrayList<TYHMyFriendsEntityFriend> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, ArrayList<TYHMyFriendsEntityFriend> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(ArrayList<TYHMyFriendsEntityFriend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public TYHMyFriendsEntityFriend getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final TYHMyFriendsEntityFriend mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Rows are inflated without a parent, and the holder is stored as the view's tag so
			// recycled rows skip findViewById.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_myfriendslist, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.ll_friends = (LinearLayout) view.findViewById(R.id.ll_friends);
			viewHolder.photoView = (TYHCircularImage) view.findViewById(R.id.photo);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// 根据position获取首字母作为目录catalog
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: for rows with letters A, A, B, the sections are 65, 65 and 66.
			// getPositionForSection(65) is 0 and getPositionForSection(66) is 2, so headers show
			// only on rows 0 and 2.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.first_letter);
		} else {
			// Recycled rows may still show a header, so non-first rows must hide it explicitly.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).fname);
		LibImageLoader imageLoader = LibImageLoader.getInstance();
		if (mContent.fpic!=null&&!TextUtils.isEmpty(mContent.fpic)) {
			imageLoader.displayImage(this.list.get(position).fpic, viewHolder.photoView, getDisplayImageOptions());
		}else{//没有头像设置默认头像
			// A recycled view could still hold a previous friend's avatar, so the default drawable
			// is set here rather than left alone.
			viewHolder.photoView.setImageResource(R.drawable.mine_photo);
		}

		
		
		return view;

	}

	final static class ViewHolder {
		TYHCircularImage photoView;
		TextView tvLetter;
		TextView tvTitle;
		LinearLayout ll_friends;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first character's code as the section, with no case change.
		return list.get(position).first_letter.charAt(0);

	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans linearly from the top and returns the index of the first match, or -1 if there is
		// none. Because getView calls this for every row, each row costs a pass over the list.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).first_letter;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Takes the first character after trimming. A string that is empty after trimming throws
		// at substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 删除好友
	 */
	private void delFreeFriend(String fid, final int position) {
		// The request carries the method name, the user id and the friend id, all as strings. The
		// position is captured so the same row can be removed on success.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.removefriends");
		params.put("uid", "" + AppContext.user.user_id);// 用户id
		params.put("fid", "" + fid);// 好友id
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT);
				// Removes the row at the position captured when the delete began, then redraws the
				// list.
				list.remove(position);
				notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure(HTError error) {
				Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Builds a new options object on every call, so every getView that loads an image builds one.
	 * Images are cached on disc and in memory, and mine_photo is shown while loading, on failure,
	 * and for an empty URI.
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.showImageForEmptyUri(R.drawable.mine_photo) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.mine_photo) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(R.drawable.mine_photo).build();
		return options;
	}

}
