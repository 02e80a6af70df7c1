/*
 * Lets the user write a text message of up to 140 GB2312 bytes, attach photos, and send both in
 * one go to a chosen set of fans, or to all of them, through an IM socket manager. createIntent
 * packs the fan ids, count and last fan name into extras, which initData reads to fill the
 * recipient line. initData also starts or reuses the socket manager, which is stored on the
 * application object. The title-bar send button stays disabled until there is text. Its click
 * joins the uploaded photo URLs into one pipe-separated string and passes it with the text to
 * sendGroupIM, which closes the screen unless the send reports an error.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.socket.TYHIMChatSocketManager;
import com.mall.szhfree.util.TYHIMChatMessageStatus;
import com.mall.szhfree.view.TYHCustomPublishPhoto;
import com.mall.szhfree.view.TYHPhotoPickerDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 群发消息
 */
public class TYHIMGroupSendActivity extends BaseActivity
{
    /**
     * Container that the photo grid view is attached to in setPhotoLayout.
     */
    private RelativeLayout mPhotoRelativeLayout;
    
    /**
     * Created once in setPhotoLayout. Its uploaded-URL list drives both the photo count label and
     * the URLs sent with the message.
     */
    private TYHCustomPublishPhoto mCustomPublishPhoto;
    
    /**
     * Built on the first takePhoto call and reused after that.
     */
    private TYHPhotoPickerDialog pickDialog = null;
    
    private TextView inputcharacters_prompt_tv,pics_info_tv,fans_names_tv;
    
    private EditText content_et;
    
    /**
     * Either "-1" for all fans or the id string as received. It is passed unchanged to
     * sendGroupIM.
     */
    private String fansIds;
    
    /**
     * The limit is a GB2312 byte count, so it allows 140 ASCII characters or 70 Chinese
     * characters.
     */
    private final static int MAX_IM_INPUT_CHARACTERS=140;//IM聊天窗口最多可以输入的字符个数
    
    /**
     * Stays null until initSocketManager assigns it. sendGroupIM will not send while it is null.
     */
    private TYHIMChatSocketManager mChatSocketManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.addView(R.layout.act_im_groud_send);
        super.setTitle("群发消息");
        
