/*
 * Single-line text view whose marquee runs without needing real focus.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 总是滚动的单行TextView：文字过长时不需获得焦点也走马灯显示（isFocused恒为true）。
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without limit.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
