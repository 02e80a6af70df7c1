/*
 * Same index bar as SideBar, built with "#" placed before the letters.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mall.szhfree.usercenter.sortfriends.SideBar;

/**
 * 好友列表（旧）右侧的字母索引条：与 SideBar 相同，只是#在最前，然后A-Z。
 */
public class LetterListView extends SideBar {

	/** 触摸字母变化的监听 */
	public interface OnTouchingLetterChangedListener extends SideBar.OnTouchingLetterChangedListener {
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs, new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
				"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" });
	}
}