        // initUI must run first because initData writes into fans_names_tv, which is looked up
        // there.
        initUI();
        initData();
    }
    
    private void initUI()
    {
        fans_names_tv=(TextView) findViewById(R.id.fans_names_tv);
        content_et=(EditText) findViewById(R.id.group_send_content_et);
        inputcharacters_prompt_tv=(TextView) findViewById(R.id.inputcharacters_prompt_tv);
        pics_info_tv=(TextView) findViewById(R.id.pics_info_tv);
        setEditFilter(content_et,inputcharacters_prompt_tv,MAX_IM_INPUT_CHARACTERS);
        
        mPhotoRelativeLayout = (RelativeLayout) findViewById(R.id.group_send_photoarea);
        // The photo view is created before setAddedPicsInfoTV so that the label reads a real
        // count.
        setPhotoLayout();
        setAddedPicsInfoTV();
        
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setText("发送");
        btnRight2.setTextAppearance(this, R.style.text_color_selector);
        // Starts disabled; the text watcher in setEditFilter enables it once text exists.
        btnRight2.setEnabled(false);
    }
    
    /**
     * @param contentET
     * @param inputPromptTV
     * @param maxCharacters
     * @Description:设置输入框的限制字符
     */
    private void setEditFilter(final EditText contentET,final TextView inputPromptTV, final int maxCharacters)
    {
        // Overrides LengthFilter.filter without calling super, so only the byte count below limits
        // input, not LengthFilter's own character count.
        contentET.setFilters(new InputFilter[]
        { new InputFilter.LengthFilter(maxCharacters)
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // Builds the text as it would look after the edit: dest with the range
                // dstart..dend replaced by the inserted slice of source.
                String content = new StringBuffer(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
                
                int chars = 0;
                try
                {
                    // Encoding to GB2312 and decoding as ISO-8859-1 gives one char per byte, so
                    // the length is the GB2312 byte count: 1 per ASCII character, 2 per Chinese
                    // character, e.g. "ab中" is 4. If encoding throws, chars stays 0 and the edit
                    // is accepted.
                    chars = new String(content.getBytes("gb2312"), "iso-8859-1").length();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                if (chars > maxCharacters)
                {
                    showToast(String.format(getString(R.string.max_input_prompt), maxCharacters));
                    // Returning "" drops the whole insertion, not just the overflow. With 135
                    // bytes used, a 10-byte paste is rejected entirely even though 5 bytes would
                    // still fit.
                    source = "";
                }
                
                return source;
            }
        } });
        
        contentET.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // While an emoji is present, the button state and the remaining-count prompt keep
                // their previous values.
                if (HTUtils.EmojiCharacterDetective.isHasEmoji(mContext, contentET)){ return; } // 含表情符号时不处理
                
                String content = s.toString();
                String t = "";
                
                try
                {
                    t = new String(content.getBytes("gb2312"), "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                
                // Uses the same byte measure as the filter; "ab中" leaves 140 - 4 = 136.
                int len = maxCharacters - t.length();
                
                // Any non-empty text enables sending, whitespace included; btnright2Click checks
                // the content again before sending.
                if (t.length() > 0)
                {
                    btnRight2.setEnabled(true);
                }
                else
                {
                    btnRight2.setEnabled(false);
                }
                
                inputPromptTV.setText(String.format(getString(R.string.im_chat_remain_prompt), len));
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        
        // Before any typing, the prompt shows the full limit of 140.
        inputPromptTV.setText(String.format(getString(R.string.im_chat_remain_prompt), maxCharacters));
    }
    
    private void setAddedPicsInfoTV()
    {
        // The count stays 0 if the photo view or its URL list is missing and the call throws.
        int cnt=0;
        try
        {
            cnt=mCustomPublishPhoto.getPicupdatereturnurl().size();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        String text="添加图片 "+cnt+"/6";
        SpannableString ss=new SpannableString(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(0x79,0xff,0x79));
        // The prefix "添加图片 " is five chars long, so range 5..6 colors the first character of the
        // count, e.g. the "3" in "添加图片 3/6".
        ss.setSpan(fcs, 5, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        pics_info_tv.setText(ss);
    }
    
    private void setPhotoLayout()
    {
        if (mCustomPublishPhoto == null)
        {
            mCustomPublishPhoto = new TYHCustomPublishPhoto(mContext);
            mCustomPublishPhoto.setPublishPhotoListener(new TYHCustomPublishPhoto.TYHCustomPublishPhotoListener()
            {
                @Override
                public void onPublishPhotoCellClick(TYHCustomPublishPhoto parent, int index,
                        TYHCustomPublishPhoto.TYHCustomPublishPhotoCell cell,
                        TYHCustomPublishPhoto.TYHCustomPublishPhotoCellAction action)
                {
                    if (action == TYHCustomPublishPhoto.TYHCustomPublishPhotoCellAction.PublishPhotoCellAction_Add)
                    {
                        // The add cell opens the picker. Deleting refreshes the count label.
                        takePhoto();
                    }
                    else if (action == TYHCustomPublishPhoto.TYHCustomPublishPhotoCellAction.PublishPhotoCellAction_Delete)
                    {
                    	showToast("删除图片成功");
                         setAddedPicsInfoTV();
                    }
                }
                @Override
                public void onPhotoUpdateFinish(boolean isSuccess){
                	if(isSuccess){
                		 // The count comes from uploaded URLs, so the label is refreshed here when
                		 // an upload succeeds, not when a picture is picked.
                		 setAddedPicsInfoTV();
                	}
                }
            });
        }
        
        mCustomPublishPhoto.addPicPath(null);
        
        // A view can have only one parent, so it is detached before being re-added; otherwise a
        // second call would make addView throw IllegalStateException.
        if (mPhotoRelativeLayout.indexOfChild(mCustomPublishPhoto) >= 0)
        {
            mPhotoRelativeLayout.removeView(mCustomPublishPhoto);
        }
        // The height is taken from the photo view itself; the width fills the container.
        mPhotoRelativeLayout.addView(mCustomPublishPhoto, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCustomPublishPhoto.getCustomHeight()));
    }
    
    @Override
    public void takePhoto()
    {
        // Picking requires writable SD storage; otherwise a toast is shown and no dialog opens.
        if (!HTUtils.SdCard.isWritable())
        {
            showToast("sd卡不可读,添加活动图片功能暂不能使用.");
            return;
        }
        else if (pickDialog == null)
        {
            pickDialog = new TYHPhotoPickerDialog(this)
            {
                @Override
                public void onPickFromGallery()
                {
                    takeOriginalPhotoByGallery();
                }
                
                @Override
                public void onPickFromCamera()
                {
                    takeOriginalPhotoByCamera();
                }
            };
        }
        // Gallery and camera choices route to BaseActivity's pick methods, whose result arrives in
        // onPhotoPicked.
        pickDialog.show();
    }
    
    @Override
    protected void onPhotoPicked(Bitmap pic)
    {
        if (pic == null)
        {
            showToast("获取图片失败");
        }
        else
        {
            // Hands the bitmap to the photo view; the count label updates later through
            // onPhotoUpdateFinish.
            mCustomPublishPhoto.addPicPath(pic);
        }
    }
    
    @Override
    protected void btnright2Click()
    {
        // Network is checked here and again in sendGroupIM.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext))
        {
            AppContext.showToast("网络异常，请稍后重试");
            return;
        }
        
        String content = content_et.getText().toString();
        
        if(HTUtils.StringUtils.isEmpty(content))
        {
            showToast("请输入想对粉丝说的话");
            return;
        }
        
        StringBuffer picsUrls = new StringBuffer();
        
        if (mCustomPublishPhoto != null){
            ArrayList<String> pics = mCustomPublishPhoto.getPicupdatereturnurl();
            for(String s:pics)
            {
                if(!TextUtils.isEmpty(s))
                {
                    if(s.startsWith("http:"))
                    {
                        picsUrls.append(s).append("|");
                    }
                    else
                    {
                        picsUrls.append("http://static.app.example/").append(s).append("|");
                    }
                }
            }
            
            // Removes the trailing separator. With no photos, an empty string is sent.
            if (picsUrls.length() > 0) {
                picsUrls.deleteCharAt(picsUrls.length() - 1);
            }
        }
        
        sendGroupIM(content,picsUrls.toString(),fansIds);
    }
    
    /**
     * @param content
     * @param picsUrls
     * @param fansIds
     * @Description:发送IM消息
     */
    private void sendGroupIM(String content,String picsUrls,String fansIds)
    {
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext))
        {
            showToast("网络异常，请稍后重试");
        }
        else if(mChatSocketManager==null)
        {
            // Setup may run on a background thread, so this tap never sends; the user has to tap
            // again once the manager is assigned.
            initSocketManager();
            showToast("初始化中，请稍后重试");
        }
        else
        {
            // The send returns its entity synchronously. Only the error status counts as failure.
            TYHIMChatEntity entity=mChatSocketManager.sendGroupIMMessage(content,picsUrls,fansIds);

            if (entity.status == TYHIMChatMessageStatus.error)
            {
                showToast("发送失败");
            }
            else
            {
                showToast("发送成功");
                // Any status other than error closes the screen.
                finish();
            }
        }
    }
    
    private void initData()
    {
        Intent i=getIntent();
        //fansIds  -1：表示的全部粉丝
        fansIds = i.getStringExtra("FANS_IDS");
        int fansCount = i.getIntExtra("FANS_COUNT", 0);
        String lastName = i.getStringExtra("LAST_FANS_NAME");
        
        String names="全部粉丝";
        // With "-1" the line reads "全部粉丝等N人". Otherwise it shows the last fan's name, with "等N人"
        // added only when the count is above 1, so a single fan shows just the name.
        if(!"-1".equals(fansIds))
        {
            names=lastName;
            if(fansCount>1)
            {
                names+="等"+fansCount+"人";
            }
        }
        else
        {
            names+="等"+fansCount+"人";
        }

        fans_names_tv.setText(names);
        
        // Offline, socket setup is skipped here; sendGroupIM starts it on the next send attempt.
        if (HTUtils.HTNetwork.isNetworkConnected(mContext))
        {
            initSocketManager();
        }
        else
        {
            showToast("网络异常，请稍后重试");
        }
    }
    
    /**
     * 
     * @Description:初始化IM服务,用于即时的发消息
     */
    private void initSocketManager()
    {
        // An application-level manager is reused if one exists. Otherwise one is obtained on a
        // background thread and kept only if its netty boot started; until then the field stays
        // null.
        if (mApplication.getmChatSocketManager() == null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    TYHIMChatSocketManager sm=TYHIMChatSocketManager.getIMChatSocketManagerInstance(getApplicationContext());
                    if(sm.isNettyBootStart())
                    {
                        // Stored on the application so that later calls to this method take the
                        // reuse branch.
                        mApplication.setChatSocketManager(sm);
                        mChatSocketManager = mApplication.getmChatSocketManager();
                        mChatSocketManager.setImChatListener(new OnIMGroupSendListener());
                    }
                    else
                    {
                        showToast("启动连接失败");
                        // When the connection cannot start, the screen closes.
                        finish();
                    }
                }
            }).start();
        }
        else
        {
            mChatSocketManager = mApplication.getmChatSocketManager();
            // Installs this screen's listener on the shared manager.
            mChatSocketManager.setImChatListener(new OnIMGroupSendListener());
        }
    }
    
    /**
     * The send-status callback does nothing. Each received remote message is shown as a toast of
     * its toString text.
     */
    class OnIMGroupSendListener implements TYHIMChatSocketManager.onIMChatListener
    {
        @Override
        public void onSendMessgeStatus(boolean isSuccess,TYHIMChatEntity entity)
        {
            
        }
        
        @Override
        public void onReceivedRemoteMessage(TYHIMChatEntity resultEntity)
        {
            showToast(resultEntity.toString());
        }
        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean ret = false;
        // On ACTION_DOWN, the soft keyboard is hidden when isShouldHideInput approves, and then
        // normal dispatch runs. Other actions go to the window first and fall back to
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        }
        else
        {
            if (getWindow().superDispatchTouchEvent(ev))
            {
                ret = true;
            }
            else
            {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }
    
    /**
     * Returns null unless count is positive and either all fans are targeted ("-1") or lastName is
     * non-empty, so callers must null-check. For example, createIntent("12", 1, "") returns null.
     */
    public static Intent createIntent(String fansIds, int count, String lastName)
    {
        Intent i =null;
        if(count>0&&("-1".equals(fansIds)||!TextUtils.isEmpty(lastName)))
        {
            i=new Intent(AppContext.getInstance(), TYHIMGroupSendActivity.class);
            i.putExtra("FANS_IDS", fansIds);
            i.putExtra("FANS_COUNT", count);
            i.putExtra("LAST_FANS_NAME", lastName);
        }
        
        return i;
    }
}
