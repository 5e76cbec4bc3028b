/*
 * Reads the saved pattern string once at creation and compares each finished drawing with it
 * through patternToString. A match turns input off and finishes with RESULT_LOCK_RIGHT. A mismatch
 * shows a toast and the red pattern but leaves input on, so the next down clears the drawing for
 * another try. This code sets no limit on attempts.
 */
package com.galrero.pbmobile.gesturelock;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.gesturelock.PbLockPatternView.DisplayMode;
import com.galrero.pbmobile.gesturelock.PbLockPatternView.PatternCell;
import com.galrero.pbmobile.gesturelock.PbLockPatternView.PatternListener;
import com.galrero.pbmobile.startup.PbStartupActivity;

import java.util.List;

/**
 * 手势密码验证: 画出与 PbLockSetupActivity 保存的图形相同时以 RESULT_LOCK_RIGHT 返回启动页,
 * 画错则提示并留在本页重画; "忘记手势密码" 以 RESULT_LOCK_FORGET 返回.
 */
public class PbLockVerifyActivity extends PbBaseActivity implements OnClickListener, PatternListener {

	private PbLockPatternView patternView;
	/**
	 * Read once in onPreCreated, with an empty default when nothing is saved.
	 */
	private String savedPattern;

	@Override
	public void onPreCreated() {
		// Reuses the setup layout; the back arrow is hidden and the title and link texts are
		// rewritten below.
		setContentView(R.layout.pb_gesture_lock_setup_activity);
		new ActivityHelper(this).init();

		savedPattern = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "gesture_lock", "");

		patternView = (PbLockPatternView) findViewById(R.id.lock_pattern);
		patternView.setOnPatternListener(this);
		patternView.enableInput();

		findViewById(R.id.img_public_head_left_back).setVisibility(View.GONE);
		TextView middleNameView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		middleNameView.setVisibility(View.VISIBLE);
		middleNameView.setText(R.string.IDS_ShouShiMiMa);
		((TextView) findViewById(R.id.tv_lock_title)).setText("请绘制手势密码");
		TextView forgetView = (TextView) findViewById(R.id.tv_avoid);
		forgetView.setText("忘记手势密码");
		forgetView.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 与设置页相同, 返回键不能绕过验证
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_avoid) {
			setResult(PbStartupActivity.RESULT_LOCK_FORGET);
			finish();
		}
	}

	/**
	 * The progress callbacks are left empty; only the finished pattern is acted on.
	 */
	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		// An empty or missing saved pattern never matches, so the page can then be left only
		// through the forget link.
		if (savedPattern != null && !savedPattern.isEmpty()
				&& savedPattern.equals(PbLockPatternView.patternToString(pattern))) {
			// With input off, onTouchEvent returns false, so touches while the page closes can't
			// report another pattern.
			patternView.disableInput();
			setResult(PbStartupActivity.RESULT_LOCK_RIGHT);
			finish();
			return;
		}
		Toast.makeText(this, R.string.IDS_Lock_Error, Toast.LENGTH_LONG).show();
		patternView.setDisplayMode(DisplayMode.Wrong);
	}
}
