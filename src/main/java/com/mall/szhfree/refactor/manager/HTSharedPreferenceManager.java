/*
 * Keeps app data in the default SharedPreferences as Gson JSON strings. Search keywords and the
 * city list use fixed keys. Received friend requests, each friend's chat history and the recent
 * chat list use keys prefixed with the logged-in user's id. Every change reads the whole value,
 * modifies it and commits it synchronously, and the friend-request and chat methods are
 * synchronized on the one instance so those cycles do not interleave. saveIMChatHistory inserts a
 * message into the friend's history in time order and updates that friend's row in the recent
 * list, while the removal and read-marking methods keep both stores in step.
 */
package com.mall.szhfree.refactor.manager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.refactor.entity.SZHSiteListEntity;
import com.mall.szhfree.refactor.entity.TYHChatMessageCache;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity.TYHMessageListContentEntity;
import com.mall.szhfree.util.TYHIMChatMessageReadStatus;
import com.mall.szhfree.util.TYHIMChatMessageType;

/**
 * ClassName: HTSharedPreferenceManager<br/>
 * Description: 本地保存的搜索历史、城市列表、好友请求、聊天记录和最近聊天列表。
 * 都放在默认 SharedPreferences 中，对象以 JSON 保存；页面监听这些 key 的变化来刷新：
 * "SearchKeywordHistoryValues"、"用户id|ReceivedAddFriendRequest"、"用户id|MessageListFriendEntityCache"；
 * 聊天记录或最近聊天列表改变时另发广播 IMChatMessageHistoryChanged / IMChatFriendHistoryChanged。<br/>
 */
public class HTSharedPreferenceManager {

	private static final String KEY_SEARCH_HISTORY = "SearchKeywordHistoryValues";
	private static final String KEY_CITY_LIST = "SiteListCache";
	private static final String KEY_FRIEND_REQUEST = "|ReceivedAddFriendRequest";
	private static final String KEY_RECENT_CHAT = "|MessageListFriendEntityCache";
	private static final String KEY_CHAT_HISTORY = "|IMChatHistory|";
	private static final String ACTION_MESSAGE_HISTORY_CHANGED = "com.mall.szhfree.IMChatMessageHistoryChanged";
	private static final String ACTION_FRIEND_HISTORY_CHANGED = "com.mall.szhfree.IMChatFriendHistoryChanged";

	private static HTSharedPreferenceManager instance;

	private final Context mContext;
	private final SharedPreferences mPreferences;
	private final Gson mGson = new Gson();

	private HTSharedPreferenceManager(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 每个应用一个实例（应用重新创建时跟着换） */
	public static synchronized HTSharedPreferenceManager getSharedPreferenceManagerInstance(Context context) {
		// Holds the application context rather than an activity; the instance is rebuilt when that
		// context object differs.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.mContext != app) {
			instance = new HTSharedPreferenceManager(app);
		}
		return instance;
	}

	/* ---------------- 搜索历史 ---------------- */

	/** 没有历史时返回 null */
	public ArrayList<String> getKeywordHistory() {
		// The TypeToken gives Gson the element type of the generic list.
		return read(KEY_SEARCH_HISTORY, new TypeToken<ArrayList<String>>() {
		}.getType());
	}

	public void saveKeywordHistory(ArrayList<String> keywords) {
		write(KEY_SEARCH_HISTORY, keywords);
	}

	public void removeKeywordHistory() {
		// commit writes synchronously on the calling thread.
		mPreferences.edit().remove(KEY_SEARCH_HISTORY).commit();
	}

	/* ---------------- 城市列表 ---------------- */

	public SZHSiteListEntity getCityListCache() {
		return read(KEY_CITY_LIST, SZHSiteListEntity.class);
	}

	public void saveCityList(SZHSiteListEntity entity) {
		write(KEY_CITY_LIST, entity);
	}

	/* ---------------- 收到的好友请求（发送人id） ---------------- */

	public synchronized void addReceivedAddFriendRequest(String uid) {
		ArrayList<String> uids = getReceivedAddFriendRequest();
		// Duplicates are ignored, so adding the same uid twice stores it once.
		if (!uids.contains(uid)) {
			uids.add(uid);
			write(userKey(KEY_FRIEND_REQUEST), uids);
		}
	}

	public synchronized void removeReceivedAddFriendRequest(String uid) {
		ArrayList<String> uids = getReceivedAddFriendRequest();
		// Removes the first match; if the uid is absent nothing is written.
		if (uids.remove(uid)) {
			write(userKey(KEY_FRIEND_REQUEST), uids);
		}
	}

	public synchronized void removeAllReceivedAddFriendRequest() {
		// Removes the whole key, after which hasReceivedAddFriendRequest is false.
		mPreferences.edit().remove(userKey(KEY_FRIEND_REQUEST)).commit();
	}

	public boolean hasReceivedAddFriendRequest() {
		return !getReceivedAddFriendRequest().isEmpty();
	}

	private ArrayList<String> getReceivedAddFriendRequest() {
		ArrayList<String> uids = read(userKey(KEY_FRIEND_REQUEST), new TypeToken<ArrayList<String>>() {
		}.getType());
		// A missing or unparsable value becomes an empty list, so callers never get null.
		return uids == null ? new ArrayList<String>() : uids;
	}

