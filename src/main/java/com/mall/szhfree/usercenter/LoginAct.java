/*
 * Sends mobile and password through HttpClent, with this activity as the callback. On success the
 * user is stored, login listeners are notified, the target page from LoginUtil.START_INTENT is
 * opened and the page closes with RESULT_OK. The same target is passed to the registration page,
 * and that page's RESULT_OK also closes this one.
 */
package com.mall.szhfree.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.util.UserDataManager;

/**
 * 登录：手机号和密码提交 app.user.login，成功后保存用户、通知登录，再打开要去的页面。
 * 注册成功返回 RESULT_OK 时也一并关闭；找回密码成功后留在本页，用新密码登录。
 */
public class LoginAct extends BaseActivity implements HttpCallBack<User> {

	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_FORGET = 2;

	@ViewAnno
	public EditText editUserName;

	@ViewAnno
	public EditText editPassWord;

	@ViewAnno(onClicK = "login")
	public Button btnLogin;

	@ViewAnno(onClicK = "forgetPassWord")
	public TextView forgetPassWord;

	private Intent mStartIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_login);
		setTitle(getString(R.string.tyh_wode_login));
		setButtonText(btnRight2, "注册");
		// Null when login was opened without a page to go to afterwards.
		mStartIntent = getIntent().getParcelableExtra(LoginUtil.START_INTENT);
	}

	public void login() {
		String mobile = editUserName.getText().toString().trim();
		// The password is kept as typed, spaces included, while the mobile is trimmed.
		String password = editPassWord.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}
		HttpClent<User> clent = new HttpClent<User>(getApplicationContext());
		clent.setGenericClass(User.class);
		clent.setHttpCallBack(this);
		clent.setUrlPath("app.user.login");
		clent.addParam("mobile", mobile);
		clent.addParam("password", password);
		clent.sendPostRequest();
		// The dialog is closed again in onFinish.
		showLoadingDialog("正在登录，请稍候...");
	}

	public void forgetPassWord() {
		startActivityForResult(new Intent(this, ForgetPassWord.class), REQUEST_FORGET);
	}

	/** 标题栏右侧“注册”，登录后要去的页面一并交给注册页 */
	@Override
	protected void btnright2Click() {
		Intent intent = new Intent(this, RegisterAct.class);
		if (mStartIntent != null) {
			intent.putExtra(LoginUtil.START_INTENT, mStartIntent);
			intent.putExtra("ComponentName", mStartIntent.getComponent());
		}
		startActivityForResult(intent, REQUEST_REGISTER);
	}

	@Override
	public void onSuccess(User user, Object newParam, Object... objs) {
		// Saving comes before notifyLogin, so the stored user is already current when listeners
		// run.
		new UserDataManager(getApplicationContext()).saveUser(user);
		LoginStateManager.getInstance().notifyLogin(user);
		showToast("登录成功");
		if (mStartIntent != null) {
			startActivity(mStartIntent);
		}
		// RESULT_OK tells a caller that started this page for a result that login succeeded.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		showToast(strMsg);
	}

	@Override
	public void onFinish() {
		closeLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful registration closes this page. The forgot-password result is not acted
		// on here.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
