/*
 * A pager page that shows a pull-to-refresh list with a sliding promotion banner as its header,
 * filled here with 100 placeholder rows. A scroll listener on the list compares the list's
 * vertical scroll offset between calls and reports up or down moves to an optional
 * onScrollDirectionListener. The home activity sets that listener when the page is selected. The
 * refresh hook inherited from TYHBaseFragment ends a pull on the no-result prompt after a fixed
 * delay.
 */
package com.cyvirio.tyh.revision.activity.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.listview.CustomListView;
import com.cyvirio.tyh.revision.activity.TYHBaseFragment;
import com.cyvirio.tyh.revision.view.TYHBusinessPromotionView;
import com.mall.szhfree.R;
import com.mall.szhfree.refactor.util.HTBaseAdapter;

import java.util.ArrayList;

public class TYHActionCategoryListFragment extends TYHBaseFragment {
    private PullToRefreshListView mRefreshListView;
    private TYHBusinessPromotionView mPromotionView;
    /**
     * Each row is a new TextView with the same text; the position and the data list are not read.
     */
    private HTBaseAdapter<String> mAdapter = new HTBaseAdapter<String>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setText("TYHActionCategoryListFragment");
            tv.setPadding(50,50,0,50);
            return tv;
        }
    };

    /**
     * Passed to onScrollDirectionListener: scrollup when the scroll offset shrank since the last
     * event, scrolldown when it grew.
     */
    public static enum ScrollDirction {
        scrollup,
        scrolldown
    }
    public static interface onScrollDirectionListener {
        public void onScroll(ScrollDirction type);
    }

    /**
     * Null until set, and scroll moves are not reported while it is null.
     */
    private onScrollDirectionListener mDirectionListener;

    /**
     * For the fragment manager, which re-creates a saved fragment through this constructor; extras
     * are null then.
     */
    public TYHActionCategoryListFragment() {
        this(null);
    }

    public TYHActionCategoryListFragment(Object obj) {
        super(obj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, since TYHBaseFragment's onCreateView is final and returns the root
        // filled here.
        mRefreshListView = new PullToRefreshListView(getActivity());
        mRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    case SCROLL_STATE_FLING:
                        System.out.println("SCROLL_STATE_FLING");
                        break;
                    case SCROLL_STATE_IDLE:
                        System.out.println("SCROLL_STATE_IDLE");
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        System.out.println("SCROLL_STATE_TOUCH_SCROLL");
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // All three are 0 when the list has nothing laid out yet, so nothing is measured
                // or stored.
                if(firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
                    return;
                }
                if(view instanceof CustomListView) {
                    CustomListView clv = (CustomListView)view;
                    int offset = clv.computeVerticalScrollOffset();
                    // Report a direction only once the list has left the top area
                    if(firstVisibleItem >= (visibleItemCount/2)) {
                        ScrollDirction direction = null;
                        // Equal offsets leave direction null, so no event is sent.
                        if(offset < mListScrollOffset) {
                            direction = ScrollDirction.scrollup;
                        } else if(offset > mListScrollOffset) {
                            direction = ScrollDirction.scrolldown;
                        }
                        if(direction != null && getDirectionListener() != null) {
                            getDirectionListener().onScroll(direction);
                        }
                    }
                    // Stored on every call, including near the top, so the first report after
                    // leaving the top compares against a fresh offset.
                    mListScrollOffset = offset;
                }
            }

            // Starts at 0 and belongs to this one listener, so each list tracks its own offset.
            private int mListScrollOffset;
        });
        mPromotionView = new TYHBusinessPromotionView(mContext);
        mPromotionView.setDataSource(new TYHBusinessPromotionView.TYHPromotionViewDataSource() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundResource(R.drawable.guide_home);
                // The image is added to the container and also returned as that page's object.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public int getCount() {
                // Ten banner pages, each showing the same drawable.
                return 10;
            }
        });
        // The header is added before setAdapter below, which older ListView versions require for
        // header views.
        mRefreshListView.getRefreshableView().addHeaderView(mPromotionView);
        // Hands the list to the base root, which exists because super.onCreate ran above.
        super.setContentView(mRefreshListView);

        mRefreshListView.setAdapter(mAdapter);
        ArrayList<String> dl = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            dl.add(""+i);
        }
        mAdapter.notifyDataSetChanged(dl);
    }

    @Override
    protected void onRefreshFragmentData(final PullToRefreshBase<ScrollView> refreshView) {
        // Posted on the root view, so the refresh ends on the UI thread after 2000 ms; no data is
        // reloaded.
        mRootlayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
            }
        },2000);
    }

    public onScrollDirectionListener getDirectionListener() {
        return mDirectionListener;
    }

    public void setDirectionListener(onScrollDirectionListener directionListener) {
        this.mDirectionListener = directionListener;
    }
}
