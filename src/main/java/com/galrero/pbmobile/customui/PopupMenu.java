/*
 * Builds a PopupWindow with one horizontal row of buttons, one per ActionPopupItem, all created in
 * the constructor. items and buttons are parallel lists sharing an index, which is how findButton
 * maps an id to a button and setItemText maps a position. Each click handler reads the listener
 * field when it fires, so setActionPopupListener may be called after construction.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A row of action buttons shown over a long-pressed list row (delete from self-selected, quick
 * buy/sell, alert, condition order...). A click hands the item's id to the listener. Enabling and
 * hiding go by item id; setItemText goes by position in the row.
 */
public class PopupMenu extends PopupWindow {

	public interface ActionPopupListener {
		public void onMenuItemClick(int id);
	}

	/**
	 * The caller's list itself is kept, and setItemText writes new titles back into it.
	 */
	private ArrayList<ActionPopupItem> items;
	private ArrayList<Button> buttons;
	private ActionPopupListener listener;

	public PopupMenu(Activity activity, ArrayList<ActionPopupItem> list) {
		super(activity);
		// A null list gives an empty popup with no buttons.
		items = list == null ? new ArrayList<ActionPopupItem>() : list;
		buttons = new ArrayList<Button>(items.size());
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts 4dp to pixels. Example: density 3 gives a 12 px margin.
		int margin = (int) (4 * density);
		for (int i = 0; i < items.size(); i++) {
			final ActionPopupItem item = items.get(i);
			Button button = new Button(activity);
			button.setText(item.title == null ? "" : item.title);
			// A zero value in these fields keeps the Button default; textSize applies only when
			// positive.
			if (item.backgroundResId != 0) {
				button.setBackgroundResource(item.backgroundResId);
			}
			if (item.iconRes != 0) {
				// The icon is placed above the text.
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
					if (listener != null) {
						listener.onMenuItemClick(item.id);
					}
				}
			});
			// Width 0 with weight 1 gives each button an equal share, and a GONE button gives its
			// share to the rest.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(button, lp);
			buttons.add(button);
		}
		setContentView(row);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
	}

	public void setActionPopupListener(ActionPopupListener l) {
		listener = l;
	}

	/**
	 * Linear scan by id. With duplicate ids only the first item's button is found, and an unknown
	 * id gives null, which the setters ignore.
	 */
	private Button findButton(int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id == id) {
				return buttons.get(i);
			}
		}
		return null;
	}

	public void setItemEnabled(int id, boolean enabled) {
		Button button = findButton(id);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	public void setItemVisible(int id, boolean visible) {
		Button button = findButton(id);
		if (button != null) {
			button.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Hides the items with these ids and shows all the others.
	 */
	public void setHiddenItems(ArrayList<Integer> ids) {
		for (int i = 0; i < items.size(); i++) {
			// A null list hides nothing, so every button shows.
			boolean hidden = ids != null && ids.contains(items.get(i).id);
			buttons.get(i).setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}

	public void setItemText(int index, String text) {
		// An index outside the row is ignored.
		if (index >= 0 && index < buttons.size()) {
			items.get(index).title = text;
			buttons.get(index).setText(text);
		}
	}
}
