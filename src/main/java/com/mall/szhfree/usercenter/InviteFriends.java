package com.mall.szhfree.usercenter;

import java.util.ArrayList;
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
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.InviteFrendsAdapter;
import com.mall.szhfree.bean.Friend;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.view.LoadingView;

/**
 * 通讯录好友：读出手机联系人，由服务器标出哪些已是好友、哪些已注册（可添加）、哪些未注册（短信邀请）。
 */
public class InviteFriends extends BaseActivity {

	private static final int REQUEST_READ_CONTACTS = 1;

	@ViewAnno(id = R.id.list)
	public ListView mListView;
	@ViewAnno(id = R.id.loadingview)
	public LoadingView mLoadingView;

	private InviteFrendsAdapter mAdapter;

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
		if (contacts.isEmpty()) {
			mLoadingView.showMessageView("通讯录里没有联系人");
		} else {
			requestContactsState(contacts);
		}
	}

	/** 手机联系人（每个号码一条，同号只留一条），先都当作未注册 */
	private ArrayList<Friend> readContacts() {
		LinkedHashMap<String, Friend> contacts = new LinkedHashMap<String, Friend>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				String mobile = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9]", "");
				if (mobile.startsWith("86") && mobile.length() == 13) {
					mobile = mobile.substring(2);
				}
				if (mobile.length() == 0 || contacts.containsKey(mobile)) {
					continue;
				}
				Friend friend = new Friend();
				friend.friend_mobile = mobile;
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
	 * app.user.contacts：mobiles 为逗号分隔的号码，返回 list 中已注册的号码（friend_mobile, user_id, portrait, type）。
	 * 请求失败时仍列出联系人，都可短信邀请。
	 */
	private void requestContactsState(final ArrayList<Friend> contacts) {
		StringBuilder mobiles = new StringBuilder();
		for (Friend friend : contacts) {
			if (mobiles.length() > 0) {
				mobiles.append(',');
			}
			mobiles.append(friend.friend_mobile);
		}
		HttpClent<ArrayList<Friend>> client = new HttpClent<ArrayList<Friend>>(getApplicationContext());
		client.setUrlPath("app.user.contacts");
		client.addParam("mobiles", mobiles.toString());
		client.addNode("list", Friend.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<Friend>>() {

			@Override
			public void onSuccess(ArrayList<Friend> list, Object bean, Object... obs) {
				if (list != null) {
					for (Friend registered : list) {
						for (Friend friend : contacts) {
							if (TextUtils.equals(friend.friend_mobile, registered.friend_mobile)) {
								friend.user_id = registered.user_id;
								friend.portrait = registered.portrait;
								friend.type = registered.type;
								break;
							}
						}
					}
				}
				mAdapter.update(contacts);
				mLoadingView.showFinish();
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showToast(t != null || TextUtils.isEmpty(strMsg) ? "网络不给力，暂时无法查看好友状态" : strMsg);
				mAdapter.update(contacts);
				mLoadingView.showFinish();
			}
		});
		client.sendPostRequest();
	}
}
