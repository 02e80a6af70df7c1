/*
 * Builds a row of drop-down buttons, one per Menus entry, and opens a CategoryList in a
 * full-screen popup under the tapped button. Each button shows the name of its committed choice:
 * the child when mState2 is set, otherwise the parent. The Menus objects are shared with the
 * popup's CategoryList, which writes the selection into their mState1 and mState2. The listener
 * handed to init then rewrites the button text, closes the popup and forwards the selection to
 * onSelectListener. getView returns the row for the caller to place in its layout.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mall.szhfree.R;
import com.mall.szhfree.refactor.util.HTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 向下展开多列菜单支持
 */
public class DropMenusView {

    /**
     * Buttons in menu order; index i here matches mMenuItems index i and the button's tag.
     */
    public List<AlwaysMarqueeTextView> mMenuViews;

    private ViewGroup mParentView;
    private List<Menus> mMenuItems;
    /**
     * One entry per menu, each set to defaultIndex by the constructor.
     */
    private List<Integer> mStates;
    private Context mContext;
    private onSelectListener mListener;
    private int menuTextSize = 15;

    //这个是默认显示哪个的问题
    private int defaultIndex = 0;

    /**
     * onSelect() fires after any committed choice; onSelected(parent, child) and onSelect(s0, s1)
     * fire only after a child is chosen, with s0 and s1 being that menu's mState1 and mState2.
     */
    public interface onSelectListener {

        void onSelected(DropMenusView.Menu parent, DropMenusView.Menu child);

        void onSelect();

        void onSelect(int s0, int s1);
    }

    /**
     * View ids given to the first three buttons; buttons from the fourth on keep the default id.
     */
    private int btnId0 = 10;
    private int btnId1 = 11;
    private int btnId2 = 12;


    public DropMenusView(Context mContext, List<Menus> menus, onSelectListener listener) {
        this.mContext = mContext;
        this.mMenuItems = menus;
        mStates = new ArrayList<>();

        for (int i = 0; i < menus.size(); i++) {
            mStates.add(defaultIndex);
        }
        mMenuViews = new ArrayList<>();
        this.mListener = listener;
        init();
    }

    private void init() {

        ViewGroup tempView;
        // Up to four menus share one fixed-width row. Five or more go into a HorizontalScrollView,
        // which takes a single child, so the buttons are added to an inner LinearLayout instead.
        if (mMenuItems.size() < 5) {
            mParentView = new LinearLayout(mContext);
            mParentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tempView = mParentView;
        } else {
            mParentView = new HorizontalScrollView(mContext);
            mParentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout mLinearLayout = new LinearLayout(mContext);
            mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mParentView.addView(mLinearLayout);
            tempView = mLinearLayout;
        }
        for (int i = 0; i < mMenuItems.size(); i++) {

            AlwaysMarqueeTextView mButton = new AlwaysMarqueeTextView(mContext);
            // The tag carries the menu index for the click handler and showMenu.
            mButton.setTag(i);
            if (i == 0)
                mButton.setId(btnId0);
            else if (i == 1)
                mButton.setId(btnId1);
            else if (i == 2)
                mButton.setId(btnId2);

            Menus current = mMenuItems.get(i);
            // The initial text follows the committed choice; with mState2 set, mMenu2 must hold a
            // list for mState1 that has an entry at mState2.
            if (current.mState2 != -1) {
                mButton.setText(current.mMenu2.get(current.mState1).get(current.mState2).name);
            } else {
                mButton.setText(current.mMenu1.get(current.mState1).name);
            }
            mButton.setGravity(Gravity.CENTER);
            mButton.setTextColor(mContext.getResources().getColor(R.color.text_black));
            mButton.setBackgroundResource(android.R.color.white);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dropmenu_text_padding);
            // Vertical padding is twice the horizontal padding.
            mButton.setPadding(padding, padding * 2, padding, padding * 2);
            mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuTextSize);

