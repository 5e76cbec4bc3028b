/*
 * Builds the digit-and-punctuation page of the password keyboard from the pb_digit_keyboard2
 * layout. It registers its keys by id name, and it can be moved to another input box after
 * creation.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Digit keyboard of the password boxes: digits, a few punctuation keys, space, delete, finish and
 * the switches to letters (abc) and symbols (add). Every key goes to the caller's listener.
 */
public class DigitKeyboard2 extends PasswordKeyboardPopup {

	public DigitKeyboard2(Context context, View.OnClickListener listener, EditText field) {
		super(context, listener, field, R.layout.pb_digit_keyboard2);
	}

	/**
	 * Forwards to setInputField, so one keyboard instance can serve a different box without being
	 * rebuilt.
	 */
	public void setInputText(EditText field) {
		setInputField(field);
	}

	@Override
	protected void bindViews() {
		bindTitleBar();
		// The ids mix cases, such as "digit_btn_Space" and "digit_btn_abc". The strings must match
		// the layout exactly, since the compiler does not check them.
		bindKeys("digit_btn_0", "digit_btn_1", "digit_btn_2", "digit_btn_3", "digit_btn_4",
				"digit_btn_5", "digit_btn_6", "digit_btn_7", "digit_btn_8", "digit_btn_9",
				"digit_btn_comma", "digit_btn_stop", "digit_btn_aide", "digit_btn_fx", "digit_btn_wh",
				"digit_btn_th", "digit_btn_mh", "digit_btn_Space", "digit_btn_delete", "digit_btn_finish",
				"digit_btn_abc", "digit_btn_add");
	}
}
