/*
 * Shows a row of dot images, one per page, whose selector drawable marks the selected dot. The XML
 * constructors read an initial dot count from the TYHIndicator styleable. Pagers call setup to
 * rebuild the dots and select to highlight one.
 */
package com.mall.szhfree.refactor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mall.szhfree.R;

public class TYHIndicatorView extends LinearLayout {

    private int drawableselector = R.drawable.drawable_selector_for_indicator;

    public TYHIndicatorView(Context context) {
        super(context);
    }

    public TYHIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TYHIndicatorView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TYHIndicator);
        // Reads the attribute at index 0 of the styleable, defaulting to zero dots.
        int size = a.getInteger(0, 0);
        // TypedArray must be recycled after use.
        a.recycle();
        setup(size);
    }

    public void setup(int size) {

        // Removing the old dots first lets setup be called again with a new count.
        super.removeAllViews();
        super.setOrientation(LinearLayout.HORIZONTAL);

        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 3 dp of padding on every side, e.g. 6 px at density 2, which spaces neighbouring dots 12
        // px apart.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm);

        for (int index = 0; index < size; index++) {
            ImageView mImageView = new ImageView(context);
            mImageView.setPadding(padding, padding, padding, padding);

            mImageView.setImageResource(drawableselector);
            // Only the first dot starts selected.
            mImageView.setSelected(0 == index);
            super.addView(mImageView);
        }
    }

    public void select(int position) {
        // Casts every child to ImageView, so only dots added by setup may be children. An
        // out-of-range position leaves every dot deselected.
        int size = super.getChildCount();
        for (int index = 0; index < size; index++) {
            ImageView mImageView = (ImageView) super.getChildAt(index);
            mImageView.setSelected(index == position);
        }
    }

}
