/*
 * A search field with a clear button. The button empties the text, and pressing Enter passes the
 * current text to an OnSearchListener. getText reads the field's editable buffer, and its result
 * is what the search callback receives.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mall.szhfree.R;

public class SearchBarView extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "EditDelText";

	private Context mContext;

	private TextView mEditText;
	private ImageButton mClearButton;
	private SharedPreferences mSearchKeywordSP;

	private OnSearchListener mOnSearchListener;

	public SearchBarView(Context context) {
		this(context, null);
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.searchbar_view, this, true);
		mEditText = (TextView) findViewById(R.id.search_edit_text);
		mClearButton = (ImageButton) findViewById(R.id.search_clear_btn);
		mClearButton.setOnClickListener(this);
		// Only the ACTION_DOWN of Enter starts a search, so one key press gives one callback.
		// Without a listener, the key is left unconsumed for default handling.
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// 点击搜索按钮搜索
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					if(mOnSearchListener != null){
						mOnSearchListener.onSearch(getText());
						result = true;
					}
				}
				return result;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Clearing sets empty text but does not notify the search listener.
		case R.id.search_clear_btn:{
			mEditText.setText("");
		}
		break;
		default:
			break;
		}
	}

	public void setOnSearchListener(OnSearchListener onSearchListener){
		mOnSearchListener = onSearchListener;
	}

	/**
	 * Returns null rather than an empty string when the field's text is not an Editable, so a
	 * listener must handle a null query.
	 */
	public String getText(){
		String text = null;
		Editable editable = mEditText.getEditableText();
		if(editable != null){
			text = editable.toString();
		}
		return text;
	}

	public interface OnSearchListener{
		public void onSearch(String text);
	}
}
