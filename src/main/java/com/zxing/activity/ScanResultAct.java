/*
 * Shows the string from the intent extra "result" in a text view, under the title 扫描结果.
 */
package com.zxing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;

public class ScanResultAct extends BaseActivity {
	@ViewAnno(id = R.id.result)
	public TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_scanresult);
		setTitle("扫描结果");
		// This is null when the extra was not supplied.
		String s=getIntent().getStringExtra("result");
		result.setText(s);
	}
}
