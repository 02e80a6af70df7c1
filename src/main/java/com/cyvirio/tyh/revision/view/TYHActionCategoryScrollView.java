/*
 * Shows a horizontally scrolling row of category items and tracks which one is selected.
 * setDatasource calls reloadData, which rebuilds one child per position inside a single
 * LinearLayout, each sized to a fifth of the screen width. Taps go to the delegate and then to
 * setCurrentItem, which moves the selection and may scroll. onTouchEvent and scrollRunnable share
 * scrollType and currentX. After a finger lifts, they poll the scroll position until it stops
 * moving, then snap to the nearest item boundary.
 */
package com.cyvirio.tyh.revision.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TYHActionCategoryScrollView extends HorizontalScrollView {

    private DisplayMetrics mDisplayMetrics;
    private LinearLayout mRootlayout;
    /**
     * Read only once, in init, to size the items, so changing it later does not resize them.
     */
    private int visibleColumns = 5;
    private int itemHeight;
    private int itemWidth;
    private TYHSlidCategoryDatasource mDatasource;

    private TYHSlidCategoryDelegate mDelegate;

    /**
     * Index of the selected child; -1 until reloadData runs, so setCurrentItem needs reloadData to
     * have built the children first.
     */
    private int mLastSelectPosition = -1;

    /**
     * 另写一个水平滚动的监听实现一个效果类似viewpager
     */

    private Handler mHandler;

    /**
     * Starts far outside any real scroll offset, so the first poll after a gesture sees a change
     * and keeps polling.
     */
    private int currentX = -9999999;

    enum ScrollType {
        IDLE, //手指停止滚动的状态ACTION_UP
        TOUCH_SCROLL, //用户滚动的状态
        FLING // 抛的状态
    }

    private ScrollType scrollType = ScrollType.IDLE;

    /**
     * Polling interval in milliseconds used by scrollRunnable.
     */
    private int scrollDealy = 25;

    private OnHorizontalScrollListener mHorizontalScrollListener;

    /**
     * Runs on the view's Handler after a touch ends: if scrollX has not changed since the last
     * poll, the fling is over; otherwise it records the position and posts itself again.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            //获取当前位置来判断原位置是否改变，来决定当前的滚动状态是抛还是空闲
            if (getScrollX() == currentX) {
                scrollType = ScrollType.IDLE;
                if(mHorizontalScrollListener!=null){
                    mHorizontalScrollListener.onScrollChanged(scrollType);
                }
                mHandler.removeCallbacks(this);

                int range = computeHorizontalScrollRange();
                int screenwidth = mDisplayMetrics.widthPixels;
                // Snapping only matters when the content is wider than the screen.
                if(range>screenwidth){
                    //对齐到最近的完整item
                    int scrollx = getScrollX();
                    // Example with itemWidth 216: scrollX 500 leaves 68 past a boundary, under
                    // half, so it goes back to 432; scrollX 600 leaves 168, so it goes forward 48
                    // to 648.
                    int offx = scrollx%itemWidth;
                    if(offx>0){
                        int newX = 0;
                        if(offx>=itemWidth/2){
                            newX= scrollx+(itemWidth-offx);
                        }else{
                            newX = scrollx-offx;
                        }
                        smoothScrollTo(newX,0);

                    }
                }

            }else{
                scrollType = ScrollType.FLING;
                if(mHorizontalScrollListener!=null){
                    mHorizontalScrollListener.onScrollChanged(scrollType);
                }
                // Remembered so the next poll can compare against it.
                currentX = getScrollX();
                mHandler.postDelayed(this,scrollDealy); //延迟一定时间检查滚动状态
            }
        }
    };



    public TYHActionCategoryScrollView(Context context) {
        super(context);
        init();
    }

    public TYHActionCategoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TYHActionCategoryScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        super.setHorizontalScrollBarEnabled(false); //禁用系统的滚动条样式
        super.setFadingEdgeLength(0); //禁用系统的渐变
        mDisplayMetrics = getResources().getDisplayMetrics();

        // Example: a 1080 px wide screen gives items 216 px wide and 144 px high.
        int screenwidth = mDisplayMetrics.widthPixels;

        //每行显示5个
        itemWidth = screenwidth/visibleColumns;
        itemHeight = itemWidth*2/3;

        mRootlayout = new LinearLayout(getContext());
        // This LinearLayout is the scroll view's only child and holds every item view.
        super.addView(mRootlayout);
        mHandler = new Handler();

    }

    private void removeAllItemViews(){
        if(mRootlayout!=null&&mRootlayout.getChildCount()>0){
            mRootlayout.removeAllViews();
        }
    }
    /**
     *
     * 1.开始默认的选择为0
     *
     */
    public void reloadData(){
        removeAllItemViews();

        // A rebuild always selects position 0, whatever was selected before.
        mLastSelectPosition = 0;//重置选择位置

        int counts = mDatasource.getCounts();
        // Needs a datasource set beforehand and at least one item; zero or fewer throws.
        if(counts<=0){
            throw new RuntimeException("不能正常初始化");
        }
        for(int index=0;index<counts;index++){
            View itemView = mDatasource.createItemView(index);
            if(index==mLastSelectPosition){
                itemView.setSelected(true);
            }else{
                itemView.setSelected(false);
            }
            // Copied into a final local so each listener keeps its own index.
            final int position = index;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already-selected item does nothing; any other tap needs a
                    // delegate set.
                    if(mLastSelectPosition!=position){
                        mDelegate.onItemViewClicked(position);
                        setCurrentItem(position);
                    }

                }
            });
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(itemWidth,itemHeight);
            mRootlayout.addView(itemView,lllp);
        }
    }



    /**
     *
     * @param position
     * 表示当前选择的tab项，向右选择时会滚动，让选中项前一个位于最左边。
     * 由于现在的布局是满屏显示5个。
     *
     */
    public void setCurrentItem(int position){
        // Scrolls only when the content overflows the screen and the view is not already at its
        // right end.
        if(computeHorizontalScrollRange()>mDisplayMetrics.widthPixels){  //仅留出滚动的余地
            //获取已经滚动的
            int offsetx = computeHorizontalScrollOffset();
            if(computeHorizontalScrollRange()>(mDisplayMetrics.widthPixels+offsetx)){
                // Scrolls only when moving right; the destination places the item before the new
                // one at the left edge. Example: selecting 3 scrolls to 2 × 216 = 432.
                if(position>mLastSelectPosition){ //然后是位置的大小关系
                    //向左移动一个
                    int destX = itemWidth*(position-1);
                    smoothScrollTo(destX,0);
                }
            }
        }

        // Deselects the old child before selecting the new one, so at most one item shows as
        // selected.
        mRootlayout.getChildAt(mLastSelectPosition).setSelected(false);
        mLastSelectPosition = position;
        mRootlayout.getChildAt(mLastSelectPosition).setSelected(true);
    }

    public TYHSlidCategoryDatasource getDatasource() {
        return mDatasource;
    }

    /**
     * Setting a datasource rebuilds the items at once, so it must not be null.
     */
    public void setDatasource(TYHSlidCategoryDatasource mdDatasource) {
        this.mDatasource = mdDatasource;
        reloadData();
    }

    public TYHSlidCategoryDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(TYHSlidCategoryDelegate mdDelegate) {
        this.mDelegate = mdDelegate;
    }

    public interface TYHSlidCategoryDatasource{
        int getCounts();
        View createItemView(int position);
    }

    public interface TYHSlidCategoryDelegate{
        void onItemViewClicked(int position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // While the finger drags, any pending poll is cancelled, so snapping cannot fight
                // the user's own scrolling.
                scrollType = ScrollType.TOUCH_SCROLL;
                if(mHorizontalScrollListener!=null){
                    mHorizontalScrollListener.onScrollChanged(scrollType);
                }
                mHandler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, polling starts, and that polling detects the fling and
                // snaps once it stops.
                mHandler.post(scrollRunnable);
                break;
        }

        // The event still goes to HorizontalScrollView, so its normal scrolling and flinging are
        // kept.
        return super.onTouchEvent(ev);
    }

    public interface OnHorizontalScrollListener{
        void onScrollChanged(ScrollType scrollType);
    }

}
