/*
 * Builds the home screen: a sliding category strip and a ViewPager with one
 * TYHActionCategoryListFragment per category, both sized by pageCount. Tapping a category moves
 * the pager straight to that page. Selecting a page moves the strip after a delay read from
 * resources. The activity also holds the scroll-direction listener from its container and hands it
 * to whichever page fragment is current or newly selected, so only fragments that have been shown
 * get it.
 */
package com.cyvirio.tyh.revision.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvirio.tyh.revision.view.TYHActionCategoryScrollView;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.util.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TYHHomeActivity extends BaseActivity {

    private TYHActionCategoryScrollView mSlidCategoryView;
    private ViewPager mViewPager;
    private FragmentViewPagerAdapter mPagerAdapter;
    private List<Fragment> mFragments;
    /**
     * Shared count for the strip items and the pager pages, which keeps the positions of both
     * aligned.
     */
    private int pageCount = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_new_home);

        mSlidCategoryView = (TYHActionCategoryScrollView)super.findViewById(R.id.act_new_home_sv_slidcategory);
        mSlidCategoryView.setDatasource(new TYHActionCategoryScrollView.TYHSlidCategoryDatasource() {

            @Override
            public int getCounts() {
                return pageCount;
            }

            @Override
            public View createItemView(int position) {
                TextView itemView = new TextView(mContext);
                // The label is a fixed prefix followed by the position, for example position 3
                // gives the prefix plus 3.
                itemView.setText("推荐" + position);
                itemView.setGravity(Gravity.CENTER);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                itemView.setTextColor(getResources().getColorStateList(R.color.color_for_actioncategory));
                itemView.setBackgroundResource(R.drawable.layerlist_for_cell_actioncategory);
                return itemView;
            }
        });
        mSlidCategoryView.setDelegate(new TYHActionCategoryScrollView.TYHSlidCategoryDelegate() {
            @Override
            public void onItemViewClicked(int position) {
                // Passing false jumps to the page without the slide animation.
                mViewPager.setCurrentItem(position,false);
            }
        });

        mViewPager = (ViewPager) super.findViewById(R.id.act_new_home_vp_viewpager);
        mFragments = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            // The extras is the page index as a string, "0" to "14" with pageCount 15.
            TYHActionCategoryListFragment frag = new TYHActionCategoryListFragment(i+"");
            mFragments.add(frag);
        }
        mPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),mViewPager,mFragments);
        mPagerAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onExtraPageSelected(final int position) {
                super.onExtraPageSelected(position);
                // The strip follows the pager after a delay given by an integer resource, using
                // the position captured from this call.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidCategoryView.setCurrentItem(position);
                    }
                },getResources().getInteger(R.integer.animationduration_home_viewpager_switch));
                // A fragment gets the direction listener when its page is selected here;
                // setDirectionListener also gives it to the page shown at that time.
                if(mFragments.get(position) instanceof TYHActionCategoryListFragment && getDirectionListener() != null) {
                    TYHActionCategoryListFragment frag = (TYHActionCategoryListFragment) mFragments.get(position);
                    frag.setDirectionListener(getDirectionListener());
                }
            }

            @Override
            public void onExtraPageScrollStateChanged(int state) {
                super.onExtraPageScrollStateChanged(state);
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
    }

    private TYHActionCategoryListFragment.onScrollDirectionListener mDirectionListener;

    public TYHActionCategoryListFragment.onScrollDirectionListener getDirectionListener() {
        return mDirectionListener;
    }

    /**
     * Needs onCreate to have run, since it reads mFragments and mViewPager; the container calls it
     * only after starting this activity.
     */
    public void setDirectionListener(TYHActionCategoryListFragment.onScrollDirectionListener directionListener) {
        this.mDirectionListener = directionListener;
        // Right after startup the pager is at item 0, so the first fragment gets the listener
        // here.
        Fragment current = mFragments.get(mViewPager.getCurrentItem());
        if (current instanceof TYHActionCategoryListFragment) {
            ((TYHActionCategoryListFragment) current).setDirectionListener(directionListener);
        }
    }
}
