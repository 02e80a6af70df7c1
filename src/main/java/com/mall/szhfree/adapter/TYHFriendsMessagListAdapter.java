/*
 * Adapts friend message entries to rows that show the friend's avatar, an unread badge, the name,
 * a time label and a preview of the last message. The adapter holds the shared image loader and
 * one DisplayImageOptions built in the constructor, which every row reuses. getView inflates
 * tyh_item_friends_message only when no recycled view exists and keeps the row's views in a
 * ViewHolder set as the tag. It then calls bindData, which refills the shown fields for the
 * current position.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.refactor.entity.TYHMessageListEntity;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.view.TYHCricleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * des  好友消息列表
 */
public class TYHFriendsMessagListAdapter extends LibAdapter<TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity> {

    LibImageLoader libImageLoader = LibImageLoader.getInstance();

    /**
     * Built once per adapter from getDisplayImageOptions, so binding a row does not rebuild the
     * options.
     */
    DisplayImageOptions mImageOptions;

    public TYHFriendsMessagListAdapter(Context mContext) {
        super(mContext);
        mImageOptions = getDisplayImageOptions();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tyh_item_friends_message,
                    null);
            // The holder is attached before its fields are filled; it is the same object, so later
            // getTag calls still see the fields set below.
            convertView.setTag(holder);
            holder.frient_message = (LinearLayout) convertView.findViewById(R.id.item_friends_message);
            holder.frient_photo = (TYHCricleImageView) convertView.findViewById(R.id.frient_photo);
            holder.message_num = (TextView) convertView.findViewById(R.id.message_num);
            holder.frient_name = (TextView) convertView.findViewById(R.id.frient_name);
            holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
            holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(position, holder);
        return convertView;
    }

    private void bindData(int position, ViewHolder holder) {
        TYHMessageListEntity.TYHMessageListDataEntity.TYHMessageListFriendEntity mMessage = getItem(position);
        // 好友头像
        libImageLoader.displayImage(mMessage.fpic, holder.frient_photo, mImageOptions);

        // The badge is hidden with GONE rather than INVISIBLE when there are no unread messages,
        // so a recycled row that showed a count loses both the number and its space.
        if (mMessage.count > 0) {
            holder.message_num.setVisibility(View.VISIBLE);
            holder.message_num.setText(mMessage.count + "");
        } else {
            holder.message_num.setVisibility(View.GONE);
        }
        holder.frient_name.setText(mMessage.fname);
        // mess.time must be a numeric string, or Long.parseLong throws NumberFormatException. The
        // parsed value is turned back into a string for getTimePrefix.
        long tmpLongTime = Long.parseLong(mMessage.mess.time);
        String tmptime=HTUtils.HTDateTimeFormat.getTimePrefix(tmpLongTime+"");
        holder.message_time.setText(tmptime);
        // An empty type or content blanks the preview. Otherwise type 1 shows a fixed image label
        // and type 0 shows the message text, and a type that is not an integer makes parseInt
        // throw.
        if (TextUtils.isEmpty(mMessage.mess.type)||TextUtils.isEmpty(mMessage.mess.content)) {
            holder.message_content.setText("");
        } else if (Integer.parseInt(mMessage.mess.type) == 1) {
            holder.message_content.setText("发送：【图片】");//1图片消息 0文本消息
        } else if (Integer.parseInt(mMessage.mess.type) == 0) {
            holder.message_content.setText(mMessage.mess.content);
        }
    }

    /**
     * Caches loaded images in memory and on disk. icon_pic_small is the placeholder while loading,
     * when the URI is empty and when loading fails.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small)
                .showImageOnLoading(R.drawable.icon_pic_small).build();
    }

    private static String formatDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String stringTime;
        if (null != date && !"".equals(date)) {
            stringTime = format.format(date);
            Calendar current = Calendar.getInstance();
            current.setTime(date);
            long xiaoshi = System.currentTimeMillis() - current.getTimeInMillis();
            int shicha = (int) (xiaoshi / 3600000);
            if (1 > shicha) {
                stringTime = "刚刚 " + stringTime.split(" ")[1];
            } else if (24 > shicha && 1 <= shicha) {
                stringTime = "今天 " + stringTime.split(" ")[1];
            } else if (48 > shicha && 24 <= shicha) {
                stringTime = "昨天 " + stringTime.split(" ")[1];
            }

        } else {
            stringTime = "";
        }
        return stringTime;
    }


    class ViewHolder {
        LinearLayout frient_message;
        TYHCricleImageView frient_photo;
        TextView message_num;
        TextView frient_name;
        TextView message_time;
        TextView message_content;

    }

}
