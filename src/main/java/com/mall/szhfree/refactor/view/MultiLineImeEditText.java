/*
 * EditText that accepts several lines but still asks the soft keyboard for a send key. The
 * constructor adds the multi-line input flag and chooses IME_ACTION_SEND unless the layout already
 * set an action. onCreateInputConnection then clears the flag that would hide that action.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * 可多行输入的EditText，软键盘上仍显示"发送"键（多行输入框默认只显示换行键）。
 * 按下发送键时，TextView把它当作回车键事件分发，由OnKeyListener处理发送。
 */
public class MultiLineImeEditText extends EditText {

	public MultiLineImeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		if ((getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
			setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_SEND);
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// 多行输入时系统会加上IME_FLAG_NO_ENTER_ACTION，去掉它以显示发送键
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return connection;
	}
}
