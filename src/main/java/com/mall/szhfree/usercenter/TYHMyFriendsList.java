/*
 * Shows either a fan/followed-store view or a friends list, chosen in onStart from
 * AppContext.user.role. In friends mode it posts "core.user.friends", sorts the returned friends
 * by first letter into a SortAdapter, and wires a letter side bar, item clicks and long-press
 * dialogs for note editing or removal. Each successful load is written to the ACache under
 * "myFriends" and mirrored in AppContext.myFriendsEntity; a failed load falls back to that cache.
 * Removing a friend updates the on-screen list, that friend's chat records, the cache and
 * AppContext, then sends a broadcast.
 */
package com.mall.szhfree.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHBusinessFansNumEntity;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntity;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntityFriend;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.manager.ACache;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.usercenter.sortfriends.CharacterParser;
import com.mall.szhfree.usercenter.sortfriends.PinyinComparator;
import com.mall.szhfree.usercenter.sortfriends.SideBar;
import com.mall.szhfree.usercenter.sortfriends.SortAdapter;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.wode.activity.TYHAddNewHaoyouMenuActivity;
import com.mall.szhfree.wode.activity.TYHFansActivity;
import com.mall.szhfree.wode.activity.TYHNewhaoyouActivity;
import com.mall.szhfree.wode.activity.TYHSearchFriendFromWebActivity;
import com.mall.szhfree.wode.activity.TYHWoguanzhudeshangjiaActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TYHMyFriendsList extends BaseActivity {
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private TextView mClearEditText;
	/**
	 * Holds the same list given to SortAdapter after sorting, so adapter positions index into it
	 * and delFreeFriend removes by that position.
	 */
	protected ArrayList<TYHMyFriendsEntityFriend> myFriendsList;
	private ListView sortListView;
	private ACache mCache;
	protected int friendsNum;
	private PinyinComparator pinyinComparator;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	private RelativeLayout newHaoYou;
	private RelativeLayout newShangJia;

	private static final int NOTE_USERID = 100;
	private TextView tv_friend;
	private TextView tv_business;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.tyh_myfriendslist);

		tv_friend = (TextView) findViewById(R.id.tv_friend);
		tv_business = (TextView) findViewById(R.id.tv_business);

		newHaoYou = (RelativeLayout) findViewById(R.id.act_friendlist_headerview_rl_newhaoyou);
		newShangJia = (RelativeLayout) findViewById(R.id.act_friendlist_headerview_rl_newshangjia);
		newHaoYou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This uses the same role test as onStart: role 2 or -1 opens the fans screen, and
				// any other role opens the new-friend screen.
				if (AppContext.user.role == 2 || AppContext.user.role == -1) {
					startActivity(new Intent(mContext, TYHFansActivity.class));
				} else {
					startActivity(new Intent(mContext,
							TYHNewhaoyouActivity.class));
				}

			}
		});
		newShangJia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext,
						TYHWoguanzhudeshangjiaActivity.class));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (AppContext.user.role == 2 || AppContext.user.role == -1) {
			setFansView();
			getAttentionNum();
		} else {
			setFriendsView();

			getFriends();
		}

	}

	private void setFansView() {
		setTitle("粉丝");
		tv_friend.setText("我的粉丝");
	}

	private void setFriendsView() {
		// The right button shown here is handled by btnright2Click, which opens the add-friend
		// menu.
		btnRight2.setVisibility(View.VISIBLE);
		setButtonText(btnRight2, "添加");
		tv_friend.setText("新的好友");

		mClearEditText = (TextView) findViewById(R.id.filter_edit);
		mClearEditText.setVisibility(View.VISIBLE);
		mClearEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext,
						TYHSearchFriendFromWebActivity.class));
			}
		});
	}

	/**
	 * 获取粉丝与关注的商家数量
	 */
	private void getAttentionNum() {
		// Fills the fan and followed-store counts. A null data object or a failed request leaves
		// the labels as setFansView or the layout set them.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.storenums");
		params.put("userid", "" + AppContext.user.user_id);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHBusinessFansNumEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHBusinessFansNumEntity mBusinessFansNumEntity = (TYHBusinessFansNumEntity) resultEntity;
				if (mBusinessFansNumEntity.data != null) {// 有粉丝数和关注商家数
					tv_friend.setText("我的粉丝（" + mBusinessFansNumEntity.data.fans + "）");
					tv_business.setText("关注商家（" + mBusinessFansNumEntity.data.attnum + "）");
				}
			}

			@Override
			public void onRequestFailure(HTError error) {

			}
		});
	}

	/**
	 * 获取用户个人的好友列表
	 */
	private void getFriends() {
		// mCache is assigned only here. The cache methods below are reached only from callbacks
		// started by this method or from the list it builds, so they see a non-null cache.
		mCache = AppContext.getInstance().mCache;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.friends");
		params.put("uid", "" + AppContext.user.user_id);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHMyFriendsEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHMyFriendsEntity tmpdata = (TYHMyFriendsEntity) resultEntity;
				if (tmpdata.data != null) {
					int isHaveFriends = tmpdata.data.ishave;
					// An ishave of 1 shows name_tip, while 0 hides it and clears locally saved
					// received friend requests. Any other value leaves name_tip as it was.
					if (isHaveFriends == 1) {
						findViewById(R.id.name_tip).setVisibility(View.VISIBLE);
					} else if (isHaveFriends == 0) {
						findViewById(R.id.name_tip).setVisibility(View.GONE);
						// 清除本地保存的好友请求
						HTSharedPreferenceManager sharedPreferenceManager = HTSharedPreferenceManager
								.getSharedPreferenceManagerInstance(getApplicationContext());
						sharedPreferenceManager
								.removeAllReceivedAddFriendRequest();
					}
					friendsNum = tmpdata.data.count;
					setTitle("我的好友（" + friendsNum + "）");

					// An empty friendlist skips initViews, so the list already on screen, if any,
					// is not rebuilt, though the title count still updates.
					if (tmpdata.data.friendlist.size() > 0) {
						myFriendsList = tmpdata.data.friendlist;
						initViews();
					}
					// The response is cached even when its friendlist is empty, replacing an
					// earlier non-empty cached copy.
					cacheMyFriends("myFriends", tmpdata);
				}
			}

			@Override
			public void onRequestFailure(HTError error) {
				// On failure the screen is filled from the last cached response; if nothing is
				// cached, nothing changes.
				getCacheMyFriends("myFriends");
			}
		});
	}

	/**
	 * This runs after every load that returns friends, so listeners are rebound and a fresh
	 * SortAdapter replaces the old one each time.
	 */
	private void initViews() {

		sortListView = (ListView) findViewById(R.id.lv_country);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);

		sideBar.setVisibility(View.VISIBLE);

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				TYHMyFriendsEntityFriend freeFriend = adapter
						.getItem(position);
				IntentUtility.toInformationActivity(TYHMyFriendsList.this, ""
						+ freeFriend.fid);

			}
		});
		sortListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						FreeDialog mDialog = new FreeDialog(
								TYHMyFriendsList.this);
						final TYHMyFriendsEntityFriend friend = adapter
								.getItem(position);
						mDialog.setTitle("");

						// Type 3 entries get a message-only dialog with the footer buttons hidden,
						// so they cannot be renamed or removed from here.
						if (friend.type == 3) {
							mDialog.setMessage(mContext
									.getString(R.string.hint_are_you_sure_official));
							mDialog.hideFootButton();
						} else {
							mDialog.setMessage(friend.fname);
							mDialog.setLeftBtnText("备注");
							mDialog.setRightBtnText("移除");

							// The confirm callback opens note editing with the current name, and
							// the cancel callback removes the friend at the long-pressed position.
							mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

								@Override
								public void onCallBack() {
									IntentUtility.toEditNoteName(
											TYHMyFriendsList.this,
											"" + friend.fid, friend.fname);
								}
							});
							mDialog.setCancelCallBack(new FreeDialog.CancelCallBack() {

								@Override
								public void onCancelBack() {
									delFreeFriend("" + friend.fid, position);
								}
							});
						}

						mDialog.show();
						// Returning true consumes the long press, so the item click handler does
						// not also open the profile.
						return true;
					}
				});
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// A first_letter of "1" is replaced by "#" before sorting, so PinyinComparator sees "#"
		// for these entries instead of "1".
		for (int i = 0; i < myFriendsList.size(); i++) {
			if (myFriendsList.get(i).first_letter.equals("1")) {
				myFriendsList.get(i).first_letter = "#";
			}
		}

		// 根据a-z进行排序源数据
		Collections.sort(myFriendsList, pinyinComparator);
		adapter = new SortAdapter(this, myFriendsList);
		sortListView.setAdapter(adapter);
	}

	/**
	 * 删除一个好友
	 * 
	 * @param fid
	 * @param position
	 */
	private void delFreeFriend(final String fid, final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.removefriends");
		params.put("uid", "" + AppContext.user.user_id);
		params.put("fid", "" + fid);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				showToast("移除成功");
				// The position was captured when the dialog opened, so the removal relies on the
				// list not being replaced by a reload while the request is pending.
				myFriendsList.remove(position);
				adapter.notifyDataSetChanged();
				HTSharedPreferenceManager sharedPreferenceManager = HTSharedPreferenceManager
						.getSharedPreferenceManagerInstance(mContext);
				// 删除指定id的聊天记录
				sharedPreferenceManager.removeAllChatInfoById(fid);
				// The cache entry is edited separately, because the cached entity is read back
				// from ACache and not from myFriendsList.
				removeCacheMyFriends(fid);

				// Other components listening for this action can refresh after the deletion.
				sendBroadcast(new Intent("com.mall.szhfree.AddNewFriendOrDeleteSuccess"));
			}

			@Override
			public void onRequestFailure(HTError error) {
				// The server's message is shown when present; a null error or empty message falls
				// back to the generic network-error toast.
				if (error != null && !TextUtils.isEmpty(error.message))
					showToast(error.message);
				else
					showToast("网络异常，请检查网络后重试");
			}
		});
	}

	@Override
	protected void btnright2Click() {
		Intent intent = new Intent(getApplicationContext(),
				TYHAddNewHaoyouMenuActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads on every returning result, whatever the request or result code, for
		// example after editing a note name.
		getFriends();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加我的好友到缓存
	 * 
	 * @param key
	 * @param tmpdata
	 */
	private void cacheMyFriends(String key, TYHMyFriendsEntity tmpdata) {
		// The data is stored under the fixed key "myFriends", replacing any earlier entry, and the
		// same object becomes AppContext.myFriendsEntity for other screens.
		if (mCache.getAsObject("myFriends") != null)
			mCache.remove("myFriends");
		mCache.put("myFriends", tmpdata);

		AppContext.getInstance().myFriendsEntity = tmpdata;
	}

	/**
	 * 获取我的好友在缓存中
	 * 
	 * @param key
	 */

	private void getCacheMyFriends(String key) {
		TYHMyFriendsEntity myCacheFriends = (TYHMyFriendsEntity) mCache
				.getAsObject(key);
		// 填入界面
		if (myCacheFriends != null && myCacheFriends.data != null) {
			// This mirrors the success path in getFriends but does not clear saved friend requests
			// when ishave is 0.
			int isHaveFriends = myCacheFriends.data.ishave;
			if (isHaveFriends == 1) {
				findViewById(R.id.name_tip).setVisibility(View.VISIBLE);
			} else if (isHaveFriends == 0) {
				findViewById(R.id.name_tip).setVisibility(View.GONE);
			}
			friendsNum = myCacheFriends.data.count;
			setTitle("我的好友（" + friendsNum + "）");
			if (myCacheFriends.data.friendlist.size() > 0) {
				myFriendsList = myCacheFriends.data.friendlist;
				initViews();
			}
		}
	}

	/**
	 * 删除指定好友的缓存数据
	 * 
	 * @param fid
	 */
	private void removeCacheMyFriends(final String fid) {
		TYHMyFriendsEntity myCacheFriends = (TYHMyFriendsEntity) mCache
				.getAsObject("myFriends");
		// 删除好友数据
		if (myCacheFriends != null && myCacheFriends.data != null) {
			ArrayList<TYHMyFriendsEntityFriend> list = myCacheFriends.data.friendlist;
			// Only the first friend whose fid matches is removed. The break right after
			// list.remove is required, because continuing a for-each over a list changed in place
			// would throw ConcurrentModificationException.
			for (TYHMyFriendsEntityFriend f : list) {
				if (fid.equals("" + f.fid)) {
					list.remove(f);
					// The count is floored at zero, so a cached count of 0 stays 0 instead of
					// becoming -1.
					myCacheFriends.data.count = Math.max(myCacheFriends.data.count - 1,
							0);
					setTitle("我的好友（" + myCacheFriends.data.count + "）");

					// The edited entity is written back to the cache and to AppContext so both
					// match what is on screen.
					mCache.put("myFriends", myCacheFriends);
					AppContext.getInstance().myFriendsEntity = myCacheFriends;
					break;
				}
			}
		}
	}
}
