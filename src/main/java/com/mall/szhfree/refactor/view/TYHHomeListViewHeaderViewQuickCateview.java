/*
 * Builds one horizontal row of four equal category buttons from a slice of up to four entries.
 * Slots with no entry stay invisible but keep their space, so a short last page keeps the same
 * spacing. A tap checks the network, then opens a business list either by a numeric category code
 * or by passing the category id and label. An analytics event is then logged.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.refactor.entity.TYHCategoryBtnInfo;
import com.mall.szhfree.refactor.enums.TYHCategoryBtnInfoType;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.util.AppConstant;
import com.mall.szhfree.util.IntentUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TYHHomeListViewHeaderViewQuickCateview extends LinearLayout {

    /**
     * Exactly this many slots are created whatever the slice size.
     */
    private int limit = 4;// 一行显示的个数
    private List<TYHCategoryBtnInfo> mDataList = null;

    public TYHHomeListViewHeaderViewQuickCateview(Context context) {
        super(context);
    }

    public TYHHomeListViewHeaderViewQuickCateview(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TYHHomeListViewHeaderViewQuickCateview(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The single-argument constructor skips this, but LinearLayout is horizontal by default,
        // so both paths lay out as one row.
        super.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Adds children without clearing old ones, so each call appends another four slots.
     */
    public void setup(List<TYHCategoryBtnInfo> datalist) {
        mDataList = datalist;
        Context context = getContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Each slot is square at a quarter of the screen width, e.g. 270 x 270 px on a 1080 px
        // screen; weight 1 shares any leftover width evenly.
        int itemWidth = screenWidth / 4;
        int itemheight = itemWidth;
        TYHCategoryBtnInfo info = null;
        LinearLayout ll = null;
        ImageView imageview = null;
        TextView textview = null;
        for (int index = 0; index < limit; index++) {
            info = null;
            try {
                // An index past the slice throws, the exception is caught and info stays null. For
                // a two-item slice, slots 2 and 3 then become invisible.
                info = mDataList.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ll = (LinearLayout) View.inflate(context,
                    R.layout.view_act_home_catebtn, null);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    itemWidth, itemheight, 1);
            super.addView(ll, lllp);
            if (info == null) {
                // INVISIBLE rather than GONE keeps the empty slot's width, so filled buttons keep
                // their positions.
                ll.setVisibility(View.INVISIBLE);
            } else {
                ll.setVisibility(View.VISIBLE);
                imageview = (ImageView) ll.findViewById(R.id.imageview);
                // srcPath is used directly as a drawable resource id.
                imageview.setImageResource(info.srcPath);
                textview = (TextView) ll.findViewById(R.id.textview);
                textview.setText(info.label);
                ll.setOnClickListener(new SimpleOnClickListener(info));
            }
        }
    }

    private class SimpleOnClickListener implements OnClickListener {
        private TYHCategoryBtnInfo info = null;

        SimpleOnClickListener(TYHCategoryBtnInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Without a network connection the tap only shows a toast.
            if (!HTUtils.HTNetwork.isNetworkConnected(getContext())) {
                AppContext.showToast("请连接网络后重试");
                return;
            }
            if (info.type == TYHCategoryBtnInfoType.TYHCategoryBtnInfoTypeCate) {
                // action is parsed as the category code; a non-numeric or null value leaves it 0.
                int code = 0;
                try {
                    code = Integer.parseInt(info.action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IntentUtility.toBusinessListAct(getContext(), code);
            } else if (info.type == TYHCategoryBtnInfoType.TYHCategoryBtnInfoTypeCateQuick) {
                // Quick categories pass the action as an id, together with the label, under the
                // "ExtrasEntity" extra.
                Intent mIntent = new Intent(getContext(),
                        BusinessListAct.class);
                AppConstant.HTTransEntityProtocol entity = new AppConstant.HTTransEntityProtocol();
                entity.id = info.action;
                entity.name = info.label;
                mIntent.putExtra("ExtrasEntity", entity);
                getContext().startActivity(mIntent);
            }
            // Logged after either branch, and also for any other button type.
            MobclickAgent.onEvent(getContext(), "HomePageSearchBarSearch");
        }
    }

}
