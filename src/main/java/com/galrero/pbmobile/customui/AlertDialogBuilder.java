/*
 * Builds one Dialog whose whole view tree is made in code at construction, every section hidden.
 * Each setter fills a section and shows it, and empty text hides it again, so only what the caller
 * set appears. The views live as long as the builder, so a reused builder keeps earlier content
 * until reset or clearOrderViews empties it. Order blocks are rebuilt from stored info and
 * direction strings whenever either changes; show adds a default button when none was set.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's alert dialog, built in chained calls: new AlertDialogBuilder(activity).builder()
 * .setTitle(..).setMsg(..).setPositiveButton(..).show(). Besides title and message it can show a
 * coloured tip, up to three order summaries (order confirmation), an input line, two edit lines
 * and a check box. A button runs its listener and then closes the dialog. The same object can be
 * shown again after reset().
 */
public class AlertDialogBuilder {

	/**
	 * Body text colour, also used for the tip when setTip gets -1.
	 */
	private static final int COLOR_TEXT = 0xFF333333;
	/**
	 * Button text colour; reset puts the positive button back to it after setPositiveButtonColor.
	 */
	private static final int COLOR_BUTTON = 0xFF3A83D7;

	private Context context;
	private Dialog dialog;
	private float density;

	private TextView titleView;
	private TextView tipView;
	private TextView msgView;
	/**
	 * Three parallel arrays indexed 0 to 2 for the first, second and third order; info and
	 * direction are kept apart so either can be set first and the block still shows both.
	 */
	private TextView[] orderViews = new TextView[3];
	private String[] orderInfos = new String[3];
	private String[] orderDirections = new String[3];
	private TextView amountView;
	private TextView marginView;
	private TextView countdownView;
	private EditText inputEdit;
	private EditText firstEdit;
	private EditText secondEdit;
	private CheckBox checkBox;
	private LinearLayout buttonLayout;
	private Button positiveButton;
	private Button negativeButton;
	private View buttonDivider;
	/**
	 * Record which buttons are bound, for the divider between them and for show's default button;
	 * reset clears them.
	 */
	private boolean positiveSet = false;
	private boolean negativeSet = false;

	public AlertDialogBuilder(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		// Every view exists from here on, so any setter can be called straight after construction.
		buildViews();
	}

	private int dp(int value) {
		// dp to pixels, rounded to nearest: with density 1.5, dp(5) is (int)(7.5 + 0.5) = 8.
		return (int) (value * density + 0.5f);
	}

	private TextView newText(LinearLayout parent, int sizeSp, int gravity) {
		TextView tv = new TextView(context);
		tv.setTextColor(COLOR_TEXT);
		tv.setTextSize(sizeSp);
		tv.setGravity(gravity);
		tv.setPadding(dp(16), dp(6), dp(16), dp(6));
		// Created hidden; showText or a setter makes it visible.
		tv.setVisibility(View.GONE);
		parent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private EditText newEdit(LinearLayout parent) {
		EditText edit = new EditText(context);
		edit.setSingleLine(true);
		edit.setTextSize(15);
		edit.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(16), dp(4), dp(16), dp(4));
		parent.addView(edit, lp);
		return edit;
	}

