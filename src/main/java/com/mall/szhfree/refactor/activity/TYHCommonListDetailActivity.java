/*
 * Shows one activity post in a list header and a paged, pull-to-refresh list of its comments below
 * it. The user can add a comment, reply to someone else's comment, and long-press a comment to
 * copy or delete it; the post's owner can also delete the whole post. The post arrives as the
 * "TYHactlistEntity" intent extra, and its cid keys every comment request. Comment pages from
 * "core.comment.list" land in mRequestCommentListEntity, whose clist feeds the adapter and is
 * indexed by position in the row listeners. The pair flag plus mCurReplyEntity decides whether the
 * send button posts a new comment or a reply, and curRequestPage tracks which page pull-up asks
 * for next.
 */
package com.mall.szhfree.refactor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.cell.TextManager;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.haoyouquan.activity.SelectPicPopupWindow;
import com.mall.szhfree.haoyouquan.activity.TYHInformationActivity;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHCommentListEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.util.IntentUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends BaseActivity, which supplies mContext, the title bar buttons (btnRight2 and its click
 * hook), rootLayout and the loading-dialog and toast helpers used throughout.
 */
public class TYHCommonListDetailActivity extends BaseActivity {


    /**
     * Built in onCreate; it holds the post cell and the comment-count label, and it is added to
     * the ListView as a header, so it scrolls with the comments.
     */
    private View mListHeaderView = null;

    private PullToRefreshListView mPullToRefreshListView;


    private EditText mCommentEditor;
    private TextView mSendCommentBtn;

    private TextView mCommentCounts;

    /**
     * Read from the same "TYHactlistEntity" extra as actEntity; this one is used for the ownership
     * checks against its uid (the "更多" button and who may delete a comment).
     */
    private TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity mTransEntity;
    private TYHCellForActionStatusModel mCelView;

    /**
     * Latest comment data from the server. It is replaced on every page-1 load and on each pull-up
     * append. Row listeners index data.clist by adapter position, so it must match the list last
     * handed to the adapter.
     */
    private TYHCommentListEntity mRequestCommentListEntity;

    /**
     * 当前回复评论的Index
     */
    private int mCurReplyIndex = -1;
    /**
     * The comment being replied to, kept so that reloading the list does not change the target.
     */
    private TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity mCurReplyEntity = null;
    /**
     * True while the editor is in reply mode. It is set by tapping another user's comment and
     * cleared by cancleCommentReply or after a reply is sent. It is left set when the reply text
     * is empty.
     */
    private boolean flag = false;

    /**
     * Source of the cid sent as "actid" in every comment request, and of the type and good used to
     * wire the header cell.
     */
    private TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity actEntity;
    /**
     * Comes from the "goodId" extra or falls back to actEntity.good.id. It is only parsed for
     * posts of type 2 or 3.
     */
    private String goodId;

    /**
     * Both are assigned in onCreate after the first refreshData call starts. getView uses them
     * only for non-null entries, which exist only once a response has arrived.
     */
    private LibImageLoader mCommentItemImageLoader;
    private DisplayImageOptions mCommentItemDisplayImageOptions;

