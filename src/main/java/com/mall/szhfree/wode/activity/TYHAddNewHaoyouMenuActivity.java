/*
 * Menu screen with three rows that launch CaptureActivity, InviteFriends or BusinessListAct. Each
 * row's click method is named in its ViewAnno onClicK value, so a renamed method must be renamed
 * there too.
 */
package com.mall.szhfree.wode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.huyi.zxing.CaptureActivity;
import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.usercenter.InviteFriends;

public class TYHAddNewHaoyouMenuActivity extends BaseActivity {

	@ViewAnno(onClicK = "gotoShaoyishao")
	public RelativeLayout shaoyishaoLayout;

	@ViewAnno(onClicK = "gotoAddnewcontacthaoyou")
	public RelativeLayout addnewhaoyoufromcontactslayout;

	@ViewAnno(onClicK = "gotochazhaoshangjia")
	public RelativeLayout chazhaoshangjialayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("添加好友");
		super.addView(R.layout.act_addnewfriendmain);
	}

	public void gotoShaoyishao() {
		Intent intent = new Intent(getApplicationContext(),
				CaptureActivity.class);

		startActivity(intent);

	}

	public void gotoAddnewcontacthaoyou() {
		startActivity(new Intent(mContext, InviteFriends.class));
	}

	public void gotochazhaoshangjia() {

		Intent mIntent = new Intent(this, BusinessListAct.class);
		// BusinessListAct receives ACTION set to 1; what that value selects is decided in that
		// activity.
		mIntent.putExtra("ACTION", 1);
		startActivity(mIntent);

	}

}
