/*
 * Shows a three-page swipeable guide of images. onCreate fills viewList before attaching the
 * adapter, because the adapter reads that list for its count and pages. Tapping the third page
 * stores true under "isFirstLogin" in the "szh_free" preferences and opens the main screen.
 * WelcomAct reads that flag to skip this guide on later starts.
 */
package com.mall.szhfree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mall.szhfree.Main2Activity;
import com.mall.szhfree.R;

import java.util.ArrayList;

/** ViewPager ViewPager引导页面. */

public class GuideAct extends Activity{
    /**
     * Filled once in initViewList; list order is page order, and the same View objects are reused
     * whenever a page is re-added.
     */
    private ArrayList<View> viewList;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);

        // Must run before setAdapter, because getCount dereferences viewList.
        initViewList();
        viewPager.setAdapter(pagerAdapter);
    }

    private void initViewList() {
        viewList = new ArrayList<View>();
        // All three pages inflate the same layout and differ only in the image set on it.
        View v1 = View.inflate(this, R.layout.index_activity1, null);
        ImageView image1 = (ImageView) v1.findViewById(R.id.image);
        image1.setImageResource(R.drawable.index_1);
        viewList.add(v1);

        View v2 = View.inflate(this, R.layout.index_activity1, null);
        ImageView image2 = (ImageView) v2.findViewById(R.id.image);
        image2.setImageResource(R.drawable.index_2);
        viewList.add(v2);

        View v3 = View.inflate(this, R.layout.index_activity1, null);
        ImageView image3 = (ImageView) v3.findViewById(R.id.image);
        image3.setImageResource(R.drawable.index_3);
        viewList.add(v3);

        // Only the last page reacts to taps; the first two can only be swiped past.
        v3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("szh_free", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the flag is stored before the guide is left
                // and finished.
                sp.edit().putBoolean("isFirstLogin", true).commit();

                Intent intent = new Intent(GuideAct.this, Main2Activity.class);
                startActivity(intent);// 直接跳转
                // Finishing removes the guide from the back stack, so back from the main screen
                // does not return here.
                finish();
            }
        });
    }

    float start;
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches page and key.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in viewList and is added back when the page is
            // shown again.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps PagerAdapter's default answer, POSITION_UNCHANGED, so pages are never
            // re-created after a data change.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the same view it adds, which isViewFromObject then matches by identity.
            container.addView(viewList.get(position), 0);
            return viewList.get(position);
        }
    };

}