    /**
     * Row adapter for comments. Each call inflates a fresh row and ignores convertView, so
     * listeners always capture the current position. A null item is the empty-list placeholder and
     * is rendered as a TextView capped at 1 pixel high.
     */
    private HTBaseAdapter<TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity> mHtBaseAdapter = new HTBaseAdapter<TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.cell_model_icon_lable_sublable, null);


            // The holder is stored as the row's tag and read back below as itemHolder; both names
            // refer to the same object.
            ViewholderForLikeList holder = new ViewholderForLikeList();
            holder.cell_modle_icon_label_sublable_iv_icon = (ImageView) view.findViewById(R.id.cell_modle_icon_label_sublable_iv_icon);//用户头像
            holder.cell_modle_icon_label_sublable_tv_lable = (TextView) view.findViewById(R.id.cell_modle_icon_label_sublable_tv_lable);//用户名
            holder.cell_modle_icon_label_sublable_tv_desc = (TextView) view.findViewById(R.id.cell_modle_icon_label_sublable_tv_desc);//时间
            holder.cell_modle_icon_label_sublable_tv_sublable = (TextView) view.findViewById(R.id.cell_modle_icon_label_sublable_tv_sublable);//评论内容
            view.setTag(holder);

            //给头像添加点击事件
            holder.cell_modle_icon_label_sublable_iv_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A count of 1 with a null first item means only the placeholder is present,
                    // so the tap is ignored.
                    Integer size = mHtBaseAdapter.getCount();
                    if (size == 1 && mHtBaseAdapter.getDataList().get(0) == null) {

                    } else {
                        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                            showToast("网络异常，请稍后重试");
                        } else {
                            // position indexes mRequestCommentListEntity.data.clist, the same list
                            // the adapter was last given, so the profile opened is the tapped
                            // comment's author.
                            if (position >= 0) {
                                TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = mRequestCommentListEntity.data.clist.get(position);
                                Intent switchActivity = new Intent(mContext, TYHInformationActivity.class);
                                // The author's uid is passed as a String under "friend_id";
                                // concatenating with "" makes a null uid become the text "null".
                                switchActivity.putExtra("friend_id", "" + entity.uid);
                                startActivity(switchActivity);
                            }
                        }
                    }
                }
            });

            // Same behavior as the avatar: a tap on the user name opens the comment author's
            // profile page.
            holder.cell_modle_icon_label_sublable_tv_lable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Integer size = mHtBaseAdapter.getCount();
                    if (size == 1 && mHtBaseAdapter.getDataList().get(0) == null) {

                    } else {
                        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                            showToast("网络异常，请稍后重试");
                        } else {
                            if (position >= 0) {
                                TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = mRequestCommentListEntity.data.clist.get(position);
                                Intent switchActivity = new Intent(mContext, TYHInformationActivity.class);
                                switchActivity.putExtra("friend_id", "" + entity.uid);
                                startActivity(switchActivity);

                            }
                        }

                    }
                }
            });
            final ViewholderForLikeList itemHolder = (ViewholderForLikeList) view.getTag();
            // A tap on the comment text starts a reply to that comment, unless the comment is the
            // current user's own.
            itemHolder.cell_modle_icon_label_sublable_tv_sublable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When already in reply mode this toggles the keyboard, keeps the "回复" label
                    // and focuses the editor; its result is not used, and the code below then
                    // retargets the reply to the tapped comment.
                    if (CommentReply1()) {
                    }
                    int index = position;
                    TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = mRequestCommentListEntity.data.clist.get(index);
                    String uid = entity.uid;
                    // AppContext.user must be set here. Tapping one's own comment changes nothing,
                    // so nobody can reply to themselves.
                    if (!AppContext.user.user_id.equals(uid)) {
                        // mCurReplyEntity together with flag == true puts the editor in reply mode.
                        // mBtnLis reads both when sending.
                        mCurReplyIndex = position;
                        mCurReplyEntity = entity;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mCommentEditor, 0);
                        // For an author named A the hint becomes "回复A:". The editor is then
                        // cleared so a draft meant for a different target does not carry over.
                        mCommentEditor.setHint("回复" + entity.uname + ":");
                        mSendCommentBtn.setText("回复");
                        mCommentEditor.setText("");
                        mCommentEditor.requestFocus();
                        flag = true;
                    }
                }
            });

            // Long press shades the text gray, hides the keyboard, builds a new popup and shows it
            // above the text. Returning true consumes the gesture so the tap-to-reply listener
            // does not also fire.
            itemHolder.cell_modle_icon_label_sublable_tv_sublable.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    v.setBackgroundColor(Color.rgb(204, 204, 204));

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCommentEditor.getWindowToken(), 0);

                    // initPopupWindow makes new copyTv and deleteTv views on each call. That is
                    // why the touch listeners must be attached after it, and why a delete item
                    // hidden on an earlier press is visible again.
                    initPopupWindow();
                    showPop(v);

                    copyTv.setOnTouchListener(new tvOnTouch(mContext, position, v));

                    int index = position;
                    TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = mRequestCommentListEntity.data.clist.get(index);
                    String deleteuid = entity.uid;
                    String uid = mTransEntity.uid.toString();
                    // Delete is offered only to the comment's author or to the owner of the post
                    // (mTransEntity.uid); everyone else gets copy only.
                    if (AppContext.user.user_id.equals(deleteuid) || AppContext.user.user_id.equals(uid)) {
                        deleteTv.setOnTouchListener(new tvOnTouch(mContext, position, v));
                    } else {
                        deleteTv.setVisibility(View.GONE);
                    }
                    return true;
                }
            });

            // getItem returns null only for the placeholder entry, which then replaces the
            // inflated row.
            final TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = (TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity) getItem(position);
            if (entity == null) { //空白排版对象
                TextView emptyView = new TextView(mContext);
                view = emptyView;
                emptyView.setMaxHeight(1);
            } else {
                String ulogo = entity.ulogo;
                // With an empty ulogo no image is requested, so the avatar keeps whatever the
                // layout shows.
                if (!TextUtils.isEmpty(ulogo)) {
                    mCommentItemImageLoader.displayImage(ulogo, itemHolder.cell_modle_icon_label_sublable_iv_icon, mCommentItemDisplayImageOptions);
                }
                String uname = entity.uname;
                itemHolder.cell_modle_icon_label_sublable_tv_lable.setText(uname);
                String runame = entity.runame;
                String content = entity.content;

                // A null ruid marks a plain comment. Otherwise the comment is a reply and is shown
                // as "回复" + runame + ':' + content.
                if (entity.ruid == null) {
                    itemHolder.cell_modle_icon_label_sublable_tv_sublable.setText(content);
                } else {
                    content = "回复" + runame + ':' + content;
                    itemHolder.cell_modle_icon_label_sublable_tv_sublable.setText(content);

                    //修改后的TextView的有部分字符颜色发生改变的代码
                    SpannableString ss = new SpannableString(content);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(17, 185, 220));
                    // Colors only the replied-to name. For runame "Li" and content "hi" the text
                    // is "回复Li:hi", so start = 2 and end = 4, covering "Li" and leaving "回复" and
                    // ":" uncolored.
                    int start = "回复".length();
                    int end = start + runame.length();
                    ss.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    itemHolder.cell_modle_icon_label_sublable_tv_sublable.setText(ss);
                }

                String ctime = entity.ctime;
                itemHolder.cell_modle_icon_label_sublable_tv_desc.setText(ctime);
            }

            return view;
        }
    };

    /**
     * Recreated by initPopupWindow on each long press; showPop and tvOnTouch act on the current
     * instance.
     */
    private PopupWindow popupWindow;
    /**
     * Read by popviewlis as the adapter index of the long-pressed comment; it is reset to -1 after
     * a delete succeeds.
     */
    private int mItemLongClickId = -1;
    private TextView copyTv;
    private TextView deleteTv;

    /**
     * Click handler for both popup items. It copies or deletes by view id, then dismisses the
     * popup.
     */
    private View.OnClickListener popviewlis = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = (TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity) mHtBaseAdapter.getItem(mItemLongClickId);
            switch (v.getId()) {
                case R.id.pop_copy_tv:
                    TextManager.copyText(mContext, entity.content);
                    break;
                case R.id.pop_delete_tv:
                    deleteComment(entity.id);
                    break;
            }
            popupWindow.dismiss();
        }
    };


    /**
     * Caches the four views of a comment row; getView stores it as the row's tag.
     */
    public class ViewholderForLikeList {
        ImageView cell_modle_icon_label_sublable_iv_icon;//用户头像
        TextView cell_modle_icon_label_sublable_tv_lable;//用户名
        TextView cell_modle_icon_label_sublable_tv_desc;//时间
        TextView cell_modle_icon_label_sublable_tv_sublable;//评论内容
    }

    /**
     * Inflates pop_item_layout into a 200 by 100 pixel popup; showPop uses that width and height
     * to place it. Both items get popviewlis as their click listener.
     */
    private void initPopupWindow() {
        View view = ((LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_item_layout, null);
        popupWindow = new PopupWindow(view, 200, 100);
        copyTv = (TextView) view.findViewById(R.id.pop_copy_tv);
        deleteTv = (TextView) view.findViewById(R.id.pop_delete_tv);
        copyTv.setOnClickListener(popviewlis);
        deleteTv.setOnClickListener(popviewlis);
    }

    /**
     * Deletes one comment by id. On success page 1 is reloaded.
     */
    private void deleteComment(String cid) {
        // The request posts "core.comment.delete" with the comment id. On success it broadcasts
        // the DeleteActionCommentComplete action and reloads page 1 with the loading dialog,
        // because refreshView is null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.comment.delete");
        params.put("cid", cid + "");
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                sendBroadcast(new Intent("com.mall.szhfree.DeleteActionCommentComplete"));
                showToast("删除成功");
                pullDownToRefreshData(null);
                mItemLongClickId = -1;
            }

            @Override
            public void onRequestFailure(HTError error) {
                // On failure the server message is shown only when non-empty; a null error shows
                // nothing.
                if (error != null) {
                    String em = error.message;
                    if (!TextUtils.isEmpty(em))
                        AppContext.showToast("" + em);
                }
            }
        });
        request.sendHTPostRequest(task);
    }

    private void showPop(final View v) {
        // Not focusable, so the editor keeps the input focus. Outside-touchable with a background
        // drawable, so a touch outside the popup dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissal clears the gray highlight that the long press put on the comment text.
                v.setBackground(null);
            }
        });
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Centers the popup over v and places it just above v. Example: v at x 100, y 500 with
        // width 300, and a popup of 200 by 100, gives x = 100 + 150 - 100 = 150 and y = 500 - 100
        // = 400.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2, location[1] - popupWindow.getHeight());

    }

    /**
     * 取消回复评论
     *
     * @return
     */
    public boolean cancleCommentReply() {
        // Acts only in reply mode: it hides the keyboard and restores the new-comment hint, the
        // "发送" label and an empty editor. It returns false when not in reply mode.
        if (flag) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentEditor.getWindowToken(), 0);
            mCommentEditor.setHint("我也说一句");
            mSendCommentBtn.setText("发送");
            mCommentEditor.setText("");
            mCommentEditor.requestFocus();
            flag = false;
            return true;
        }
        return false;
    }

    /**
     * 回复评论
     *
     * @return
     */
    public boolean CommentReply1() {
        // Acts only in reply mode: it toggles the keyboard, keeps the "回复" label and focuses the
        // editor without clearing the text. It returns false otherwise.
        if (flag) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(R.id.cell_modle_icon_label_sublable_tv_sublable, 0);
            mSendCommentBtn.setText("回复");
            mCommentEditor.requestFocus();
            flag = true;
            return true;
        }
        return false;
    }

    /**
     * 回复评论
     *
     * @return
     */
    public boolean CommentReply() {
        // Same steps as CommentReply1; the scroll listener calls it when the editor still holds
        // text, so a half-typed reply survives a scroll.
        if (flag) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(R.id.cell_modle_icon_label_sublable_tv_sublable, 0);
            mSendCommentBtn.setText("回复");
            mCommentEditor.requestFocus();
            flag = true;
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.addView(R.layout.act_commonlistdetail);
        setTitle("评论详情");
        // 当前登陆用户的id
        mTransEntity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity) super.getIntent().getSerializableExtra("TYHactlistEntity");
        String uid = mTransEntity.uid.toString();
        if (AppContext.user.user_id.equals(uid)) {
            super.setButtonText(btnRight2, "更多");
        } else {
            btnRight2.setVisibility(View.GONE);
        }
        Intent trans = super.getIntent();
        actEntity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity) trans.getSerializableExtra("TYHactlistEntity");
        goodId = trans.getStringExtra("goodId");
        // When no "goodId" extra was given, the post's own good id is used; if good is null the
        // exception is caught and goodId stays empty.
        if (TextUtils.isEmpty(goodId)) {
            try {
                goodId = actEntity.good.id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mListHeaderView = View.inflate(mContext, R.layout.headerview_for_commentslist, null);
        mListHeaderView.setBackgroundColor(Color.WHITE);
        RelativeLayout rl = (RelativeLayout) mListHeaderView.findViewById(R.id.act_commonlistdetail_cell);
        // The post is shown through the shared post cell, bound to actEntity through an
        // EntityForCellStandard.
        mCelView = new TYHCellForActionStatusModel(mContext, null, null);
        TYHCellForActionStatusModel.EntityForCellStandard cellentity = new TYHCellForActionStatusModel.EntityForCellStandard();
        cellentity.homeActionEntity = actEntity;
        rl.addView(mCelView.getContentView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mCommentCounts = (TextView) mListHeaderView.findViewById(R.id.act_commonlistdetail_tv_commentscounts);
        mCommentCounts.setText("共0条评论");

        mCelView.setCellEntity(cellentity, false);

        // The cell's like and comment controls and its comment area are hidden; the description is
        // made neither enabled nor clickable.
        mCelView.getViewHolder().storelike.setVisibility(View.INVISIBLE);
        mCelView.getViewHolder().storecommens.setVisibility(View.INVISIBLE);

        mCelView.getViewHolder().commensarea.setVisibility(View.GONE);
        mCelView.getViewHolder().storedescription.setEnabled(false);
        mCelView.getViewHolder().storedescription.setClickable(false);
        mCelView.getViewHolder().storedescription.setIsEndEllipsable(false);//不显示全文

        // Types 2 and 3 are posts tied to a goods item; tapping the cell's image area opens that
        // item's detail screen.
        if (actEntity.type == 2 || actEntity.type == 3) {
            final Goods good = new Goods();
            try {
                if (!TextUtils.isEmpty(goodId)) {
                    // A goodId that does not parse is caught here, leaving goods_id at its default
                    // while the tap still opens the detail screen.
                    good.goods_id = Integer.parseInt(goodId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The post type is mapped to the goods type: post type 2 becomes goods type 2, and
            // post type 3 becomes goods type 1.
            if (actEntity.type == 2) {
                good.type = 2;
            } else if (actEntity.type == 3) {
                good.type = 1;
            }

            // Holds the Goods built above. On click it passes it under "goods" to GoodsDetailAct
            // through LoginUtil.startActivityAfterLogin.
            final class Switch2GoodDetailLis implements View.OnClickListener {
                private Goods mGoods;

                public Switch2GoodDetailLis(Goods good) {
                    mGoods = good;
                }

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goods", mGoods);
                    LoginUtil.startActivityAfterLogin(mContext, new Intent(mContext, GoodsDetailAct.class).putExtras(bundle));
                }
            }

            Switch2GoodDetailLis sgd = new Switch2GoodDetailLis(good);

            mCelView.getViewHolder().cell_storestatus_rl_imagearea.setOnClickListener(sgd);
        }

        View.OnClickListener switch2Page = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches open the poster's profile with the same uid, so the post type does
                // not change the target.
                if (actEntity.type != 1 && actEntity.type != 2 && actEntity.type != 3) {
                    IntentUtility.toInformationActivity(mContext, actEntity.uid + "");
                } else {
                    IntentUtility.toInformationActivity(mContext, actEntity.uid + "");
                }
            }
        };

        mCelView.getViewHolder().cell_storestatus_iv_storeicon.setOnClickListener(switch2Page);
        mCelView.getViewHolder().cell_storestatus_tv_storename.setOnClickListener(switch2Page);


        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_commonlistdetail_pulllistview);

        // BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The header is added before setAdapter; on older Android versions ListView accepts
        // headers only before an adapter is set.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mListHeaderView);
        mPullToRefreshListView.setAdapter(mHtBaseAdapter);
        // When the user starts dragging, an empty editor leaves reply mode while a non-empty one
        // keeps it. mCommentEditor is assigned a few lines below, but this listener only runs on
        // later scroll events.
        mPullToRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            int listViewScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.listViewScrollState = scrollState;
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (TextUtils.isEmpty(mCommentEditor.getText().toString())) {
                            if (cancleCommentReply()) ;
                        } else {
                            CommentReply();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mCommentEditor = (EditText) findViewById(R.id.act_commonlistdetail_et_commoneditor);
        mCommentEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (HTUtils.EmojiCharacterDetective.isHasEmoji(mContext, mCommentEditor)) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }

        });
        // This filter measures the whole text (the new input in place of the replaced range) in
        // GB2312 bytes, not in chars. Re-decoding those bytes as ISO-8859-1 yields one char per
        // byte, so length() is the byte count. A Chinese character counts 2 and an ASCII character 1. With
        // limit 140 the cap is 280 bytes: 140 Chinese characters or 280 Latin ones. Because
        // filter() is overridden without calling super, the LengthFilter's own char limit never
        // applies.
        mCommentEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The candidate text is the current text with the new input in place of the
                // replaced range, so the limit applies to the full result.
                StringBuffer sb = new StringBuffer(dest);
                sb.replace(dstart, dend, source.subSequence(start, end).toString());
                String content = sb.toString();
                int charslenght = 0;
                try {
                    content = new String(content.getBytes("gb2312"), "iso-8859-1");
                    charslenght = content.length();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // On rejection the whole inserted chunk is dropped, not trimmed. Example: 135
                // Chinese characters (270 bytes) plus a pasted 10 (20 bytes) gives 290 > 280, so
                // nothing is inserted. If the encoding is unavailable the count stays 0 and any
                // input passes.
                if (charslenght>limit*2){
                    showToast("最多输入"+limit+"个中文字符");
                    source="";
                }
                return source;
            }
        }});

        mSendCommentBtn = (TextView) findViewById(R.id.act_commonlistdetail_tv_sendcommontext);
        mSendCommentBtn.setOnClickListener(mBtnLis);

        // Pull-down reloads from page 1; pull-up asks for the next page and appends it.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDownToRefreshData(refreshView);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpToRefreshData(refreshView);
            }
        });

        // First load, with a loading dialog because no refresh view is passed.
        refreshData(null);

        mCommentItemImageLoader = LibImageLoader.getInstance();
        mCommentItemDisplayImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.mine_photo).showImageOnFail(R.drawable.mine_photo).showImageOnLoading(R.drawable.mine_photo).build();

        // The adapter is given a list holding a single null, which shows one blank placeholder
        // row. A response with a null total puts this placeholder back.
        ArrayList<TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity> placeholderList = new ArrayList<TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity>();
        placeholderList.add(null);
        mHtBaseAdapter.notifyDataSetChanged(placeholderList);


    }

    private View.OnClickListener mBtnLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The only check here is for empty text; length is already capped by the input filter.
            String content = mCommentEditor.getText().toString();
            // flag false sends a new comment. flag true sends a reply to the comment stored in
            // mCurReplyEntity.
            if (!flag) {
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入评论内容");
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCommentEditor.getWindowToken(), 0);
                    // The editor is reset to new-comment mode before the request is sent, so its
                    // result does not affect the editor.
                    mCommentEditor.setHint("我也说一句");
                    mCommentEditor.setText("");
                    mSendCommentBtn.setText("发送");
                    sendComment(content);
                }
            } else {
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入回复内容");
                } else {
                    // The target is taken from mCurReplyEntity and not from the list, so a reload
                    // between the tap and the send does not change it.
                    TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity centity = mCurReplyEntity;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCommentEditor.getWindowToken(), 0);
                    mCommentEditor.setHint("我也说一句");
                    mCommentEditor.setText("");
                    mSendCommentBtn.setText("发送");
                    // The replied comment's id and author uid go out as rid and ruid. flag is
                    // cleared only here, so empty input leaves the editor in reply mode.
                    replyComment(content, centity.id, centity.uid);
                    flag = false;
                }
            }

        }
    };

    @Override
    protected void btnLeftClick() {
        // The keyboard is hidden before finishing so it does not stay up over the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEditor.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void btnright2Click() {
        //----------------------------------------------------- 显示 ----------------------------------
        menuWindow = new SelectPicPopupWindow(TYHCommonListDetailActivity.this, itemsOnClick);
        menuWindow.showAtLocation(findViewById(R.id.rootLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    SelectPicPopupWindow menuWindow;

    //----------------------------------------------------- 具体点击的处理 --------------------------------------------

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // 隐藏弹出窗口
            menuWindow.dismiss();
            // Any other item only dismisses the menu.
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    deleteAction(actEntity.cid);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Touch handler for the popup items, bound to one row's position and text view. A press turns
     * the text green. A release resets the row to white, copies or deletes, and dismisses the
     * popup. Returning true for every event means the click listener set in initPopupWindow does
     * not run for these views.
     */
    class tvOnTouch implements View.OnTouchListener {
        private Context mContext;
        private int mPosition;
        private View tview;

        public tvOnTouch(Context context, int position, View v) {
            this.mContext = context;
            this.mPosition = position;
            this.tview = v;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.pop_copy_tv) {
                TextView tv = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(0xFF00CD66);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tview.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // Copy reads from mRequestCommentListEntity.data.clist and delete reads from
                    // the adapter; both are indexed by the same position in the same list.
                    TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = mRequestCommentListEntity.data.clist.get(mPosition);
                    tv.setTextColor(0xFFFFFFFF);
                    TextManager.copyText(mContext, entity.content);
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                    if (popupWindow != null) {
                        popupWindow.dismiss();

                    }
                }
            } else if (v.getId() == R.id.pop_delete_tv) {
                TextView tv = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(0xFF00CD66);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv.setTextColor(0xFFFFFFFF);
                    TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity entity = (TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity) mHtBaseAdapter.getItem(mPosition);
                    tview.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    deleteComment(entity.id);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
            return true;
        }
    }

    /**
     * 删除动态
     */
    public void deleteAction(Integer cid) {
        // Posts "core.action.delete" with the post's cid. On success it broadcasts
        // DeleteActionComplete, closes the dialog and finishes the screen 2000 ms later, after the
        // toast has shown.
        showLoadingDialog("删除中...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.action.delete");
        params.put("cid", cid + "");
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                showToast("删除成功");
                sendBroadcast(new Intent("com.mall.szhfree.DeleteActionComplete"));
                closeLoadingDialog();
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onRequestFailure(HTError error) {
                if (error != null) {
                    // The error object's string form is shown as-is; a null error falls back to
                    // the network message.
                    showToast(error + "");
                } else {
                    showToast("网络异常，请检查网络后重试");
                }
                closeLoadingDialog();
            }
        });
    }

    /**
     * Loads page curRequestPage, 20 comments per page, and replaces mRequestCommentListEntity with
     * the response. A null refreshView means a programmatic load, shown with the loading dialog.
     * Otherwise the pull indicator is closed 1000 ms after the response, whether it succeeds or
     * fails.
     */
    private void refreshData(final PullToRefreshBase<ListView> refreshView) {
        if (refreshView == null) {
            showLoadingDialog("加载中...");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.comment.list");
        String actid = "" + actEntity.cid;
        params.put("actid", actid);
        params.put("curpage", "" + curRequestPage);
        params.put("pagesize", "" + countsPerPage);

        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHCommentListEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                mRequestCommentListEntity = (TYHCommentListEntity) resultEntity;

                mCommentCounts.setVisibility(View.VISIBLE);
                // A non-null total shows the list, for example total 5 gives "共5条评论" and clist
                // goes to the adapter; a null total shows "共0条评论" and the placeholder row.
                if (mRequestCommentListEntity.data.total != null) {
                    int cc = mRequestCommentListEntity.data.total;
                    mCommentCounts.setText("共" + cc + "条评论");
                    mHtBaseAdapter.notifyDataSetChanged(mRequestCommentListEntity.data.clist);
                } else {
                    mCommentCounts.setText("共0条评论");
                    ArrayList<TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity> placeholderList = new ArrayList<TYHCommentListEntity.TYHCommentListDataEntity.TYHCommentEntity>();
                    placeholderList.add(null);
                    mHtBaseAdapter.notifyDataSetChanged(placeholderList);
                }
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    closeLoadingDialog();
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    closeLoadingDialog();
                }
            }
        });
    }

    /**
     * limit is read by the editor's input filter. curRequestPage starts at 1, grows with each
     * pull-up, and goes back to 1 on pull-down and after a send or reply.
     */
    int limit = 140;
    private int countsPerPage = 20;
    private int curRequestPage = 1;

    /**
     * Resetting to page 1 first makes the reload replace the list rather than continue from a
     * later page.
     */
    private void pullDownToRefreshData(PullToRefreshBase<ListView> refreshView) {
        curRequestPage = 1;
        refreshData(refreshView);
    }

    /**
     * The page number is raised before the request: from page 1, the request asks for curpage 2.
     * Failure lowers it again so the next pull-up retries the same page. No loading dialog is
     * shown, since this is only reached from a pull-up.
     */
    private void pullUpToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.comment.list");
        String actid = "" + actEntity.cid;
        params.put("actid", actid);
        params.put("curpage", "" + (++curRequestPage));
        params.put("pagesize", "" + countsPerPage);

        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHCommentListEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                TYHCommentListEntity temp = (TYHCommentListEntity) resultEntity;
                // Appends only when a previous load succeeded and the new page holds at least one
                // comment. Otherwise it reports that every comment is loaded.
                if (temp != null && mRequestCommentListEntity != null && (temp != null && temp.data != null) && (temp.data.clist != null && temp.data.clist.size() > 0)) {
                    // The old list is put in front of the new page so order is kept: 20 loaded
                    // plus 7 returned gives 27, with the first 20 unchanged. The new response,
                    // with its total, then becomes the current entity.
                    temp.data.clist.addAll(0, mRequestCommentListEntity.data.clist);
                    mRequestCommentListEntity = temp;
                    mCommentCounts.setVisibility(View.VISIBLE);
                    int cc = 0;
                    if (mRequestCommentListEntity.data.total != null) {
                        cc = mRequestCommentListEntity.data.total;
                    }
                    mCommentCounts.setText("共" + cc + "条评论");
                    mHtBaseAdapter.notifyDataSetChanged(mRequestCommentListEntity.data.clist);
                } else {
                    //提示加载全部评论
                    showToast("已加载全部评论");
                }
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                curRequestPage--;
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Posts "core.comment.add" for the post with the current user's uid. Only result == 1 counts
     * as success, which resets to page 1, reloads with the dialog and scrolls to the top.
     */
    private void sendComment(String content) {
        mCommentEditor.setText("");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.comment.add");
        String actid = "" + actEntity.cid;
        params.put("actid", actid);
        String uid = "" + AppContext.user.user_id;
        params.put("uid", uid);
        params.put("content", content);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                if (resultEntity == null || resultEntity.result != 1) {
                    showToast("添加评论Fialed");
                    return;
                }
                showToast("添加评论成功");
                curRequestPage = 1;
                refreshData(null);
                mPullToRefreshListView.getRefreshableView().setSelection(0);
            }

            @Override
            public void onRequestFailure(HTError error) {
                showToast("添加评论Fialed");
            }
        });
    }

    /**
     * Posts "core.comment.reply" with the same fields as sendComment plus rid and ruid, the
     * replied comment's id and its author. Success handling matches sendComment.
     */
    private void replyComment(String content, String rid, String ruid) {
        mCommentEditor.setText("");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.comment.reply");
        String actid = "" + actEntity.cid;
        params.put("actid", actid);
        String uid = "" + AppContext.user.user_id;
        params.put("uid", uid);
        params.put("content", content);
        params.put("rid", rid);
        params.put("ruid", ruid);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                if (resultEntity == null || resultEntity.result != 1) {
                    showToast("回复评论Fialed");
                    return;
                }
                showToast("回复评论成功");
                curRequestPage = 1;
                refreshData(null);
                mPullToRefreshListView.getRefreshableView().setSelection(0);
            }

            @Override
            public void onRequestFailure(HTError error) {
                showToast("回复评论Fialed");
            }
        });
    }
}