	private Button newButton() {
		Button button = new Button(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(COLOR_BUTTON);
		button.setTextSize(16);
		button.setVisibility(View.GONE);
		return button;
	}

	private void buildViews() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackgroundDrawable(bg);
		root.setPadding(0, dp(12), 0, 0);

		titleView = newText(root, 18, Gravity.CENTER);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		tipView = newText(root, 14, Gravity.CENTER);

		// Message, order blocks, edits and check box go into a scrolling body, with title and tip
		// above it and the buttons below.
		ScrollView scroll = new ScrollView(context);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(body);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		msgView = newText(body, 16, Gravity.CENTER);
		for (int i = 0; i < orderViews.length; i++) {
			orderViews[i] = newText(body, 15, Gravity.LEFT);
		}
		amountView = newText(body, 15, Gravity.LEFT);
		marginView = newText(body, 15, Gravity.LEFT);
		countdownView = newText(body, 14, Gravity.CENTER);
		inputEdit = newEdit(body);
		firstEdit = newEdit(body);
		secondEdit = newEdit(body);
		checkBox = new CheckBox(context);
		checkBox.setTextColor(COLOR_TEXT);
		checkBox.setVisibility(View.GONE);
		LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cbParams.setMargins(dp(12), dp(4), dp(12), dp(4));
		body.addView(checkBox, cbParams);

		View line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lineParams.topMargin = dp(12);
		root.addView(line, lineParams);

		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		negativeButton = newButton();
		positiveButton = newButton();
		buttonDivider = new View(context);
		buttonDivider.setBackgroundColor(0xFFDDDDDD);
		buttonDivider.setVisibility(View.GONE);
		// Negative left, positive right, each half the width when both show; the 1-pixel divider
		// between them appears only when both are bound.
		buttonLayout.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(48), 1));
		buttonLayout.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		buttonLayout.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(48), 1));
		root.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Window width is 85% of the screen width; height wraps the content.
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/** Prepares the dialog for chaining; builder, init, create, prepare and setup all do this. */
	public AlertDialogBuilder builder() {
		// Returns the same instance; the views already exist, so nothing is prepared here.
		return this;
	}

	public AlertDialogBuilder init() {
		return builder();
	}

	public AlertDialogBuilder create() {
		return builder();
	}

	public AlertDialogBuilder prepare() {
		return builder();
	}

	public AlertDialogBuilder setup() {
		return builder();
	}

	private static void showText(TextView view, String text) {
		// Null or empty text clears and hides the view, so passing null removes a section.
		if (TextUtils.isEmpty(text)) {
			view.setText("");
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	public AlertDialogBuilder setTitle(String title) {
		showText(titleView, title);
		return this;
	}

	public AlertDialogBuilder setMsg(String msg) {
		showText(msgView, msg);
		return this;
	}

	public AlertDialogBuilder setMessage(String msg) {
		return setMsg(msg);
	}

	public AlertDialogBuilder setMessageVisible(boolean visible) {
		// Only toggles visibility and leaves the text; showing with no text gives an empty line.
		msgView.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** A coloured line under the title; color -1 keeps the normal text colour. */
	public AlertDialogBuilder setTip(String tip, int color) {
		// -1 maps to COLOR_TEXT; the colour is applied even when the tip text is empty and the
		// view hides.
		tipView.setTextColor(color == -1 ? COLOR_TEXT : color);
		showText(tipView, tip);
		return this;
	}

	public AlertDialogBuilder setTipText(String tip, int color) {
		return setTip(tip, color);
	}

	private void showOrder(int index) {
		StringBuilder sb = new StringBuilder();
		// Rebuilt from both stored parts each time, so a direction set before the info still
		// appears, and an empty result hides the block.
		if (orderInfos[index] != null) {
			sb.append(orderInfos[index]);
		}
		if (!TextUtils.isEmpty(orderDirections[index])) {
			sb.append("\n方向：").append(orderDirections[index]);
		}
		showText(orderViews[index], sb.toString());
	}

	private AlertDialogBuilder setOrder(int index, String name, String code, String price, String volume, String flag) {
		StringBuilder sb = new StringBuilder();
		// Example: name "X", code "A1", price "100", volume "2" and no flag give
		// "合约：X(A1)\n价格：100\n数量：2"; an empty code drops the brackets.
		sb.append("合约：").append(name == null ? "" : name);
		if (!TextUtils.isEmpty(code)) {
			sb.append("(").append(code).append(")");
		}
		sb.append("\n价格：").append(price == null ? "" : price);
		sb.append("\n数量：").append(volume == null ? "" : volume);
		if (!TextUtils.isEmpty(flag)) {
			sb.append("\n").append(flag);
		}
		// Stored so a later direction call can append to it without the info being passed again.
		orderInfos[index] = sb.toString();
		showOrder(index);
		return this;
	}

	private AlertDialogBuilder setDirection(int index, String direction) {
		orderDirections[index] = direction;
		showOrder(index);
		return this;
	}

	public AlertDialogBuilder setOrderInfo(String name, String code, String price, String volume, String flag) {
		return setOrder(0, name, code, price, volume, flag);
	}

	public AlertDialogBuilder setOrderDirection(String direction) {
		return setDirection(0, direction);
	}

	public AlertDialogBuilder setFirstDirection(String direction) {
		return setDirection(0, direction);
	}

	public AlertDialogBuilder setOrderType(String direction) {
		return setDirection(0, direction);
	}

	/** The second order block shows once its info is set; this only keeps the chain going. */
	public AlertDialogBuilder showSecondOrder() {
		// Returns this unchanged; block 1 appears once its info or direction is set.
		return this;
	}

	public AlertDialogBuilder addSecondOrder() {
		return showSecondOrder();
	}

	public AlertDialogBuilder setSecondOrderInfo(String name, String code, String price, String volume) {
		return setOrder(1, name, code, price, volume, null);
	}

	public AlertDialogBuilder setSecondOrderDirection(String direction) {
		return setDirection(1, direction);
	}

	public AlertDialogBuilder setSecondDirection(String direction) {
		return setDirection(1, direction);
	}

	public AlertDialogBuilder setSecondOrderType(String direction) {
		return setDirection(1, direction);
	}

	public AlertDialogBuilder showThirdOrder() {
		return this;
	}

	public AlertDialogBuilder setThirdOrderInfo(String name, String code, String price, String volume) {
		return setOrder(2, name, code, price, volume, null);
	}

	public AlertDialogBuilder setThirdOrderDirection(String direction) {
		return setDirection(2, direction);
	}

	public AlertDialogBuilder setThirdOrderType(String direction) {
		return setDirection(2, direction);
	}

	public AlertDialogBuilder setAmount(String amount) {
		// The label is added only to non-empty text; an empty amount hides the line.
		showText(amountView, TextUtils.isEmpty(amount) ? null : "金额：" + amount);
		return this;
	}

	public AlertDialogBuilder setMarginText(String margin) {
		showText(marginView, TextUtils.isEmpty(margin) ? null : "保证金：" + margin);
		return this;
	}

	/** seconds: the time after which an unfilled order is cancelled. */
	public AlertDialogBuilder setCountdown(String seconds) {
		// Example: "5" shows "5秒内未成交将自动撤单"; the text is static and nothing counts down here.
		showText(countdownView, TextUtils.isEmpty(seconds) ? null : seconds + "秒内未成交将自动撤单");
		return this;
	}

	public AlertDialogBuilder setInputText(String text) {
		inputEdit.setText(text == null ? "" : text);
		// Puts the cursor after the preset text.
		inputEdit.setSelection(inputEdit.getText().length());
		inputEdit.setVisibility(View.VISIBLE);
		return this;
	}

	public String getInputText() {
		return inputEdit.getText().toString();
	}

	public AlertDialogBuilder setFirstEdit(String text) {
		firstEdit.setText(text == null ? "" : text);
		firstEdit.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialogBuilder setSecondEdit(String text) {
		secondEdit.setText(text == null ? "" : text);
		secondEdit.setVisibility(View.VISIBLE);
		return this;
	}

	public String getFirstEditText() {
		return firstEdit.getText().toString();
	}

	public String getSecondEditText() {
		return secondEdit.getText().toString();
	}

	public AlertDialogBuilder setCheckBox(boolean checked, String text) {
		checkBox.setChecked(checked);
		checkBox.setText(text == null ? "" : text);
		checkBox.setVisibility(View.VISIBLE);
		return this;
	}

	public boolean isChecked() {
		// A hidden check box counts as unchecked, even if its checked flag stayed set.
		return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
	}

	public boolean isCheckBoxChecked() {
		return isChecked();
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
		return this;
	}

	private void bindButton(Button button, String text, final View.OnClickListener listener) {
		// Empty text falls back to "确定".
		button.setText(TextUtils.isEmpty(text) ? "确定" : text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The listener runs first, so it can still read getInputText or isChecked; the
				// dialog closes even without a listener.
				dialog.dismiss();
			}
		});
		// Recomputed on each bind; the flag is set before bindButton, so binding the second button
		// turns the divider on.
		buttonDivider.setVisibility(positiveSet && negativeSet ? View.VISIBLE : View.GONE);
	}

	public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		positiveSet = true;
		bindButton(positiveButton, text, listener);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		negativeSet = true;
		// Empty negative text becomes "取消" here, before bindButton's "确定" default could apply.
		bindButton(negativeButton, TextUtils.isEmpty(text) ? "取消" : text, listener);
		return this;
	}

	public AlertDialogBuilder setPositiveButtonColor(int color) {
		positiveButton.setTextColor(color);
		return this;
	}

	/**
	 * Back to an empty dialog: every part hidden, no buttons, cancelable.
	 */
	public void reset() {
		showText(titleView, null);
		showText(tipView, null);
		showText(msgView, null);
		// Order blocks, amount, margin and countdown are emptied together with their stored parts.
		clearOrderViews();
		inputEdit.setText("");
		inputEdit.setVisibility(View.GONE);
		firstEdit.setText("");
		firstEdit.setVisibility(View.GONE);
		secondEdit.setText("");
		secondEdit.setVisibility(View.GONE);
		checkBox.setChecked(false);
		checkBox.setVisibility(View.GONE);
		positiveSet = negativeSet = false;
		positiveButton.setVisibility(View.GONE);
		// Restores the default colour so one from setPositiveButtonColor does not carry into the
		// next use.
		positiveButton.setTextColor(COLOR_BUTTON);
		negativeButton.setVisibility(View.GONE);
		buttonDivider.setVisibility(View.GONE);
		// Cancelable again even if an earlier use turned it off.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void clear() {
		reset();
	}

	public void clearContent() {
		reset();
	}

	public void resetContent() {
		reset();
	}

	/** Empties only the order summaries, amount, margin and countdown. */
	public void clearOrderViews() {
		for (int i = 0; i < orderViews.length; i++) {
			// Stored parts are cleared too; otherwise a later direction call would bring the old
			// info back.
			orderInfos[i] = null;
			orderDirections[i] = null;
			showText(orderViews[i], null);
		}
		showText(amountView, null);
		showText(marginView, null);
		showText(countdownView, null);
	}

	public void show() {
		// 没有设置按钮时给一个"确定"
		if (!positiveSet && !negativeSet) {
			// Only when no button is bound; a lone negative button stays alone.
			setPositiveButton("确定", null);
		}
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
