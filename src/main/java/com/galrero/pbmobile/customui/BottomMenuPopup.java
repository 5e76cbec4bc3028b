/*
 * Builds a white, full-width popup bar of equal-width text buttons from a list of BottomMenuItem.
 * Each button shows its item's optional icon above the title. The listener can be set after
 * construction, because a click reads the field at click time.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A bar of icon buttons shown over the bottom bar of the detail pages (add to self-selected,
 * alert, ...). A click dismisses the bar and hands the item's id to the listener.
 */
public class BottomMenuPopup extends PopupWindow {

	public interface BottomMenuListener {
		public void onMenuItemSelected(int id);
	}

	private BottomMenuListener listener;

	public BottomMenuPopup(Activity activity, ArrayList<BottomMenuItem> items) {
		super(activity);
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		float density = activity.getResources().getDisplayMetrics().density;
		// The bar is 56 dp tall, converted to pixels, so a density of 3 gives 168 px.
		int height = (int) (56 * density);
		// A null list still yields an empty, showable bar.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				final BottomMenuItem item = items.get(i);
				TextView button = new TextView(activity);
				button.setGravity(Gravity.CENTER);
				button.setText(item.title == null ? "" : item.title);
				// Zero means unset for the background, icon and colour, so a colour value of
				// exactly 0 cannot be requested.
				if (item.backgroundRes != 0) {
					button.setBackgroundResource(item.backgroundRes);
				}
				if (item.iconRes != 0) {
					button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
				}
				if (item.textColor != 0) {
					button.setTextColor(item.textColor);
				}
				if (item.textSize > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.textSize);
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bar is dismissed before the listener runs, so a listener that opens
						// another popup does not stack it over this one.
						dismiss();
						if (listener != null) {
							listener.onMenuItemSelected(item.id);
						}
					}
				});
				// Zero width with weight 1 splits the width evenly, so four items get a quarter
				// each.
				bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
		setContentView(bar);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(height);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// Being focusable lets the popup take touches and the back key.
		setFocusable(true);
	}

	public void setListener(BottomMenuListener l) {
		listener = l;
	}
}
