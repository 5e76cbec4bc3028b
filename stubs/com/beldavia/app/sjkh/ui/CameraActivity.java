/*
 * Stand-in for the camera screen of account opening (ID card front/back, face, bank card; no camera here):
 * 拍照 makes a 640x480 picture marked with the picture number and the time, writes it as JPEG to the file named
 * in the extra "fileFullName" and returns RESULT_OK, as the camera screen does; back returns RESULT_CANCELED.
 */
package com.beldavia.app.sjkh.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity {

	String fileFullName;
	String pictureNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileFullName = getIntent().getStringExtra("fileFullName");
		pictureNo = getIntent().getStringExtra("pictureNo");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView hint = new TextView(this);
		hint.setText("请将证件置于取景框内");
		Button shoot = new Button(this);
		shoot.setText("拍照");
		shoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takePicture()) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(CameraActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		root.addView(hint);
		root.addView(shoot);
		setContentView(root);
	}

	boolean takePicture() {
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(200, 220, 240));
		Paint paint = new Paint();
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(32);
		canvas.drawRect(40, 40, 600, 440, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("照片 " + pictureNo, 80, 200, paint);
		canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 80, 260, paint);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileFullName);
			return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
