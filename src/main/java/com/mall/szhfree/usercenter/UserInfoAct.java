/*
 * Shows and edits the logged-in user held in AppContext.user. Name, gender and picture changes all
 * go through saveUserInfo. That method updates the shared object in place, stores it, notifies
 * LoginStateManager and redraws the page. Logout first asks for confirmation, then clears the
 * user, closes the chat socket, deletes the stored user and notifies listeners.
 */
package com.mall.szhfree.usercenter;

import java.io.File;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.socket.TYHIMChatSocketManager;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.util.UserDataManager;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.TYHPhotoPickerDialog;

/**
 * 账号：头像、名字、手机号、性别；改名字、性别、头像，修改登录密码，退出登录。
 */
public class UserInfoAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private static final int REQUEST_EDIT_NAME = 1;

	@ViewAnno(id = R.id.ll_photo, onClicK = "changePhoto")
	public LinearLayout ll_photo;
	@ViewAnno(id = R.id.photo)
	public ImageView photo;
	@ViewAnno(id = R.id.nameLayout, onClicK = "editName")
	public LinearLayout nameLayout;
	@ViewAnno(id = R.id.nameView)
	public TextView nameView;
	/** 账号（手机号） */
	@ViewAnno(id = R.id.userName)
	public TextView mobileView;
	@ViewAnno(id = R.id.radioGroup)
	public RadioGroup radioGroup;
	@ViewAnno(id = R.id.password_change, onClicK = "changePassword")
	public TextView password_change;
	@ViewAnno(id = R.id.btnExit, onClicK = "exit")
	public Button btnExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the page closes at once. The return skips the setup, which
		// reads fields of that user.
		if (AppContext.user == null) {
			finish();
			return;
		}
		addView(R.layout.act_myinfo);
		setTitle("账号");
		initUserInfo();
		// The listener is attached after the first check, so filling in the stored gender is not
		// saved as a change.
		radioGroup.setOnCheckedChangeListener(this);
	}

	private void initUserInfo() {
		User user = AppContext.user;
		LibImageLoader.getInstance().displayImage(user.portrait, photo);
		nameView.setText(user.real_name);
		mobileView.setText(user.mobile);
		// Any gender value other than man or woman selects the unknown option.
		switch (user.gender) {
		case User.genter_man:
			radioGroup.check(R.id.radioMan);
			break;
		case User.genter_woman:
			radioGroup.check(R.id.radioWoMan);
			break;
		default:
			radioGroup.check(R.id.radioUnkown);
			break;
		}
	}

	public void editName() {
		Intent intent = new Intent(this, EditNameAct.class);
		intent.putExtra("name", AppContext.user.real_name);
		startActivityForResult(intent, REQUEST_EDIT_NAME);
	}

	public void changePassword() {
		startActivity(new Intent(this, TYH_ChangePassword.class));
	}

	public void changePhoto() {
		new TYHPhotoPickerDialog(this) {

			@Override
			public void onPickFromCamera() {
				takeOriginalPhotoFileByCamera();
			}

			@Override
			public void onPickFromGallery() {
				takeOriginalPhotoFileByGallery();
			}
		}.show();
	}

	@Override
	protected void onPhotoPicked(File photoFile) {
		// A new picture keeps the current name and gender.
		saveUserInfo(AppContext.user.real_name, AppContext.user.gender, photoFile);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int gender = checkedId == R.id.radioMan ? User.genter_man
				: checkedId == R.id.radioWoMan ? User.genter_woman : User.genter_unknow;
		// A gender equal to the stored one is not saved again.
		if (gender != AppContext.user.gender) {
			saveUserInfo(AppContext.user.real_name, gender, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT_NAME && resultCode == RESULT_OK && data != null) {
			String name = data.getStringExtra("name");
			// An empty name or an unchanged name is ignored.
			if (!TextUtils.isEmpty(name) && !name.equals(AppContext.user.real_name)) {
				saveUserInfo(name, AppContext.user.gender, null);
			}
		}
	}

	/**
	 * 名字、性别、头像只保存在本机：存进 UserDataManager 并通知登录状态，我的页面随之刷新。
	 */
	private void saveUserInfo(String name, int gender, File portrait) {
		User user = AppContext.user;
		user.real_name = name;
		user.gender = gender;
		if (portrait != null) {
			// The picture is kept as a file URI string of the local file, the same string that
			// initUserInfo passes to displayImage.
			user.portrait = Uri.fromFile(portrait).toString();
		}
		new UserDataManager(getApplicationContext()).saveUser(user);
		LoginStateManager.getInstance().notifyLogin(user);
		showToast("保存成功");
		refresh();
	}

	private void refresh() {
		// The listener is detached while redrawing, so radioGroup.check does not call
		// onCheckedChanged and save a second time.
		radioGroup.setOnCheckedChangeListener(null);
		initUserInfo();
		radioGroup.setOnCheckedChangeListener(this);
	}

	/** 退出登录（先确认） */
	public void exit() {
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setMessage("确定要退出登录吗？");
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

			@Override
			public void onCallBack() {
				logout();
			}
		});
		mDialog.show();
	}

	/**
	 * 只在本机退出：断开聊天连接（断开前用已存的用户发登出消息），删除本地用户，再通知各页面。
	 */
	private void logout() {
		// 先清掉当前用户：断开时聊天连接只在有用户登录时重连
		AppContext.user = null;
		// After shutDown the application's reference is cleared, so later code does not reach the
		// closed manager.
		TYHIMChatSocketManager socketManager = mApplication.getmChatSocketManager();
		if (socketManager != null) {
			socketManager.shutDown();
			mApplication.setChatSocketManager(null);
		}
		// The stored user is deleted before notifyLogOut, so listeners run after the local account
		// is gone.
		new UserDataManager(getApplicationContext()).deleteUser();
		LoginStateManager.getInstance().notifyLogOut();
		showToast("已退出登录");
		finish();
	}
}
