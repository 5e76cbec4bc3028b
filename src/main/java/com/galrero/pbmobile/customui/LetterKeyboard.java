/*
 * Builds the letter keyboard on the pb_letter_keyboard layout given to the superclass, then
 * relabels its letter keys in the chosen case. bindViews hands the superclass the name of every
 * key for binding: the letters plus space, delete, confirm and the two switch keys.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Letter keyboard of the code search and the login boxes: a to z, space, delete, confirm and the
 * switches to digits and symbols. The letters are labelled in lower case when lowerCase is true (login) and in
 * upper case otherwise (search); a key types its label.
 */
public class LetterKeyboard extends PasswordKeyboardPopup {

	/**
	 * Each entry becomes a key id name, "btn_zm_" plus the letter, so the order only sets the
	 * lookup order.
	 */
	private static final String[] LETTERS = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

	public LetterKeyboard(Context context, View.OnClickListener listener, EditText field, boolean lowerCase) {
		super(context, listener, field, R.layout.pb_letter_keyboard);
		for (String letter : LETTERS) {
			// The id is looked up by name at run time; a view that is missing or is not a Button
			// keeps its layout label.
			View key = contentView.findViewById(context.getResources().getIdentifier("btn_zm_" + letter, "id", context.getPackageName()));
			if (key instanceof Button) {
				((Button) key).setText(lowerCase ? letter : letter.toUpperCase());
			}
		}
	}

	@Override
	protected void bindViews() {
		bindTitleBar();
		for (String letter : LETTERS) {
			bindKeys("btn_zm_" + letter);
		}
		// These keys keep their layout labels; only the 26 letter keys are relabelled in the
		// constructor.
		bindKeys("btn_zm_space", "btn_zm_del", "btn_zm_confirm", "btn_zm_123", "btn_zm_ABC");
	}
}
