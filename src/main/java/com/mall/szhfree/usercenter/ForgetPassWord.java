/*
 * First step of password recovery. The user requests an SMS code for a mobile number, then the
 * number and code are checked with "app.user.checkcode". On success ReSetPassWord opens with both
 * values, and if that screen returns RESULT_OK this one also finishes with RESULT_OK. The activity
 * is the callback for three things: the code sender (onResult), the HTTP check (onSuccess,
 * onFailure, onFinish) and the countdown timer (notify), which locks the code button while it
 * runs.
 */
package com.mall.szhfree.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.allevik.httphanlder.TimerTask;
import com.allevik.httphanlder.VerificationcodeHanlder;

public class ForgetPassWord extends BaseActivity implements
		HttpCallBack<Object>, VerificationcodeHanlder.OnCallBack, TimerTask.TimerCallBack {
	@ViewAnno
	public EditText userName;

	@ViewAnno
	public EditText editInvCode;

	@ViewAnno(onClicK = "findPassWodrd")
	public Button btnFindPassWord;
	@ViewAnno(onClicK = "getVerCode")
	public Button btnGetVerCode;

	/**
	 * invCode and mobile are set in findPassWodrd and read in onSuccess to pass to the reset
	 * screen.
	 */
	String invCode = null;

	String mobile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_findpassword);
		btnRight2.setVisibility(View.GONE);
		setTitle("找回密码");
	}

	public void getVerCode() {

		// This local shadows the mobile field, so requesting a code does not change what is later
		// passed on.
		String mobile = userName.getText().toString();
		// Only emptiness is checked here; the number's format is not.
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入正确的电话号码");
		} else {
			VerificationcodeHanlder hanlder = new VerificationcodeHanlder(
					getApplicationContext(), this, 999);
			hanlder.sendPostRequest(mobile);
			showLoadingDialog("正在发送验证码，请稍候...");
			// The button is shown as pressed and the countdown starts at once, whether or not the
			// code is sent; notify restores the button when the count reaches zero.
			btnGetVerCode.setBackgroundResource(R.drawable.btn_bule_pressed);
			btnGetVerCode.setSelected(true);
			new TimerTask(this).execute("");
		}

	}

	public void findPassWodrd() {
		mobile = userName.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入正确的电话号码");
		}
		else {
			invCode = editInvCode.getText().toString();
			if (TextUtils.isEmpty(invCode)) {
				showToast("请输入验证码");
			} else {
				HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext());
				clent.setGenericClass(User.class);
				clent.setHttpCallBack(this);
				clent.setUrlPath("app.user.checkcode");
				clent.setMode(0);
				clent.addParam("mobile", mobile);
				clent.addParam("code", invCode);
				clent.sendPostRequest();
				clent.setLogTag("leju");
				showLoadingDialog("正在检测验证码，请稍候...");
			}
		}
	}

	@Override
	public void onResult(boolean isSucssecs, String message) {
		// Closes the dialog opened in getVerCode, whatever the outcome.
		closeLoadingDialog();
		if (isSucssecs) {
			showToast("验证码已经发送到您的手机，请注意查收");

		} else {
			showToast(message);
		}
	}

	@Override
	public void onSuccess(Object m, Object newParam, Object... objects) {
		Intent intent = new Intent(getApplicationContext(), ReSetPassWord.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("invCode", invCode);
		// Request code 0; the outcome is handled in onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		showToast(failureInfo);
	}

	@Override
	public void onFinish() {
		closeLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reset closes this screen; any other result leaves the user here to try
		// again.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void notify(int currentCount) {

		// While counting, the label shows the seconds left, for example 59 gives "重新获取59S", and
		// taps are blocked; at zero the original label, clicks and unselected state come back.
		if (currentCount > 0) {
			btnGetVerCode.setText("重新获取" + currentCount + "S");
			btnGetVerCode.setClickable(false);
		} else {
			btnGetVerCode.setText("获取验证码");
			btnGetVerCode.setClickable(true);
			btnGetVerCode.setSelected(false);
		}
	}
}
