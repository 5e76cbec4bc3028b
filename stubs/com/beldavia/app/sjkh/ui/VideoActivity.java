/*
 * Stand-in for the video-witness screen of account opening (the video SDK that joins the customer and an
 * agent in a room of the video server; no camera, microphone or video server here): it shows the session it
 * was asked for and counts the seconds of the call; 挂断 ends it. Without a room password it cannot join.
 */
package com.beldavia.app.sjkh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoActivity extends Activity {

	TextView stateText;
	final Handler handler = new Handler();
	boolean joined;
	int seconds;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds++;
			stateText.setText("视频见证中 " + seconds + " 秒");
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int userId = getIntent().getIntExtra("userId", 0);
		int empId = getIntent().getIntExtra("empId", 0);
		String server = getIntent().getStringExtra("videoServer");
		int port = getIntent().getIntExtra("videoPort", 0);
		int roomId = getIntent().getIntExtra("roomId", 0);
		String pwd = getIntent().getStringExtra("pwd");
		joined = pwd != null && pwd.length() > 0;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView session = new TextView(this);
		session.setText("视频服务器 " + server + ":" + port + "  房间 " + roomId + "\n客户 " + userId + "  坐席 " + empId);
		stateText = new TextView(this);
		stateText.setText(joined ? "已进入房间，等待坐席" : "无法进入视频房间");
		Button hangUp = new Button(this);
		hangUp.setText("挂断");
		hangUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(session);
		root.addView(stateText);
		root.addView(hangUp);
		setContentView(root);
		if (joined) {
			handler.postDelayed(tick, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
