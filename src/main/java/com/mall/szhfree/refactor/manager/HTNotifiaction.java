/*
 * Posts status-bar notifications for incoming IM chat messages and friend requests, and clears
 * them. A lazily created singleton keeps the application context and the NotificationManager in
 * static fields. show picks one of two fixed notification ids by message type, so each type has a
 * single slot and a newer notice replaces the older one; the cancel methods clear those same
 * slots. For chat messages the sender's name comes from the friend list, then the recent-chat
 * cache, and otherwise falls back to a string resource.
 */
package com.mall.szhfree.refactor.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.haoyouquan.activity.TYHIMChatActivity;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntityFriend;
import com.mall.szhfree.util.TYHIMChatMessageType;
import com.mall.szhfree.wode.activity.TYHNewhaoyouActivity;

import java.util.ArrayList;

public class HTNotifiaction {
	
	private static HTNotifiaction instance;
	
	private static Context mContext;
	
	private static NotificationManager nm;
	
	/**
	 * Incremented for every notification so each PendingIntent has its own request code; with
	 * FLAG_UPDATE_CURRENT a shared code would overwrite the extras of an earlier notification's
	 * intent.
	 */
	private static int requestCode = 0;
	
	private final static int ADD_FRIEND_REQUEST_ID = 0X101;
	
	private final static int RECEIVED_MESSAGE_ID = 0X102;
	
	public static HTNotifiaction getInstance(){
		if(instance == null){
			instance = new HTNotifiaction();
		}
		return instance;
	}
	
	private HTNotifiaction(){
		mContext = AppContext.getInstance();
		nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 显示IM聊天消息通知
	 * @param chatEntity
	 */
	public void show(TYHIMChatEntity chatEntity){
		int nid;
		
		String statusBarMessage = "";
		
		String content = "";
		
		String title = "";
		
		long when = System.currentTimeMillis();
		Intent intent;
		
		if(chatEntity.t.equals(TYHIMChatMessageType.add_friend_server.getTypeCode())){
			//新请求交友消息放在通知栏
			nid = 0X101;
			intent = new Intent(mContext, TYHNewhaoyouActivity.class);
			title = chatEntity.sname;
			content = "申请"+chatEntity.c;
			statusBarMessage = title + content;
			
		}else{
			//IM聊天
			nid = 0x102;
			intent = creatIMChatIntent(chatEntity);
			// The title is the name resolved in creatIMChatIntent, read back from the extra it
			// stored.
			title= intent.getStringExtra("friendname");
			if(TextUtils.equals(chatEntity.t, TYHIMChatMessageType.serverconfrim_imagemessage.getTypeCode())){
				content = "发送【图片】";
			}else{
				content = chatEntity.c;
			}
			
			statusBarMessage = title + ":" + content;
		}
		
		requestCode++;
	
		Notification  notification = new Notification(R.drawable.ic_launcher, statusBarMessage ,when);
		
		PendingIntent pi = PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(mContext, 
				title, 
				content, 
				pi);
		
		/* 清除通知 */
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Posting with an id already in use replaces that notification, so only the latest message
		// of each type stays shown.
		nm.notify(nid, notification);
	}
	
	/**
	 * 创建即时通讯聊天页面的intent
	 * @param chatEntity
	 * @return
	 */
	private Intent creatIMChatIntent(TYHIMChatEntity chatEntity){
		AppContext appContext = AppContext.getInstance();
		String friendname = mContext.getString(R.string.name_of_unknown_friend);
		
		if(appContext.myFriendsEntity != null
				&& appContext.myFriendsEntity.data != null
				&& appContext.myFriendsEntity.data.friendlist != null){
			//从最新的好友列表找对应的名字
			for(TYHMyFriendsEntityFriend fef : appContext.myFriendsEntity.data.friendlist){
				// The first friend whose id matches the sender ends the search; an empty fname
				// keeps the unknown-name placeholder.
				if(TextUtils.equals(fef.fid + "", chatEntity.s)){
					if(!TextUtils.isEmpty(fef.fname)){
						friendname = fef.fname;
					}
					break;
				}
			}
		}
		
		
		// If the name is still the placeholder, no friend matched or the match had an empty name,
		// so the recent-chat cache is searched the same way.
		if(friendname.equals(mContext.getString(R.string.name_of_unknown_friend))){
			// 推送的用户不是自己的好友，从最近联系列表找对应的名字
			ArrayList<TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity> recentMessageListFriend = HTSharedPreferenceManager
					.getSharedPreferenceManagerInstance(mContext)
					.getRecentChatMessageCache();
			if (recentMessageListFriend != null && !recentMessageListFriend.isEmpty()) {
				for (TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity mlfe : recentMessageListFriend) {
					if (TextUtils.equals(mlfe.fid + "", chatEntity.s)) {
						if (!TextUtils.isEmpty(mlfe.fname)) {
							friendname = mlfe.fname;
						}
						break;
					}
				}
			}
		}
		
		Intent intent = new Intent(appContext, TYHIMChatActivity.class);
		// The chat screen receives the sender id and the resolved name.
		intent.putExtra("friendid", chatEntity.s);
		intent.putExtra("friendname", friendname);
		
		return intent;
	}
	
	/**
	 * 清除即时通讯聊天类型通知
	 */
	public void cancelIMChatNotification(){
		nm.cancel(RECEIVED_MESSAGE_ID);
	}
	
	/**
	 * 清除添加好友请求类型的通知
	 */
	public void cancelNewFriendRequestNotification() {
		nm.cancel(ADD_FRIEND_REQUEST_ID);
	}
	
	/**
	 * 清除所有通知
	 */
	public void cancleAllUserNotification(){
		// Clears both fixed notification ids; other notifications are left in place.
		cancelIMChatNotification();
		cancelNewFriendRequestNotification();
	}
	
}
