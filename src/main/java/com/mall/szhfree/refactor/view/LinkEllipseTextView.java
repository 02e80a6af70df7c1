/*
 * Collapses long text at measure time. setText records the full text. onMeasure lays it out at the
 * measured width and, when ellipsis is on and maxLines is finite, shows a shortened copy ending in
 * the label. mFullText keeps the uncut text, so a toggle or a new width starts again from the full
 * content. mCollapsing stops the internal setText from overwriting that text.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 动态内容的文字：setIsEndEllipsable(true)时，超过setMaxLines行的文字收起，末尾显示"...全文"；
 * 为false时显示全部文字。
 */
public class LinkEllipseTextView extends TextView {
	private static final String ELLIPSIS = "...全文";

	private CharSequence mFullText;
	private boolean mIsEndEllipsable;
	private boolean mCollapsing;

	public LinkEllipseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置末尾"全文"是否有效 */
	public void setIsEndEllipsable(boolean isEndEllipsable) {
		mIsEndEllipsable = isEndEllipsable;
		requestLayout();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!mCollapsing) {
			mFullText = text;
		}
		super.setText(text, type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence shown = mFullText == null ? "" : mFullText;
		int maxLines = getMaxLines();
		int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// MAX_VALUE means no line limit was set, and a zero width occurs before layout. In both
		// cases the full text is shown.
		if (mIsEndEllipsable && maxLines > 0 && maxLines < Integer.MAX_VALUE && width > 0) {
			shown = collapse(shown, width, maxLines);
		}
		// Measuring again only when the text really changed keeps the size matched to the text
		// shown and avoids repeated setText calls.
		if (!TextUtils.equals(shown, getText())) {
			mCollapsing = true;
			setText(shown);
			mCollapsing = false;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 超过maxLines行时截短文字，使加上"...全文"后仍在maxLines行内 */
	private CharSequence collapse(CharSequence text, int width, int maxLines) {
		if (newLayout(text, width).getLineCount() <= maxLines) {
			return text;
		}
		// Starts at the end of the last allowed line and steps back one char at a time until the
		// text plus the label fits. At end 0 only the label is returned.
		int end = newLayout(text, width).getLineEnd(maxLines - 1);
		for (; end >= 0; end--) {
			SpannableStringBuilder sb = new SpannableStringBuilder(text.subSequence(0, end));
			int start = sb.length();
			sb.append(ELLIPSIS);
			// start + 3 skips the three dots, so only "全文" is coloured.
			sb.setSpan(new ForegroundColorSpan(0xff3b6fb6), start + 3, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (end == 0 || newLayout(sb, width).getLineCount() <= maxLines) {
				return sb;
			}
		}
		return text;
	}

	private StaticLayout newLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
				getLineSpacingExtra(), getIncludeFontPadding());
	}
}
