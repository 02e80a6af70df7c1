/*
 * Collects a store review (text, a star rating and an anonymity choice) and posts it to the
 * server. While the text box has focus, the rating row, anonymity box and send button are hidden
 * and an edit bar with a finish button is shown; edit_finish moves focus away and hides the
 * keyboard to bring the form back. An input filter caps the text by its GB2312 byte length, and a
 * watcher shows how many characters remain. sendComment validates the input and sends it; on
 * success it returns RESULT_OK, broadcasts the change and closes.
 */
package com.mall.szhfree.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.mall.szhfree.R;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;

import java.io.UnsupportedEncodingException;

public class BusinessSendCommentAct extends BaseActivity {

	@ViewAnno(id = R.id.edit_send, onClicK = "edit_finish")
	public Button edit_finish;

	@ViewAnno(id = R.id.edit_layout)
	public View edit_layout;

	@ViewAnno(id = R.id.layout)
	public View layout;

	@ViewAnno(id = R.id.comment)
	public EditText comment;

	@ViewAnno(id = R.id.isAnonymity)
	public CheckBox isAnonymity;

	@ViewAnno(id = R.id.score)
	public RatingBar score;

	@ViewAnno(id = R.id.send, onClicK = "sendComment")
	public Button btn_send;

	@ViewAnno(id = R.id.count)
	public TextView countView;

	private Context mContext;

	/**
	 * The cap is counted in Chinese characters: the filter admits up to limit*2 GB2312 bytes,
	 * where a Chinese character takes two bytes and an ASCII character one.
	 */
	int limit = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		addView(R.layout.act_business_sendcomment);
		// Switches between the form layout and the editing layout as the text box gains or loses
		// focus.
		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					((View) score.getParent())
					.setVisibility(View.GONE);
					isAnonymity.setVisibility(View.GONE);
					btn_send.setVisibility(View.GONE);
					edit_layout.setVisibility(View.VISIBLE);
				}else {
					((View) score.getParent())
					.setVisibility(View.VISIBLE);
					isAnonymity.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.VISIBLE);
					edit_layout.setVisibility(View.GONE);
				}
			}
		});
		// Overrides LengthFilter's filter without calling the base check, so the byte test below
		// is the only limit applied.
		comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit){
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Measures the text as it would be after source replaces the dstart..dend range.
				StringBuffer sb = new StringBuffer(dest);
				sb.replace(dstart, dend, source.subSequence(start, end).toString());
				String s = sb.toString();
				int chars = 0;
				try {
					// Decoding the GB2312 bytes as ISO-8859-1 yields one char per byte, so this
					// length is the byte count; if the charset is unavailable, chars stays 0 and
					// the edit is accepted.
					chars = new String(s.getBytes("gb2312"), "iso-8859-1").length();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Example: 500 Chinese characters make 1000 bytes and pass, but a 501st makes
				// 1002. Returning an empty string then drops the insertion and leaves the text
				// unchanged. 1000 ASCII letters also pass.
				if(chars > limit * 2){
					showToast("最多输入"+limit+"个中文字符");
					return "";
				}else {
					return source;
				}
			}
		}});
		comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts Java characters, not the GB2312 bytes the filter measures, so this number
				// and what the filter still admits can differ.
				countView.setText("您还可以输入"+(limit - s.length())+"字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		setTitle("添加点评");
	}

	public void edit_finish() {
		edit_layout.setVisibility(View.GONE);
		// Giving focus to the outer layout takes it from the text box, which fires the focus
		// listener; the visibility changes below repeat that restore directly.
		layout.setFocusable(true);
		layout.requestFocus();
		((View) score.getParent())
		.setVisibility(View.VISIBLE);
		isAnonymity.setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.VISIBLE);
		edit_layout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The soft keyboard is closed explicitly through the input method service, using the text
		// box's window token.
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
	}

	public void sendComment() {
		// Whitespace-only text and a zero rating both stop here before any request is made; the
		// text that is sent is trimmed.
		if (TextUtils.isEmpty(comment.getText().toString().trim())) {
			showToast("评论内容不能为空.");
			return;
		}else if (score.getRating() == 0) {
			showToast("请先对商铺评分呗");
			return;
		}
		showLoadingDialog();
		HttpClent<Object> client = new HttpClent<Object>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.comment.add");
		client.addParam("store_id",
				String.valueOf(getIntent().getIntExtra("id", -1)));
		client.addParam("comment", comment.getText().toString().trim());
		// The rating is sent as a float string, so 3.5 stars becomes "3.5"; anonymity is sent as 1
		// or 0.
		client.addParam("score", String.valueOf(score.getRating()));
		client.addParam("anonymous", String.valueOf(isAnonymity.isChecked()? 1 : 0));
		Logger.d(client.mParams.toString());
		client.setHttpCallBack(new HttpCallBack<Object>() {

			@Override
			public void onSuccess(Object data, Object mewParam,
					Object... objects) {
				showToast(getString(R.string.hint_comment_success));
				// Sets RESULT_OK for a caller that started this screen for a result, and
				// broadcasts the add-comment action to any registered receivers before closing.
				setResult(RESULT_OK);
				sendBroadcast(new Intent("com.mall.szhfree.AddComment2Business"));
				finish();
			}

			@Override
			public void onFinish() {
				closeLoadingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(getString(R.string.hint_comment_fail));
			}
		});
		client.sendPostRequest();
	}
}
