/*
 * Shows the recent-chat list by merging a locally stored list of chats with a list fetched from
 * the server every two seconds, then sorting by last message time, newest first, and handing the
 * result to the ListView adapter. The stored list is reloaded and merged again when either of two
 * chat-history broadcasts arrives or when the current user's cache key changes in the default
 * shared preferences. Tapping a row opens TYHIMChatActivity for that friend and clears its unread
 * count. Long-pressing a row offers to delete that chat. onCreate starts the timer, the receiver
 * and the preference listener, and onDestroy stops all three.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity;
import com.mall.szhfree.refactor.entity.TYHUserListEntity;
import com.mall.szhfree.refactor.entity.TYHUserListEntity.TYHUserEntityList;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.TYHCricleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TYHFrientsMessageListActivity extends BaseActivity {

	// 轮询， 拉取最近联系人列表接口
	private long period = 2 * 1000;
	private Timer mTimer = new Timer();
	/**
	 * Timer tasks run on the timer's own thread, so getData is posted to the main thread and any
	 * list merge and adapter update it leads to start from there.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getData();
				}
			});
		}
	};

	// 广播监听与注册
	private IntentFilter mIntentFilter = new IntentFilter(
			"com.mall.szhfree.IMChatFriendHistoryChanged");
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions are handled the same way: the stored recent-chat list is reloaded and
			// merged with any pending server list.
			if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.IMChatFriendHistoryChanged")) {
				mMessageDataList4Cache = mSharedPreferenceManager
						.getRecentChatMessageCache();
				mergeMessageListData();
			} else if (!TextUtils.isEmpty(action)
					&& TextUtils.equals(action,
							"com.mall.szhfree.IMChatMessageHistoryChanged")) {

				mMessageDataList4Cache = mSharedPreferenceManager
						.getRecentChatMessageCache();
				mergeMessageListData();
			}

		}
	};

	private HTSharedPreferenceManager mSharedPreferenceManager;

	private ListView mListView;
	private TYHFriendsMessagListAdapter mAdapter;
	// Friend id of the row last opened from the list, matched again when the chat screen returns.
	private String mClickedFid;

	/**
	 * Holds the latest non-empty server list until the next merge, which sets it back to null.
	 */
	private ArrayList<TYHMessageListFriendEntity> mMessageDataList4Request;
	/**
	 * The stored recent-chat list. After a merge that has server data, it contains the server rows
	 * as well.
	 */
	private ArrayList<TYHMessageListFriendEntity> mMessageDataList4Cache;
	/**
	 * The list the adapter shows. It is whichever list the last merge chose, so it is often the
	 * same object as the cache list.
	 */
	private ArrayList<TYHMessageListFriendEntity> mMessageDataList4Adapter;

	@SuppressWarnings("static-access")
	public static DisplayImageOptions getDisplayImageOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.mine_photo)
				.showImageOnFail(R.drawable.mine_photo)
				.showImageOnLoading(R.drawable.mine_photo).build();
		return options;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkIsLogin()) {
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("消息");
		addView(R.layout.tyh_friends_messagelist);
		// Must be set before the listeners, the shared preference manager and the adapter rows use
		// mContext.
		mContext = this;
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
						showToast("网络异常，请稍后重试");
					} else {
						TYHMessageListFriendEntity entity = mMessageDataList4Adapter
								.get(position);
						Intent nextActivity = new Intent(mContext,
								TYHIMChatActivity.class);
						nextActivity.putExtra("friendid", "" + entity.fid);
						nextActivity.putExtra("friendname", "" + entity.fname);
						nextActivity.putExtra("friendavatar", "" + entity.fpic);
						
						// Asks the chat screen to load offline messages only when the row has
						// unread messages.
						if (entity.count > 0) {
							nextActivity.putExtra("isNeedLoadOfflineMessage",
									true);
						} else {
							nextActivity.putExtra("isNeedLoadOfflineMessage",
									false);
						}
						// Remembers the friend id so that onActivityResult can find the row again
						// even if a merge re-sorted the list while the chat was open.
						mClickedFid = "" + entity.fid;
						nextActivity.putExtra("onItemClick_position", position);
						nextActivity.putExtra(
								"TYHMessageListFriendEntity.count", entity.count);
						// 39321 is the request code that onActivityResult checks for.
						startActivityForResult(nextActivity, 39321);

						// Marks the friend's stored messages as read and zeroes the count in
						// memory, so the badge disappears now instead of on the next poll.
						HTSharedPreferenceManager.getSharedPreferenceManagerInstance(mContext).markOfflineMessageIsAllReaded(""+entity.fid);
						entity.count = 0;
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// 异常时记录日志
					e.printStackTrace();
				}
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final FreeDialog dialog = new FreeDialog(mContext);
				dialog.setTitle(null);
				dialog.message.setText("删除与该好友聊天记录");
				dialog.confim.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							TYHMessageListFriendEntity entity = mMessageDataList4Adapter
									.get(position);
							
							// A chat with unread messages is deleted through the server first and
							// then removed locally. Other chats are removed from local storage
							// only.
							if(entity.count > 0)
							{
								quxiaolixianxiaoxi(entity.fid+"");
							}else {
								mSharedPreferenceManager
								.removeIMChatHistoryRecordById(entity.fid);
							}
							
							dialog.dismiss();
						} catch (Exception e) {
							// 异常时记录日志
							e.printStackTrace();
						}
					}
				});
				dialog.cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		libImageLoader = LibImageLoader.getInstance();
		mImageOptions = getDisplayImageOptions();
		mAdapter = new TYHFriendsMessagListAdapter(null);
		mListView.setAdapter(mAdapter);
		mSharedPreferenceManager = HTSharedPreferenceManager
				.getSharedPreferenceManagerInstance(mContext);
		mMessageDataList4Cache = mSharedPreferenceManager
				.getRecentChatMessageCache();
		checkForUnkonwnSender();
		mergeMessageListData();
		reg();
		regBendicunchuLis();
		mTimer.schedule(mTimerTask, 0, period);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 39321 && resultCode == RESULT_OK) {
			// Starts from the position sent back with the result, defaulting to -1. When a friend
			// id was recorded, the row is searched for by id instead. For example, a friend at row
			// 0 when tapped who is now at row 2 after a re-sort is found at i = 2. If the id is
			// not found, position stays -1.
			int position = data.getIntExtra("onItemClick_position", -1);
			if (mClickedFid != null) {
				position = -1;
				for (int i = 0; mMessageDataList4Adapter != null && i < mMessageDataList4Adapter.size(); i++) {
					if (TextUtils.equals(mClickedFid, "" + mMessageDataList4Adapter.get(i).fid)) {
						position = i;
						break;
					}
				}
			}

			// A null list or a position of -1 makes get throw, and the catch leaves the list
			// unchanged.
			try {
				TYHMessageListFriendEntity entity;

				entity = mMessageDataList4Adapter.get(position);

				entity.count = 0;
				mMessageDataList4Adapter.set(position, entity);
				mAdapter.notifyDataSetChanged(mMessageDataList4Adapter);
			} catch (Exception e) {
				// 异常时记录日志
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further polls. The receiver and both preference registrations
		// made in onCreate are removed here.
		mTimer.cancel();
		unreg();
		PreferenceManager.getDefaultSharedPreferences(mContext)
		.unregisterOnSharedPreferenceChangeListener(spLis);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		.unregisterOnSharedPreferenceChangeListener(spLis);
		super.onDestroy();
	}

	LibImageLoader libImageLoader;
	DisplayImageOptions mImageOptions;
	/**
	 * Holds the most recent server response for the message list.
	 */
	TYHMessageListEntity tempMessageListEntity;

	// 拉取好友消息列表接口
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.message.list");
		String oid = AppContext.user.user_id;
		params.put("uid", "" + oid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHMessageListEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				tempMessageListEntity = (TYHMessageListEntity) resultEntity;
				
				if (tempMessageListEntity.data != null
						&& tempMessageListEntity.data.mlist != null
						&& tempMessageListEntity.data.mlist.size() > 0) {
					mMessageDataList4Request = tempMessageListEntity.data.mlist;
					mergeMessageListData();
				}
			}

			@Override
			public void onRequestFailure(HTError error) {
				mergeMessageListData();
			}
		});
		request.sendHTPostRequest(task);
	}

	/**
	 * Combines the stored list and the server list, matched by fid. If the stored list has at
	 * least as many rows, each server row overwrites the content, time, type and count of its
	 * match or is appended. For example, stored {1,2,3} and server {2,4} become {1,2,3,4}, with
	 * row 2 updated. Otherwise, stored rows missing from the server list are appended to the
	 * server list, which becomes both the cache and the displayed list. For example, stored {1}
	 * and server {1,2} give {1,2} with the server's values. With only one list present, that list
	 * is shown as it is.
	 */
	private synchronized void mergeMessageListData() {
		if (mMessageDataList4Cache != null && mMessageDataList4Request != null) {
			int csize = mMessageDataList4Cache.size();
			int rsize = mMessageDataList4Request.size();
			
			ArrayList<TYHMessageListFriendEntity> temp = null;

			if (csize >= rsize) {
				for (TYHMessageListFriendEntity rEntity : mMessageDataList4Request) {
					boolean isContains = false;
					for (TYHMessageListFriendEntity cEntity : mMessageDataList4Cache) {
						if (rEntity.fid == cEntity.fid) {
							isContains = true;
							cEntity.mess.content = rEntity.mess.content;
							cEntity.mess.time = rEntity.mess.time;
							cEntity.mess.type = rEntity.mess.type;
							cEntity.count = rEntity.count;
							break;
						}
					}
					if (!isContains) {
						mMessageDataList4Cache.add(rEntity);
					}
				}
				temp = mMessageDataList4Cache;
			} else {
				temp = new ArrayList<TYHMessageListFriendEntity>();
				for (TYHMessageListFriendEntity cEntity : mMessageDataList4Cache) {
					boolean isContains = false;
					for (TYHMessageListFriendEntity rEntiyt : mMessageDataList4Request) {
						if (rEntiyt.fid == cEntity.fid) {
							isContains = true;
							break;
						}
					}
					if (!isContains) {
						mMessageDataList4Request.add(cEntity);
					}
				}
				temp = mMessageDataList4Request;
				mMessageDataList4Cache = mMessageDataList4Request;
			}
			mMessageDataList4Adapter = temp;
		} else if (mMessageDataList4Cache != null) {
			mMessageDataList4Adapter = mMessageDataList4Cache;
		} else if (mMessageDataList4Request != null) {
			mMessageDataList4Adapter = mMessageDataList4Request;
		}
		
		// A non-empty list is sorted and shown, and the empty-result prompt is hidden. An empty
		// list is still passed to the adapter so that old rows clear. When neither list exists,
		// only the prompt is shown.
		if(mMessageDataList4Adapter != null && !mMessageDataList4Adapter.isEmpty())
		{
			Collections.sort(mMessageDataList4Adapter,new SortByLastChatTime());// 降序排列
			mAdapter.notifyDataSetChanged(mMessageDataList4Adapter);
			hideNoResultPromptView();
		}else {
			if (mMessageDataList4Adapter != null) {
				mAdapter.notifyDataSetChanged(mMessageDataList4Adapter);
			}
			displayNoResultPromptView("暂无消息");
		}
		// Clearing the server list means each response is merged only once. Later merges triggered
		// by broadcasts or preference changes use the cache, which already holds the server rows.
		mMessageDataList4Request = null;
	}

	/**
	 * Registers the same listener on the default preferences obtained through both the activity
	 * and the application context. onDestroy unregisters both.
	 */
	private void regBendicunchuLis() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		sp.registerOnSharedPreferenceChangeListener(spLis);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		.registerOnSharedPreferenceChangeListener(spLis);
	}

	private SharedPreferences.OnSharedPreferenceChangeListener spLis = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			String user_id = AppContext.user.user_id;
			// Only a change to this per-user cache key, built from the current user id and the
			// suffix, reloads and merges the list.
			String k4RecentChatDialogHistory = user_id+"|MessageListFriendEntityCache";
			if(key.equals(k4RecentChatDialogHistory)){
				mMessageDataList4Cache = mSharedPreferenceManager.getRecentChatMessageCache();
				mergeMessageListData();
			}
		}
	};


	/**
	 * Builds a new filter with both chat-history actions, replacing the field's initial filter,
	 * and registers the receiver with it.
	 */
	private void reg() {
		 mIntentFilter = new IntentFilter();
		 mIntentFilter.addAction("com.mall.szhfree.IMChatFriendHistoryChanged");
		 mIntentFilter.addAction("com.mall.szhfree.IMChatMessageHistoryChanged");
		 registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	private void unreg() {
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Row adapter for the recent-chat list. It is created with null in onCreate and receives its
	 * list through notifyDataSetChanged(list) from the merge and from the result handler.
	 */
	private class TYHFriendsMessagListAdapter extends
			HTBaseAdapter<TYHMessageListFriendEntity> {

		public TYHFriendsMessagListAdapter(
				List<TYHMessageListFriendEntity> dataList) {
			super(dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder pattern: a new row is inflated and its child views are stored in its
			// tag, and a recycled row reuses them.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.tyh_item_friends_message, null);
				convertView.setTag(holder);
				holder.frient_message = (LinearLayout) convertView
						.findViewById(R.id.item_friends_message);
				holder.frient_photo = (TYHCricleImageView) convertView
						.findViewById(R.id.frient_photo);
				holder.message_num = (TextView) convertView
						.findViewById(R.id.message_num);
				holder.frient_name = (TextView) convertView
						.findViewById(R.id.frient_name);
				holder.message_time = (TextView) convertView
						.findViewById(R.id.message_time);
				holder.message_content = (TextView) convertView
						.findViewById(R.id.message_content);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindData(position, holder);
			return convertView;
		}

		private void bindData(int position, ViewHolder holder) {
			TYHMessageListFriendEntity mMessage = (TYHMessageListFriendEntity) getItem(position);
			libImageLoader.displayImage(mMessage.fpic, holder.frient_photo,
					mImageOptions);
			// The unread badge is visible only when the count is above zero.
			if (mMessage.count > 0) {
				holder.message_num.setVisibility(View.VISIBLE);
				holder.message_num.setText(mMessage.count + "");
			} else {
				holder.message_num.setVisibility(View.GONE);
			}
			holder.frient_name.setText(mMessage.fname);
			// The message time must be a numeric millisecond string. A non-numeric value throws
			// NumberFormatException from getView.
			long tmpLongTime = Long.parseLong(mMessage.mess.time);
			String tmptime = HTUtils.HTDateTimeFormat.getTimePrefix(tmpLongTime+"");
			holder.message_time.setText(tmptime);
			
			// Type "1" shows a picture label and type "0" shows the text content. Any other type
			// sets no text here. An empty type or empty content clears the field.
			if(!TextUtils.isEmpty(mMessage.mess.type) && !TextUtils.isEmpty(mMessage.mess.content))
			{
				if(Integer.parseInt(mMessage.mess.type) == 1)
				{
					holder.message_content.setText("发送：【图片】");
				}else if(Integer.parseInt(mMessage.mess.type) == 0)
				{
					holder.message_content.setText(mMessage.mess.content);
				}
				
			}else {
				holder.message_content.setText("");			}
		}

		/**
		 * Formats a date as yyyy-MM-dd HH:mm, then prefixes it according to how many whole hours
		 * have passed. Under 1 hour gives 刚刚 plus the time, 1 to 23 hours gives 今天 plus the time,
		 * and 24 to 47 hours gives 昨天 plus the time. Anything older keeps the full date. For
		 * example, 5,400,000 ms ago divided by 3,600,000 gives 1, which is 今天. A future date gives
		 * a negative value and falls into the first case.
		 */
		private String formatDateTime(Date date) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String stringTime;
			if (date == null || "".equals(date)) {
				stringTime = "";
			} else {
				stringTime = format.format(date);
				Calendar current = Calendar.getInstance();
				current.setTime(date);
				// 算出来已经过去的小时数
				long xiaoshi = System.currentTimeMillis()
						- current.getTimeInMillis();
				int shicha = (int) xiaoshi / (1000 * 60 * 60);
				if ((1) > shicha) {
					stringTime = "刚刚 " + stringTime.split(" ")[1];
				} else if (24 > shicha && (1) <= shicha) {
					stringTime = "今天 " + stringTime.split(" ")[1];
				} else if (48 > shicha && 24 <= shicha) {
					stringTime = "昨天 " + stringTime.split(" ")[1];
				}
			}
			return stringTime;
		}

		class ViewHolder {
			LinearLayout frient_message;
			TYHCricleImageView frient_photo;
			TextView message_num;
			TextView frient_name;
			TextView message_time;
			TextView message_content;
		}
	}

	/**
	 * Shows a waiting dialog and posts core.message.delmess with the user id and the friend id. On
	 * success, the id is parsed back to an Integer and the local chat record is removed. The
	 * dialog is closed on both success and failure, and a failure keeps the local record.
	 */
	private void quxiaolixianxiaoxi(final String mReceiveMessageUserId) {
		showWaitingDialog("删除中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.message.delmess");
		String uid = AppContext.user.user_id;
		params.put("uid", "" + uid);
		params.put("fid", "" + mReceiveMessageUserId);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				HTBaseEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();

		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				System.out.println();
				Integer friendId = Integer.parseInt(mReceiveMessageUserId);
				mSharedPreferenceManager
				.removeIMChatHistoryRecordById(friendId);
				closeWaitingDialog();
			}

			@Override
			public void onRequestFailure(HTError error) {
				closeWaitingDialog();
			}
		});
		request.sendHTPostRequest(task);
	}

	// 拉取用户信息接口
	private void checkForUnkonwnSender() {
		if (!HTUtils.HTNetwork.isNetworkConnected(getApplicationContext())) {
			return;
		} else {
			String defaultName = getString(R.string.name_of_unknown_friend);
			StringBuffer fidsBuf = new StringBuffer();
			if (mMessageDataList4Cache != null) {
				for (TYHMessageListFriendEntity mlfe : mMessageDataList4Cache) {
					if (TextUtils.isEmpty(mlfe.fname)
							|| defaultName.equals(mlfe.fname)) {
						fidsBuf.append(mlfe.fid).append("|");
					}
				}
			}
			if (fidsBuf.length() >= 1) {
				String userids = fidsBuf
						.substring(0, fidsBuf.length() - 1);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "core.user.basic");
				params.put("userids", userids);
				params.put("ownerid", AppContext.user.user_id);
				params.put("type", "" + AppContext.user.role);

				SZHTTPRequestTask task = new SZHTTPRequestTask(params,
						TYHUserListEntity.class);
				SZHTTPRequestMethod request = new SZHTTPRequestMethod();
				request.setClientCallBack(new SZHHTTPRequestCallBack() {
					@Override
					public void onRequestSuccessed(HTBaseEntity resultEntity) {
						TYHUserListEntity userList = (TYHUserListEntity) resultEntity;
						if (userList != null && userList.data != null && userList.data.list != null) {
							ArrayList<TYHUserEntityList.TYHUserEntity> list = userList.data.list;
								if (list.size() > 0) {
									boolean bChanged = false;
									for (TYHUserEntityList.TYHUserEntity ue : list) {
										for (TYHMessageListFriendEntity mlfe : mMessageDataList4Cache) {
											if (mlfe.fid == ue.uid) {
												if(TextUtils.isEmpty(ue.alisname)){
													mlfe.fname = ue.name;
												}else{
													mlfe.fname = ue.alisname;
												}
												mlfe.fpic = ue.logo;
												bChanged = true;
											}
										}
									}
									if (bChanged) {
										HTSharedPreferenceManager
										.getSharedPreferenceManagerInstance(
												mContext)
												.saveRecentChatRecord(
														mMessageDataList4Cache);
									}
								}
						}
					}

					@Override
					public void onRequestFailure(HTError error) {
						showToast(error.toString());
					}
				});
				request.sendHTPostRequest(task);
			}
		}
	}
	
	/**
	 * Orders rows newest first. When lhs is earlier, compare returns 1. For example, lhs 100 and
	 * rhs 200 gives 1, so rhs comes first. Equal times return 0. A later lhs, or a time that fails
	 * to parse, returns -1.
	 */
	class SortByLastChatTime implements Comparator<TYHMessageListFriendEntity> 
	{  
		@Override  
		public int compare(TYHMessageListFriendEntity lhs, TYHMessageListFriendEntity rhs)
		{  
			try {
				long lhs_time = Long.parseLong(lhs.mess.time);
				long rhs_time = Long.parseLong(rhs.mess.time);
				if(lhs_time == rhs_time)
				{
					return 0;
				}
				if(lhs_time < rhs_time)
				{
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}
	}
}
