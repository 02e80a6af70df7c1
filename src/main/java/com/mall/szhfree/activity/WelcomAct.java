/*
 * Splash screen that shows a decoded background bitmap for three seconds, then routes on the
 * "isFirstLogin" preference. A true value goes to the main screen; false or missing goes to the
 * guide. The delay is a Handler message posted in onCreate. onDestroy drops pending messages and
 * recycles the bitmap.
 */
package com.mall.szhfree.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.mall.szhfree.Main2Activity;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;

/**
 *欢迎页面
 */
public class WelcomAct extends BaseActivity {
    Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_weclome);
        ImageView mView = (ImageView) findViewById(R.id.layout);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcome_bg);
        mView.setImageBitmap(mBitmap);

        /**
         * 延时跳转
         */
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Any delivered message triggers routing; the message code 1 is not checked.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent;
            SharedPreferences sp = getSharedPreferences("szh_free", Context.MODE_PRIVATE);
            // Defaults to false, so a fresh install sees the guide until GuideAct stores true.
            boolean isFirstLogin = sp.getBoolean("isFirstLogin", false);
            if (isFirstLogin) {
                intent = new Intent(WelcomAct.this, Main2Activity.class);
            } else {
                intent = new Intent(WelcomAct.this, GuideAct.class);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops navigation from running after the screen is gone, for
        // example when it is destroyed before the 3 s elapse.
        handler.removeCallbacksAndMessages(null);
        // The bitmap was decoded here rather than by layout inflation, so this screen releases it
        // itself.
        if (!mBitmap.isRecycled()) {
            mBitmap.recycle();// 释放图片资源
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Not calling super skips the activity's default key handling, so back does nothing while
        // the splash waits.
        return false;// 禁用返回键
    }
}
