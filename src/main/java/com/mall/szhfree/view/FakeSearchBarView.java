/*
 * Shows a search box that does not take typing: tapping its text opens TYHSearchKeyWordActivity
 * when the device is online, and otherwise shows a message. Every constructor inflates the layout
 * into this FrameLayout, so the text view and clear button exist as soon as the object is built.
 * The clear button starts hidden and, when tapped, empties the text.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mall.szhfree.R;
import com.mall.szhfree.refactor.activity.TYHSearchKeyWordActivity;
import com.mall.szhfree.refactor.util.HTUtils;

/**
 * Custom layout widget which acts as the search view
 */
public class FakeSearchBarView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "EditDelText";

    private TextView mEditText;
    private ImageButton mClearButton;

    private Context mContext;

    private SharedPreferences mSearchKeywordSP;

    private OnSearchListener        mOnSearchListener;

    public FakeSearchBarView(Context context) {
        this(context, null);
    }

    public FakeSearchBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so init runs once per instance.
     */
    public FakeSearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated layout as children of this view, which is why the
        // following findViewById calls find the text view and button.
        layoutInflater.inflate(R.layout.fakesearchbar_view, this, true);
        mEditText = (TextView) findViewById(R.id.fakesearch_edit_text);
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否有网络
                if (!HTUtils.HTNetwork.isNetworkConnected(getContext().getApplicationContext())) {
                    Toast.makeText(getContext().getApplicationContext(), "请连接网络后重试", Toast.LENGTH_LONG).show();
                } else {
                    // The intent carries no extras, so the current text is not passed to the
                    // search screen.
                    Intent intent = new Intent(getContext(), TYHSearchKeyWordActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
        mClearButton = (ImageButton) findViewById(R.id.fakesearch_clear_btn);
        // INVISIBLE keeps the button's space in the layout.
        mClearButton.setVisibility(View.INVISIBLE);
        mClearButton.setOnClickListener(this);
    }

    /**
     * Dispatches on view id; only the clear button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fakesearch_clear_btn:
                mEditText.setText("");
                break;
            default:
                break;
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    /**
     * getEditableText gives null unless the text view stores its text as an Editable, in which
     * case this also returns null.
     */
    public String getText() {
        Editable editable = mEditText.getEditableText();
        return editable != null ? editable.toString() : null;
    }
}
