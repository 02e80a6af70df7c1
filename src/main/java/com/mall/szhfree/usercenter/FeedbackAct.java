/*
 * Collects a contact and a feedback text, prefilling the contact with the logged-in user's mobile,
 * and posts them to "app.index.feedback" along with the device manufacturer and model and, when
 * logged in, the user id. The activity is its own HTTP callback and text watcher. Submitting shows
 * a loading dialog that onFinish closes. Success shows a thank-you toast and closes the screen,
 * and failure shows the server's message. The watcher keeps the feedback text at no more than 500
 * characters.
 */
package com.mall.szhfree.usercenter;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;

public class FeedbackAct extends BaseActivity implements HttpCallBack<Object>,
		TextWatcher {
	@ViewAnno
	public EditText editEmail;
	@ViewAnno
	public EditText editInfo;

	@ViewAnno(onClicK = "feedBack")
	public Button btnFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_feedback);
		setTitle("意见反馈");
		editInfo.addTextChangedListener(this);
		if (AppContext.user != null) {
			editEmail.setText(AppContext.user.mobile);
		}
	}

	public void feedBack() {

		String mobile = editEmail.getText().toString().trim();
		// Both fields are trimmed before the check, so input that is only whitespace counts as
		// empty.
		if (TextUtils.isEmpty(mobile)) {
			showToast("联系方式不能为空");
		} else {
			String info = editInfo.getText().toString().trim();
			if (TextUtils.isEmpty(info)) {
				showToast("反馈内容不能为空");
			} else {
				HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext(), this,
						Object.class, "app.index.feedback");
				clent.setMode(0);
				clent.addParam("content", info);
				clent.addParam("contact", mobile);
				clent.addParam("model", Build.MANUFACTURER.toString() + " "
						+ Build.MODEL.toString());
				if (AppContext.user != null)
					clent.addParam("user_id", AppContext.user.user_id);
				clent.sendPostRequest();
				// The dialog is opened after the request is sent and is closed in onFinish.
				showLoadingDialog("正在提交反馈信息，请稍候...");
			}
		}
	}

	@Override
	public void onSuccess(Object m, Object newParam, Object... objects) {
		showToast("提交成功，感谢您的参与。");
		finish();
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// setText re-enters this callback, so only trim when the text is over the limit
		if (editInfo.getText().toString().length() > 500) {
			// For example, a paste that brings the text to 520 characters keeps the first 500. The
			// setText call fires this callback again with length 500, which does not trim again.
			editInfo.setText(editInfo.getText().toString().subSequence(0, 500));
			showToast("反馈内容应少于500字");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
