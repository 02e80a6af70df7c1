/*
 * Builds the list of phone contacts with their status. After the contacts permission is granted,
 * readContacts turns contacts into Friend rows keyed by normalised mobile number.
 * requestContactsState then looks up each one with a search request and, for a single match, a
 * relation request. mPending starts at the contact count and answered lowers it once per contact,
 * so the adapter is filled only once, after every lookup has ended. Tapping the loading tip
 * reloads everything.
 */
package com.mall.szhfree.usercenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.widget.ListView;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.InviteFrendsAdapter;
import com.mall.szhfree.bean.Friend;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHPersonInfoActivityEntity;
import com.mall.szhfree.refactor.entity.TYHUserSearchEntity;
import com.mall.szhfree.refactor.entity.TYHUserSearchEntity.TYHUserSearchDataEntity.TYHFriendEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.view.LoadingView;

/**
 * 通讯录好友：读出手机联系人，标出哪些已是好友、哪些已注册（可添加）、哪些在等验证、哪些未注册（短信邀请）。
 */
public class InviteFriends extends BaseActivity {

	private static final int REQUEST_READ_CONTACTS = 1;

	@ViewAnno(id = R.id.list)
	public ListView mListView;
	@ViewAnno(id = R.id.loadingview)
	public LoadingView mLoadingView;

	private InviteFrendsAdapter mAdapter;
	/** 还没答复的联系人个数 */
	private int mPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_txl);
		setTitle("通讯录好友");
		mAdapter = new InviteFrendsAdapter(this);
		mListView.setAdapter(mAdapter);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				loadContacts();
			}
		});
		// The runtime request applies only from API 23. Earlier systems grant the permission at
		// install, so contacts load at once.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_READ_CONTACTS);
		} else {
			loadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ_CONTACTS) {
			// An empty grantResults, as when the request is cancelled, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadContacts();
			} else {
				mLoadingView.showMessageView("没有读取通讯录的权限");
			}
		}
	}

	private void loadContacts() {
		mLoadingView.showLoadingView("正在读取通讯录...");
		ArrayList<Friend> contacts = readContacts();
		// With no contacts no request is sent. mPending would stay at zero with nothing to lower
		// it, so the empty case ends here.
		if (contacts.isEmpty()) {
			mLoadingView.showMessageView("通讯录里没有联系人");
		} else {
			requestContactsState(contacts);
		}
	}

	/** 手机联系人（每个号码一条，同号只留一条），先都当作未注册 */
	private ArrayList<Friend> readContacts() {
		// A LinkedHashMap keeps the first row for each number, in the query's name order, and
		// drops later duplicates.
		LinkedHashMap<String, Friend> contacts = new LinkedHashMap<String, Friend>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				// Numbers are cut to digits, and a leading 86 on a 13-digit value is removed. So
				// "+86 123-4567-8901" becomes "12345678901", and one number written two ways
				// becomes one contact.
				String mobile = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9]", "");
				if (mobile.startsWith("86") && mobile.length() == 13) {
					mobile = mobile.substring(2);
				}
				if (mobile.length() == 0 || contacts.containsKey(mobile)) {
					continue;
				}
				Friend friend = new Friend();
				friend.friend_mobile = mobile;
				// A contact without a display name is listed under its number.
				friend.friend_name = TextUtils.isEmpty(cursor.getString(0)) ? mobile : cursor.getString(0);
				friend.type = Friend.TYPE_NO_REGISER;
				contacts.put(mobile, friend);
			}
		} catch (SecurityException e) {
			// 没有权限时按没有联系人处理
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<Friend>(contacts.values());
	}

	/**
	 * 联系人的状态由服务器已有的接口得出：core.user.search 按手机号找到注册用户，core.user.info 给出与我的关系
	 * （isfriend 1 好友，2 已发请求待验证，0 可添加）。都答复后列出；没找到或请求失败的都可短信邀请。
	 */
	private void requestContactsState(final ArrayList<Friend> contacts) {
		// Each branch below leads to exactly one answered call per contact, either directly or
		// from a callback, which lets the count reach zero.
		mPending = contacts.size();
		for (final Friend friend : contacts) {
			if (TextUtils.equals(friend.friend_mobile, AppContext.user.mobile)) {
				// 自己：InviteFrendsAdapter 在自己这一行不显示按钮
				friend.user_id = Integer.parseInt(AppContext.user.user_id);
				friend.portrait = AppContext.user.portrait;
				friend.type = Friend.TYPE_REGISER_NO_FRIEND;
				answered(contacts);
			} else if (friend.friend_mobile.length() != 11) {
				answered(contacts);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "core.user.search");
				params.put("uid", AppContext.user.user_id);
				params.put("keyword", friend.friend_mobile);
				send(params, TYHUserSearchEntity.class, new SZHHTTPRequestCallBack() {

					@Override
					public void onRequestSuccessed(HTBaseEntity resultEntity) {
						TYHUserSearchEntity entity = (TYHUserSearchEntity) resultEntity;
						// Zero matches or several matches leave the contact unregistered.
						if (entity.data.ulist != null && entity.data.ulist.size() == 1) {
							requestRelation(friend, entity.data.ulist.get(0), contacts);
						} else {
							answered(contacts);
						}
					}

					@Override
					public void onRequestFailure(HTError error) {
						answered(contacts);
					}
				});
			}
		}
	}

	private void requestRelation(final Friend friend, final TYHFriendEntity user, final ArrayList<Friend> contacts) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.info");
		params.put("oid", AppContext.user.user_id);
		params.put("uid", user.uid);
		send(params, TYHPersonInfoActivityEntity.class, new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHPersonInfoActivityEntity entity = (TYHPersonInfoActivityEntity) resultEntity;
				// The id and picture come from the search hit. Only the relation flag is read from
				// the info response.
				friend.user_id = Integer.parseInt(user.uid);
				friend.portrait = user.upic;
				if (entity.data.isfriend == 1) {
					friend.type = Friend.TYPE_REGISER_FRIEND;
				} else if (entity.data.isfriend == 2) {
					friend.type = Friend.TYPE_WAIT_VERIFY;
				} else {
					friend.type = Friend.TYPE_REGISER_NO_FRIEND;
				}
				answered(contacts);
			}

			@Override
			public void onRequestFailure(HTError error) {
				answered(contacts);
			}
		});
	}

	private void send(HashMap<String, String> params, Class<? extends HTBaseEntity> cls, SZHHTTPRequestCallBack callBack) {
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, cls);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(callBack);
	}

	/** 每个联系人答复一次，都答复后列出 */
	private void answered(ArrayList<Friend> contacts) {
		// The pre-decrement shows the list on the answer that takes the count from 1 to 0. The
		// whole list is passed, including contacts whose lookup failed.
		if (--mPending == 0) {
			mAdapter.update(contacts);
			mLoadingView.showFinish();
		}
	}
}
