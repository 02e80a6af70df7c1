/*
 * A modal dialog with a title, a message and two buttons, built from the dialog_contentview
 * layout. Callers set the texts and callbacks, then call show(). Either button first cancels the
 * dialog and then runs its callback, if one was set. Emptying a button's text hides that button,
 * and show() restyles confim when cancle is hidden.
 */
package com.mall.szhfree.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leju.library.LibViewFinder;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.mall.szhfree.R;

public class FreeDialog extends Dialog {

	@ViewAnno(id = R.id.dialogcontentview_tv_title)
	public TextView title;
	@ViewAnno(id = R.id.dialogcontentview_tv_message)
	public TextView message;
	@ViewAnno(id = R.id.dialogcontentview_rl_bottomlayout_leftlayout_leftbtn, onClicK = "cancelDialog")
	public Button cancle;
	@ViewAnno(id = R.id.dialogcontentview_rl_bottomlayout_leftlayout_rightbtn, onClicK = "confim")
	public Button confim;
	@ViewAnno(id = R.id.dialogcontentview_v_divider)
	public View dialogcontentview_v_divider;
	@ViewAnno(id = R.id.ll_button)
	public  LinearLayout ll_button;
	private ConfirmCallBack mConfirmBack = null;
	private CancelCallBack mCancelBack = null;

	/**
	 * The context must be an Activity, because it is cast to one for setOwnerActivity.
	 * setContentView runs before LibViewFinder.findView so that the annotated ids can be looked up
	 * in the inflated content.
	 */
	public FreeDialog(Context context) {
		super(context, R.style.dialog);

		super.setOwnerActivity((Activity) context);
		View view = View.inflate(context, R.layout.dialog_contentview, null);
		setContentView(view);
		LibViewFinder.findView(this);
	}

	
	/**
	 * Bound to the cancle button. The dialog is cancelled before mCancelBack runs, so the callback
	 * runs after the dialog has closed.
	 */
	public void cancelDialog() {
		Logger.e("cancel");
		cancel();
		if (mCancelBack != null){
			mCancelBack.onCancelBack();
		}
	}

	/**
	 * Null or empty text hides the title view instead of showing a blank row.
	 */
	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			this.title.setVisibility(View.GONE);
		} else {
			this.title.setVisibility(View.VISIBLE);
			this.title.setText(title);
		}
	}

	@Override
	public void show() {
		// When only confim is left, it gets the single-button background. The check is made here,
		// so setRightBtnText must be called before show for it to take effect.
		if (cancle.getVisibility() == View.GONE) {
			confim.setBackgroundResource(R.drawable.drawable_for_dialog_okbtn_bg);
		}
		super.show();

	}

	public void setMessage(String message) {
		this.message.setText(message);
	}

	/** 确定按钮 */


	public void confim() {
		Logger.e("confim");
		cancel();
		if (mConfirmBack != null){
			mConfirmBack.onCallBack();
		}
	}

	// 隐藏底部按钮
	public void hideFootButton() {
		dialogcontentview_v_divider.setVisibility(View.GONE);
		ll_button.setVisibility(View.GONE);
	}

	/**
	 * Drives cancle: null or empty text hides it, and a later non-empty text sets the label
	 * without making it visible again.
	 */
	public void setRightBtnText(String text) {
		if (TextUtils.isEmpty(text)) {
			cancle.setVisibility(View.GONE);
		} else {
			cancle.setText(text);
		}
	}

	/**
	 * Drives confim in the same way, and the same rule holds: once hidden, it stays hidden.
	 */
	public void setLeftBtnText(String text) {
		if (TextUtils.isEmpty(text)) {
			confim.setVisibility(View.GONE);
		} else {
			confim.setText(text);
		}
	}

	public interface ConfirmCallBack {
		void onCallBack();
	}

	public interface CancelCallBack {
		void onCancelBack();
	}

	public void setConfirmCallBack(ConfirmCallBack callBack) {
		mConfirmBack = callBack;
	}

	public void setCancelCallBack(CancelCallBack cancelBack) {
		mCancelBack = cancelBack;
	}
	
}
