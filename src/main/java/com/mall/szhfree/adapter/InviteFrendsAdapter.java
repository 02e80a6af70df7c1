/*
 * Lists phone contacts with name, mobile and portrait, plus one action button whose meaning
 * depends on the contact's type. getView stores the Friend in the button's tag and makes the
 * adapter its click listener. onClick reads the tag back and either opens an SMS composer for
 * unregistered contacts or calls addFriend for registered non-friends. addFriend posts a friend
 * request to the server; on success it marks the contact as waiting for verification, refreshes
 * the list and sends the request over the IM socket.
 */
package com.mall.szhfree.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Friend;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.socket.TYHIMChatSocketManager;

import java.util.HashMap;

public class InviteFrendsAdapter extends LibAdapter<Friend> implements View.OnClickListener{
	BaseActivity activity =null;

	public InviteFrendsAdapter(BaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	LibImageLoader imageLoader = LibImageLoader.getInstance();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_contactslist,
					null);
			holder = new ViewHolder();
			holder.photoiImageView = (ImageView) convertView
					.findViewById(R.id.photo);
			holder.btnTextView = (TextView) convertView
					.findViewById(R.id.btnAddFriend);
			holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Friend friend = list.get(position);

		holder.name.setText(friend.friend_name);
		holder.mobile.setText(friend.friend_mobile);
		// An empty or null portrait URL shows the default photo directly instead of asking the
		// loader.
		if (TextUtils.isEmpty(friend.portrait)) {
			holder.photoiImageView.setImageResource(R.drawable.default_person_photo);
		} else {
			imageLoader.displayImage(friend.portrait, holder.photoiImageView);
		}

		if (friend.type == Friend.TYPE_NO_REGISER) {
			holder.btnTextView.setVisibility(View.VISIBLE);
			holder.btnTextView.setText("邀请");
		} else if (friend.type == Friend.TYPE_REGISER_NO_FRIEND) {
			holder.btnTextView.setVisibility(View.VISIBLE);
			// Hides the add button on the user's own entry. AppContext.user must be set and its
			// user_id numeric, or parseInt throws while the row is being bound.
			if(friend.user_id == Integer.parseInt(AppContext.user.user_id)){
				holder.btnTextView.setVisibility(View.INVISIBLE);
			}else{
			    holder.btnTextView.setText("添加");
			}
		} else {
			// Any other type, including the waiting-for-verification state set after a successful
			// request, gets no button.
			holder.btnTextView.setVisibility(View.INVISIBLE);
		}

		// The tag is rewritten on every bind, so a recycled button always carries the Friend of
		// its current row.
		holder.btnTextView.setTag(friend);
		holder.btnTextView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Friend friend = (Friend) v.getTag();
		if (friend != null) {
			if (friend.type == Friend.TYPE_NO_REGISER) {
				// An smsto: URI with ACTION_SENDTO opens an SMS app addressed to the contact, with
				// sms_body prefilled from share_sms_text.
				Uri uri = Uri.parse("smsto:"+friend.friend_mobile);  
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
				it.putExtra("sms_body", mContext.getString(R.string.share_sms_text));  
				activity.startActivity(it);  
			} else if (friend.type==Friend.TYPE_REGISER_NO_FRIEND){
				//发送添加好友请求
				addFriend(friend,(TextView)v);
			}
		}
	}

	/**
	 * Overwritten on every getView call, so it points at the holder of the row bound most
	 * recently, not at any particular friend.
	 */
	ViewHolder holder = null;

	class ViewHolder {
		public TextView name;
		public TextView mobile;
		public ImageView photoiImageView;
		public TextView btnTextView;
	}

	/**
	 * Sends method core.user.offfriend with uid set to the current user's id and fid set to the
	 * friend's id. The reply is parsed as HTBaseEntity and reported through the callback below.
	 */
	protected void addFriend(final Friend friend,final TextView textView) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.user.offfriend");
        String oid = AppContext.user.user_id;
        params.put("uid", ""+oid);
        String sid = ""+friend.user_id;
        params.put("fid", sid);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
            	
            	//添加成功后更改好友状态
            	// friend is the contact captured when the request was sent, not the recycled view's tag
				// Type 4 matches neither button branch in getView. After notifyDataSetChanged the
				// button stays hidden, and onClick ignores this friend.
				friend.type =Friend.TYPE_WAIT_VERIFY;
				// holder is the shared field above, meaning the row last bound by getView.
				holder.btnTextView.setVisibility(View.GONE);
				InviteFrendsAdapter.this.notifyDataSetChanged();
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext, "已发送添加好友邀请", 0).show();
				
				// 发送添加好友请求
				TYHIMChatSocketManager.getIMChatSocketManagerInstance(mContext).sendAddFriendRequest("" + friend.user_id);
            }

            @Override
            public void onRequestFailure(HTError error) {
            	// A failure with no message shows nothing. The friend's type is left unchanged, so
            	// the add button stays available.
            	if(error!=null &&!TextUtils.isEmpty(error.message)){
            		AppContext.showToast(error.message);
            	}
            }

        });
    }

}
