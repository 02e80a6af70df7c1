/*
 * Wraps a PopupWindow built from the alert_dialog layout. The pick-photo button forwards to the
 * caller's listener, while cancel, outside touches and the back key dismiss the menu.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mall.szhfree.R;

/**
 * 从底部弹出的菜单（布局alert_dialog）：btn_pick_photo的点击交给调用者的监听，取消或点外面关闭。
 * 内含一个PopupWindow，只提供showAtLocation(View, ...)，这样传入findViewById(...)的调用不会与
 * PopupWindow.showAtLocation(IBinder, ...)产生歧义。
 */
public class SelectPicPopupWindow {
	private final PopupWindow mPopupWindow;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		Button btnPickPhoto = (Button) menuView.findViewById(R.id.btn_pick_photo);
		Button btnCancel = (Button) menuView.findViewById(R.id.btn_cancel);
		btnPickPhoto.setOnClickListener(itemsOnClick);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Passing true makes the window focusable, so the back key dismisses it.
		mPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		// A background is set because older platform versions only dismiss a PopupWindow on
		// outside touches when it has one.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
