/*
 * A screen for choosing which business circles to follow: the user picks a city, then a zone in
 * that city, then taps a checkbox next to each circle. onCreate calls initViewData, which wires up
 * the back button, the title, the search box and both lists, builds the city popup through
 * initPopupWindow, and requests data for the current city. requestZoneCircleList fills the shared
 * fields tmpZoneCircleList and mZoneNumList and sets the zone selection; the two adapters,
 * circleUpdata and filterData all read these fields. Each follow or unfollow request refetches the
 * same city data, sends a broadcast and asks the application to reload its zone list.
 */
package com.mall.szhfree.wode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHSettingAllZoneCityEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.usercenter.sortfriends.CharacterParser;
import com.mall.szhfree.view.TYHCustomTextRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 关注商圈设置界面
 */
public class TYHWodeGuanZhuShangQuanActivity extends BaseActivity {

    /**
     * setTextFields compares each city cell's position with this value, so starting at -1 means no
     * city cell is highlighted until the user taps one.
     */
    private int mIndexForCurSelectedZone = -1;//ctr选中当前位置
    private RelativeLayout contentlayout;//有数据时显示布局
    private TextView noresultpompttextview;//没数据时获取网络失败提示
    private TextView tv_title;
    private TYHCustomTextRect<City> ctr;
    /**
     * Set in initViewData to the index of the last city whose name matches the current city.
     */
    private int citySelectedIndex = 0;
    /**
     * Position of the selected zone in the zone list. zoneAdapter uses it to highlight a row, and
     * circleUpdata uses it as an index into tmpZoneCircleList; a city switch resets it to 0.
     */
    protected int zoneSelectedIndex = 0;
    protected TextView tv_back;
    private PopupWindow mPopupWindow;
    private View popupcontentView;
    private RelativeLayout mPopupRelativeLayout;// 在popupWindow上显示的布局
    private EditText filter_edit;//搜索商圈布局
    /**
     * Sent as the "site" parameter. The refetch after a follow or unfollow reuses it, so the list
     * reloads for the city now shown.
     */
    private String SelectCurrentCityCode = null;
    /**
     * Name of the selected zone. Setting it to null tells the next response handler to choose the
     * first zone instead of keeping the old name.
     */
    protected String zoneSelectedlv = null;
    @ViewAnno
    private ListView quanlistview;
    @ViewAnno
    private ListView zoneListview;
    /**
     * Follow counts stored as decimal strings, one per zone, in the same order as the zone names
     * given to zoneAdapter.
     */
    protected ArrayList<String> mZoneNumList;//获取每个区对应的关注商圈的数量
    protected ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu> mCircleList;
    /**
     * Latest response list: each map links zone names to their circles. Adapter positions are used
     * as indices into this list, which lines up one-to-one with the zone names when each map holds
     * a single key.
     */
    protected ArrayList<HashMap<String, ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu>>> tmpZoneCircleList;

