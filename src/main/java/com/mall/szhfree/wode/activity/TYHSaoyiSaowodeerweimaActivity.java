/*
 * Shows the user's own QR code screen by setting its title and adding the act_wodeerweima layout
 * through the base activity.
 */
package com.mall.szhfree.wode.activity;

import android.os.Bundle;

import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;

public class TYHSaoyiSaowodeerweimaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle("我的二维码");
        super.addView(R.layout.act_wodeerweima);
    }
}
