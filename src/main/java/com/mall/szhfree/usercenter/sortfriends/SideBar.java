/*
 * Draws a vertical column of index letters and turns touches on it into letter choices. The touch
 * handler maps the finger's y position to a letter cell, records it as the chosen index, notifies
 * the listener and updates the popup text view, then invalidates so onDraw repaints that letter
 * highlighted. Releasing or cancelling clears the choice. The letter array is fixed at
 * construction, and both measuring and drawing split the height evenly among its entries.
 */
package com.mall.szhfree.usercenter.sortfriends;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 好友列表右侧的字母索引条（A-Z，#在最后）。手指按下或滑过某个字母时回调监听，
 * 并在setTextView给出的TextView上放大显示该字母，抬起后隐藏。
 */
public class SideBar extends View {
	/**
	 * Default order used by the public constructor; subclasses pass their own array to the
	 * protected constructor.
	 */
	private static final String[] AZ = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/** 触摸字母变化的监听 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final String[] mLetters;
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * Index of the highlighted letter, or -1 while no finger is down; onDraw compares each row
	 * with it.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, AZ);
	}

	/** 字母依次排列的索引条 */
	protected SideBar(Context context, AttributeSet attrs, String[] letters) {
		super(context, attrs);
		mLetters = letters;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 用于放大显示当前字母的TextView */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时：宽24dp，每个字母高16dp
		float dp = getResources().getDisplayMetrics().density;
		// resolveSize keeps these sizes only where the parent allows; for example at density 2
		// with 27 letters the wanted height is 16 * 2 * 27 = 864 px.
		setMeasuredDimension(resolveSize((int) (24 * dp), widthMeasureSpec),
				resolveSize((int) (16 * dp * mLetters.length), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal cell, and the text size is 70% of a cell capped at 12sp, so a
		// short bar shrinks its letters.
		float cell = getHeight() / (float) mLetters.length;
		float size = Math.min(cell * 0.7f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		mPaint.setTextSize(size);
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x3b, 0x6f, 0xb6) : Color.rgb(0x66, 0x66, 0x66));
			mPaint.setFakeBoldText(i == mChoose);
			// Centres the glyph vertically in its cell: with cell 40 and size 12 the baseline sits
			// at 40 * i + 26, minus half the descent.
			canvas.drawText(mLetters[i], getWidth() / 2f, cell * i + (cell + size) / 2f - mPaint.descent() / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps position to letter: y 100 on a 540 px bar with 27 letters gives index 5 ("F"). A y
		// slightly above the top truncates to 0, while a y at or past the bottom gives an index
		// the range check below drops.
		int index = (int) (event.getY() / getHeight() * mLetters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// Any other action, such as down or move, shades the bar. The listener and popup fire
			// only when the finger enters a new cell, so moving within one letter does not repeat
			// the callback.
			if (index != mChoose && index >= 0 && index < mLetters.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(mLetters[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(mLetters[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Consuming every event keeps move and up events coming to this view after the down.
		return true;
	}
}