	/* ---------------- 聊天记录 ---------------- */

	/**
	 * 保存一条与好友 fid 的聊天消息（按消息时间排在记录中），并更新最近聊天列表中该好友的一行（最后一条消息、时间，未读消息加一）。
	 * fname、ficon 为空时保留列表中原有的名字和头像。
	 */
	public synchronized void saveIMChatHistory(TYHIMChatEntity entity, int fid, String fname, String ficon) {
		if (entity == null) {
			return;
		}
		if (entity.time == null) {
			// Mutates the caller's entity.
			entity.time = System.currentTimeMillis();
		}
		ArrayList<TYHIMChatEntity> history = readHistory(fid);
		int at = history.size();
		// Walks back from the end past messages that are later than the new one; a message with no
		// time stops the walk. Example: times [10,20,30] and a new 25 give at=2 and the list
		// [10,20,25,30]. Equal times go after the existing ones.
		while (at > 0 && history.get(at - 1).time != null && history.get(at - 1).time > entity.time) {
			at--;
		}
		history.add(at, entity);
		write(historyKey(fid), history);

		ArrayList<TYHMessageListFriendEntity> recent = getRecentChatMessageCache();
		if (recent == null) {
			recent = new ArrayList<TYHMessageListFriendEntity>();
		}
		TYHMessageListFriendEntity row = findRow(recent, fid);
		if (row == null) {
			row = new TYHMessageListFriendEntity();
			row.fid = fid;
			recent.add(row);
		}
		if (!TextUtils.isEmpty(fname)) {
			row.fname = fname;
		}
		if (!TextUtils.isEmpty(ficon)) {
			row.fpic = ficon;
		}
		// The preview changes only when the new message landed last or the row had none. Example:
		// at=2 with size now 4 keeps the old preview.
		if (row.mess == null || at == history.size() - 1) {
			row.mess = new TYHMessageListContentEntity();
			row.mess.type = isImage(entity.t) ? "1" : "0";
			row.mess.content = entity.c;
			row.mess.time = String.valueOf(entity.time);
		}
		// Unread messages raise both counters.
		if (entity.readstatus == TYHIMChatMessageReadStatus.unread) {
			row.count++;
			row.unreadMsgCounts++;
		}
		write(userKey(KEY_RECENT_CHAT), recentCache(recent));
		// Only the message-history broadcast is sent here, not the friend-history one.
		mContext.sendBroadcast(new Intent(ACTION_MESSAGE_HISTORY_CHANGED));
	}

	/**
	 * 与好友 fid 的聊天记录，下标 0 为最新一条；返回 [start, end) 这一段，按时间先后排好，用于向上翻页时插在前面。
	 */
	public synchronized List<TYHIMChatEntity> getIMChatMesssageHistory(String fid, int start, int end) {
		// Indices count back from the newest message. Example: size 50, start 0, end 20 gives
		// elements 30..49, the 20 newest, oldest first. start 40, end 60 gives 0..9. A start at or
		// beyond the size, or start greater than end, gives an empty list. A non-numeric fid
		// becomes -1.
		ArrayList<TYHIMChatEntity> history = readHistory(toInt(fid));
		int size = history.size();
		int from = Math.max(0, size - end);
		int to = Math.max(0, size - start);
		return new ArrayList<TYHIMChatEntity>(history.subList(Math.min(from, to), to));
	}

	/** 好友 fid 的消息全部标为已读，最近聊天列表中的未读数清零 */
	public synchronized void markOfflineMessageIsAllReaded(String fid) {
		int id = toInt(fid);
		ArrayList<TYHIMChatEntity> history = readHistory(id);
		boolean changed = false;
		for (TYHIMChatEntity e : history) {
			if (e.readstatus == TYHIMChatMessageReadStatus.unread) {
				e.readstatus = TYHIMChatMessageReadStatus.readed;
				changed = true;
			}
		}
		// Written only if some message changed.
		if (changed) {
			write(historyKey(id), history);
		}
		ArrayList<TYHMessageListFriendEntity> recent = getRecentChatMessageCache();
		TYHMessageListFriendEntity row = findRow(recent, id);
		// findRow returns null for a missing list, so no row means nothing is written.
		if (row != null && (row.count != 0 || row.unreadMsgCounts != 0)) {
			row.count = 0;
			row.unreadMsgCounts = 0;
			// Also sends the friend-history broadcast.
			saveRecentChatRecord(recent);
		}
	}

	/** 删除与好友 fid 的聊天记录和最近聊天列表中的这一行 */
	public synchronized void removeIMChatHistoryRecordById(int fid) {
		// One editor removes the history and rewrites the list, so both change in a single commit.
		SharedPreferences.Editor editor = mPreferences.edit().remove(historyKey(fid));
		ArrayList<TYHMessageListFriendEntity> recent = getRecentChatMessageCache();
		if (recent == null) {
			recent = new ArrayList<TYHMessageListFriendEntity>();
		}
		// When no row matches, findRow gives null and this removes nothing.
		recent.remove(findRow(recent, fid));
		// Writes the list back even when it was missing, leaving an empty list rather than no key.
		editor.putString(userKey(KEY_RECENT_CHAT), mGson.toJson(recentCache(recent))).commit();
		mContext.sendBroadcast(new Intent(ACTION_FRIEND_HISTORY_CHANGED));
	}

