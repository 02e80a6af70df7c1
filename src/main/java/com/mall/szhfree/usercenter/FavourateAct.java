/*
 * Activity with no members of its own; all of its behaviour comes from BaseActivity.
 */
package com.mall.szhfree.usercenter;

import com.mall.szhfree.impl.BaseActivity;

public class FavourateAct extends BaseActivity {
}
