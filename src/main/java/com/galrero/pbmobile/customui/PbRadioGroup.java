/*
 * Builds a horizontal row of equal-width radio tabs whose labels depend on a type code.
 * populateTabs picks a label list for the codes 6, 8, 0, 7 and 10, creates one styled RadioButton
 * per label and adds them; later calls do nothing because of the initialized flag. Button ids are
 * the 0-based tab positions, so a checked-change listener on this group receives the tab index.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.List;

public class PbRadioGroup extends RadioGroup {
	public PbRadioGroup(Context context) {
		super(context);
		setOrientation(RadioGroup.HORIZONTAL);

	}

	public PbRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(RadioGroup.HORIZONTAL);
	}

	/**
	 * Overwritten by populateTabs with the number of labels actually added.
	 */
	private int buttonCount = 4;
	private String[] defaultTabs={"下单","委托","成交","持仓"};
	private String[] cloudTabs={"下单","委托","成交","持仓","条件单"};//云交易
	private String[] buySellTabs = { "买入", "卖出", "委托", "成交", "持仓" };//买卖委托成交持仓
	private String[] tabsType7={"下单","委托","成交","持仓"};
	private String[] tabsType10={"下单","委托","成交","持仓"};
	/**
	 * Set after the first populateTabs call so tabs are added only once.
	 */
	private boolean initialized=false;

	private int backgroundColor=Color.rgb(243, 243, 243);

	/**
	 * jylistype must be non-null because equals is called on it; an unknown code gives zero tabs
	 * but still sets the background and marks the group initialized.
	 */
	public void populateTabs(Context context, String jylistype) {
		if (!initialized) {
			List<String> labels=new ArrayList<String>();
			if (jylistype.equals("6")) {
				for (int i=0;i<defaultTabs.length;i++){
					labels.add(defaultTabs[i]);
				}
			} else if (jylistype.equals("8")) {
				for (int i=0;i<cloudTabs.length;i++){
					// The support check runs again for every label; when it returns false only the
					// 条件单 label is skipped, giving four tabs instead of five.
					if (PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1)){
						labels.add(cloudTabs[i]);
					}else {
						if (!("条件单").equals(cloudTabs[i])){
							labels.add(cloudTabs[i]);
						}
					}
				}
			} else if (jylistype.equals("0")) {
				for (int i=0;i<buySellTabs.length;i++){
					labels.add(buySellTabs[i]);
				}
			}else if (jylistype.equals("7")){
				for (int i=0;i<tabsType7.length;i++){
					labels.add(tabsType7[i]);
				}
			}else if (jylistype.equals("10")){
				for (int i=0;i<tabsType10.length;i++){
					labels.add(tabsType10[i]);
				}
			}
			buttonCount=labels.size();
			for (int i=0;i<buttonCount;i++){
				RadioButton radioButton = new RadioButton(context);
				// The first tab takes the left-edge background; every other tab, the last
				// included, uses the same selector.
				if (i==0){
					radioButton.setBackgroundResource(R.drawable.pb_jy_qq_fragchoose_left_selector);
				}else if (i==buttonCount-1){
					radioButton.setBackgroundResource(R.drawable.pb_jy_qq_fragchoose_selector);
				}else{
					radioButton.setBackgroundResource(R.drawable.pb_jy_qq_fragchoose_selector);
				}
				radioButton.setText(labels.get(i));
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));	
				radioButton.setTextColor(getResources().getColorStateList(R.drawable.pb_jy_qh_xd_kptext_selector));//设置文字颜色
				// Id equals the position, e.g. the third tab has id 2.
				radioButton.setId(i);	
				LayoutParams radioOptions = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);	
				// Zero width with weight 1 splits the row evenly, so code 0 gives five tabs of one
				// fifth each.
				radioOptions.width=0;
				radioOptions.weight = 1.0f;		
				addView(radioButton, radioOptions);//把单选按钮加入到RadioGroup中
			}
			
			this.setBackgroundColor(backgroundColor);
			initialized = true;
		}
	}
}
