/*
 * Lets the user compose and publish a status post. The text is capped by its GB2312 byte count,
 * and the post can also carry photos from a custom photo grid, a shared location and any followed
 * business zones the user ticks. onCreate wires the editor, the location checkbox and both publish
 * controls. It then either reuses the zone list cached on the application object or fetches it
 * through requestSettingZoneList, and either path builds the zone selector with tianjiashangquan.
 * Ticked zones are kept as positions into dl and resolved to zone ids when sendstatustoserver
 * builds the request. After a successful request it broadcasts a refresh and then closes the
 * screen following two posted delays.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHAllZoneCityEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.util.BaiduUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.TYHCustomPublishPhoto;
import com.mall.szhfree.view.TYHCustomTextRect;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class TYHPublishStatusActivity extends BaseActivity {
    /**
     * The limit is counted in GB2312 bytes, not characters. A Chinese character counts 2 and an
     * ASCII letter 1, so 250 Chinese characters or 500 Latin ones fill it.
     */
    private final int MAXINPUTCHARACTERS = 500;
    private EditText mEditText;
    private TextView inputcharactersTV;

    private ImageView mLocationIcon;
    private TextView mLocationDescTv;
    private CheckBox act_publishstatus_cb_checkbox;
    /**
     * Written by the location callback in openShareLocationService together with lat and lon; the
     * text is also shown in mLocationDescTv.
     */
    private String locationText;
    private double lat;
    private double lon;
    /**
     * Mirrors the location checkbox and is passed to sendPostRequestWithAddress when publishing.
     */
    private boolean issharelocationflag = false;
    private Button mPublishButton;


    private TYHCustomPublishPhoto mCustomPublishPhoto;
    private RelativeLayout mPhotoRelativeLayout;
    private RelativeLayout mPublishAreaLayout;
    private LinearLayout mxuanzheshangquan;
    private TYHCustomTextRect ctr;

    /**
     * Zone position preselected by the launching intent; -1 means none.
     */
    private int mIndexForCurSelectedZone = -1;
    /**
     * Positions into dl of the ticked zones. It holds Integer objects so that remove(Object) in
     * the click handler removes by value rather than by index.
     */
    private ArrayList<Integer> mMultipleIndexForCurSelectedZone = new ArrayList<Integer>();
    public TYHAllZoneCityEntity mAllZoneCityEntity;
    /**
     * The zone list the selector was built from. The stored positions index into it, so it must be
     * the same list that is on screen.
     */
    ArrayList<TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity> dl = null;

    /**
     * Set once the user answers the GPS prompt either way, so ticking the box again does not
     * prompt a second time.
     */
    private boolean isIgnoreGPSSettingDialog = false;

    private final int ImageMaxWidth = 800;

    /**
     * Bitmap that showDisplayImagePopupWindow compresses and hands to the image viewer.
     */
    Bitmap cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle("新鲜事");
        // Seeding the selection list with the intent's position makes that zone appear selected
        // when the selector is built.
        mIndexForCurSelectedZone = super.getIntent().getIntExtra("mIndexForCurSelectedZone", -1);
        if (mIndexForCurSelectedZone >= 0) {
            mMultipleIndexForCurSelectedZone.add(mIndexForCurSelectedZone);
        }

        // The layout must be added before the findViewById calls below, because every view they
        // look up lives in it.
        super.addView(R.layout.act_publishstatus);
        mEditText = (EditText) findViewById(R.id.act_publishstatus_et_editor);

        // This replaces the LengthFilter check and never calls the superclass filter, so the byte
        // count below is the only limit. The incoming text replaces the changed range of the current text,
        // and the result is measured in GB2312 bytes.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAXINPUTCHARACTERS) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would look after the edit. Example: dest "ab" with dstart
                // = dend = 2 and source "中" gives "ab中", which is 4 bytes. If dest already holds
                // 499 bytes, typing one Chinese character makes 501 and the edit is refused.
                StringBuffer sb = new StringBuffer(dest);
                sb.replace(dstart, dend, source.subSequence(start, end).toString());
                String content = sb.toString();
                int chars = 0;
                try {
                    // If encoding fails, chars stays 0 and the edit is accepted.
                    chars = new String(
                            content.getBytes("gb2312"), "iso-8859-1").length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning an empty source rejects the whole edit rather than trimming it, so a
                // paste that would overflow inserts nothing.
                if (chars > MAXINPUTCHARACTERS) {
                    showToast("最多输入" + MAXINPUTCHARACTERS + "个字符");
                    source = "";
                }
                return source;
            }
        }});

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 不含emoji表情时更新剩余字数提示
                if (!HTUtils.EmojiCharacterDetective.isHasEmoji(mContext, mEditText)) {
                    String gbBytes = "";
                    try {
                        // Decoding as ISO-8859-1 maps each byte to exactly one char, so length()
                        // equals the GB2312 byte count. Example: "你好a" is 5 bytes, so the label
                        // reads 495.
                        gbBytes = new String(
                                s.toString().getBytes("gb2312"), "iso-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    inputcharactersTV.setText("您还可以输入" + (MAXINPUTCHARACTERS - gbBytes.length()) + "字符");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher reads this field only when text changes, so assigning it after registering
        // the watcher works as long as no text is set before this line.
        inputcharactersTV = (TextView) findViewById(R.id.inputcharacters_prompt_tv);
        // The initial count is written out by hand and has to match MAXINPUTCHARACTERS.
        inputcharactersTV.setText("您还可以输入500字符");

        mLocationIcon = (ImageView) findViewById(R.id.act_publishstatus_iv_sharelocation);
        mLocationDescTv = (TextView) findViewById(R.id.act_publishstatus_iv_sharelocationdesc);
        act_publishstatus_cb_checkbox = (CheckBox) findViewById(R.id.act_publishstatus_cb_checkbox);
        // setChecked runs before the listener is attached, so it fires no callback; the box starts
        // unchecked because the flag starts false.
        act_publishstatus_cb_checkbox.setChecked(issharelocationflag);
        act_publishstatus_cb_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The prompt appears only when ticking with GPS off and before the user
                        // has answered it. Unticking, or ticking once it has been answered, goes
                        // straight to openShareLocationService.
                        if (!isIgnoreGPSSettingDialog && isChecked && !HTUtils.HTNetwork.isGpsEnable(mContext)) {
                            // 提示开启GPS
                            final FreeDialog dialog = new FreeDialog(mContext);
                            dialog.setTitle(null);
                            dialog.setMessage("为了更好的体验，请开启定位服务");
                            dialog.setLeftBtnText("设置");
                            dialog.setRightBtnText("忽略");
                            dialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
                                @Override
                                public void onCallBack() {
                                    //跳转GPS设置页
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
                                    dialog.dismiss();
                                    isIgnoreGPSSettingDialog = true;
                                }
                            });
                            dialog.setCancelCallBack(new FreeDialog.CancelCallBack() {
                                @Override
                                public void onCancelBack() {
                                    dialog.dismiss();
                                    isIgnoreGPSSettingDialog = true;
                                    issharelocationflag = false;
                                    // setChecked(false) fires the listener again with isChecked
                                    // false. Because the ignore flag is now set, that reaches
                                    // openShareLocationService(false), which resets the label and
                                    // icon.
                                    act_publishstatus_cb_checkbox.setChecked(issharelocationflag);
                                }
                            });
                            dialog.show();
                        } else {
                            if (buttonView.equals(act_publishstatus_cb_checkbox)) {
                                openShareLocationService(isChecked);
                            }
                        }
                    }
                });

        mxuanzheshangquan = (LinearLayout) findViewById(R.id.act_publishstatus_ll_xuanzheshangquan);
        mPublishButton = (Button) findViewById(R.id.act_publishstatus_btn_publish);
        mPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止短时间内多次点击
                mPublishButton.setEnabled(false);
                mPublishButton.setClickable(false);
                String content = mEditText.getText().toString();
                if (HTUtils.StringUtils.isEmpty(content)) {
                    showToast("请输入主题内容");
                    mPublishButton.setEnabled(true);
                    mPublishButton.setClickable(true);
                } else {
                    sendstatustoserver(content);
                }
            }
        });

        mPhotoRelativeLayout = (RelativeLayout) findViewById(R.id.act_publishstatus_rl_photoarea);
        mPublishAreaLayout = (RelativeLayout) findViewById(R.id.act_publishstatus_rl_publisharea);

        // The cached zone list is reused only when its requestSite equals the current city code;
        // any mismatch or empty value triggers a fetch. Example: no cache but network available
        // gives a null requestSite and leads to requestSettingZoneList. With no cache and no
        // network the zone area is hidden. The catch lets the rest of onCreate run if anything
        // here throws.
        try {
            // 先从application里获取，若为空则进行网络请求
            if (mApplication.mAllZoneCityEntity != null || HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                String curSite = AppContext.mCurrCity.code;
                String requestSite = mApplication.mAllZoneCityEntity == null
                        ? null : mApplication.mAllZoneCityEntity.requestSite;
                if (!TextUtils.isEmpty(curSite) && !TextUtils.isEmpty(requestSite)) {
                    if (TextUtils.equals(curSite, requestSite)) {
                        if (mApplication != null
                                && mApplication.mAllZoneCityEntity != null
                                && mApplication.mAllZoneCityEntity.data != null
                                && mApplication.mAllZoneCityEntity.data.zlist != null) {
                            tianjiashangquan(mApplication.mAllZoneCityEntity.data.zlist);
                        } else {
                            mxuanzheshangquan.setVisibility(View.GONE);
                        }
                    } else {
                        requestSettingZoneList();
                    }
                } else {
                    requestSettingZoneList();
                }
            } else {
                //没网络
                mxuanzheshangquan.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Assigned before setAddedPicsInfoTV, which writes to it.
        mPicsInfoTV = (TextView) findViewById(R.id.act_publishstatus_tv_pic_infos);
        setAddedPicsInfoTV();
        // The title-bar button also publishes; its clicks arrive in btnright2Click.
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setText("发布");
        // Called with null to create and attach the photo grid before any picture is picked.
        addPhoto2CustomView(null);
    }

    /*通过网络获取关注的商圈*/
    public void requestSettingZoneList() {
        // When not logged in nothing is requested and the zone area keeps its layout state.
        if (checkIsLogin()) {
            showWaitingDialog("加载关注商圈...");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "core.zone.mylist");
            String uid = null;
            if (checkIsLogin()) {
                uid = AppContext.user.user_id;
                params.put("uid", "" + uid);
            }
            final SZHTTPRequestTask task = new SZHTTPRequestTask(params,
                    TYHAllZoneCityEntity.class);

            SZHTTPRequestMethod request = new SZHTTPRequestMethod();
            String site = null;
            try {
                // The site sent with the request is remembered so that a later onCreate can
                // compare it with the current city code. If reading it fails, site stays null, the
                // cache is tagged with no site, and the next opening fetches again.
                site = task.getPostParams().urlParams.get("site");
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String requestSite = site;
            request.sendHTPostRequest(task);
            request.setClientCallBack(new SZHHTTPRequestCallBack() {
                @Override
                public void onRequestSuccessed(HTBaseEntity resultEntity) {
                    mAllZoneCityEntity = (TYHAllZoneCityEntity) resultEntity;
                    if (!TextUtils.isEmpty(requestSite)) {
                        mAllZoneCityEntity.requestSite = requestSite;
                    }
                    // 把数据放到application里做缓存
                    mApplication.mAllZoneCityEntity = mAllZoneCityEntity;
                    tianjiashangquan(mApplication.mAllZoneCityEntity.data.zlist);
                    closeWaitingDialog();
                }

                @Override
                public void onRequestFailure(HTError error) {
                    // On failure the zone area is left as it was; only a toast is shown.
                    mAllZoneCityEntity = null;
                    showToast("加载关注商圈失败");
                    closeWaitingDialog();
                }
            });
        }
    }

    /**
     * Each item's look depends on whether its position is in the selection list. A click toggles
     * that position and reloadData redraws every item, so the colors refresh. An empty list hides
     * the whole zone area, and each call adds a new selector view to mPublishAreaLayout.
     */
    private void tianjiashangquan(ArrayList<TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity> datalist) {

        dl = datalist;
        if (dl.isEmpty()) {
            mxuanzheshangquan.setVisibility(View.GONE);
        } else {
            mxuanzheshangquan.setVisibility(View.VISIBLE);
            ctr = new TYHCustomTextRect<TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity>(mContext, dl) {
                @Override
                public void setTextFields(CusTextView textview, TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity t, final int position) {
                    final String text = t.name;
                    textview.setText(text);
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    textview.setGravity(Gravity.CENTER);
                    textview.setBackgroundResource(R.drawable.drawable_shangquan_guanzhu);

                    final Integer obv = position;
                    // Example: with the selection holding 0 and 2, items 0 and 2 are drawn
                    // selected with white text and the rest with dark text.
                    if (mMultipleIndexForCurSelectedZone.contains(obv)) {
                        textview.setSelected(true);
                        textview.setTextColor(android.graphics.Color.rgb(255, 255, 255));
                    } else {
                        textview.setSelected(false);
                        textview.setTextColor(android.graphics.Color.rgb(34, 34, 34));
                    }
                    textview.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    final Integer obv = position;
                                    if (mMultipleIndexForCurSelectedZone.contains(obv)) {
                                        // obv is an Integer, so this calls remove(Object) and
                                        // drops the value; passing an int would remove by list
                                        // index instead.
                                        mMultipleIndexForCurSelectedZone.remove(obv);
                                    } else {
                                        mMultipleIndexForCurSelectedZone.add(obv);
                                    }
                                    ctr.reloadData();
                                }
                            }
                    );
                }
            };

            // The row height comes from the selector itself, so it fits however many zones it lays
            // out.
            mPublishAreaLayout.addView(ctr.getContentView(), new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ctr.getRectHeight()));
        }
    }

    @Override
    protected void btnLeftClick() {
        // Hides the keyboard before the base class handles the back action.
        super.hideSoftInputMethod(mEditText);
        super.btnLeftClick();
    }

    @Override
    protected void btnright2Click() {
        // Only this title-bar path checks the network first; the bottom button goes straight to
        // the text check.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            AppContext.showToast("网络异常，请稍后重试");
        } else {
            String content = mEditText.getText().toString();
            if (HTUtils.StringUtils.isEmpty(content)) {
                showToast("请输入主题内容");
            } else {
                sendstatustoserver(content);
            }
        }
    }

    @Override
    protected void onPhotoPicked(Bitmap pic) {
        // A null bitmap from the base class's picking flow is reported and not added to the grid.
        if (pic == null) {
            showToast("获取图片失败");
        } else {
            addPhoto2CustomView(pic);
        }
    }

    private void addPhoto2CustomView(Bitmap pic) {
        // The grid is created once and reused. Its listener opens the picker for the add cell, and
        // after a delete it rebuilds the grid with addPhoto2CustomView(null) once no child is
        // left.
        if (mCustomPublishPhoto == null) {
            mCustomPublishPhoto = new TYHCustomPublishPhoto(mContext);
            mCustomPublishPhoto.setPublishPhotoListener(new TYHCustomPublishPhoto.TYHCustomPublishPhotoListener() {
                @Override
                public void onPublishPhotoCellClick(TYHCustomPublishPhoto parent, int position, TYHCustomPublishPhoto.TYHCustomPublishPhotoCell cell, TYHCustomPublishPhoto.TYHCustomPublishPhotoCellAction action) {
                    if (action == TYHCustomPublishPhoto.TYHCustomPublishPhotoCellAction.PublishPhotoCellAction_Add) {
                        takePhoto();
                    } else if (action == TYHCustomPublishPhoto.TYHCustomPublishPhotoCellAction.PublishPhotoCellAction_Delete) {
                        showToast("删除图片成功");
                        if (mCustomPublishPhoto.getChildCount() <= 0) {
                            addPhoto2CustomView(null);
                        }
                        setAddedPicsInfoTV();
                    }
                }

                @Override
                public void onPhotoUpdateFinish(boolean isSuccess) {
                    if (isSuccess) {
                        // The count label refreshes after an upload finishes, because the count is
                        // read from the list of uploaded URLs.
                        setAddedPicsInfoTV();
                    }
                }
            });
        }
        mCustomPublishPhoto.addPicPath(pic);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mCustomPublishPhoto.getCustomHeight());
        // Removing before adding again avoids adding a view that already has a parent. It also
        // applies the new height from getCustomHeight, which can change as pictures are added.
        if (mPhotoRelativeLayout.indexOfChild(mCustomPublishPhoto) >= 0) {
            mPhotoRelativeLayout.removeView(mCustomPublishPhoto);
        }
        mPhotoRelativeLayout.addView(mCustomPublishPhoto, rllp);
    }

    /**
     * Holder pairing a picture view with its delete button.
     */
    class Objectforview {
        ImageView icon;
        ImageView del;

        Objectforview(ImageView icon, ImageView del) {
            this.icon = icon;
            this.del = del;
        }
    }

    private TextView mPicsInfoTV = null;

    private void setAddedPicsInfoTV() {
        int picCount = 0;
        try {
            // The count is the number of uploaded URLs; if the call throws, the count stays 0.
            picCount = mCustomPublishPhoto.getPicupdatereturnurl().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = "添加图片 "
                + picCount
                + "/6";
        SpannableString ss = new SpannableString(text);
        int fcolor = android.graphics.Color.rgb(121, 255, 121);
        ForegroundColorSpan fcs = new ForegroundColorSpan(fcolor);
        // "添加图片 " is 5 chars (4 Chinese characters plus a space), so index 5 is the count's first
        // digit. Example: count 3 gives "添加图片 3/6" and only "3" is colored.
        ss.setSpan(fcs, 5, 6,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mPicsInfoTV.setText(ss);
    }

    private void showDisplayImagePopupWindow() {
        Intent nextActivity = new Intent(this, ImageShower.class);
        Bundle bundle = new Bundle();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap goes to the viewer as JPEG bytes at quality 100 in the "bitmap" extra.
        cb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] d = baos.toByteArray();
        nextActivity.putExtra("bitmap", d);
        startActivity(nextActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Zone ids are joined with a trailing comma. Example: selection [2, 0] with zids a, b, c gives
     * "c,a,". Positions outside dl are skipped, and an empty selection still sends zid as an empty
     * string. On success the waiting dialog stays up for 2000 ms, the refresh broadcast goes out,
     * and 500 ms later the screen shows a toast and finishes.
     */
    private void sendstatustoserver(final String content) {
        btnRight2.setEnabled(false);
        btnRight2.setClickable(false);

        showWaitingDialog("发布中...");

        final HttpClientByLoction<String> client = new HttpClientByLoction<String>(
                mContext);
        client.setUrlPath("core.action.theme");
        // Requires a logged-in user, since AppContext.user is read without a check.
        String uid = AppContext.user.user_id;
        client.addParam("uid", "" + uid);
        client.addParam("content", "" + content);
        if (mCustomPublishPhoto != null) {
            String pics = mCustomPublishPhoto.getUpdatePicUrls();
            if (!TextUtils.isEmpty(pics)) {
                client.addParam("pic", "" + pics);
            }
        }

        if (mMultipleIndexForCurSelectedZone != null && mMultipleIndexForCurSelectedZone.size() >= 0) {
            StringBuffer sb = new StringBuffer();
            for (Integer index : mMultipleIndexForCurSelectedZone) {
                if (dl == null || index < 0 || index >= dl.size()) {
                    continue;
                }
                TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity cze = dl.get(index);
                String zid = cze.zid;
                sb.append(zid).append(',');
            }
            client.addParam("zid", "" + sb.toString());
        }
        client.setClsType(HTBaseEntity.class);
        client.setCusCallback(new HttpCallBack<String>() {

            @Override
            public void onSuccess(String m, Object newParam,
                                  Object... objects) {
                HTBaseEntity resultEntity = (HTBaseEntity) newParam;
                // result is a boxed number, so the null check comes before comparing with 1, the
                // success code. A failure shows the server's message or a default text.
                if (resultEntity != null && resultEntity.result != null
                        && resultEntity.result == 1) {
                    rootLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sendBroadcast(new Intent("com.mall.szhfree.PublishActionComplete"));// 通知好友圈刷新
                            rootLayout.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showToast("发布主题成功");
                                    closeWaitingDialog();
                                    finish();
                                }
                            }, 500);
                        }
                    }, 2000);
                } else {
                    String msg = resultEntity == null ? null : resultEntity.message;
                    if (TextUtils.isEmpty(msg)) {
                        msg = "发布主题失败";
                    }
                    showToast(msg);
                    closeWaitingDialog();
                }
            }

            @Override
            public void onFinish() {
                // onFinish turns both publish controls back on whatever the outcome.
                mPublishButton.setEnabled(true);
                mPublishButton.setClickable(true);
                btnRight2.setEnabled(true);
                btnRight2.setClickable(true);
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                closeWaitingDialog();
                showToast("发布主题失败");
            }
        });
        // Sends the request with the location-sharing flag, then hides the keyboard.
        client.sendPostRequestWithAddress(issharelocationflag);
        super.hideSoftInputMethod(mEditText);
    }

    /**
     * Builds the same request as sendstatustoserver. When sharing is on, it first asks for a
     * location and sends from the location callback, adding lng, lat and addr, or sends without
     * them if locating fails. Every stored position must be valid in dl here, because none are
     * skipped.
     */
    private void sendAction2Server(final String content) {
        btnRight2.setEnabled(false);
        btnRight2.setClickable(false);

        showWaitingDialog("发布中...");

        final HttpClientByLoction<String> client = new HttpClientByLoction<String>(
                mContext);
        client.setUrlPath("core.action.theme");
        String uid = AppContext.user.user_id;
        client.addParam("uid", "" + uid);
        client.addParam("content", "" + content);
        if (mCustomPublishPhoto != null) {
            String pics = mCustomPublishPhoto.getUpdatePicUrls();
            if (!TextUtils.isEmpty(pics)) {
                client.addParam("pic", "" + pics);
            }
        }

        if (mMultipleIndexForCurSelectedZone != null && mMultipleIndexForCurSelectedZone.size() >= 0) {
            StringBuffer sb = new StringBuffer();
            for (Integer index : mMultipleIndexForCurSelectedZone) {
                TYHAllZoneCityEntity.TYHAllZoneCityDataEntity.TYHCityZoneEntity cze = dl.get(index);
                String zid = cze.zid;
                sb.append(zid).append(',');
            }
            client.addParam("zid", "" + sb.toString());
        }
        // 判断是否需要地理位置信息
        if (issharelocationflag) {
            client.sendPostRequest(new BaiduUtility.LocationListener() {
                @Override
                public void onReceiveLocation(double Latitude,
                                              double Longitude) {
                }

                @Override
                public void onError(int code) {
                    // 定位失败时不带位置信息直接发送
                    client.sendPostRequestByParent();
                }

                @Override
                public void onReceiveLocation2(double Latitude,
                                               double Longitude, String city, BDLocation location) {
                    if (location != null) {
                        // The latest fix is also kept in AppContext.staticloc for other screens.
                        AppContext.staticloc = location;
                    }
                    client.addParam("lng", String.valueOf(Longitude));
                    client.addParam("lat", String.valueOf(Latitude));
                    try {
                        String st = null;
                        if (TextUtils.isEmpty(location.getStreet())) {
                            st = "";
                        } else {
                            st = location.getStreet();
                        }
                        String s = null;
                        if (TextUtils
                                .isEmpty(location.getStreetNumber())) {
                            s = "";
                        } else {
                            s = location.getStreetNumber();
                        }
                        // addr is street followed by street number; a missing part becomes an
                        // empty string, so the text never contains "null".
                        client.addParam("addr", st + s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    client.sendPostRequestByParent();
                }
            });
        } else {
            client.sendPostRequestByParent();
        }

        client.setClsType(HTBaseEntity.class);
        client.setCusCallback(new HttpCallBack<String>() {

            @Override
            public void onSuccess(String m, Object newParam,
                                  Object... objects) {
                HTBaseEntity resultEntity = (HTBaseEntity) newParam;
                if (resultEntity != null && resultEntity.result != null
                        && resultEntity.result == 1) {
                    rootLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sendBroadcast(new Intent("com.mall.szhfree.PublishActionComplete"));// 通知好友圈刷新
                            rootLayout.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showToast("发布主题成功");
                                    closeWaitingDialog();
                                    finish();
                                }
                            }, 500);
                        }
                    }, 2000);
                } else {
                    String msg = resultEntity.message;
                    if (TextUtils.isEmpty(msg)) {
                    }
                    // Every non-success result shows the same fixed content-violation message,
                    // whatever the server returned.
                    showToast("发布的内容有违规内容，请修改后再进行发布");
                    closeWaitingDialog();
                }
            }

            @Override
            public void onFinish() {
                // Only the title-bar button is turned back on here.
                btnRight2.setEnabled(true);
                btnRight2.setClickable(true);
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                closeWaitingDialog();
                showToast("发布主题失败");
            }
        });
        super.hideSoftInputMethod(mEditText);
    }

    /**
     * Reads the DATA column of the first row that the content resolver returns for the URI. Any
     * exception, such as a null cursor or no row, leaves the path null.
     */
    private String getGalleryPhyiscPath(Uri uri) {
        String path = null;
        try {
            ContentResolver resolver = getContentResolver();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = resolver.query(uri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Photo-source chooser: the gallery and camera entries call the base class's picking methods,
     * and every entry, including cancel, dismisses the dialog.
     */
    public class cusdialog extends Dialog {
        private TextView mGallery;
        private TextView mCamera;
        private TextView mCamcel;

        public cusdialog(Context context) {
            super(context, R.style.Style_ProgressDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setCancelable(true);
            super.setCanceledOnTouchOutside(true);
            super.setContentView(R.layout.dialog_for_pickpic);
            mGallery = (TextView) findViewById(R.id.dialog_for_pick_photo_gallery);
            mGallery.setOnClickListener(lis);
            mCamera = (TextView) findViewById(R.id.dialog_for_pick_photo_camera);
            mCamera.setOnClickListener(lis);
            mCamcel = (TextView) findViewById(R.id.dialog_for_pick_photo_cancel);
            mCamcel.setOnClickListener(lis);
        }

        private View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is disabled while the pick call runs so a second tap is ignored,
                // then enabled again.
                v.setEnabled(false);
                v.setClickable(false);
                switch (v.getId()) {
                    case R.id.dialog_for_pick_photo_camera: {
                        takeOriginalPhotoByCamera();
                        break;
                    }
                    case R.id.dialog_for_pick_photo_gallery: {
                        takeOriginalPhotoByGallery();
                        break;
                    }
                }
                v.setEnabled(true);
                v.setClickable(true);
                dismiss();
            }
        };

        @Override
        public void dismiss() {
            super.dismiss();
        }

    }

    @Override
    public void takePhoto() {
        // The chooser opens only when external storage is mounted and writable; otherwise a toast
        // explains why.
        boolean sdState = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                sdState = true;
            }
        }
        if (sdState) {
            cusdialog cd = new cusdialog(mContext);
            cd.show();
        } else {
            showToast("sd卡不可读,添加活动图片功能暂不能使用.");
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the location settings screen; every request code is still passed
        // on to super below.
        if (requestCode == REQUEST_GPS_SETTINGS) {
            if (HTUtils.HTNetwork.isGpsEnable(mContext)) {
                showToast("GPS已开启");
                // The box is still ticked at this point, so turning location on directly keeps the
                // flag in step with it.
                openShareLocationService(true);
            } else {
                showToast("未开启GPS");
                // Unticking fires the checkbox listener, which calls
                // openShareLocationService(false) because the ignore flag is already set.
                issharelocationflag = false;
                act_publishstatus_cb_checkbox.setChecked(issharelocationflag);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openShareLocationService(boolean isChecked) {
        // The flag follows the box state, and the location request starts only when turning
        // sharing on.
        issharelocationflag = isChecked;
        if (issharelocationflag) {
            mLocationDescTv.setText("正在定位...");
            mLocationIcon.setImageResource(R.drawable.icon_location_trunon);

            final BaiduUtility bu = new BaiduUtility(mContext.getApplicationContext());
            bu.requestLocation(new BaiduUtility.LocationListener() {
                @Override
                public void onReceiveLocation(double Latitude,
                                              double Longitude) {

                }

                @Override
                public void onError(int code) {
                    closeWaitingDialog();
                    // Unticking fires the listener, which clears the flag and resets the label and
                    // icon through this method.
                    act_publishstatus_cb_checkbox.setChecked(false);
                    showToast("定位失败");
                }

                @Override
                public void onReceiveLocation2(double Latitude,
                                               double Longitude, String city, BDLocation location) {
                    String st = null;
                    if (TextUtils.isEmpty(location.getStreet())) {
                        st = "";
                    } else {
                        st = location.getStreet();
                    }
                    String s = null;
                    if (TextUtils.isEmpty(location.getStreetNumber())) {
                        s = "";
                    } else {
                        s = location.getStreetNumber();
                    }
                    // Example: a street with an empty street number gives the street alone; empty
                    // parts are replaced by "" so "null" never appears.
                    locationText = st + s;
                    mLocationDescTv.setText(locationText);
                    lat = Latitude;
                    lon = Longitude;
                    closeWaitingDialog();
                }
            });

        } else {
            mLocationDescTv.setText("显示当前位置");
            mLocationIcon.setImageResource(R.drawable.icon_location_trunoff);
        }
    }
}
