/*
 * Builds the letter-and-symbol key page of the password keyboard from the pb_symbol_keyboard
 * layout and registers its keys by id name with the shared base popup.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Symbol keyboard of the password boxes (keys btn_fh_a to btn_fh_z, btn_fh_1 and btn_fh_2, each
 * labelled with its symbol), with space, delete, finish and the switches to digits (123) and
 * letters (ABC). Every key goes to the caller's listener.
 */
public class AlphabetKeyboard extends PasswordKeyboardPopup {

	public AlphabetKeyboard(Context context, View.OnClickListener listener, EditText field) {
		super(context, listener, field, R.layout.pb_symbol_keyboard);
	}

	@Override
	protected void bindViews() {
		bindTitleBar();
		// Each id is built as "btn_fh_" plus the key, giving 28 keys: a to z, then 1 and 2. These
		// are plain strings, so a renamed layout id is not caught at compile time.
		for (String key : new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "1", "2"}) {
			bindKeys("btn_fh_" + key);
		}
		// The space, delete and finish keys use the reversed prefix "fh_btn_". Only the two page
		// switches keep "btn_fh_".
		bindKeys("fh_btn_space", "fh_btn_delete", "fh_btn_finish", "btn_fh_123", "btn_fh_ABC");
	}
}
