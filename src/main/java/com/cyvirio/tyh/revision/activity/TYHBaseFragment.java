/*
 * Gives each fragment one RelativeLayout root that is built in onCreate and returned by every
 * onCreateView. The root holds either a subclass's content view or a full-size pull-to-refresh
 * prompt for when there are no results. Subclasses call setContentView in their own onCreate after
 * super.onCreate, because the root exists only from then on. Pulling the prompt calls
 * onRefreshFragmentData, which subclasses override to reload and end the refresh. The show and
 * hide methods swap the two children so that only one of them is attached at a time.
 */
package com.cyvirio.tyh.revision.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mall.szhfree.R;

public class TYHBaseFragment extends Fragment {
    private View mContentView;
    protected RelativeLayout mRootlayout;
    protected Context mContext;
    private PullToRefreshScrollView mNoResultPromptScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Inflated with no parent so the same root can be handed back from each onCreateView,
        // which detaches it first.
        mRootlayout = (RelativeLayout) View.inflate(mContext, R.layout.act_revision_fragment_rootlayout,null);

        mNoResultPromptScrollView = (PullToRefreshScrollView)View.inflate(mContext,R.layout.layout_revision_noresult_prompt,null);
        mNoResultPromptScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mNoResultPromptScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onRefreshFragmentData(refreshView);
            }
        });

        // Views inflated with a null parent carry no layout params, so full-size ones are set for
        // when the prompt is added to the root.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mNoResultPromptScrollView.setLayoutParams(rllp);
    }

    /**
     * Empty by default, so the prompt keeps its refreshing state until an override calls
     * onRefreshComplete on refreshView.
     */
    protected void onRefreshFragmentData(PullToRefreshBase<ScrollView> refreshView) {

    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the root is taken out of the container it got last
        // time the view was created before it is returned again.
        ViewParent vp = mRootlayout.getParent();
        if(vp != null && vp instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vp;
            vg.removeView(mRootlayout);
        }
        return mRootlayout;
    }

    public final void setContentView(int id) {
        mContentView = View.inflate(getActivity(), id,null);
        mRootlayout.addView(mContentView);
    }

    public final void setContentView(View view) {
        mContentView = view;
        mRootlayout.addView(mContentView);
    }

    private Object mExtras;
    public TYHBaseFragment(Object extras) {
        super();
        mExtras = extras;
    }

    public Object getExtras() {
        return mExtras;
    }

    public void setExtras(Object extras) {
        this.mExtras = extras;
    }

    private void displayContentView() {
        hideContentView();
        mRootlayout.addView(mContentView);
    }
    private void hideContentView() {
        // Content that was never set or is already hidden is not a child, so nothing is removed.
        if(mRootlayout.indexOfChild(mContentView)>-1) {
            mRootlayout.removeView(mContentView);
        }
    }
    public void showNoResultPromptScrollView() {
        // Removing any old prompt first means it is never added twice; hiding the content
        // afterwards leaves the prompt as the only one of the two.
        hideNoResultPromptScrollView();
        mRootlayout.addView(mNoResultPromptScrollView);
        hideContentView();
    }
    public void hideNoResultPromptScrollView() {
        if(mRootlayout.indexOfChild(mNoResultPromptScrollView)>-1) {
            mRootlayout.removeView(mNoResultPromptScrollView);
        }
        // displayContentView removes the content before adding it, so it ends up as the last child
        // without a duplicate.
        displayContentView();
    }
}
