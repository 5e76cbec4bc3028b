/*
 * Guides the user through drawing an unlock pattern twice and returns the outcome to the caller.
 * Pattern callbacks from PbLockPatternView move a step counter, and updatePageName turns each step
 * into screen changes. The pattern is saved to preferences only when the confirmation drawing
 * matches the first. Every exit sets RESULT_SETLOCK with a boolean ISLOCKEd extra. onPreCreated
 * must run before any callback because it wires the views and sets step 1.
 */
package com.galrero.pbmobile.gesturelock;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.gesturelock.PbLockPatternView.DisplayMode;
import com.galrero.pbmobile.gesturelock.PbLockPatternView.PatternCell;
import com.galrero.pbmobile.gesturelock.PbLockPatternView.PatternListener;

import java.util.ArrayList;
import java.util.List;

public class PbLockSetupActivity extends PbBaseActivity implements OnClickListener, PatternListener{

	private TextView middleNameView;
	/** 标题 */
	private TextView titleView;
	/** 忽略 */
	private TextView avoidView;
	/** 手势密码 */
	private PbLockPatternView patternView;
	/** 第一次绘制的图形 */
	private List<PatternCell> choosePattern;
	/** 绘制图形状态 */
	private int step;
	/**
	 * Set true only when the second drawing equals the first; step 4 reads it to decide whether to
	 * save.
	 */
	private boolean patternMatched = false;

	private ActivityHelper lockHelper;
	/**
	 * The same result code is used on every exit path, so callers tell the outcomes apart by the
	 * ISLOCKEd extra.
	 */
	public final static int RESULT_SETLOCK = 101;
	@Override
	public void onPreCreated() {
		setContentView(R.layout.pb_gesture_lock_setup_activity);
		
		lockHelper = new ActivityHelper(this);
	    lockHelper.init(); 

		patternView = (PbLockPatternView) findViewById(R.id.lock_pattern);
		patternView.setOnPatternListener(this);

		titleView = (TextView) findViewById(R.id.tv_lock_title);
		titleView.setText(getResources().getString(R.string.IDS_SheZhiShouShi));
		avoidView = (TextView) findViewById(R.id.tv_avoid);
		avoidView.setOnClickListener(this);
		
		middleNameView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		middleNameView.setVisibility(View.VISIBLE);
		middleNameView.setText(R.string.IDS_ShouShiMiMa);
		step = 1;
		updatePageName();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // The back key is consumed, so the user can only leave through the click handlers, which
	    // report ISLOCKEd false.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;        
	    }  
	    return super.onKeyDown(keyCode, event);  
	} 
	
	/** 1: 首次绘制, 2: 已记录首次图形, 3: 确认绘制, 4: 保存结果并退出 */
	private void updatePageName()
	{
		switch (step) {
		case 1:
			choosePattern = null;
			patternMatched = false;
			patternView.clearPattern();
			patternView.enableInput();
			break;
		case 2:
			patternView.disableInput();
			// Step 2 lasts only an instant: it blocks input, then re-enters as step 3, which
			// switches the title to the confirm prompt and reopens input.
			step = 3;
			updatePageName();
			return;
		case 3:
			titleView.setText(getResources().getString(R.string.IDS_QueRenShouShi));
			patternView.clearPattern();
			patternView.enableInput();
			break;
		case 4:
			Intent data = new Intent();
			// Both branches finish the activity, so a mismatch allows no retry and saves nothing.
			if(patternMatched)
			{
				patternView.disableInput();
				// Stores the first drawing, converted by patternToString, under the key
				// gesture_lock.
				PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", "gesture_lock", PbLockPatternView.patternToString(choosePattern));
				
				data.putExtra("ISLOCKEd", true);
				setResult(RESULT_SETLOCK, data);
				finish();
			}
			else
			{
				patternView.setDisplayMode(DisplayMode.Wrong);
				patternView.enableInput();
				
				data.putExtra("ISLOCKEd", false);
				setResult(RESULT_SETLOCK, data);
				finish();
			}
			
			return;
		default:
			return;
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_avoid) {
			Intent data = new Intent();
			data.putExtra("ISLOCKEd", false);
			setResult(RESULT_SETLOCK, data);
			finish();
		} else if (id == R.id.img_public_head_left_back) {
			Intent data = new Intent();
			data.putExtra("ISLOCKEd", false);
			setResult(RESULT_SETLOCK, data);
			finish();
		}
	}

	@Override
	public void onPatternStart() {
		PbLog.d("LockSetupActivity",  "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		PbLog.d("LockSetupActivity", "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
		PbLog.d("LockSetupActivity", "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		PbLog.d("LockSetupActivity", "onPatternDetected");
		// A drawing under four cells leaves the step unchanged. For example, a 3-cell first
		// drawing shows the error, and the user draws again at step 1.
		if (pattern.size() < 4) {
			Toast.makeText(this, R.string.IDS_Lock_Recording_Incorrect_Too_Short, Toast.LENGTH_LONG).show();
			patternView.setDisplayMode(DisplayMode.Wrong);
			return;
		}

		if (choosePattern == null) {
			// Keeps its own copy, so the saved candidate does not change if the list passed in
			// changes later.
			choosePattern = new ArrayList<PatternCell>(pattern);
			PbLog.d("LockSetupActivity", "choosePattern size = " + choosePattern.size());
			step = 2;
			updatePageName();
			return;
		}
		PbLog.d("LockSetupActivity", "choosePattern size = " + choosePattern.size());
		PbLog.d("LockSetupActivity", "pattern size = " + pattern.size());
		// List.equals requires the same size and equal cells in the same order, so the same cells
		// drawn in a different order count as a mismatch.
		if (choosePattern.equals(pattern)) {
			PbLog.d("LockSetupActivity", "pattern matched");
			patternMatched = true;
		} else {
			Toast.makeText(this, R.string.IDS_Lock_Error, Toast.LENGTH_LONG).show();
			patternMatched = false;
		}
		step = 4;
		updatePageName();
		return;
	
	}

}
