/*
 * Runs a one-to-one chat screen with one friend, whose id, name and avatar come from the launching
 * intent. processExtraData loads the newest cached messages from HTSharedPreferenceManager. It
 * then gets a TYHIMChatSocketManager, either from the application or on a background thread, and
 * registers a listener that appends incoming friend messages and saves sent and received ones as
 * read. Text sent with Enter and pictures from the gallery or camera go out through the socket
 * manager and are appended to the adapter, while pulling down puts older history pages in front.
 * After each list change setTimeArray recomputes every entity's mMsgDisplayTime, which the row
 * holder shows above the bubble, and a long press on a text bubble opens a popup that copies its
 * text.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.manager.HTNotifiaction;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.refactor.view.MultiLineImeEditText;
import com.mall.szhfree.socket.TYHIMChatSocketManager;
import com.mall.szhfree.util.TYHIMChatMessageReadStatus;
import com.mall.szhfree.util.TYHIMChatMessageStatus;
import com.mall.szhfree.util.TYHIMChatMessageType;
import com.mall.szhfree.util.TYHIMChatMessageType2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TYHIMChatActivity extends BaseActivity {

    /**
     * Sentinel meaning no earlier labelled message yet; setTimeArray compares against it only when
     * it is above zero, and resettimefields restores -1000 before each pass.
     */
    private long curDisplayTime = -1000;
    private Intent mTransIntent;
    private Integer mReceiveMessageUserId;
    private String mReceiveMessageUserIcon;
    private String mReceiveMessageUserName;

    /**
     * Each cell_for_imchat row holds both a mine and a friend bubble; getView shows one side
     * according to the entity's type2 and fills it with text or with an image whose path is in
     * entity.c.
     */
    private HTBaseAdapter<TYHIMChatEntity> mAdapter = new HTBaseAdapter<TYHIMChatEntity>() {

        // Caches the views of one row so recycled rows skip findViewById; each setter picks the
        // mine or the friend view pair from the isMine flag.
        class viewholder
        {
            private RelativeLayout layoutformine;
            private RelativeLayout layoutforfriend;
            public ImageView icon_for_mine;
            public TextView text_for_mine;
            public ImageView image_for_mine;

            public ImageView icon_for_friend;
            public TextView text_for_friend;
            public ImageView image_for_friend;

            public TextView time;

            /**
             * Exactly one of the two bubble layouts is visible, so a recycled row that showed the
             * other side is switched over.
             */
            public void displayMineLayout(boolean isMine)
            {
                layoutformine.setVisibility(isMine?View.VISIBLE:View.GONE);
                layoutforfriend.setVisibility(isMine?View.GONE:View.VISIBLE);
            }

            /**
             * Shows the text and hides the image view on the chosen side, then installs a
             * long-press handler that stores the text in mCopyContent and opens the copy popup
             * over the bubble.
             */
            public void setTextMessageText(boolean isMine, String text, View convertView, TYHIMChatEntity entity)
            {
                TextView tv;
                ImageView iv;
                if(isMine)
                {
                    tv = text_for_mine;
                    iv = image_for_mine;
                }
                else
                {
                    tv = text_for_friend;
                    iv = image_for_friend;
                }
                // Both visibilities are set every time because the row may have been recycled from
                // an image message.
                tv.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                tv.setText(text);
                final TextView ctv = tv;
                tv.setLongClickable(true);
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        v.requestFocus();
                        if(v.equals(ctv)) {
                            String text = ctv.getText().toString();
                            // The bubble's measured size positions the popup: its height feeds the
                            // vertical offset and its width the friend-side horizontal offset.
                            int w = v.getMeasuredWidth();
                            int h = v.getMeasuredHeight();

                            mCopyContent = text;

                            // pw is half the popup's height, or half of 45dp in pixels before the
                            // popup has ever been measured. A friend bubble uses x offset w - pw,
                            // so a 300 px bubble with a 90 px tall popup gives 300 - 45 = 255.
                            int pw;
                            if (TYHIMChatActivity.this.popupcontentView.getMeasuredHeight() == 0) {
                                pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, getResources().getDisplayMetrics()) / 2;
                            } else {
                                pw = TYHIMChatActivity.this.popupcontentView.getMeasuredHeight() / 2;
                            }
                            // fw is 13.5sp in pixels; for an own bubble the popup is shifted left
                            // by half of that from the bubble's left edge.
                            int fw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.5f, getResources().getDisplayMetrics());
                            if (isMine) {
                                showCopyPopupView(v, -fw/2, h, Gravity.LEFT);
                            } else {
                                showCopyPopupView(v, w-pw, h, Gravity.RIGHT);
                            }
                        }
                        return true;
                    }
                });
                // A second long-press handler with the same positioning, except that the side is
                // taken from entity.type2 rather than from the isMine flag passed in.
                final TextView tvv = tv;
                tv.setLongClickable(true);
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        v.requestFocus();
                        if(v.equals(tvv)) {
                            String text = tvv.getText().toString();
                            int w = v.getMeasuredWidth();
                            int h = v.getMeasuredHeight();

                            mCopyContent = text;

                            int pw;
                            if (TYHIMChatActivity.this.popupcontentView.getMeasuredHeight() == 0) {
                                pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, getResources().getDisplayMetrics()) / 2;
                            } else {
                                pw = TYHIMChatActivity.this.popupcontentView.getMeasuredHeight() / 2;
                            }
                            int fw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.5f, getResources().getDisplayMetrics());
                            if ( entity.type2 == TYHIMChatMessageType2.mine) {
                                showCopyPopupView(v, -fw/2, h, Gravity.LEFT);
                            } else {
                                showCopyPopupView(v, w-pw, h, Gravity.RIGHT);
                            }
                        }
                        return true;
                    }
                });
            }

            /**
             * Shows the image view on the chosen side and loads path through the image-message
             * loader; a tap opens ImageShower with a one-element "picUrls" list holding the same
             * path.
             */
            public void setImgaeMessageBitmap(boolean isMine, String path)
            {
                TextView tv;
                ImageView iv;
                if(isMine)
                {
                    tv = text_for_mine;
                    iv = image_for_mine;
                }
                else
                {
                    tv = text_for_friend;
                    iv = image_for_friend;
                }
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                // Copied into a final local so the click listener can capture it.
                final String pic = path;
                View.OnClickListener switch2ImageShower = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent nextActivity = new Intent(TYHIMChatActivity.this.mContext, ImageShower.class);
                        ArrayList<String> picurls = new ArrayList<String>();
                        picurls.add(pic);
                        nextActivity.putExtra("picUrls", picurls);
                        TYHIMChatActivity.this.mContext.startActivity(nextActivity);
                    }
                };
                iv.setOnClickListener(switch2ImageShower);
                mLibImageLoader4ImageMessage.displayImage(pic, iv, mDisplayImageOptions4ImageMessage);
            }

            /**
             * A null or empty label hides the time row; setTimeArray sets repeated "刚刚" labels to
             * an empty string, so those rows show no time.
             */
            public void displayTime(boolean isMine, String time)
            {
                if(TextUtils.isEmpty(time))
                {
                    this.time.setVisibility(View.GONE);
                }
                else
                {
                    this.time.setVisibility(View.VISIBLE);
                    this.time.setText(""+time);
                }
            }
        }

        // Reuses the holder stored in the tag of a recycled convertView; otherwise it inflates
        // cell_for_imchat and caches its views in a new holder.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TYHIMChatEntity entity = (TYHIMChatEntity) getItem(position);
            viewholder holder;
            if(convertView == null)
            {
                convertView = View.inflate(TYHIMChatActivity.this.mContext, R.layout.cell_for_imchat, null);
                holder = new viewholder();
                holder.layoutformine = (RelativeLayout) convertView.findViewById(R.id.cell_for_imchat_mine);
                holder.icon_for_mine = (ImageView) convertView.findViewById(R.id.icon_for_mine);
                holder.text_for_mine = (TextView) convertView.findViewById(R.id.text_for_mine);
                holder.image_for_mine = (ImageView) convertView.findViewById(R.id.image_for_mine);
                holder.layoutforfriend = (RelativeLayout) convertView.findViewById(R.id.cell_for_imchat_friend);
                holder.icon_for_friend = (ImageView) convertView.findViewById(R.id.icon_for_friend);
                holder.text_for_friend = (TextView) convertView.findViewById(R.id.text_for_friend);
                holder.image_for_friend = (ImageView) convertView.findViewById(R.id.image_for_friend);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            }
            else
            {
                holder = (viewholder) convertView.getTag();
            }
            boolean isMine = false;//true : 属于自己发的消息  false：属于自己收到的消息
            // Own messages show the logged-in user's portrait and are matched against the
            // textmessage and imagemessage type codes.
            if(entity.type2 == TYHIMChatMessageType2.mine)
            {
                isMine = true;
                mImageLoader.displayImage(AppContext.user.portrait, holder.icon_for_mine, mDisplayImageOptions);
                holder.displayMineLayout(isMine);
                if(TextUtils.equals(entity.t, TYHIMChatMessageType.textmessage.getTypeCode()))
                {
                    String text = entity.c;
                    holder.setTextMessageText(isMine, text, convertView, entity);
                }
                else if(TextUtils.equals(entity.t, TYHIMChatMessageType.imagemessage.getTypeCode()))
                {
                    String path = entity.c;
                    holder.setImgaeMessageBitmap(isMine, path);
                }
            }
            else if(entity.type2 == TYHIMChatMessageType2.friend)
            {
                isMine = false;
                mImageLoader.displayImage( mReceiveMessageUserIcon, holder.icon_for_friend, mDisplayImageOptions);
                holder.displayMineLayout(isMine);
                if(TextUtils.equals(entity.t, TYHIMChatMessageType.serverconfrim_textmessage.getTypeCode()))
                {
                    String text = entity.c;
                    holder.setTextMessageText(isMine, text, convertView, entity);
                }
                else if(TextUtils.equals(entity.t, TYHIMChatMessageType.serverconfrim_imagemessage.getTypeCode()))
                {
                    String path = entity.c;
                    // Image paths beginning with "/data/files/" get a fixed host prefix so the
                    // loader fetches them over HTTP; any other path is loaded unchanged.
                    if(path.startsWith("/data/files/"))
                    {
                        path = "http://static.example/" + path;
                    }
                    holder.setImgaeMessageBitmap(isMine, path);
                }
            }
            // The label comes from setTimeArray; any failure reading it leaves time null, and
            // displayTime then hides the time row.
            String time = null;
            try {
                time = entity.mMsgDisplayTime;
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.displayTime(isMine, time);
            return convertView;
        }
    };

    /**
     * Avatar loader options: mine_photo is shown while loading, on failure and for an empty uri.
     */
    private LibImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Separate options for picture messages, with icon_pic_small as the placeholder in the same
     * three cases.
     */
    private LibImageLoader mLibImageLoader4ImageMessage;
    private DisplayImageOptions mDisplayImageOptions4ImageMessage;

    private PullToRefreshListView mListView;
    private MultiLineImeEditText mEditText;


    /**
     * A touch-driven scroll closes the photo panel and the soft keyboard; fling and idle states
     * change nothing.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if( SCROLL_STATE_TOUCH_SCROLL == scrollState )
            {
                if(mAddPhotoLayout.getVisibility() == View.VISIBLE)
                {
                    mAddPhotoLayout.setVisibility(View.GONE);
                }
                hideSoftInputMethod(mEditText);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


    /**
     * On release of Enter the trimmed text is sent after three checks in order. With no network a
     * toast is shown; with no socket manager, initialization starts and the user is asked to
     * retry; empty text is ignored. handled is true only when a non-empty text reached
     * sendTextMessage, so in every other case the key event is left unconsumed.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {

                String keyword = mEditText.getText().toString().trim();
                if(!HTUtils.HTNetwork.isNetworkConnected(mContext)){
                    showToast("网络异常，请稍后重试");
                }
                else if( mChatSocketManager == null ){
                    initSocketManager();
                    showToast("初始化中，请稍后重试");
                }else if( !TextUtils.isEmpty(keyword) ){
                    TYHIMChatEntity entity = mChatSocketManager.sendTextMessage("" + keyword);
                    // An error status shows a failure toast and leaves the typed text in the
                    // editor so it can be sent again.
                    if( entity.status == TYHIMChatMessageStatus.error )
                    {
                        showToast("发送失败");
                    }
                    else
                    {
                        // The entity is appended before setTimeArray so its label is computed with
                        // the rest. The jump to the last row is posted 150 ms later, and the
                        // editor is cleared last.
                        mAdapter.addNewData(entity);
                        setTimeArray(mAdapter.getDataList());
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((ListView)mListView.getRefreshableView()).setSelection(mAdapter.getCount());
                            }
                        },150);
                        mEditText.setText("");
                    }
                    handled = true;
                }
            }

            return handled;
        }
    };

    /**
     * Toggles the gallery/camera panel between visible and gone and always hides the keyboard, so
     * the two are never shown together.
     */
    private View.OnClickListener mOnAddPhotoBtnLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mAddPhotoLayout.getVisibility() == View.GONE){
                mAddPhotoLayout.setVisibility(View.VISIBLE);
            }else{
                mAddPhotoLayout.setVisibility(View.GONE);
            }
            hideSoftInputMethod(mEditText);
        }
    };

    private ImageView mAddPhotoBtn;
    private LinearLayout mAddPhotoLayout;
    private TextView mPickGalleryBtn;
    private TextView mCameraBtn;
    private String type4;
    /**
     * Dispatches by view id to the base activity's gallery or camera picker; any other id does
     * nothing.
     */
    private View.OnClickListener mTakePicBtnLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_im_chat_btn_gallery: {
                    takeOriginalPhotoFileByGallery();
                }
                break;
                case R.id.act_im_chat_btn_camera: {
                    takeOriginalPhotoFileByCamera();
                }
                break;
            }
        }
    };
    private HTSharedPreferenceManager mPreferenceManager;
    /**
     * Written from the initialization thread and read on the UI thread, hence volatile. It stays
     * null until a started manager is available, which the send paths check.
     */
    private volatile TYHIMChatSocketManager mChatSocketManager;
    /**
     * Prevents a second initialization thread while one is running; the thread clears it when it
     * ends, whether or not it succeeded.
     */
    private volatile boolean mSocketInitRunning = false;
    /**
     * Read from the "isBusinessOrCustomer" extra, defaulting to false.
     */
    private boolean isBusiness = false;
    /**
     * Page size for pull-down history loading.
     */
    private int perpagecount = 10;

    /**
     * The soft keyboard is hidden before the activity stops.
     */
    @Override
    protected void onStop() {
        super.hideSoftInputMethod(mEditText);
        super.onStop();
    }

    /**
     * initUI creates the list, adapter and editor that processExtraData then fills and scrolls, so
     * processExtraData must run second.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.addView(R.layout.act_im_chat);
        initUI();
        processExtraData();
    }

    /**
     * Wires the list, editor, photo panel, image loader options, the right title button and the
     * copy popup; it relies on the layout added in onCreate.
     */
    private void initUI( ){
        mListView = (PullToRefreshListView) findViewById(R.id.pulltofreshlistview);
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setOnScrollListener(mScrollListener);
        // Only pulling from the top is enabled, for older history, and all three header states
        // show the same label.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setHeaderLayoutPullLabel("查看更多消息");
        mListView.setHeaderLayoutReleaseLabel("查看更多消息");
        mListView.setHeaderLayoutRefreshingLabel("查看更多消息");

        // Pulling down closes the refresh indicator after 150 ms and loads the next page after 300
        // ms. The current row count is the offset, so with 12 rows shown, entries 12 to 22 are
        // requested; a null or empty result reports that all history is loaded.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 150);
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int start = mAdapter.getCount();
                        int end = start + perpagecount;
                        List<TYHIMChatEntity> dataList = mPreferenceManager.getIMChatMesssageHistory("" + String.valueOf(mReceiveMessageUserId), start, end);
                        if ( dataList == null || dataList.isEmpty() )
                        {
                            showToast("已加载全部聊天记录");
                        }
                        else
                        {
                            // sel is the number of rows put in front, so selecting it keeps the
                            // former top message in view: after 10 older messages are prepended,
                            // row 10 is the old first row. sel stays 0 when the adapter list is
                            // null.
                            int sel = 0;
                            if (mAdapter.getDataList() != null) {
                                sel = dataList.size();
                            }
                            mAdapter.addNewData2First(dataList);
                            setTimeArray(mAdapter.getDataList());
                            ((ListView) (mListView.getRefreshableView())).setSelection(sel);
                        }
                    }
                }, 300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mEditText = (MultiLineImeEditText) findViewById(R.id.act_im_chat_et_commoneditor);
        // Rejects instead of truncating: the resulting text is built by splicing source into dest,
        // and if it exceeds MAX_IM_INPUT_CHARACTERS the whole insertion is dropped with a toast.
        // For example, 138 characters plus a 5-character paste gives 143, so nothing is inserted;
        // returning null accepts the input unchanged.
        InputFilter[] mEditTextFilters = new InputFilter[]{
                new InputFilter.LengthFilter(MAX_IM_INPUT_CHARACTERS) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuffer sb = new StringBuffer(dest);
                        sb.replace(dstart, dend, source.subSequence(start, end).toString());
                        if (sb.toString().length() > MAX_IM_INPUT_CHARACTERS) {
                            showToast("最多输入" + MAX_IM_INPUT_CHARACTERS + "个字符");
                            return "";
                        }
                        return null;
                    }
                }
        };
        mEditText.setFilters(mEditTextFilters);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( HTUtils.EmojiCharacterDetective.isHasEmoji(mContext, mEditText)){

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditText.setOnKeyListener(mKeyListener);
        // Tapping the editor closes the photo panel.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddPhotoLayout.setVisibility(View.GONE);
            }
        });
        mAddPhotoBtn = (ImageView) findViewById(R.id.act_im_chat_iv_addphoto);
        mAddPhotoBtn.setOnClickListener(mOnAddPhotoBtnLis);
        mAddPhotoLayout = (LinearLayout) findViewById(R.id.act_im_chat_rl_bottom_area_ll_bottomarea);
        // The panel starts hidden. It is toggled by the add-photo button and closed by scrolling,
        // by tapping the editor and by a successful picture send.
        mAddPhotoLayout.setVisibility(View.GONE);
        mPickGalleryBtn = (TextView) findViewById(R.id.act_im_chat_btn_gallery);
        mPickGalleryBtn.setOnClickListener(mTakePicBtnLis);
        mCameraBtn = (TextView) findViewById(R.id.act_im_chat_btn_camera);
        mCameraBtn.setOnClickListener(mTakePicBtnLis);

        mImageLoader = LibImageLoader.getInstance();
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.mine_photo)
                .showImageOnFail(R.drawable.mine_photo)
                .showImageOnLoading(R.drawable.mine_photo)
                .build();

        mLibImageLoader4ImageMessage = LibImageLoader.getInstance();
        mDisplayImageOptions4ImageMessage = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small)
                .showImageOnLoading(R.drawable.icon_pic_small)
                .build();

        // The right title button opens the friend's profile. gp is 5sp in pixels, giving
        // horizontal padding of 2*gp and vertical padding of gp/2.
        btnRight2.setVisibility( View.VISIBLE );
        setButtonText(btnRight2, "资料");

        btnRight2.setTextColor(Color.WHITE);
        btnRight2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
        int gp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5f, getResources().getDisplayMetrics());
        btnRight2.setPadding(gp*2, gp/2, gp*2, gp/2);


        // The popup is built once here, so the long-press handlers only have to show it.
        initCopyPopupView();
    }

    /**
     * An existing manager in the application is reused synchronously on the UI thread. Otherwise a
     * background thread fetches the instance and stores it in the application only if its
     * connection bootstrap has started. On either path the manager is pointed at this friend's id
     * and given this activity's listener.
     */
    private void initSocketManager(){

        if( mApplication.getmChatSocketManager() == null){
            // A call made while the thread is still running returns at once without starting
            // another.
            if( mSocketInitRunning ){
                return;
            }
            mSocketInitRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TYHIMChatSocketManager sm = TYHIMChatSocketManager.getIMChatSocketManagerInstance(getApplicationContext());
                    // A manager that has not started is never stored, so mChatSocketManager stays
                    // null; the thread shows a connection-failure toast and closes the screen.
                    if( sm.isNettyBootStart() )
                    {
                        mApplication.setChatSocketManager(sm);
                        mChatSocketManager = mApplication.getmChatSocketManager();
                        mChatSocketManager.setRecivedMessageUserid("" + String.valueOf(mReceiveMessageUserId));
                        mChatSocketManager.setImChatListener(new TYHIMChatSocketManager.onIMChatListener() {
                            // For a non-error send status, the list is refreshed after 250 ms
                            // through rootLayout, then the entity is marked read and saved to
                            // history under this friend's id, name and avatar.
                            @Override
                            public void onSendMessgeStatus(boolean isSuccess, final TYHIMChatEntity entity) {
                                if( entity.status != TYHIMChatMessageStatus.error )
                                {
                                    rootLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                            entity.readstatus = TYHIMChatMessageReadStatus.readed;
                                            mPreferenceManager.saveIMChatHistory(entity, mReceiveMessageUserId, mReceiveMessageUserName, mReceiveMessageUserIcon);
                                        }
                                    }, 250);
                                }
                            }

                            @Override
                            public void onReceivedRemoteMessage(final TYHIMChatEntity resultEntity) {
                                // The update runs through runOnUiThread because it touches the
                                // adapter and the list. Only friend-type entities are appended:
                                // labels are recomputed, the list scrolls smoothly to the end, and
                                // the message is saved as read.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if( resultEntity.type2 == TYHIMChatMessageType2.friend )
                                        {
                                            mAdapter.addNewData(resultEntity);
                                            setTimeArray(mAdapter.getDataList());
                                            mListView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((ListView)mListView.getRefreshableView()).smoothScrollToPosition(mAdapter.getCount());
                                                }
                                            },150);
                                            resultEntity.readstatus = TYHIMChatMessageReadStatus.readed;
                                            mPreferenceManager.saveIMChatHistory(resultEntity, mReceiveMessageUserId, mReceiveMessageUserName, mReceiveMessageUserIcon);
                                        }
                                    }
                                });
                            }
                        });
                    }else{
                        showToast("启动连接失败");
                        finish();
                    }
                    // Cleared on both outcomes so a later call can try again.
                    mSocketInitRunning = false;
                }
            }).start();
        }
        else
        {
            // Same listener registration as on the thread path, done synchronously, so
            // mChatSocketManager is usable as soon as this method returns.
            mChatSocketManager = mApplication.getmChatSocketManager();
            mChatSocketManager.setRecivedMessageUserid("" + String.valueOf(mReceiveMessageUserId));
            mChatSocketManager.setImChatListener(new TYHIMChatSocketManager.onIMChatListener() {
                @Override
                public void onSendMessgeStatus(boolean isSuccess, final TYHIMChatEntity entity) {
                    if( entity.status != TYHIMChatMessageStatus.error )
                    {
                        rootLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                entity.readstatus = TYHIMChatMessageReadStatus.readed;
                                mPreferenceManager.saveIMChatHistory(entity, mReceiveMessageUserId, mReceiveMessageUserName, mReceiveMessageUserIcon);
                            }
                        }, 250);
                    }
                }
                @Override
                public void onReceivedRemoteMessage(final TYHIMChatEntity resultEntity) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( resultEntity.type2 == TYHIMChatMessageType2.friend )
                            {
                                mAdapter.addNewData(resultEntity);
                                setTimeArray(mAdapter.getDataList());
                                mListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ListView)mListView.getRefreshableView()).smoothScrollToPosition(mAdapter.getCount());
                                    }
                                },150);
                                resultEntity.readstatus = TYHIMChatMessageReadStatus.readed;
                                mPreferenceManager.saveIMChatHistory(resultEntity, mReceiveMessageUserId, mReceiveMessageUserName, mReceiveMessageUserIcon);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The keyboard is hidden before the base back action runs.
     */
    @Override
    protected void btnLeftClick() {
        super.hideSoftInputMethod(mEditText);
        super.btnLeftClick();
    }

    /**
     * The friend id is passed as a string in "friend_id".
     */
    @Override
    public void btnright2Click(){
        Intent intent = new Intent(this, TYHInformationActivity.class);
        intent.putExtra("friend_id",""+mReceiveMessageUserId);
        // Request code EDIT_ALIAS_NAME is matched in onActivityResult, where a returned alias becomes the
        // title.
        startActivityForResult(intent, TYHInformationActivity.EDIT_ALIAS_NAME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a picked bitmap. Any exception, including one raised while mChatSocketManager is still
     * null, is caught and reported with the same failure toast as an error status. On success the
     * entity is appended, labels are recomputed and the panel closes; the list is not scrolled
     * here.
     */
    @Override
    protected void onPhotoPicked(Bitmap pic) {
        try {
            TYHIMChatEntity entity = mChatSocketManager.sendImageMessage(pic);
            if( entity.status == TYHIMChatMessageStatus.error ){
                showToast("发送失败");
            }else{
                mAdapter.addNewData(entity);
                setTimeArray(mAdapter.getDataList());
                if( mAddPhotoLayout.getVisibility() == View.VISIBLE ){
                    mAddPhotoLayout.setVisibility( View.GONE );
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            showToast("发送失败");
        }
    }

    /**
     * A null file reports that getting the picture failed. Otherwise the file is decoded by
     * composImage, rotated by the angle getBitmapDegree returns for its path, and passed to the
     * bitmap overload.
     */
    @Override
    protected void onPhotoPicked(File photoFile) {
        if( photoFile == null){
            showToast("获取图片失败");
        }else{
            Bitmap pic = composImage(photoFile);
            pic = rotateBitmapByDegree(pic, getBitmapDegree(photoFile.getAbsolutePath()));
            onPhotoPicked(pic);
        }
    }

    /**
     * Indices whose label came out as "刚刚" during one setTimeArray pass; it is set to null at the
     * end of a pass and recreated by resettimefields.
     */
    private ArrayList<Integer> gangganglist = new ArrayList<Integer>();
    /**
     * The reference time is sampled once per pass, so every label in a pass is measured against
     * the same instant.
     */
    private long mCurTime;

    // Computes display times; among consecutive "刚刚" messages only the first keeps its label
    private void setTimeArray(List<TYHIMChatEntity> datalist){
        // A null or empty list skips labelling; otherwise the timing fields are reset and each
        // entity gets a label in list order.
        if(datalist != null && !datalist.isEmpty()){
            resettimefields();
            for(int index = 0; index < datalist.size(); index++){
                TYHIMChatEntity ce = datalist.get(index);
                String time = null;
                try {
                    long curTime = mCurTime;
                    long thisTime = ce.time;
                    long lastTime = curDisplayTime;
                    {
                        // The third argument is the time of the last message whose label was not
                        // "刚刚"; until such a message exists, the current time is passed in its
                        // place. curDisplayTime moves forward only on labels other than "刚刚".
                        if (lastTime > 0) {
                            time = HTUtils.HTDateTimeFormat.getTime(curTime, thisTime, lastTime);
                        } else {
                            time = HTUtils.HTDateTimeFormat.getTime(curTime, thisTime, curTime);
                        }
                        if (!TextUtils.equals(time, "刚刚")) {
                            curDisplayTime = thisTime;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (TextUtils.equals(time, "刚刚")) {
                    gangganglist.add(index);
                }
                ce.mMsgDisplayTime = time;
            }
        }
        // Every collected index after the first gets an empty label, which displayTime hides. With
        // "刚刚" at indices 3, 4 and 5, only index 3 keeps it.
        if(gangganglist != null && !gangganglist.isEmpty()){
            if( gangganglist.size() > 1 ){
                for(int index = 1; index < gangganglist.size(); index ++){
                    Integer location = gangganglist.get(index);
                    datalist.get(location).mMsgDisplayTime = "";
                }
            }
            gangganglist.clear();
            gangganglist = null;
        }
        System.gc();
    }

    /**
     * Must run before each pass: it restores the sentinel, recreates the index list if the
     * previous pass set it to null, empties it, and samples the clock.
     */
    private void resettimefields(){
        curDisplayTime = -1000;
        if( gangganglist == null ){
            gangganglist = new ArrayList<Integer>();
        }
        gangganglist.clear();
        mCurTime = System.currentTimeMillis();
    }

    /**
     * Upper bound on editor characters, enforced by the filter in initUI and quoted in its toast.
     */
    private final static int MAX_IM_INPUT_CHARACTERS = 140;

    private View popupcontentView = null;
    private PopupWindow mPopupWindow = null;

    /**
     * The popup view and window are each created lazily and at most once. Clicking the popup
     * copies mCopyContent through the text ClipboardManager and dismisses the popup.
     */
    private void initCopyPopupView()
    {
        if(popupcontentView == null) {
            popupcontentView = View.inflate(mContext, R.layout.popupview_for_copy, null);
            popupcontentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(mCopyContent);
                    if(mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                }
            });
        }

        if(mPopupWindow == null) {
            // Focusable and outside-touchable, with a background drawable, so a touch outside can
            // close the popup.
            mPopupWindow = new PopupWindow( popupcontentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * viewWidth is used as the x offset from the anchor. The y offset lifts the popup by half the
     * anchor's height plus the popup's height, so its bottom edge meets the anchor's vertical
     * middle. For example, a 100 px bubble and a 90 px popup give yoff -(50 + 90) = -140. Before
     * the popup is measured, 45dp stands in for its height, and nothing is shown if the window was
     * never created.
     */
    private void showCopyPopupView(View view, int viewWidth , int viewHeight, int gravity){
        if(mPopupWindow != null) {
            int pw;
            if (popupcontentView.getMeasuredHeight() == 0) {
                pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, getResources().getDisplayMetrics());
            } else {
                pw = popupcontentView.getMeasuredHeight();
            }
            mPopupWindow.showAsDropDown(view, viewWidth, -(viewHeight / 2 + pw));
        }
    }

    /**
     * Text of the last long-pressed bubble, set before the popup is shown and read when it is
     * clicked.
     */
    private String mCopyContent = null;

    /**
     * After the base finish, the socket manager, if one was obtained, is told the chat dialog is
     * ending.
     */
    @Override
    public void finish() {
        super.finish();
        if(mChatSocketManager != null) {
            mChatSocketManager.finishChatDialog();
        }
    }

    /**
     * setIntent comes first so that processExtraData reads the new intent's friend extras and
     * reloads the screen for that friend.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processExtraData();
    }

    private void processExtraData(){

        mTransIntent = getIntent();
        isBusiness = mTransIntent.getBooleanExtra("isBusinessOrCustomer", false);
        // "friendid" must be a numeric string; a missing or non-numeric value makes
        // Integer.parseInt throw.
        mReceiveMessageUserId = Integer.parseInt( mTransIntent.getStringExtra("friendid"));
        mReceiveMessageUserName = mTransIntent.getStringExtra("friendname");
        mReceiveMessageUserIcon = mTransIntent.getStringExtra("friendavatar");
        super.setTitle(""+mReceiveMessageUserName);
        // Number of cached messages shown first; a zero, negative or missing count falls back to
        // 3.
        int counts = mTransIntent.getIntExtra("TYHMessageListFriendEntity.count", 0);
        if(counts <= 0){
            counts = 3;
        }
        mPreferenceManager = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(mContext);
        // Labels are computed before the list goes to the adapter, and then the view jumps to the
        // last row. With no cache, an empty list replaces any rows from a previous friend.
        List<TYHIMChatEntity> cachemsgh = mPreferenceManager.getIMChatMesssageHistory("" + mReceiveMessageUserId, 0, counts);
        if( cachemsgh != null && !cachemsgh.isEmpty() ){
            setTimeArray(cachemsgh);
            mAdapter.notifyDataSetChanged( cachemsgh );
            mListView.getRefreshableView().setSelection( mAdapter.getCount() );
        }else{
            mAdapter.notifyDataSetChanged( new ArrayList<TYHIMChatEntity>() );
        }

        // The socket is started only when a network is present; otherwise sending Enter later
        // retries initialization.
        if ( HTUtils.HTNetwork.isNetworkConnected(mContext) ) {
            initSocketManager();
        }else {
            showToast("网络异常，请稍后重试");
        }
        // Opening the chat marks this friend's stored offline messages as read and cancels the
        // chat notification.
        HTSharedPreferenceManager.getSharedPreferenceManagerInstance(mContext).markOfflineMessageIsAllReaded("" + mReceiveMessageUserId);
        HTNotifiaction.getInstance().cancelIMChatNotification();
    }

    /**
     * Only RESULT_OK is handled, and data is read without a null check, so a successful
     * EDIT_ALIAS_NAME result must carry an intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK ){
            switch (requestCode) {
                case TYHInformationActivity.EDIT_ALIAS_NAME:
                    String name = data.getStringExtra(TYHInformationActivity.ALIAS_NAME_EXTRA);
                    setTitle(name);
                    break;
            }

        }
    }
}
