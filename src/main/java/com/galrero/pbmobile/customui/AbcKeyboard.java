/*
 * Binds the title bar, then the 26 letter keys by ids built as btn_zm_ plus the letter, then
 * space, delete, finish and the two switch keys; all key handling is left to the listener given to
 * the base popup.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Letter keyboard of the password boxes: a to z, space, delete, finish and the switches to digits
 * (123) and symbols (ABC). Every key goes to the caller's listener.
 */
public class AbcKeyboard extends PasswordKeyboardPopup {

	public AbcKeyboard(Context context, View.OnClickListener listener, EditText field) {
		super(context, listener, field, R.layout.pb_abc_keyboard);
	}

	@Override
	protected void bindViews() {
		bindTitleBar();
		for (String letter : new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"}) {
			bindKeys("btn_zm_" + letter);
		}
		bindKeys("zm_btn_space", "zm_btn_delete", "zm_btn_finish", "btn_zm_123", "btn_zm_ABC");
	}
}
