/*
 * Stand-in for the QR-code scanner screen (a customised copy of zxing's camera CaptureActivity; no camera here): the
 * code's text is typed in instead of scanned, and 确定 returns it as the scanner does, RESULT_OK with the extra
 * "result"; back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		codeEdit = new EditText(this);
		codeEdit.setHint("请输入二维码内容");
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", codeEdit.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(codeEdit);
		root.addView(ok);
		setContentView(root);
	}
}
