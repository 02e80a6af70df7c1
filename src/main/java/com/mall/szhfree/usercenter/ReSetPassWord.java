/*
 * Password reset screen that receives a verification code and a mobile number through the intent
 * extras "invCode" and "mobile". reset checks that the new password is not empty and matches the
 * confirmation, then posts it with both extras to app.user.findpwd. On success the activity
 * returns RESULT_OK and closes; on failure it shows the failure text.
 */
package com.mall.szhfree.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;

/***
 * 找回密码
 *
 */
public class ReSetPassWord extends BaseActivity implements HttpCallBack<Object>{
	@ViewAnno
	public EditText editPassWord;
	@ViewAnno
	public EditText editConfimPassWord;
	@ViewAnno(onClicK="reset")
	public Button resetPassWord;  
	String invCode=null;
	String mobile=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_resetpasswork);
		// Both extras are read once here and sent with every reset request as code and mobile.
		invCode=getIntent().getStringExtra("invCode");
		mobile=getIntent().getStringExtra("mobile");
		setTitle("密码重置");
		
	}
	public void reset(){
		String passWord=editPassWord.getText().toString();
		if (TextUtils.isEmpty(passWord)) {
			showToast("请输入新密码");
		}else {
			String confimPassWord=editConfimPassWord.getText().toString();
			if (!passWord.equals(confimPassWord)) {
				showToast("你两次输入的密码不一致，请检查后重新输入。");
			}else {
				HttpClent<Object>clent=new HttpClent<Object>(getApplicationContext());
				clent.setHttpCallBack(this);
				clent.setMode(0);
				clent.setUrlPath("app.user.findpwd");
				clent.addParam("password", passWord);
				clent.addParam("mobile", mobile);
				clent.addParam("code", invCode);
				clent.sendPostRequest();
				// The loading dialog opens after the request is started; onFinish closes it.
				showLoadingDialog("正在找回密码，请稍候");
			}
		}
	}
	@Override
	public void onFinish() {
		closeLoadingDialog();
	}
	@Override
	public void onSuccess(Object m, Object newParam, Object... objects) {
		showToast("修改成功");
		setResult(Activity.RESULT_OK);
		finish();
	}
	@Override
	public void onFailure(Throwable e, String failureInfo) {
		showToast(failureInfo);
	}
}
