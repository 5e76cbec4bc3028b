/*
 * Hosts one of two option-exercise trading fragments in a single frame layout, chosen from the
 * current user's login type and the "pageId" extra. onCreate sets up the header and calls
 * handleIntentPage, which maps pageId onto currentPage; onStart then calls showCurrentPage for
 * login types "6" or "8", which creates the matching fragment when needed and either adds or shows
 * it, or swaps it in for the visible one. showFragment and switchFragment share fragmentManager
 * and currentFragment, so currentPage must be set before onStart for the choice to take effect.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbTradeOtherActivity extends PbBaseActivity {

	public static final int TRADE_XQ = 0;
	public static final int TRADE_QHQQ_XQ = 1;

	private TextView titleView;
	private View backView;

	private FragmentManager fragmentManager = null;
	private OptionExerciseFragment rightsFragment = null;
	private OptionHoldingFragment futuresRightsFragment = null;
	private Fragment currentFragment = null;

	/**
	 * Starts at 0, which equals TRADE_XQ, so when handleIntentPage matches no pageId,
	 * showCurrentPage still takes the TRADE_XQ branch.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pb_jy_other_activity);
		new ActivityHelper(this).init();

		// Must run before onStart, because showCurrentPage writes into titleView.
		updatePageName();
		handleIntentPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no logged-in user nothing is shown and the frame layout stays empty.
		if (PbJYDataManager.getInstance().getCurrentUser() == null) {
			return;
		}
		if("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())){
			showCurrentPage();
		}else if("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())){
			showCurrentPage();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	private void updatePageName(){
		backView = findViewById(R.id.img_public_head_left_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setVisibility(View.VISIBLE);
	}

	private void showCurrentPage(){

		switch (currentPage){
		case TRADE_XQ:
			if (rightsFragment == null) {
				rightsFragment = new OptionExerciseFragment();
			}
			// On a later onStart, currentFragment is already set; if it is the same fragment,
			// switchFragment finds equal tags and returns without a transaction.
			if (currentFragment != null) {
				switchFragment(currentFragment, rightsFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_other_activity, rightsFragment);
			}
			titleView.setText(getResources().getString(R.string.IDS_QQ_XingQuan));
			break;
		case TRADE_QHQQ_XQ:
	  		if (futuresRightsFragment == null) {
	  			futuresRightsFragment = new OptionHoldingFragment();
			}
	  		if (currentFragment != null) {
	  			switchFragment(currentFragment, futuresRightsFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_other_activity, futuresRightsFragment);
			}
	  		titleView.setText(getResources().getString(R.string.IDS_QQ_XingQuan));
			break;
		default:break;
		}
	}

	private void handleIntentPage(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// getInt gives 0 when the key is absent, which matches no case and leaves currentPage
			// unchanged.
			int pageId = bundle.getInt("pageId");
			if (PbJYDataManager.getInstance().getCurrentUser() != null) {
				if("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())){
					switch (pageId) {
						case 802204://期权行权
							setCurrentPage(TRADE_XQ);
							break;
						default:
							break;
					}
				}else if("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())){
					switch (pageId) {
						case 802310:
							setCurrentPage(TRADE_QHQQ_XQ);
							break;
						default:
							break;
					}
				}
			}
		}

	}

	public void setCurrentPage(int page){
		if(currentPage != page){
			currentPage = page;
		}
	}

	/**
	 * 显示fragment
	 * @param layoutId 显示ID
	 * @param fragment 页面
	 */
	private void showFragment(int layoutId, Fragment fragment){
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		// The class name is the tag, so each fragment class maps to one tag, and switchFragment
		// compares these same names.
		String tag = fragment.getClass().getName();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Checking isAdded keeps the same instance from being added twice when it was only hidden.
		if(fragment.isAdded()){
			transaction.show(fragment);
		}else{
			transaction.add(layoutId, fragment, tag);//代表将Fragment进行添加，其中后面加的就是setTag
		}
		currentFragment = fragment;
		transaction.commit();
	}

	/**
	 * 替换Fragment显示并替换参数
	 * @param fromFragment 要被替换掉的Fragment
	 * @param toFragment 要被显示或创建的Fragment
	 * @param bundleExtra 需要往toFragment替换的参数
	 */
	private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundleExtra){

		if(fromFragment == null){
			showFragment(R.id.pb_framelayout_trade_other_activity, toFragment);
			currentFragment = toFragment;
			return;
		}

		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		String fromTag = fromFragment.getClass().getName();
		String toTag = toFragment.getClass().getName();

		// Two instances of the same class count as the same page, so nothing is hidden or shown.
		if (fromTag.equalsIgnoreCase(toTag)) {//防止Fragment被重复弹出
			return;
		}

		// Extras are merged into the arguments toFragment already has; the callers here pass null,
		// so this step is skipped.
		if (bundleExtra != null && !bundleExtra.isEmpty()) {//替换Fragment的参数
			Bundle bundle = toFragment.getArguments();
			bundle.putAll(bundleExtra);
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Fade in and fade out are used for entering, leaving and both back-stack pop directions.
		transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out);
		// Flushes queued transactions first, so an add committed earlier by showFragment counts in
		// the isAdded check below.
		fragmentManager.executePendingTransactions();
		if(!toFragment.isAdded()){
			// Hiding instead of replacing keeps fromFragment and its state alive for a later show.
			transaction.hide(fromFragment).add(R.id.pb_framelayout_trade_other_activity, toFragment, toTag);
		}else{
			transaction.hide(fromFragment).show(toFragment);
		}
		currentFragment = toFragment;
		transaction.commit();
	}
}
