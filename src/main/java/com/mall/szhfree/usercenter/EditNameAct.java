/*
 * Lets the user edit a name passed in the "name" extra and, on save, returns the text typed as the
 * RESULT_OK extra "name". Empty input and two reserved names are rejected with a toast, and the
 * screen stays open.
 */
package com.mall.szhfree.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;

public class EditNameAct extends BaseActivity {
	@ViewAnno
	public EditText editName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_editname);
		setButtonText(btnRight2, "保存");
		setTitle("名字");
		editName.setText(getIntent().getStringExtra("name"));
	}

	@Override
	protected void btnright2Click() {
		String strName = editName.getText().toString();
		if (TextUtils.isEmpty(strName)) {
			showToast("真实姓名不能为空");
		} else {
			// Lowercases only ASCII A to Z by adding 32 (97 minus 65), so "TaiYouHui" becomes
			// "taiyouhui" and the Latin check ignores case; all other characters are kept as they
			// are.
			StringBuffer strb = new StringBuffer();
			for (int i = 0; i < strName.length(); i++) {
				char character = strName.charAt(i);
				if (character >= 'A' && character <= 'Z') {
					strb.append(String.valueOf((char) (character + 97 - 65)));
				} else {
					strb.append(character);
				}
			}
			if (strb.toString().equals("taiyouhui")||strName.equals("泰优惠")) {
				showToast("昵称不能为taiyouhui或泰优惠");
			} else {
				Intent intent = new Intent();
				// The returned name is the text as typed, not the lowercased copy used for the
				// check.
				intent.putExtra("name", editName.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

}
