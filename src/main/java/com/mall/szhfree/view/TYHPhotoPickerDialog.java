/*
 * Choice dialog offering gallery, camera and cancel, where subclasses supply what each pick does.
 * onCreate inflates the layout and attaches one shared listener to all three views. That listener
 * calls the matching abstract method, then dismisses the dialog for any button, cancel included.
 */
package com.mall.szhfree.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mall.szhfree.R;

public abstract class TYHPhotoPickerDialog extends Dialog {

	public TYHPhotoPickerDialog(Context context) {
		super(context, R.style.Style_ProgressDialog);
	}

	private TextView mGallery, mCamera, mCancel;

	/**
	 * 监听点击响应事件
	 **/
	private final View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view is disabled while the callback runs synchronously and re-enabled
			// before dismiss, so the dialog closes only after the callback returns.
			v.setEnabled(false);
			v.setClickable(false);
			switch (v.getId()) {
			case R.id.dialog_for_pick_photo_gallery:
				onPickFromGallery();
				break;
			case R.id.dialog_for_pick_photo_camera:
				onPickFromCamera();
				break;
			default:
				break;
			}
			v.setEnabled(true);
			v.setClickable(true);
			dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setCancelable(true);
		super.setCanceledOnTouchOutside(true);
		super.setContentView(R.layout.dialog_for_pickpic);
		mGallery = (TextView) findViewById(R.id.dialog_for_pick_photo_gallery);
		mGallery.setOnClickListener(lis);
		mCamera = (TextView) findViewById(R.id.dialog_for_pick_photo_camera);
		mCamera.setOnClickListener(lis);
		mCancel = (TextView) findViewById(R.id.dialog_for_pick_photo_cancel);
		mCancel.setOnClickListener(lis);
	}

	public abstract void onPickFromCamera();

	public abstract void onPickFromGallery();

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
