/*
 * Shows a prompt message in front of a pull-to-refresh scroll view, on a white background that
 * fills its parent. The owner supplies the text with setPromptText. Pull gestures are passed on to
 * whatever OnPromptRefreshListener is set at that moment. Every constructor runs init, so the
 * inflated layout is added to this view once per instance.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mall.szhfree.R;

/**
 * 请求异常显示View
 */

public class TYHRequestFailedView extends RelativeLayout {
    private View contentview;
    private TextView mTextView;
    private PullToRefreshScrollView mpPullToRefreshScrollView;
    public TYHRequestFailedView(Context context) {
        super(context);
        init();
    }
    public TYHRequestFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public TYHRequestFailedView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    /**
     * Inflates the layout without a parent, keeps the text view and scroll view, then adds the
     * layout filling this view; setPromptText depends on mTextView being set here.
     */
    private void init(){
        contentview = View.inflate(getContext(), R.layout.view_for_noresultorrequestfail, null);

        mpPullToRefreshScrollView = (PullToRefreshScrollView) contentview.findViewById(R.id.pull_refresh_scrollview);
        mpPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The listener is read when the pull happens rather than captured here, so it can
                // be set or replaced at any time after construction.
                OnPromptRefreshListener lis = getOnPromptRefreshListener();
                // With no listener set, a pull is ignored.
                if(lis != null){
                    lis.onRefresh(refreshView);
                }
            }
        });

        mTextView = (TextView) contentview.findViewById(R.id.textview);
        super.addView(contentview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.setBackgroundColor(Color.WHITE);
    }

    public void setPromptText(String text){
        mTextView.setText(text);
    }

    public interface OnPromptRefreshListener{
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView);
    }

    private OnPromptRefreshListener onPromptRefreshListener;

    public OnPromptRefreshListener getOnPromptRefreshListener() {
        return onPromptRefreshListener;
    }

    public void setOnPromptRefreshListener(OnPromptRefreshListener onPromptRefreshListener) {
        this.onPromptRefreshListener = onPromptRefreshListener;
    }
}