    /**
     * Hidden when the network is down or a request fails.
     */
    private FrameLayout fl_bottom;//无网络时隐藏布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideTitleBar();
        this.addView(R.layout.act_guanzhushangquanshezhi);
        // Must be looked up before initViewData, which hides it when the device is offline.
        fl_bottom = (FrameLayout) findViewById(R.id.fl_bottom);
        this.initViewData();
    }

    /**
     * Builds the popup content view, the city grid and the PopupWindow once, reusing them on later
     * calls; the grid is always refreshed from the application's city list.
     */
    private void initPopupWindow() {
        if (popupcontentView == null) {// 初始化内容视图
            popupcontentView = View.inflate(this, R.layout.popupwindow_city, null);
            // The content view must take focus so the key listener below receives the back key
            // while the popup is showing.
            popupcontentView.setFocusable(true);// 这个很重要
            popupcontentView.setFocusableInTouchMode(true);
            popupcontentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isConsume = false;
                    // Acting only on ACTION_DOWN dismisses once per press; returning true stops
                    // the back press from also reaching the activity and closing it.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                            event.getAction() == KeyEvent.ACTION_DOWN) {// 如果为返回键
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                            isConsume = true;
                        }
                    }
                    return isConsume;
                }
            });
            // A tap on the content view outside the city grid closes the popup.
            popupcontentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });
            mPopupRelativeLayout = (RelativeLayout) popupcontentView.findViewById(R.id.rl_popCtity);
        }
        if (ctr == null) {
            // The city list comes from the application's site entity; initViewData calls this
            // method only when that entity is non-null.
            ctr = new TYHCustomTextRect<City>(mContext, mApplication.mSiteListEntity.getmCityList()) {

                @Override
                public void setTextFields(CusTextView textview, City t, final int position) {
                    String text = t.name;
                    textview.setText(text);
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textview.setGravity(Gravity.CENTER);
                    textview.setBackgroundResource(R.drawable.drawable_city_guanzhu);
                    // Highlights the cell whose position equals mIndexForCurSelectedZone and shows
                    // every other cell in grey.
                    if (position == mIndexForCurSelectedZone) {
                        textview.setSelected(true);
                        textview.setTextColor(Color.rgb(255, 255, 255));
                    } else {
                        textview.setSelected(false);
                        textview.setTextColor(Color.rgb(100, 100, 100));
                    }
                    final City tmpEntity = t;
                    textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the search box fires its text watcher; once data has
                            // loaded, that runs filterData("") and restores the unfiltered list
                            // for the current zone.
                            filter_edit.setText("");
                            // When offline the popup closes and the selected city stays as it was,
                            // so the title and the data still match.
                            if (!HTUtils.HTNetwork.isNetworkConnected(TYHWodeGuanZhuShangQuanActivity.this.mContext)) {
                                mPopupWindow.dismiss();
                                fl_bottom.setVisibility(View.GONE);
                                showToast("请连接网络后重试");
                            } else {
                                // Setting zoneSelectedlv to null and the index to 0 makes the
                                // response handler select the new city's first zone, since the old
                                // zone name does not exist in the new city.
                                mIndexForCurSelectedZone = position;
                                SelectCurrentCityCode = tmpEntity.code;
                                zoneSelectedlv = null;
                                zoneSelectedIndex = 0;
                                requestZoneCircleList(SelectCurrentCityCode);
                                tv_title.setText(tmpEntity.name + "");
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            }
                        }

                    });
                }
            };
        } else {
            // On a repeat call the existing grid is kept and only its data is replaced.
            ctr.notifyDataSetChanged(mApplication.mSiteListEntity.getmCityList());
        }
        // The grid is added only when the container is empty; a container that already has
        // children is cleared instead.
        if (mPopupRelativeLayout != null && mPopupRelativeLayout.getChildCount() > 0) {
            mPopupRelativeLayout.removeAllViews();
        } else {
            mPopupRelativeLayout.addView(ctr.getContentView(), new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ctr.getRectHeight()));
        }

        // Fills the whole window so that taps around the grid land on the content view; being
        // focusable lets it receive the back key.
        if (mPopupWindow == null) {// 初始化了一次后就不再进行初始化
            // 创建 一个 PopupWindow;
            mPopupWindow = new PopupWindow(popupcontentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
        }
    }

    private void initViewData() {
        final RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_titile);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes an open popup; only a second press hides the keyboard and
                // finishes the activity.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    /**强制隐藏键盘*/
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(tv_back.getWindowToken(), 0);
                    }
                    finish();
                }
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title starts out as the application's current city; picking another city in the
        // popup replaces it.
        tv_title.setText(AppContext.mCurrCity.name);
        // When the device is offline at start, only the back button is wired up: the title click,
        // the search box, both lists and the popup are never set up, and no request is made.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            fl_bottom.setVisibility(View.GONE);
            showToast("请连接网络后重试");
        } else {
            tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else if (mPopupWindow != null) {
                        mPopupWindow.setOutsideTouchable(true);
                        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
                        mPopupWindow.showAsDropDown(rl_title);
                    }
                }
            });

            noresultpompttextview = (TextView) findViewById(R.id.noresultpompttextview);
            noresultpompttextview.setVisibility(View.GONE);
            contentlayout = (RelativeLayout) findViewById(R.id.contentlayout);
            contentlayout.setVisibility(View.VISIBLE);
            filter_edit = (EditText) findViewById(R.id.filter_edit);
            filter_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every keystroke once data has loaded; before that, each change
                    // shows a network toast instead.
                    if (tmpZoneCircleList != null && !tmpZoneCircleList.isEmpty()) {
                        filterData(s.toString());
                    } else {
                        AppContext.showToast("网络异常，请稍后重试");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            filter_edit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isConsume = false;
                    // Enter, on key release, filters by the trimmed keyword and hides the
                    // keyboard. An empty keyword is not consumed, so the key passes on.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            String keyword = filter_edit.getText().toString().trim();
                            if (!TextUtils.isEmpty(keyword) && tmpZoneCircleList != null && !tmpZoneCircleList.isEmpty()) {
                                filterData(keyword);
                                isConsume = true;
                                /**强制隐藏键盘*/
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                                }
                            }
                        }
                    }
                    return isConsume;
                }
            });
            // The zone list gets its adapter and click listener before any data arrives, so the
            // first response can fill it straight away.
            initZoneFields();
            quanlistview = (ListView) findViewById(R.id.quanlistview);
            quanlistview.setAdapter(circleAdapter);

            // Without the site entity no popup is built and no request is sent, and both lists
            // stay empty.
            if (mApplication.mSiteListEntity != null) {
                ArrayList<City> mCityList = mApplication.mSiteListEntity.getmCityList();
                // 初始化PopupWindow
                initPopupWindow();
                City csc = AppContext.mCurrCity;
                // The loop does not stop at a match, so if two cities share a name, the later
                // index wins.
                for (int i = 0; i < mCityList.size(); i++) {
                    City c = mCityList.get(i);
                    if (TextUtils.equals(csc.name, c.name)) {
                        citySelectedIndex = i;
                    }
                }

                // The first request uses the application's current city code; later requests use
                // the code of the city tapped in the popup.
                SelectCurrentCityCode = csc.code;
                requestZoneCircleList(SelectCurrentCityCode);
            }

        }

    }


    private void initZoneFields() {
        zoneListview = (ListView) findViewById(R.id.citylistview);
        zoneListview.setAdapter(zoneAdapter);
        zoneListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before the search text is cleared, and circleUpdata is then
                // called with the tapped zone's name, so the list ends up showing the tapped zone
                // whatever the text watcher did with the old name.
                zoneSelectedIndex = position;
                filter_edit.setText("");
                zoneSelectedlv = (String) parent.getAdapter().getItem(position);
                circleUpdata(zoneSelectedlv, position);
                // Redraws the zone rows so the highlight moves to the tapped row.
                zoneAdapter.notifyDataSetChanged();
            }
        });
    }

    private void circleUpdata(String zoneSelectedLv, int position) {
        // Takes the last key of the map at this position, which is its only key when the map holds
        // one zone.
        Set<String> tmpKeySet = tmpZoneCircleList.get(position).keySet();
        Iterator<String> it = tmpKeySet.iterator();
        String tmpZoneStr = null;
        while (it.hasNext()) {
            tmpZoneStr = it.next();
        }

        // Replaces the circle list only when that key equals the requested zone name. For example,
        // if position 2 maps "A" to three circles and the name is "A", those three circles are
        // shown; any other name leaves the list as it was.
        if (tmpZoneStr.equals(zoneSelectedLv)) {
            ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu> tmpCircle = tmpZoneCircleList.get(position).get(tmpZoneStr);
            circleAdapter.notifyDataSetChanged(tmpCircle);
        }
    }

    /**
     * 获取该地区下的商圈区域列表和城市区域列表
     */
    private void requestZoneCircleList(String site) {
        // Request parameters are method "core.zone.all", the user id and the site code;
        // concatenating with "" turns a null value into the text "null".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.zone.all");
        String uid = AppContext.user.user_id;
        params.put("uid", uid + "");
        params.put("site", site + "");
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHSettingAllZoneCityEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();

        request.sendHTPostRequest(task, params);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                // Network state is checked again when the response arrives; when offline, the data
                // is dropped and the old lists stay on screen.
                if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
                    AppContext.showToast("网络异常，请稍后重试");
                } else {
                    TYHSettingAllZoneCityEntity mAllCityZoneEntity = (TYHSettingAllZoneCityEntity) resultEntity;
                    if (mAllCityZoneEntity != null) {
                        tmpZoneCircleList = mAllCityZoneEntity.data.list;
                        ArrayList<String> mZoneList = new ArrayList<String>();
                        mZoneNumList = new ArrayList<String>();
                        // Counts the circles with att == 1 in each map. For example, a map whose
                        // circles have att values 1, 0 and 1 adds "2" to mZoneNumList, and its
                        // zone name is added to mZoneList at the same time.
                        for (int i = 0; i < tmpZoneCircleList.size(); i++) {
                            int attNum = 0;
                            Iterator<String> tmpZoneIt = tmpZoneCircleList.get(i).keySet().iterator();
                            while (tmpZoneIt.hasNext()) {
                                ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu> tmpCricleList = tmpZoneCircleList.get(i).get(tmpZoneIt.next());
                                for (int j = 0; j < tmpCricleList.size(); j++) {
                                    if (tmpCricleList.get(j).att == 1) {
                                        attNum++;
                                    }
                                }
                            }
                            mZoneNumList.add(attNum + "");
                            mZoneList.addAll(tmpZoneCircleList.get(i).keySet());
                        }
                        // Zone rows are refreshed before the circle list, so both use the new
                        // mZoneNumList.
                        zoneAdapter.notifyDataSetChanged(mZoneList);
                        if (!mZoneList.isEmpty()) {
                            // A non-null name from before the refetch, such as after a follow, is
                            // kept so the same zone stays selected; after a city switch the first
                            // zone is chosen.
                            if (zoneSelectedlv == null) {
                                zoneSelectedlv = mZoneList.get(0);
                            }
                            circleUpdata(zoneSelectedlv, zoneSelectedIndex);//显示当前选中区的商圈
                        }
                    } else {
                        // A null entity shows the no-result prompt, but the old lists are left as
                        // they were.
                        noresultpompttextview.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                // On failure only the bottom layout is hidden, and the data already shown stays.
                fl_bottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 请求关注商圈
     * @param name
     * @param zid
     */
    private void requestFocusZone(final String name, final String zid, final CheckBox cb) {
        // Request parameters are method "core.zone.attzone", the user id and the circle id; the
        // name argument is not sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.zone.attzone");
        String uid = AppContext.user.user_id;
        params.put("uid", uid + "");
        params.put("zid", zid + "");
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                // The checkbox turns blue at once, and the refetch then rebuilds the att values
                // and the zone counts from the server.
                cb.setButtonDrawable(R.drawable.right_blue);
                requestZoneCircleList(SelectCurrentCityCode);
                // Returns a flag to the activity that started this one, telling it that the
                // followed circles changed.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("onSettingZoneChangedListener", true);
                setResult(Activity.RESULT_OK, resultIntent);
                sendBroadcast(new Intent("com.mall.szhfree.FocusCityZoneChanged"));
                mApplication.requestSettingZoneList();
            }

            @Override
            public void onRequestFailure(HTError error) {
                if (error != null) {
                    String message = error.message;
                    // Every failure message except the one that says the circle is already
                    // followed is shown; the application's zone list is reloaded either way.
                    if (!message.equals("该商圈已关注过")) {
                        showToast(message);
                    }
                }
                mApplication.requestSettingZoneList();
            }
        });
    }

    private long lastclicktime = 0;
    private long minTimeinterval = 500;

    /**
     * 请求取消关注商圈
     * @param name
     * @param zid
     */
    private void requestQuxiaoFocusZone(final String name, final String zid, final CheckBox cb) {
        // Mirrors requestFocusZone with method "core.zone.canzone". A success turns the checkbox
        // grey and refetches, but sets no activity result. A failure does nothing, so the checkbox
        // keeps its drawable.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.zone.canzone");
        String uid = AppContext.user.user_id;
        params.put("uid", uid + "");
        params.put("zid", zid + "");
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                cb.setButtonDrawable(R.drawable.right_gray);
                requestZoneCircleList(SelectCurrentCityCode);
                sendBroadcast(new Intent("com.mall.szhfree.FocusCityZoneChanged"));
                mApplication.requestSettingZoneList();
            }

            @Override
            public void onRequestFailure(HTError error) {

            }
        });
    }

    /**
     * Draws one row per circle; the data is replaced through notifyDataSetChanged by circleUpdata
     * and filterData.
     */
    private HTBaseAdapter<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu> circleAdapter = new HTBaseAdapter<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu>() {

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            QuanHolderView hodler;
            // A row view is inflated only when none is recycled; its holder is stored as a tag so
            // later binds can skip the findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(TYHWodeGuanZhuShangQuanActivity.this.mContext, R.layout.cell_guanzhushangquan_quan, null);
                hodler = new QuanHolderView();
                hodler.label = (TextView) convertView.findViewById(R.id.cell_guanzhushangquan_quan_label);
                hodler.checkbox = (CheckBox) convertView.findViewById(R.id.cell_guanzhushangquan_quan_checkbox);
                convertView.setTag(hodler);
            }

            hodler = (QuanHolderView) convertView.getTag();
            TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu circle = (TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu) getItem(position);
            int zid = circle.zid;
            final String sitename = circle.zname;
            hodler.label.setText(sitename + "");// 商圈
            hodler.label.setTextColor(Color.rgb(85, 85, 85));
            hodler.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // The follow state is captured at bind time, so a tap sends unfollow when att was 1
            // and follow otherwise, whatever isChecked says. Only the drawable shows att; the
            // checked flag is never set from it.
            final int att = circle.att;
            if (att == 1) {
                hodler.checkbox.setButtonDrawable(R.drawable.right_blue);
            } else {
                hodler.checkbox.setButtonDrawable(R.drawable.right_gray);
            }
            final int zid2 = zid;
            final CheckBox cb = hodler.checkbox;
            // The listener is replaced on every bind, so a recycled row's checkbox acts on the
            // circle it now shows.
            hodler.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (att == 1) {
                        requestQuxiaoFocusZone(sitename, zid2 + "", cb);
                    } else {
                        requestFocusZone(sitename, zid2 + "", cb);
                    }
                }
            });
            return convertView;
        }

        class QuanHolderView {
            public TextView label;
            public CheckBox checkbox;
        }

    };

    /**
     * Draws one row per zone name, showing that zone's follow count from mZoneNumList at the same
     * position.
     */
    private HTBaseAdapter<String> zoneAdapter = new HTBaseAdapter<String>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(TYHWodeGuanZhuShangQuanActivity.this.mContext, R.layout.cell_guanzhushangquan_city, null);
            }
            String zone = (String) getItem(position);
            TextView tv = (TextView) convertView.findViewById(R.id.cell_guanzhushangquan_zone_label);
            TextView tvZoneNum = (TextView) convertView.findViewById(R.id.cell_guanzhushangquan_zone_num);
            tv.setText(zone);
            if (!mZoneNumList.isEmpty() && mZoneNumList.size() > 0) {
                // The count is parsed back from a string. A count of 0 hides the badge, so only
                // zones with followed circles show a number.
                int tmpNum = Integer.parseInt(mZoneNumList.get(position));
                if (tmpNum == 0) {
                    tvZoneNum.setVisibility(View.GONE);
                } else {
                    tvZoneNum.setVisibility(View.VISIBLE);
                    tvZoneNum.setText(tmpNum + "");
                }
            } else {
                tvZoneNum.setVisibility(View.GONE);
            }

            // The selected row gets a white background and larger blue text; every other row
            // clears its background, because recycled views could still carry the highlight.
            if (zoneSelectedIndex >= 0) {
                if (zoneSelectedIndex == position) {
                    convertView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv.setTextColor(Color.rgb(0, 153, 204));
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tv.setTextColor(Color.rgb(34, 34, 34));
                    convertView.setBackgroundResource(0);
                }
            }
            return convertView;
        }
    };

    /**
     * Collects the circles of every map key equal to zoneSelectedlv, then filters them by the
     * search text, or restores the full zone list when the text is empty.
     */
    private void filterData(String filterStr) {
        CharacterParser characterParser = CharacterParser.getInstance();
        List<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu> filterCircleDateList = new ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu>();
        ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu> mCircleDateList = new ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu>();

        for (int i = 0; i < tmpZoneCircleList.size(); i++) {
            Iterator<String> it = tmpZoneCircleList.get(i).keySet().iterator();
            while (it.hasNext()) {
                String tmpZone = it.next();
                if (zoneSelectedlv.equals(tmpZone)) {
                    ArrayList<TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu> tmpCircle = tmpZoneCircleList.get(i).get(tmpZone);
                    mCircleDateList.addAll(tmpCircle);
                }
            }
        }

        if (TextUtils.isEmpty(filterStr)) {
            circleUpdata(zoneSelectedlv, zoneSelectedIndex);
        } else {
            filterCircleDateList.clear();
            for (TYHSettingAllZoneCityEntity.TYHSettingAllCircleZoneCityDataEntity.TYHSettingCircleEntityQu sortModel : mCircleDateList) {
                String name = sortModel.zname;
                // A circle is kept when its name contains the text, or when the value
                // CharacterParser.getSelling returns for the name starts with it. For example, the
                // text "中" keeps "中关村" but not "西单".
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterCircleDateList.add(sortModel);
                }
            }
            circleAdapter.notifyDataSetChanged(filterCircleDateList);
        }
    }
}
