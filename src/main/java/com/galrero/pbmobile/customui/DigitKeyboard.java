/*
 * Builds the code-search digit page from the pb_digit_keyboard layout and registers its twenty
 * keys by id name with the shared base popup.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Digit keyboard of the code search: digits, the code prefixes 600, 601, 000, 002 and 300,
 * clear, delete, back, confirm and the switch to letters. Every key goes to the caller's listener.
 */
public class DigitKeyboard extends PasswordKeyboardPopup {

	public DigitKeyboard(Context context, View.OnClickListener listener, EditText field) {
		super(context, listener, field, R.layout.pb_digit_keyboard);
	}

	@Override
	protected void bindViews() {
		bindTitleBar();
		// All ids share the prefix "btn_digit_". They are plain strings, so a layout id renamed
		// without changing them here is not caught by the compiler.
		bindKeys("btn_digit_0", "btn_digit_1", "btn_digit_2", "btn_digit_3", "btn_digit_4",
				"btn_digit_5", "btn_digit_6", "btn_digit_7", "btn_digit_8", "btn_digit_9",
				"btn_digit_600", "btn_digit_601", "btn_digit_000", "btn_digit_002", "btn_digit_300",
				"btn_digit_clear", "btn_digit_del", "btn_digit_back", "btn_digit_confirm", "btn_digit_ABC");
	}
}
