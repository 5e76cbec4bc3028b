/*
 * Builds a dialog with no title whose whole content is one white ListView. Its transparent window
 * is pinned to the bottom at full width and content height. setAdapter fills the list, and
 * setItemSelectListener sets who hears taps.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list picker at the bottom of the screen (underlying, expiry month, ...). Tapping a row closes
 * the dialog and hands the row's position to the listener.
 */
public class OptionPickerDialog extends Dialog {

	public interface ItemSelectListener {
		public void onItemSelected(int position);
	}

	private ListView listView;
	private ItemSelectListener listener;

	public OptionPickerDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listView = new ListView(context);
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes before the listener runs, so the listener already sees it
				// dismissed; with no listener a tap only closes it.
				dismiss();
				if (listener != null) {
					listener.onItemSelected(position);
				}
			}
		});
		setContentView(listView);
		// Touching outside the list cancels the dialog without calling the listener.
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			// The transparent window background leaves only the white list visible, with no
			// default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setItemSelectListener(ItemSelectListener l) {
		listener = l;
	}
}
