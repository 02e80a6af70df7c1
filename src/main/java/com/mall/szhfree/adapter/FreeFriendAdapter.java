/*
 * Binds a friend list that mixes section heading rows with friend rows. An item with type 0
 * becomes a heading showing only its name. Any other type becomes a friend row with portrait and
 * name. getItemViewType separates the two, so ListView recycles each kind only into rows of the
 * same layout.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.FreeFriend;
import com.mall.szhfree.view.TYHCircularImage;

/** 朋友圈中朋友列表适配器 */

public class FreeFriendAdapter extends LibAdapter<FreeFriend> {

    LibImageLoader imageLoader = LibImageLoader.getInstance();
    private static final int TYPE_CATALOG = 2;
    private static final int TYPE_ITEM = 1;

    public FreeFriendAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        FreeFriend mFreeFriend = getItem(position);
        // For example, type 0 maps to TYPE_CATALOG (2), and types 1 or 5 map to TYPE_ITEM (1).
        return mFreeFriend.type == 0 ? TYPE_CATALOG : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every view type below this count; the types in use are 1 and 2, which fit
        // under 3.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // A recycled view always has this position's type, so its holder has the fields the branch
        // below uses.
        if (null == convertView) {
            holder = new ViewHolder();
            if (type == TYPE_CATALOG) {
                convertView = View.inflate(mContext, R.layout.item_friendlist_ml, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
            } else {
                convertView = View.inflate(mContext, R.layout.item_friendlist, null);
                holder.photoView = (TYHCircularImage) convertView.findViewById(R.id.photo);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FreeFriend friend = getItem(position);
        if (type == TYPE_CATALOG) {
            // Heading rows use real_name as their heading text.
            holder.nameView.setText(friend.real_name);
        } else {
            holder.nameView.setText(friend.real_name);
            // A new options object is built on every bind of a friend row.
            imageLoader.displayImage(friend.portrait, holder.photoView, BusinessAdapter.getDisplayImageOptions());
        }
        return convertView;
    }

    class ViewHolder {
        public TextView nameView;
        public TYHCircularImage photoView;
    }
}
