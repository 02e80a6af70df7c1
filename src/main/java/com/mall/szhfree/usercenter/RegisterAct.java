/*
 * Registers a new account by phone number: the user first asks for an SMS verification code, then
 * submits phone, code and password to the "app.user.register" endpoint. A successful registration
 * returns a User, which starts a second request for that user's friends list. Only when that
 * second request succeeds are the friends stored in AppContext, the user saved and login
 * announced, the optional start intent launched and the activity finished with RESULT_OK. The SMS
 * request blocks further taps on the code button with a 61-second CountDownTimer, which onDestroy
 * cancels.
 */
package com.mall.szhfree.usercenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.Constants;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHMyFriendsEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.util.LoginStateManager;
import com.mall.szhfree.util.UserDataManager;
import com.allevik.httphanlder.TimerTask;
import com.allevik.httphanlder.VerificationcodeHanlder;

import java.util.HashMap;

/**
 * The three interfaces route the three async sources back here: HttpCallBack for the register
 * request, VerificationcodeHanlder.OnCallBack (onResult) for the SMS code request, and
 * TimerTask.TimerCallBack (notify) for countdown ticks.
 */
public class RegisterAct extends BaseActivity implements HttpCallBack<User>,
		VerificationcodeHanlder.OnCallBack, TimerTask.TimerCallBack {
	
	@ViewAnno
	public EditText userName;
	
	@ViewAnno
	public EditText editInvCode;
	
	@ViewAnno
	public EditText editPassWord;
	
	@ViewAnno
	public EditText confimPassword;
	
	@ViewAnno
	public CheckBox checkIsRead;
	/**
	 * Each onClicK value matches a public no-argument method of this class: getVerCode,
	 * readAgreeMent and register.
	 */
	@ViewAnno(onClicK = "getVerCode")
	public TextView btnGetVerCode;

	@ViewAnno(onClicK = "readAgreeMent")
	public TextView agreement;

	@ViewAnno(onClicK = "register")
	public Button btnRegister;
	
	private Intent mStartIntent;
	private ComponentName mTransComponentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_register);
		setTitle("注册");
		btnRight2.setVisibility(View.GONE);
		// getParcelableExtra returns null when the launching intent has no "ComponentName" extra.
		mTransComponentName = super.getIntent().getParcelableExtra(
				"ComponentName");

		// Without the "StartIntent" extra, mStartIntent stays null and onSuccess skips launching
		// anything after login.
		if (getIntent().hasExtra("StartIntent")) {
			mStartIntent = getIntent().getParcelableExtra("StartIntent");
		}
	}

	public void getVerCode() {
		String mobile = userName.getText().toString();
		// The only check is a non-empty value exactly 11 characters long; the characters
		// themselves are not checked, so "1234567890a" passes.
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
			// get verification code
			VerificationcodeHanlder hanlder = new VerificationcodeHanlder(
					getApplicationContext(), this);
			hanlder.sendPostRequest(mobile);
			// The loading dialog opened here is closed in onResult, whatever the outcome.
			showLoadingDialog("正在获取验证码，请稍候...");
		} else {
			showToast("请填写正确的手机号码");
		}
	}

	public void register() {
		// Each check runs in order, and the first one that fails shows its toast and returns, so
		// no request goes out. The code field is only checked for being empty, and the phone
		// length is not rechecked here.
		if (TextUtils.isEmpty(userName.getText().toString())) {
			showToast("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(editInvCode.getText().toString())) {
			showToast("请输入验证码");
			return;
		}
		if (TextUtils.isEmpty(editPassWord.getText().toString())) {
			showToast("请输入密码");
			return;
		}
		if (!editPassWord.getText().toString()
				.equals(confimPassword.getText().toString())) {
			showToast("密码和确认密码不一致");
			return;
		}
		if (!checkIsRead.isChecked()) {
			showToast("请您阅读并同意注册协议");
			return;
		}

		// The response is parsed into User.class; success arrives in onSuccess, errors in
		// onFailure, and onFinish closes the loading dialog opened below.
		HttpClent<User> clent = new HttpClent<User>(getApplicationContext());
		clent.setGenericClass(User.class);
		clent.setHttpCallBack(this);
		clent.setUrlPath("app.user.register");
		clent.addParam("mobile", userName.getText().toString());
		clent.addParam("password", editPassWord.getText().toString());
		clent.addParam("code", editInvCode.getText().toString());

		clent.sendPostRequest();

		showLoadingDialog("正在注册，请稍候...");
	}

	public void readAgreeMent() {
		IntentUtility.toWebView(this, "注册协议", Constants.REGISTER_REGCOND_URL);
	}

	@Override
	public void onResult(boolean isSucssecs, String message) {
		closeLoadingDialog();
		// An empty message is treated as success whatever isSucssecs says; only then does the
		// 61-second countdown start.
		if (HTUtils.StringUtils.isEmpty(message)) {
			showToast("验证码已经发送到您的手机，请注意查收！");
			startcountdown();
		} else {
			showToast(message);
		}
	}

	@Override
	public void onSuccess(final User user, Object newParam, Object... objs) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.friends");
		params.put("uid", "" + user.user_id);
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHMyFriendsEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHMyFriendsEntity myFriendsEntity = (TYHMyFriendsEntity)resultEntity;
				
				AppContext appContext = (AppContext)getApplicationContext();
				appContext.myFriendsEntity = myFriendsEntity;
				new UserDataManager(getApplicationContext()).saveUser(user);
				LoginStateManager.getInstance().notifyLogin(user);
				
				showToast("登录成功");
				InputMethodManager imm = (InputMethodManager) confimPassword
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed through confimPassword's window token, which stays valid
				// because the activity has not finished yet.
				imm.hideSoftInputFromWindow(confimPassword.getWindowToken(), 0);

				if (mStartIntent != null) {
					startActivity(mStartIntent);
				}

				// setResult comes before finish so the caller receives RESULT_OK; any mStartIntent
				// has already been launched just before.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onRequestFailure(HTError error) {
				showToast("登录失败");
			}
		});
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
	public void notify(int currentCount) {
		if (currentCount > 0) {
			btnGetVerCode.setClickable(false);
			btnGetVerCode.setText("重新获取" + currentCount + "s");
		} else {
			btnGetVerCode.setClickable(true);
			btnGetVerCode.setText("获取验证码");
			btnGetVerCode.setSelected(false);
		}
	}

	CountDownTimer cdt = null;

	private void startcountdown() {
		btnGetVerCode.setClickable(false);
		btnGetVerCode.setSelected(true);
		// The total is 61000 ms with 1000 ms ticks, and seconds come from integer division. The
		// first tick arrives with slightly under 61000 ms left, for example 60990 / 1000 = 60, so
		// the label starts at 60s.
		cdt = new CountDownTimer(61000, 1000) {
			public void onTick(long millisUntilFinished) {
				int c = (int) (millisUntilFinished / 1000);
				btnGetVerCode.setText("重新获取" + c + "s");
			}

			public void onFinish() {
				btnGetVerCode.setText("获取验证码");
				btnGetVerCode.setClickable(true);
				btnGetVerCode.setSelected(false);
			}
		};
		cdt.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick/onFinish calls from touching btnGetVerCode after the
		// activity is gone.
		if (cdt != null) {
			cdt.cancel();
		}
		super.onDestroy();
	}
}
