/*
 * Abstract PopupWindow base whose only addition is bindInput. The picking and the writing into the
 * box belong to each subclass.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A popup that picks a contract for an order page: the page binds its contract box to it before
 * showing it, and the implementation writes the chosen contract into that box.
 */
public abstract class ContractPopupCallback extends PopupWindow {

	public ContractPopupCallback(Context context) {
		super(context);
	}

	public abstract void bindInput(PbAutoCompleteTextView input);
}
