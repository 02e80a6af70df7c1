// Stand-in for the scanner library's camera screen (the camera is a device): a plain screen built
// in code that takes the text to "scan", from the starting intent's "scan_text" extra or typed
// into it, and opens ScanResultAct with that text as the "result" extra, as a scan would.
package com.huyi.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String given = getIntent().getStringExtra("scan_text");
		if (given != null) {
			showResult(given);
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText text = new EditText(this);
		text.setHint("输入要扫描的内容");
		Button scan = new Button(this);
		scan.setText("扫描");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResult(text.getText().toString());
			}
		});
		layout.addView(text);
		layout.addView(scan);
		setContentView(layout);
	}

	private void showResult(String result) {
		Intent intent = new Intent();
		intent.setClassName(this, "com.zxing.activity.ScanResultAct");
		intent.putExtra("result", result);
		startActivity(intent);
		finish();
	}
}
