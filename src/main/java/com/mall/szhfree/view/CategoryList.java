/*
 * Shows a two-level menu as two side-by-side lists. The left list holds the top-level entries of a
 * DropMenusView.Menus, and the right list holds the children of whichever top-level row was
 * tapped. init must be called before use: it binds both adapters, restores the highlighted rows
 * from the Menus object's mState1 and mState2, and wires the click handlers. Both adapters read
 * the same Menus instance. The click handlers write each committed choice back into mState1 and
 * mState2 before calling the Listener. parentPosition tracks the tapped top-level row separately,
 * because tapping a parent that has children only previews them and commits nothing.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mall.szhfree.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryList extends LinearLayout {
    private Listener listener;
    private ListView groupListView;
    private ListView childListView;
    private GroupAdapter mGroupAdapter;
    private ChildAdapter adapter;
    //父级列表中选中的position
    private int parentPosition = 0;
    /**
     * Shared with the caller; its mState1 and mState2 fields are both the starting selection and
     * the place where each committed choice is written.
     */
    private DropMenusView.Menus mMenus;
    /**
     * Top-level name to preselect; it is applied only on the first init of this instance, guarded
     * by isSetTransValue.
     */
    private String transLabel;//指定默认类型
    boolean isSetTransValue = false;
    private Context context;
    public String catename;
    public CategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Looks up the child list stored in the mMenu2 map under a top-level index; the result is
     * whatever the map holds for that key, including null when the key is absent.
     */
    private List<DropMenusView.Menu> getChilds(int position) {
        return mMenus.mMenu2.get(position);
    }


    /**
     * Caches the title and tag-image views of a recycled row so getView can skip findViewById;
     * both adapters inflate the same row layout and share this holder.
     */
    private class ViewHolder {
        public TextView textView;
        public ImageView imgView;
    }

    // 控制item选中状态的显示
    private void upDateItemUi(ImageView imgView, boolean show) {
        // INVISIBLE rather than GONE keeps the tag image's space, so titles stay aligned whether
        // or not a row is selected.
        if (show) {
            imgView.setVisibility(View.VISIBLE);
        } else {
            imgView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adapter over mMenus.mMenu1; mCurSelectPosition (0 by default) is the single highlighted row,
     * changed through the setter and redrawn after notifyDataSetChanged.
     */
    class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMenus.mMenu1.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenus.mMenu1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //选中的主菜单项
        public int mCurSelectPosition = 0;

        /**
         * Reuses convertView and its tagged holder when one is given, otherwise inflates a new
         * row. Both background and tag image are set on every call because a recycled row may
         * still show the previous row's highlight.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflate = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.item_categary, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.imgView = (ImageView) convertView
                        .findViewById(R.id.img_tag);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DropMenusView.Menu categoryModel = mMenus.mMenu1.get(pos);
            holder.textView.setText(categoryModel.name);

            // 判断是否选中
            if (pos == mCurSelectPosition) {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.item_categry));
                upDateItemUi(holder.imgView, true);
            } else {
                convertView.setBackgroundColor(getResources().getColor(
                        android.R.color.white));
                upDateItemUi(holder.imgView, false);
            }

            return convertView;
        }

        public int getmCurSelectPosition() {
            return mCurSelectPosition;
        }

        public void setmCurSelectPosition(int mCurSelectPosition) {
            this.mCurSelectPosition = mCurSelectPosition;
        }

    }

    /**
     * Adapter over the child list of one top-level entry; it starts empty and is swapped with
     * setCategoryList whenever a parent is tapped. Its selection index is -1 when no child is
     * highlighted, which matches no row.
     */
    class ChildAdapter extends BaseAdapter {
        private List<DropMenusView.Menu> categoryList = new ArrayList<DropMenusView.Menu>();

        public List<DropMenusView.Menu> getCategoryList() {
            return categoryList;
        }

        public void setCategoryList(List<DropMenusView.Menu> list) {
            this.categoryList = list;
        }

        // 选中的子菜单项，默认为-1，未选中
        private int mCurSelectPosition = -1;

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same recycling and highlight logic as the group rows, with names read from the current
         * child list.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflate = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.item_categary, null);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.imgView = (ImageView) convertView
                        .findViewById(R.id.img_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(categoryList.get(pos).name);
            // 判断是否选中
            if (pos == mCurSelectPosition) {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.item_categry));
                upDateItemUi(holder.imgView, true);
            } else {
                convertView.setBackgroundColor(getResources().getColor(
                        android.R.color.white));
                upDateItemUi(holder.imgView, false);
            }

            return convertView;
        }

        public int getmCurSelectPosition() {
            return mCurSelectPosition;
        }

        public void setmCurSelectPosition(int mCurSelectPosition) {
            this.mCurSelectPosition = mCurSelectPosition;
        }

    }

    /**
     * Must be called before init for the label to take effect, since init is where transLabel is
     * read.
     */
    public void setTransCategoryLable(String lable) {
        transLabel = lable;
    }

    /**
     * The view must already contain list_group and list_child, since both are looked up here;
     * adapters and listeners are created anew on each call.
     */
    public void init(Listener listener, DropMenusView.Menus menu) {
        this.listener = listener;
        this.mMenus = menu;

        // 初始化默认类型
        if (!TextUtils.isEmpty(transLabel)) {
            // With no break, the last matching name wins: for top-level names A, B, A and label A,
            // the loop leaves mState1 at 2. No match leaves mState1 unchanged. The flag is set
            // either way, so later init calls keep whatever selection the user made.
            if (!isSetTransValue) {
                ArrayList<DropMenusView.Menu> category = mMenus.mMenu1;
                for (int i = 0; i < category.size(); i++) {

                    DropMenusView.Menu c = category.get(i);
                    String cNmae = c.name;
                    if (transLabel.equals(cNmae)) {
                        mMenus.mState1 = i;
                    }
                }
                isSetTransValue = true;
            }
        }


        groupListView = (ListView) findViewById(R.id.list_group);
        // A cache color hint of 0 makes the list draw its scrolling cache and fading edges as
        // transparent rather than as a solid colour.
        groupListView.setCacheColorHint(0);

        mGroupAdapter = new GroupAdapter();
        groupListView.setAdapter(mGroupAdapter);
        // 子菜单
        childListView = (ListView) findViewById(R.id.list_child);

        // With no children at all, the right list is hidden and adapter stays null; the group
        // click handler then always takes its no-children branch, which never touches adapter.
        if (mMenus.mMenu2 == null || mMenus.mMenu2.isEmpty()) {
            childListView.setVisibility(GONE);
        } else {
            adapter = new ChildAdapter();
            childListView.setAdapter(adapter);

            // Shows the children of the committed parent, so reopening the menu shows the previous
            // choice.
            adapter.setCategoryList(getChilds(mMenus.mState1));


            // -1 means the last choice was a parent without a child, so no child row is
            // highlighted.
            if (mMenus.mState2 != -1) {
                adapter.setmCurSelectPosition(mMenus.mState2);
            }

            adapter.notifyDataSetChanged();//刷新

            // Tapping a child commits both indices before notifying, because the listener reads
            // mState1 and mState2 to build its result.
            childListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view,
                                                int position, long arg3) {
                            //adapter list 当前选中的 position
                            mMenus.mState1 = parentPosition;
                            // parentPosition, not the old mState1, is stored as the parent,
                            // because the child list on screen belongs to the last tapped parent.
                            mMenus.mState2 = position;

                            adapter.setmCurSelectPosition(position);
                            adapter.notifyDataSetChanged();  //刷新

                            // The no-argument call comes first; in DropMenusView it updates the
                            // menu button text and closes the popup. The two-argument call then
                            // passes the chosen parent and child objects.
                            listener.onSelected();

                            // 菜单项1，子菜单,当前所有选中的category数据
                            listener.onSelected(mMenus.mMenu1.get(mMenus.mState1),adapter.getCategoryList().get(position));
                        }
                    });

            childListView.setVisibility(View.VISIBLE);
        }


        //设置默认值
        parentPosition = mMenus.mState1;
        // Starts the left highlight, and parentPosition above, on the committed parent.
        mGroupAdapter.setmCurSelectPosition(mMenus.mState1);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a parent always moves the left highlight; whether it also commits depends on
            // whether that parent has children.
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                parentPosition = position;
                mGroupAdapter.setmCurSelectPosition(position);
                mGroupAdapter.notifyDataSetChanged();

                //如果parent的子列表为空，则调用子菜单（也就是父级菜单改变）
                if (mMenus.mMenu2 == null || mMenus.mMenu2.isEmpty() || mMenus.mMenu2.get(parentPosition).isEmpty()) {
                    // 关闭popupwindow
                    mMenus.mState1 = parentPosition;
                    // A parent without children is itself the final choice: it is committed with
                    // mState2 = -1, and the listener closes the menu.
                    mMenus.mState2 = -1;
                    listener.onSelected();
                } else {//更新子列表内容
                    // Only previews the children; mState1 is left alone, so closing now keeps the
                    // earlier committed choice.
                    List<DropMenusView.Menu> childData = getChilds(position);
                    adapter.setCategoryList(childData);
                    //选中后第二次打开这个下拉，选中的项目不变
                    //打开后未选择子类，直接关闭，选中还是父级的
                    if (mMenus.mState1 == parentPosition && mMenus.mState2 != -1) {
                        // The earlier child highlight is restored only when returning to the
                        // committed parent. Example: with mState1 = 2 and mState2 = 1 committed,
                        // tapping parent 0 clears the highlight to -1, and tapping parent 2 again
                        // highlights child 1.
                        adapter.setmCurSelectPosition(mMenus.mState2);
                    } else {
                        adapter.setmCurSelectPosition(-1);
                    }
                    adapter.notifyDataSetChanged();  // 子菜单刷新
                }
            }
        });

    }

    /**
     * Callbacks to the owner; onSelected(int) is not called from this class.
     */
    public interface Listener {
        public void onSelected();

        public void onSelected(int pos);

        public void onSelected(DropMenusView.Menu parent, DropMenusView.Menu child);
    }


}
