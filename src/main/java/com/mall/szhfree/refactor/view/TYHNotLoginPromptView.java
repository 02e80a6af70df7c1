/*
 * Placeholder shown to users who are not logged in: it inflates a layout that fills this view and
 * wires one text view to open the login screen through LoginUtil.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.szhfree.R;
import com.mall.szhfree.usercenter.LoginUtil;

/**
 * 未登录提示界面
 */
public class TYHNotLoginPromptView extends RelativeLayout {
	private View contentview;
	private TextView mLoginBtn;

	/* 点击后跳转到登录界面 */
	private OnClickListener loginLis = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginUtil.startLoginActivity(getContext());
		}
	};

	/*
	 * 构造方法
	 */
	public TYHNotLoginPromptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TYHNotLoginPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TYHNotLoginPromptView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflating with a null root drops the layout's own root params; the match_parent params
		// given to addView below replace them.
		contentview = View.inflate(getContext(), R.layout.view_for_notlogin, null);

		mLoginBtn = (TextView) contentview.findViewById(R.id.viewfornotlogin_tv_shezhi);
		// The login action is attached only to this text view, not to the whole placeholder.
		mLoginBtn.setOnClickListener(loginLis);

		super.addView(contentview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}
}