            Drawable nextDrawable = mContext.getResources().getDrawable(R.drawable.icon_dropdown);
            // Compound drawables need explicit bounds; using the minimum size draws the arrow at
            // its intrinsic size to the right of the text.
            nextDrawable.setBounds(0, 0, nextDrawable.getMinimumWidth(), nextDrawable.getMinimumHeight());
            mButton.setCompoundDrawables(null, null, nextDrawable, null);
            // Width 0 with weight 1 splits the row width equally among the buttons.
            LinearLayout.LayoutParams mBtnLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBtnLayoutParams.weight = 1.0f;
            mButton.setLayoutParams(mBtnLayoutParams);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否有网络
                    if (!HTUtils.HTNetwork.isNetworkConnected(mContext.getApplicationContext())) {
                        // Without a connection the popup is not opened and only this message is
                        // shown.
                        Toast.makeText(mContext.getApplicationContext(), "请连接网络后重试", Toast.LENGTH_LONG).show();
                    } else {
                        showMenu((Integer) v.getTag(), v);
                    }
                }
            });
            mMenuViews.add(mButton);
            tempView.addView(mButton);

            // A 1px vertical divider follows every button, including the last.
            View mLineView = new View(mContext);
            LinearLayout.LayoutParams mViewParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            mLineView.setBackgroundResource(R.color.line_gray);
            mLineView.setLayoutParams(mViewParams);
            tempView.addView(mLineView);
        }
    }

    /**
     * Replaced by a new popup on each showMenu call; the dismiss handlers act on whichever popup
     * was opened last.
     */
    PopupWindow pop;

    CategoryList mListView;

    /**
     * Inflates a fresh CategoryList on each opening, so its lists are rebuilt from the Menus state
     * rather than kept between openings.
     */
    private void showMenu(final int position, View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_category_list, null);
        // -1 is MATCH_PARENT for both width and height, and the true flag makes the popup
        // focusable.
        pop = new PopupWindow(view, -1, -1, true);
        // A background drawable together with outside-touchable lets a touch outside the content
        // dismiss the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Measures the content so the arrow's measured width and height are available for
        // positioning before the popup is shown.
        view.measure(-1, -1);
        View mView = view.findViewById(R.id.layout);
        // Tapping this layout view inside the popup closes it without committing anything.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Left padding moves the arrow under the button's centre: a button at screen x 200 that is
        // 160 wide, with a 20-wide arrow, gives 200 + 80 - 10 = 270.
        arrow.setPadding(location[0] + v.getWidth() / 2 - arrow.getMeasuredWidth() / 2, 0, 0, 0);
        mListView = (CategoryList) view.findViewById(R.id.categorylist);

        // The preset label is handed only to the first CategoryList; after that isSet stays true,
        // and later openings rely on the selection already stored in Menus.
        if (!TextUtils.isEmpty(transCategoryLabel) && !isSet) {
            mListView.setTransCategoryLable(transCategoryLabel);
            isSet = true;
        }

        mListView.init(new CategoryList.Listener() {
            // Called after any committed choice. CategoryList has already stored mState1 and
            // mState2 in the shared Menus, so the button text is rebuilt from them.
            @Override
            public void onSelected() {

                Menus mMenus = mMenuItems.get(position);
                String result = "";
                //如果二级菜单内容为空，显示一级列表内容
                if (mMenus.mMenu2 == null || mMenus.mMenu2.isEmpty() || mMenus.mMenu2.get(mMenus.mState1) == null || mMenus.mMenu2.get(mMenus.mState1).isEmpty()) {
                    // There is no child list for the committed parent, so the parent's own name is
                    // shown.
                    result = mMenus.mMenu1.get(mMenus.mState1).name;
                } else {
                    result = mMenus.mMenu2.get(mMenus.mState1).get(mMenus.mState2).name;
                }
                mMenuViews.get(position).setText(result);

                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                mListener.onSelect();
            }

            @Override
            public void onSelected(int position) {
            }


            // Called only after a child tap and after the no-argument callback, so the popup is
            // already closing when the caller is told; the toast shows the choice as parent:child.
            @Override
            public void onSelected(DropMenusView.Menu parent, DropMenusView.Menu child) {
                Menus mMenus = mMenuItems.get(position);
                mListener.onSelected(parent, child);
                mListener.onSelect(mMenus.mState1, mMenus.mState2);
                Toast.makeText(mContext, parent.name + ":" + child.name, Toast.LENGTH_SHORT).show();
            }
        }, mMenuItems.get(position));
        // The negative y offset pulls the popup up by the arrow's height so the arrow sits against
        // the button's bottom edge.
        pop.showAsDropDown(v, 0, -arrow.getMeasuredHeight());
    }

    boolean isSet = false;
    public String transCategoryLabel;


    public View getView() {
        return mParentView;
    }

    public List<Integer> getStates() {
        return mStates;
    }

    /**
     * menuTextSize is read only while the constructor builds the buttons, so a later change does
     * not resize existing buttons.
     */
    public void setMenuTextSize(int size) {
        this.menuTextSize = size;
    }

    /**
     * Data for one drop-down. mMenu1 is the parent list, and mMenu2 maps a parent index to its
     * child list. mState1 is the chosen parent index, and mState2 is the chosen child index, or -1
     * when a parent itself was chosen.
     */
    public static class Menus {
        public int mState1 = 0;
        public ArrayList<DropMenusView.Menu> mMenu1 = new ArrayList<DropMenusView.Menu>();

        public int mState2 = -1;
        public HashMap<Integer, List<DropMenusView.Menu>> mMenu2 = new HashMap<Integer, List<DropMenusView.Menu>>();
    }

    public static class Menu {
        public String id;
        public String name;

        public Menu(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
