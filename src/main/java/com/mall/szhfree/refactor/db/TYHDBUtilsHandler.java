/*
 * Keeps one DbUtils handle for storing, reading and replacing the cached friend list as
 * TYHMyFriendsEntityFriend rows. Every operation catches DbException and only prints the stack
 * trace, so callers get no error signal. When the read fails, getAllOfFriends returns null.
 */
package com.mall.szhfree.refactor.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntityFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: TYHDBUtilsHandler <br/>
 * Description: 数据库操作类，保存好友列表<br/>
 */
public class TYHDBUtilsHandler {
	private Context mContext;
	private DbUtils mDbUtils;
	private static TYHDBUtilsHandler instance;

	private TYHDBUtilsHandler(Context context) {
		mContext = context;
		// All friend data goes into the database named "com.mall.allevik".
		mDbUtils = DbUtils.create(mContext, "com.mall.allevik");
	}

	/**
	 * The instance is created lazily on first use; it keeps that first call's context, and later
	 * calls ignore their argument.
	 */
	public static TYHDBUtilsHandler getInstancee(Context context) {
		if (instance == null) {
			instance = new TYHDBUtilsHandler(context);
		}
		return instance;
	}
	/**
	 * 保存好友列表
	 * @param friendlist 好友列表
	 */
	public void saveAllOfFriends(ArrayList<TYHMyFriendsEntityFriend> friendlist) {
		try {
			mDbUtils.saveAll(friendlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取好友列表
	 */
	public List<TYHMyFriendsEntityFriend> getAllOfFriends() {
		List<TYHMyFriendsEntityFriend> friendlist = null;
		try {
			friendlist = mDbUtils.findAll(TYHMyFriendsEntityFriend.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return friendlist;
	}

	public void updateAllOfFriends(ArrayList<TYHMyFriendsEntityFriend> friendlist) {
		try {
			// All stored friends are deleted before the save, so the table ends up holding only
			// friendlist. A failed save is caught inside saveAllOfFriends and never reaches this
			// catch.
			mDbUtils.deleteAll(TYHMyFriendsEntityFriend.class);
			saveAllOfFriends(friendlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
