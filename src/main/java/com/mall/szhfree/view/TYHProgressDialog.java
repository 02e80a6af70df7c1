/*
 * Non-cancelable loading dialog with a message label, built through createDialog.
 */
package com.mall.szhfree.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mall.szhfree.R;

/**
 * 自定义loading对话框
 */
public class TYHProgressDialog extends Dialog {

	/**
	 * Holds the most recently created dialog. show(String) acts on the receiver.
	 */
	private static TYHProgressDialog mDialog = null;

	public TYHProgressDialog(Context context) {
		super(context, R.style.Style_ProgressDialog);
	}

	public static TYHProgressDialog createDialog(Context context) {
		mDialog = new TYHProgressDialog(context);
		mDialog.setContentView(R.layout.loading_dialog2);
		mDialog.setCancelable(false);

		return mDialog;
	}

	/**
	 * Sets the text only if the content view has the loading_text view, which createDialog
	 * provides. A dialog made with the bare constructor is shown without a message.
	 */
	public void show(String msg) {
		TextView tvMsg = (TextView) findViewById(R.id.loading_text);
		if (tvMsg != null) {
			tvMsg.setText(msg);
		}

		show();

	}
}
