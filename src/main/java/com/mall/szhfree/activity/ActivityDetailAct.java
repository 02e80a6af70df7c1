/*
 * Builds the web address of one activity's detail page and loads it into the inherited web view.
 * The address comes from the activity id in the launching intent, the logged-in user, and the
 * current location or city. onCreate reads the id first and closes the screen when none is given.
 * The URL is then built from a string-resource template plus query suffixes. The right-hand button
 * opens the list of stores in the same activity, reusing the stored id.
 */
package com.mall.szhfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.Constants;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.WebViewActivity;
import com.mall.szhfree.util.IntentUtility;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动详情页面
 */
public class ActivityDetailAct extends WebViewActivity {

    /**
     * -1 means the intent carried no id, and onCreate then closes the screen for any negative
     * value.
     */
    private int aac_id = -1;

    /** 数据来源 **/
    public final static String FROM = "from";

    /** 通知过来的数据 **/
    public final static String NOTIFICATION = "notification";

    /** 其他方式过来的数据 **/
    public final static String OTHER = "other";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity);
        setButtonText(btnRight2, getString(R.string.activity_store));

        Intent intent = getIntent();
        if (intent != null) {
            aac_id = intent.getIntExtra("aac_id", -1);
            String from = intent.getStringExtra(FROM);
            // The notification-click event is counted only when the launcher marked the source as
            // NOTIFICATION; OTHER or a missing value is not counted.
            if (NOTIFICATION.equals(from)) {
                MobclickAgent.onEvent(this, "NotificationClick");
            }
        }

        // The return is needed because finish() does not end onCreate, and without it a URL would
        // be built and loaded for the invalid id.
        if (aac_id < 0) {
            finish();
            return;
        }

        String host = Constants.SERVER_URL;
        String extid = aac_id + "";
        String user_id = "";
        String token = "URL_TOKEN_PLACEHOLDER";
        if (AppContext.user != null) {
            user_id = AppContext.user.user_id;
        }

        String latstr = null;
        String lngstr = null;
        // A live location fix takes precedence over the selected city's stored coordinates; with
        // neither, both strings stay null and no coordinates are appended.
        if (AppContext.staticloc == null) {
            if (AppContext.mCurrCity != null) {
                latstr = AppContext.mCurrCity.lat;
                lngstr = AppContext.mCurrCity.lon;
            }
        } else {
            latstr = AppContext.staticloc.getLatitude() + "";
            lngstr = AppContext.staticloc.getLongitude() + "";
        }

        String weburl = null;
        // A user object with an empty user_id counts as logged out; the login template gets four
        // arguments including the user id, the other gets three.
        if (AppContext.user != null &&
                !TextUtils.isEmpty(AppContext.user.user_id)) {
            weburl = getResources().getString(R.string.url_activitydetail_login, host, extid, user_id, token);
        } else {
            weburl = getResources().getString(R.string.url_activitydetail_unlogin, host, extid, token);
        }

        // Coordinates are added only as a pair; for example, lat "31.2" and lng "121.4" append
        // "&lat=31.2&lng=121.4".
        if (!TextUtils.isEmpty(latstr) && !TextUtils.isEmpty(lngstr)) {
            weburl = weburl + "&lat=" + latstr + "&lng=" + lngstr;
        }

        if (AppContext.mCurrCity != null) {
            weburl = weburl + "&site=" + AppContext.mCurrCity.code;
        }
        webLoadUrl(weburl);
    }

    /** 参与商户 */
    @Override
    protected void btnright2Click() {
        // aac_id is always non-negative here, because onCreate finished the screen otherwise.
        IntentUtility.toActivityStore(this, aac_id);
    }
}
