/*
 * Implements a bottom-sheet numeric keypad in a PopupWindow for a trade EditText. Every key routes
 * to the click listener the caller passes in, including the ten digits, 00, delete, clear,
 * confirm, the four quick buttons and the quick-trade icon. The popup itself manages only the
 * quick-button labels. A radio group picks mode 0 (position fractions), mode 1 (fixed money) or
 * mode 2 (fixed share count). Amounts and units come from application preferences through
 * loadOptions. The settings icon launches an activity that edits them, and setInputField re-reads
 * them when the popup is rebound to a field.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;

public class CountKeyboardPopup extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
	// 普通的键盘模式，隐藏快捷交易数量的选择,否则，设置为固定金额/固定股数模式，显示面板
	private int mode = 0;
	/**
	 * Comma-separated defaults for the two quick-amount lists; loadOptions overwrites both with
	 * the stored preference strings before any label is drawn.
	 */
	private String fixedMoneyConfig = "5,10,50,100";
	private String fixedCountConfig = "5,10,50,100";
	private String moneyUnit = "万元";
	private String countUnit = "万股";

	/**
	 * Four-slot arrays allocated in initOptions; slot i supplies the label of the i-th quick
	 * button in modes 1 and 2.
	 */
	private int [] fixedMoneyOptions;
	private int [] fixedCountOptions;

	private Context context;
	private View.OnClickListener clickListener;
	private Button[] countButtons;
	/**
	 * Holds a copy of the bound EditText's text, taken at construction and again on each
	 * setInputField call.
	 */
	private StringBuffer inputBuffer;
	private EditText inputField;

	private Button deleteButton;
	private Button clearButton;
	private Button confirmButton;
	private View contentView;

	// 快捷交易
	private Button doubleZeroButton;
	private Button fixedFirstButton;   ///< 快捷交易-固定金额或固定数量选项一
	private Button fixedSecondButton; ///< 快捷交易-固定金额或固定数量选项二
	private Button fixedThirdButton;
	private Button fixedFourthButton;
	private ImageView fixedCountIcon;  ///< 快捷交易图标
	private ImageView settingsIcon;  ///< 快捷交易设置图标

	public int getMode() {
		return mode;
	}
	/**
	 * Returns the live arrays rather than copies, so changes made by a caller show up in the next
	 * labels drawn.
	 */
	public int[] getFixedMoneyOptions() {
		return fixedMoneyOptions;
	}
	public int[] getFixedCountOptions() {
		return fixedCountOptions;
	}

	public String getMoneyUnit() {
		return moneyUnit;
	}

	public String getCountUnit() {
		return countUnit;
	}

	/**
	 * The constructor inflates the layout, applies the window settings and snapshots the field's
	 * text. It then runs initButtons, which loads the options and applies the starting mode 0, so
	 * the popup is fully labelled when it returns.
	 */
	public CountKeyboardPopup(Context context, View.OnClickListener orderOnClickListener, EditText editText) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_xd_zq_count_keyboard, null);

		clickListener = orderOnClickListener;
		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.ActionSheetDialogAnimation);
		// Semi-transparent black with alpha 0xb0 behind the keypad content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		inputBuffer = new StringBuffer();
		inputField = editText;
		inputBuffer.append((inputField.getText().toString()));

		initButtons();
	}

	/**
	 * Rebinds the keypad to another field and reloads preferences, so amounts or units changed in
	 * the settings activity appear. Reapplying the current mode then refreshes the quick-button
	 * text.
	 */
	public void setInputField(final EditText editText){
		// 初始化输入数据
		inputBuffer.setLength(0);
		inputBuffer.append((editText.getText().toString()));
		inputField = editText;

		loadOptions();

		setMode(this.mode);
	}

	protected void initButtons() {
		// Digit keys are looked up by name, btn_count_0 through btn_count_9, so the layout must
		// define all ten; getIdentifier returns 0 for a name it cannot find.
		countButtons = new Button[10];
		for (int index = 0; index < 10; index++) {
			String imageResName = String.format("btn_count_%d", index);
			int resID = context.getResources().getIdentifier(imageResName, "id",
					context.getPackageName());
			countButtons[index] = (Button) contentView.findViewById(resID);
			countButtons[index].setOnClickListener(clickListener);
		}
		doubleZeroButton = (Button) contentView.findViewById(R.id.btn_count_00);
		fixedFirstButton = (Button) contentView.findViewById(R.id.btn_count_first);
		fixedSecondButton = (Button) contentView.findViewById(R.id.btn_count_second);
		fixedThirdButton = (Button) contentView.findViewById(R.id.btn_count_third);
		fixedFourthButton = (Button) contentView.findViewById(R.id.btn_count_fourth);

		deleteButton = (Button) contentView.findViewById(R.id.btn_count_del);
		clearButton = (Button) contentView.findViewById(R.id.btn_count_clear);
		confirmButton = (Button) contentView.findViewById(R.id.btn_count_wc);

		doubleZeroButton.setOnClickListener(clickListener);
		fixedFirstButton.setOnClickListener(clickListener);
		fixedSecondButton.setOnClickListener(clickListener);
		fixedThirdButton.setOnClickListener(clickListener);
		fixedFourthButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);

		settingsIcon = (ImageView)contentView.findViewById(R.id.pb_key_setting);
		// initOptions must run before initModeRadio, because setMode reads the option arrays in
		// modes 1 and 2. fixedCountIcon gets its listener only afterwards, because initModeRadio
		// is where that field is assigned.
		initOptions();
		initModeRadio();
		fixedCountIcon.setOnClickListener(clickListener);
		settingsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSettings();
			}
		});
	}

	private void initOptions(){
		this.fixedMoneyOptions = new int [4];
		this.fixedCountOptions = new int [4];

		loadOptions();
	}

	/**
	 * Reads both units and both lists from the same preference file. The list "5,10,50,100"
	 * becomes {5,10,50,100}, and with unit 万元 the first quick button reads "5万元".
	 */
	private void loadOptions(){
		moneyUnit = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_fix_money_unit", "万元");
		// countUnit is read from its own "set_fix_count_unit" key and falls back to "万股" when
		// that key is unset.
		countUnit = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_fix_count_unit", "万股");
		fixedMoneyConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_fix_money", "5,10,50,100");
		fixedCountConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_fix_count", "5,10,50,100");

		// A list with fewer than four entries leaves the later slots unchanged, holding 0 from
		// allocation or the values of an earlier load.
		String [] fixSplits = fixedMoneyConfig.split(",");
		for(int index=0;index<fixSplits.length;index++){
			fixedMoneyOptions[index] = PbSTD.StringToInt(fixSplits[index]);
		}

		fixSplits = fixedCountConfig.split(",");
		for(int index=0;index<fixSplits.length;index++){
			fixedCountOptions[index] = PbSTD.StringToInt(fixSplits[index]);
		}
	}

	private void initModeRadio(){
		fixedCountIcon = (ImageView)contentView.findViewById(R.id.pb_key_gudingshuliang);

		RadioGroup mRadiogroup = (RadioGroup) contentView.findViewById(R.id.pb_zq_xd_num_typechoose);
		mRadiogroup.setOnCheckedChangeListener(this);

		setMode(this.mode);
	}

	/**
	 * Hides the pb_qh_count_uplay container of the inflated layout.
	 */
	public void hideCountLayout(){
		RelativeLayout pb_qh_count_uplay = (RelativeLayout) contentView.findViewById(R.id.pb_qh_count_uplay);
		pb_qh_count_uplay.setVisibility(View.GONE);
	}

	/**
	 * Stores the requested mode and redraws the four quick buttons for it. Any value other than 0,
	 * 1 or 2 leaves the labels and the settings icon as they were.
	 */
	private void setMode(int mode){
		if (this.mode != mode) {
			this.mode = mode;

		}

		switch (this.mode){
			case 0:{
				setPercentLabels();
				setSettingsVisible(false);
			}break;
			case 1:{
				setMoneyLabels();
				setSettingsVisible(true);
			}break;
			case 2:{
				setCountLabels();
				setSettingsVisible(true);
			}break;
		}
	}

	private void setPercentLabels(){
		fixedFirstButton.setText("1/4 仓");
		fixedSecondButton.setText("1/3 仓");
		fixedThirdButton.setText("1/2 仓");
		fixedFourthButton.setText("全 仓");
	}

	/**
	 * Joins each stored amount with its unit string; the count variant below does the same with
	 * countUnit.
	 */
	private void setMoneyLabels(){
		fixedFirstButton.setText(fixedMoneyOptions[0] + moneyUnit );
		fixedSecondButton.setText(fixedMoneyOptions[1] + moneyUnit );
		fixedThirdButton.setText(fixedMoneyOptions[2] + moneyUnit );
		fixedFourthButton.setText(fixedMoneyOptions[3] + moneyUnit );
	}

	private void setCountLabels(){
		fixedFirstButton.setText(fixedCountOptions[0] + countUnit);
		fixedSecondButton.setText(fixedCountOptions[1] + countUnit);
		fixedThirdButton.setText(fixedCountOptions[2] + countUnit);
		fixedFourthButton.setText(fixedCountOptions[3] + countUnit);
	}

	/**
	 * Mode 0 returns without launching anything, and the icon is hidden in that mode anyway. Mode
	 * 1 passes FixMoneyOrCount=true with the money unit, and mode 2 passes false with the count
	 * unit, each under its own extra key.
	 */
	private void openSettings(){
		Bundle bundle = new Bundle();

		if(mode == 0){
			return;
		}else if(mode == 1){
			bundle.putBoolean("FixMoneyOrCount", true);
			bundle.putString("FixMoneyUint",moneyUnit);

		}else if(mode == 2){
			bundle.putBoolean("FixMoneyOrCount",false);
			bundle.putString("FixCountUnit",countUnit);
		}

		Intent intent = new Intent(context, PbZQAmountKeyBoradSettingActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private  void setSettingsVisible(boolean visible){
		if(visible){
			settingsIcon.setVisibility(View.VISIBLE);
		}else{
			settingsIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the input, fixed-money and fixed-count radio buttons to modes 0, 1 and 2; other ids
		// are ignored.
		switch (checkedId){
			case R.id.pb_zq_xd_num_input_radio:
			{
				setMode(0);
			}
			break;
			case R.id.pb_zq_xd_num_fixmoney_radio:
			{
				setMode(1);
			}
			break;
			case R.id.pb_zq_xd_num_fixnum_radio:
			{
				setMode(2);
			}
			break;

			default:
				break;
		}
	}
}