	/** 删除好友后清掉与他有关的聊天信息 */
	public void removeAllChatInfoById(String fid) {
		removeIMChatHistoryRecordById(toInt(fid));
	}

	/** 清除当前用户收到消息的好友列表（最近聊天）以及与他们的聊天记录 */
	public synchronized void removeReceiveMessageUseridsAndChatHistory() {
		SharedPreferences.Editor editor = mPreferences.edit();
		// The prefix "userid|IMChatHistory|" matches every history key of the current user only.
		String prefix = userKey(KEY_CHAT_HISTORY);
		for (String key : mPreferences.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		editor.remove(userKey(KEY_RECENT_CHAT)).commit();
	}

	/** 清除本机所有用户的聊天记录和最近聊天列表 */
	public synchronized void removeAllIMChatMessageHistory() {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (String key : mPreferences.getAll().keySet()) {
			// Matches the histories and recent lists of every user on the device; friend requests,
			// search history and the city list stay.
			if (key.contains(KEY_CHAT_HISTORY) || key.endsWith(KEY_RECENT_CHAT)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/* ---------------- 最近聊天列表 ---------------- */

	/** 没有时返回 null */
	public synchronized ArrayList<TYHMessageListFriendEntity> getRecentChatMessageCache() {
		TYHChatMessageCache cache = read(userKey(KEY_RECENT_CHAT), TYHChatMessageCache.class);
		// Unwraps the list stored inside the TYHChatMessageCache wrapper.
		return cache == null ? null : cache.recentchatRecords;
	}

	public synchronized void saveRecentChatRecord(ArrayList<TYHMessageListFriendEntity> list) {
		// Gson drops null fields by default, so a null list is stored as an empty wrapper that
		// reads back as null.
		write(userKey(KEY_RECENT_CHAT), recentCache(list));
		mContext.sendBroadcast(new Intent(ACTION_FRIEND_HISTORY_CHANGED));
	}

	/** 修改最近聊天列表中好友 fid 显示的名字（如改了备注名） */
	public synchronized void saveRecentChatRecord(int fid, String name) {
		ArrayList<TYHMessageListFriendEntity> recent = getRecentChatMessageCache();
		TYHMessageListFriendEntity row = findRow(recent, fid);
		// Does nothing if the friend has no row.
		if (row != null) {
			row.fname = name;
			saveRecentChatRecord(recent);
		}
	}

	/* ---------------- 内部 ---------------- */

	private ArrayList<TYHIMChatEntity> readHistory(int fid) {
		ArrayList<TYHIMChatEntity> history = read(historyKey(fid), new TypeToken<ArrayList<TYHIMChatEntity>>() {
		}.getType());
		return history == null ? new ArrayList<TYHIMChatEntity>() : history;
	}

	/** 最近聊天列表以 TYHChatMessageCache 保存 */
	private static TYHChatMessageCache recentCache(ArrayList<TYHMessageListFriendEntity> list) {
		TYHChatMessageCache cache = new TYHChatMessageCache();
		cache.recentchatRecords = list;
		return cache;
	}

	private static TYHMessageListFriendEntity findRow(List<TYHMessageListFriendEntity> list, int fid) {
		if (list != null) {
			for (TYHMessageListFriendEntity row : list) {
				// Returns the first row with that fid.
				if (row.fid == fid) {
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * Image types are shown as preview type "1", everything else as "0".
	 */
	private static boolean isImage(String t) {
		return TextUtils.equals(t, TYHIMChatMessageType.imagemessage.getTypeCode())
				|| TextUtils.equals(t, TYHIMChatMessageType.serverconfrim_imagemessage.getTypeCode())
				|| TextUtils.equals(t, TYHIMChatMessageType.friend_image.getTypeCode());
	}

	private static int toInt(String s) {
		try {
			// Trims first, so " 42 " gives 42; null or non-numeric input gives -1.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** 按当前登录用户区分的 key，如 "42|MessageListFriendEntityCache" */
	private static String userKey(String suffix) {
		// With no user logged in the prefix is empty, so keys such as
		// "|MessageListFriendEntityCache" are shared by the logged-out state.
		return (AppContext.user == null ? "" : AppContext.user.user_id) + suffix;
	}

	private static String historyKey(int fid) {
		// Example: user "42" and fid 7 give "42|IMChatHistory|7".
		return userKey(KEY_CHAT_HISTORY) + fid;
	}

	private <T> T read(String key, Type type) {
		String json = mPreferences.getString(key, null);
		// A missing key gives null, and malformed JSON gives null after the trace is logged.
		if (json == null) {
			return null;
		}
		try {
			return mGson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void write(String key, Object value) {
		mPreferences.edit().putString(key, mGson.toJson(value)).commit();
	}
}
