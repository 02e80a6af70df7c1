/*
 * Binds comment rows in one of two modes fixed at construction. Action 0 is for a store's public
 * comments; 1 is for the user's own comments with a delete control. getView inflates the layout
 * for that mode and caches views in a ViewHolder. The static bindData does the filling and can be
 * called with any matching set of views. A delete tap hands the comment's aa_id to the
 * DeleteListener.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.BusinessDetail_Comment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 点评列表适配器 */
public class BusinessCommentAdapter extends LibAdapter<BusinessDetail_Comment> {

    LibImageLoader libImageLoader = LibImageLoader.getInstance();
    DisplayImageOptions mImageOptions = BusinessAdapter.getDisplayImageOptions();
    /**
     * Selects both the row layout and the binding branch for every row; only 0 and 1 are handled.
     */
    private int action;
    public DeleteListener mListener;

    public BusinessCommentAdapter(Context mContext, int action) {
        super(mContext);
        this.action = action;

    }

    /**
     * Rows already bound keep the listener they captured until they are bound again, because
     * bindData receives mListener's value at bind time.
     */
    public void setDelListener(DeleteListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Each mode inflates its own layout, and ListView may hand back any earlier row, so
            // one adapter instance must keep a single action.
            switch (action) {
                case 0:
                    convertView = View.inflate(mContext, R.layout.item_buinessdetail_comment,
                            null);
                    break;
                case 1:
                    convertView = View.inflate(mContext, R.layout.item_buinessdetail_my_comment,
                            null);
                    break;
            }
            convertView.setTag(holder);
            // 用户名
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.score_text = (TextView) convertView.findViewById(R.id.score_text);
            holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.score);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.comment_del = (TextView) convertView.findViewById(R.id.comment_del);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(position, holder);
        return convertView;
    }

    /** 绑定数据 */
    private void bindData(int position, ViewHolder holder) {
        // Passes the listener as it stands at this bind, together with the holder's views.
        bindData(mContext, getItem(position), action, holder.mRatingBar, holder.username, holder.score_text,
                holder.comment, holder.addtime, holder.store_name, holder.comment_del, mListener);
    }

    public static void bindData(final Context mContext, final BusinessDetail_Comment mBusiness, int action,
                                RatingBar mRatingBar, TextView username, TextView score_text, TextView comment,
                                TextView addtime, TextView store_name, final TextView store_del, final DeleteListener mListner) {
        // The score is shown both as text, e.g. 4 becomes "4分", and on the rating bar below.
        score_text.setText(mBusiness.score + "分");
        comment.setText(mBusiness.comment);
        switch (action) {
            case 0:
                store_del.setVisibility(View.GONE);
                try {
                    // add_time holds seconds and is multiplied by 1000 for Date's milliseconds; a
                    // null or non-numeric value makes parseLong throw, and the raw text is shown
                    // instead.
                    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                    addtime.setText(mFormat.format(new Date(Long.parseLong(mBusiness.add_time) * 1000)));
                } catch (Exception e) {
                    addtime.setText(mBusiness.add_time);
                }
                // Public rows take the name through getUser_name(), while own-comment rows below
                // read the user_name field directly.
                username.setText(mBusiness.getUser_name());
                break;
            case 1:
                store_del.setVisibility(View.VISIBLE);
                // The click listener is replaced on every bind, so a recycled row deletes the
                // comment it currently shows.
                store_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListner != null)
                            mListner.onDel(mBusiness.aa_id);
                    }
                });
                username.setText(mBusiness.user_name);
                store_name.setText(mBusiness.store_name);
                try {
                    // Own comments show month, day and time without the year, with the same
                    // raw-text fallback.
                    SimpleDateFormat mFormat = new SimpleDateFormat("MM dd HH:mm");
                    addtime.setText(mFormat.format(new Date(Long.parseLong(mBusiness.add_time) * 1000)));
                } catch (Exception e) {
                    addtime.setText(mBusiness.add_time);
                }
                break;
        }

        mRatingBar.setRating(mBusiness.score);
    }

    class ViewHolder {
        ImageView img;
        TextView username, score_text, addtime, store_name, comment, comment_del;
        RatingBar mRatingBar;
    }

    /**
     * Receives the aa_id of the comment whose delete control was tapped.
     */
    public interface DeleteListener {
        void onDel(String aaId);
    }
}
