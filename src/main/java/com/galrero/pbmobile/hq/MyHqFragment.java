/*
 * Inflates one layout into the base fragment's content area during initView; refresh only calls
 * the base class, and clicks do nothing.
 */
package com.galrero.pbmobile.hq;

import android.view.View;

import com.galrero.pbmobile.R;

public class MyHqFragment extends BaseHqFragment implements View.OnClickListener {

	private View myView;

	@Override
	public void initView() {
		myView = View.inflate(hostActivity, R.layout.pb_hq_wodehangqing_fragment, null);
		contentLayout.addView(myView);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public void onClick(View v) {

	}
}
