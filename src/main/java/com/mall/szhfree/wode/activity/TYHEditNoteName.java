/*
 * Lets the user edit the remark name shown for another user, identified by the NoteUserId and
 * FName intent extras. onCreate requests the current alias with core.user.basic and stores it in
 * oldNoteName, and the text watcher compares the field with that value to enable saving. Saving
 * sends core.user.remark. On success it writes the chosen name into the cached friends list and
 * the recent chat record, falling back to FName when the remark is blank, then closes. Leaving
 * with unsaved changes asks whether to save first.
 */
package com.mall.szhfree.wode.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntity;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntityFriend;
import com.mall.szhfree.refactor.entity.TYHSaveNoteNameEntity;
import com.mall.szhfree.refactor.entity.TYHUserListEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.view.FreeDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TYHEditNoteName extends BaseActivity {
	private String noteUserId;
	private String fName;
	@ViewAnno
	public EditText editName;
	@ViewAnno(onClicK = "clearNoteName")
	public TextView tv_clear;
	/**
	 * Remark loaded from the server; stays empty if the lookup fails or finds no matching user. It
	 * is the baseline for deciding whether there are unsaved changes.
	 */
	private String oldNoteName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.tyh_editname);
		setTitle("备注名");
		setButtonText(btnRight2, "保存");
		// NoteUserId must hold a decimal integer string, since later steps parse it with
		// Integer.parseInt.
		noteUserId = getIntent().getStringExtra("NoteUserId");
		fName = getIntent().getStringExtra("FName");
		getAlisName();
		editName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("")) {
					tv_clear.setVisibility(View.GONE);
				} else {
					tv_clear.setVisibility(View.VISIBLE);
				}
				// Save is clickable and white only when the text differs from oldNoteName;
				// otherwise it is unclickable and grey.
				if (!s.toString().equals(oldNoteName)) {
					btnRight2.setClickable(true);
					btnRight2.setTextColor(Color.rgb(255, 255, 255));
				} else {
					btnRight2.setClickable(false);
					btnRight2.setTextColor(Color.rgb(102, 102, 102));
				}
				if (HTUtils.EmojiCharacterDetective.isHasEmoji(
						TYHEditNoteName.this.mContext, editName)) {
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void btnright2Click() {
		// Text that is empty or only whitespace is sent as an empty remark, which clears it; other
		// text is sent untrimmed.
		if (editName.getText().toString() == null
				|| editName.getText().toString().trim().length() == 0)
			saveNoteName("");
		else
			saveNoteName(editName.getText().toString());
	}

	public void clearNoteName() {
		editName.setText("");
	}

	@Override
	protected void btnLeftClick() {
		// With changes, the dialog's left 保存 button (the confirm callback) saves and its right 不保存
		// button (the cancel callback) just closes. The text is passed unchanged here, without the
		// whitespace check of btnright2Click.
		if (!oldNoteName.equals(editName.getText().toString())) {
			FreeDialog mDialog = new FreeDialog(this);
			mDialog.setTitle("");
			mDialog.setMessage("是否保存本次编辑？");
			mDialog.setRightBtnText("不保存");
			mDialog.setLeftBtnText("保存");
			mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
				@Override
				public void onCallBack() {
					saveNoteName(editName.getText().toString());
				}
			});
			mDialog.setCancelCallBack(new FreeDialog.CancelCallBack() {
				@Override
				public void onCancelBack() {
					finish();
				}
			});
			mDialog.show();
		} else {
			finish();
		}

	}

	private void saveNoteName(final String noteName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.remark");
		params.put("userid", "" + noteUserId);
		params.put("ownerid", "" + AppContext.user.user_id);
		// type is 2 for role 2 or -1, and 1 for every other role.
		if (AppContext.user.role == 2 || AppContext.user.role == -1)
			params.put("type", "2");
		else
			params.put("type", "1");
		params.put("remark", noteName);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHSaveNoteNameEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHSaveNoteNameEntity SaveNoteName = (TYHSaveNoteNameEntity) resultEntity;
				// A blank remark restores FName as the displayed name in both caches, so a cleared
				// remark shows the original name. finish runs only after a successful save, so a
				// failure keeps the screen open.
				if (!TextUtils.isEmpty(noteName)
						&& noteName.trim().length() != 0) {
					updateFriendsCache(Integer.parseInt(noteUserId),
							SaveNoteName.data.firstLetter, noteName);
					HTSharedPreferenceManager
							.getSharedPreferenceManagerInstance(
									TYHEditNoteName.this).saveRecentChatRecord(
									Integer.parseInt(noteUserId), noteName);
				} else {
					updateFriendsCache(Integer.parseInt(noteUserId),
							SaveNoteName.data.firstLetter, fName);
					HTSharedPreferenceManager
							.getSharedPreferenceManagerInstance(
									TYHEditNoteName.this).saveRecentChatRecord(
									Integer.parseInt(noteUserId), fName);
				}
				finish();
			}

			@Override
			public void onRequestFailure(HTError error) {
				if (error != null && !TextUtils.isEmpty(error.message)) {
					showToast(error.message);
				}
			}
		});
	}

	private void getAlisName() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.basic");
		params.put("userids", noteUserId);
		params.put("ownerid", AppContext.user.user_id);
		params.put("type", "" + AppContext.user.role);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params,
				TYHUserListEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHUserListEntity userList = (TYHUserListEntity) resultEntity;
				if (userList != null && userList.data != null
						&& userList.data.list != null) {
					ArrayList<TYHUserListEntity.TYHUserEntityList.TYHUserEntity> list = userList.data.list;
					if (list.size() > 0) {
						for (TYHUserListEntity.TYHUserEntityList.TYHUserEntity ue : list) {
							if (ue.uid == Integer.parseInt(noteUserId)) {
								// oldNoteName is assigned before setText, so the text watcher
								// fired by setText sees equal text and leaves save disabled. A
								// null alias becomes an empty string.
								if (ue.alisname == null) {
									oldNoteName = "";
								} else {
									oldNoteName = ue.alisname;
								}
								editName.setText(oldNoteName);
								return;
							}
						}
					}
				}
			}

			@Override
			public void onRequestFailure(HTError error) {

			}
		});
		request.sendHTPostRequest(task);
	}

	/**
	 * Updates only the first friend whose fid matches, then writes the whole entity back to the
	 * myFriends cache and AppContext.myFriendsEntity. When the cache is missing, empty or has no
	 * match, nothing is written.
	 */
	private void updateFriendsCache(int fid, String first_letter, String name) {
		TYHMyFriendsEntity myCacheFriends = (TYHMyFriendsEntity) AppContext
				.getInstance().mCache.getAsObject("myFriends");
		if (myCacheFriends == null || myCacheFriends.data == null)
			return;
		ArrayList<TYHMyFriendsEntityFriend> list = myCacheFriends.data.friendlist;
		if (list == null || list.isEmpty())
			return;
		for (TYHMyFriendsEntityFriend entity : list) {
			if (entity.fid == fid) {
				entity.first_letter = first_letter;
				entity.fname = name;
				AppContext.getInstance().mCache.put("myFriends", myCacheFriends);
				AppContext.getInstance().myFriendsEntity = myCacheFriends;
				break;
			}
		}
	}

}
