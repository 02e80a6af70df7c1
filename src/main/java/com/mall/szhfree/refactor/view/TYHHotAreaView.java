/*
 * Lays out hot-area names as a grid of fixed-size text cells, four per row, placed at absolute
 * positions computed from each index. setDatalisList stores the list and rebuilds only when it is
 * non-empty; null or empty input leaves the existing cells in place.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.mall.szhfree.R;
import com.mall.szhfree.refactor.entity.TYHHomeIndexEntity;

import java.util.ArrayList;

/**
 * 热门商圈
 */

public class TYHHotAreaView extends AbsoluteLayout {

    private ArrayList<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> mDatalisList;

    public TYHHotAreaView(Context context) {
        super(context);
    }

    public TYHHotAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TYHHotAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArrayList<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> getDatalisList() {
        return mDatalisList;
    }

    public void setDatalisList(
            ArrayList<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> datalisList) {
        mDatalisList = datalisList;
        if (mDatalisList != null && mDatalisList.size() > 0) {
            setup();
        }
    }

    private void setup() {
        // Clears earlier cells so repeated calls replace the grid instead of stacking labels.
        super.removeAllViews();
        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int itemWidth = dm.widthPixels / 4;
        // Cell height is two fifths of cell width, e.g. 1080 px gives cells 270 px wide and 108 px
        // high.
        int itemHeight = (itemWidth * 2) / 5;

        for (int index = 0; index < mDatalisList.size(); index++) {
            TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity entity = mDatalisList.get(index);
            String lable = entity.name;
            TextView textLabel = new TextView(context);
            textLabel.setTextColor(Color.rgb(0x55, 0x55, 0x55));
            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);

            // setCompoundDrawables draws using the drawable's current bounds, so they are set to
            // its intrinsic minimum size first.
            Drawable draw = getResources().getDrawable(R.drawable.line011);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            textLabel.setCompoundDrawables(null, null, draw, null);

            // Names longer than five characters are cut to the first five; name must be non-null.
            if (lable.length() > 5) {
                lable = lable.substring(0,5);
            }

            textLabel.setText(lable);
            textLabel.setGravity(Gravity.CENTER);
            textLabel.setSingleLine(true);

            // Row-major placement: index 5 is column 1, row 1, so x = 270 and y = 108 with the
            // sizes above.
            int x = (index % 4) * itemWidth;
            int y = (index / 4) * itemHeight;
            AbsoluteLayout.LayoutParams allp = new AbsoluteLayout.LayoutParams(
                    itemWidth, itemHeight, x, y);
            super.addView(textLabel, allp);
        }
    }

}
