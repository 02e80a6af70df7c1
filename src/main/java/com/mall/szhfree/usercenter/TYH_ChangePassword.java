/*
 * Validates the old, new and confirm password fields when the button is tapped, then posts the old
 * and new passwords with the current user's id to the app.user.editpwd path. The button's
 * annotation names reset as its click handler. The activity is also the HTTP callback for its own
 * request: success shows a toast and closes the screen, failure shows the returned failure text,
 * and onFinish does nothing.
 */
package com.mall.szhfree.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;

/**
 * 修改密码
 */
public class TYH_ChangePassword extends BaseActivity implements HttpCallBack<Object>{
	@ViewAnno
	public EditText oldpassWord;
	@ViewAnno
	public EditText newPassWord;
	@ViewAnno
	public EditText confirmPassWord;

	@ViewAnno(id=R.id.btnLogin,onClicK="reset")
	public Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.tyh_changepassword);
		setTitle("修改密码");
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: empty old, empty new, empty
	 * confirm, then length, then match. For example, a 5-character old password fails the length
	 * check before the new and confirm values are compared.
	 */
	public void reset(){
		String tmpOldPw = oldpassWord.getText().toString();
		if(TextUtils.isEmpty(tmpOldPw)){
			showToast("请输入原密码");
			return;
		}
		String tmpNewPw = newPassWord.getText().toString();
		if(TextUtils.isEmpty(tmpNewPw)){
			showToast("请输入新密码");
			return;
		}
		String tmpConfirmPw = confirmPassWord.getText().toString();
		if(TextUtils.isEmpty(tmpConfirmPw)){
			showToast("请输入确认密码");
			return;
		}
		// Each of the three values must be 6 to 33 characters long. Confirm is also
		// length-checked, so the equality test below only ever sees values of valid length.
		if (tmpOldPw.length() > 33 || tmpOldPw.length() < 6 || tmpNewPw.length() > 33 || tmpNewPw.length() < 6
				|| tmpConfirmPw.length() > 33 || tmpConfirmPw.length() < 6) {
			showToast("密码格式不正确");
			return;
		}
		if(!tmpNewPw.equals(tmpConfirmPw)){
			showToast("新密码和确认密码输入不一致");
			return;
		}
		HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext());
		clent.setHttpCallBack(this);
		clent.setMode(0);
		clent.setUrlPath("app.user.editpwd");
		// The id is turned into a string by concatenation. AppContext.user must already be set
		// here, or this line throws.
		clent.addParam("uid", AppContext.user.user_id+"");
		clent.addParam("oldpwd", tmpOldPw);
		clent.addParam("password", tmpNewPw);
		clent.sendPostRequest();
	}

	@Override
	public void onSuccess(Object result, Object param, Object... args) {

		showToast("修改成功");
		finish();
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		// The failure text is shown as it was received, with no local wording.
		showToast(failureInfo);
	}

	@Override
	public void onFinish() {

	}


}
