/*
 * Shows a full-width digit key pad in a popup and hands every key press to the caller's click
 * listener, which acts on it. The constructor inflates the layout, sets up the popup and copies
 * the target field's text into inputBuffer. It then calls bindViews, which a subclass can override
 * to bind another key layout through bindKeys and bindTitleBar. setInputField points the pad at a
 * new field and resets that copy. setResultListener reports when the pad is shown or closed, along
 * with the current field.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class PasswordKeyboardPopup extends PopupWindow {

	protected View contentView;
	protected Context context;
	protected View.OnClickListener clickListener;
	private View [] digitButtons;
	private Button deleteButton;
	private RelativeLayout titleLayout;
	private Button abcButton;
	private EditText inputField; 

	/**
	 * Holds a copy of the target field's text, taken at construction and on each setInputField.
	 * The shown code does not update it when the field changes.
	 */
	private StringBuffer inputBuffer; 
	public void setInputField(EditText field){
		// The buffer is cleared first so that the previous field's text does not stay in front of
		// the new field's text.
		inputBuffer.setLength(0);
		inputBuffer.append(field.getText().toString());
		this.inputField = field;
	}

	public PasswordKeyboardPopup(final Context context, View.OnClickListener listener,EditText field) {
		this(context, listener, field, R.layout.pb_password_digit_keyboard);
	}

	/** The same keyboard over another key layout; the subclass binds its keys in bindViews. */
	protected PasswordKeyboardPopup(final Context context, View.OnClickListener listener, EditText field, int layoutId) {

		super(context);

		this.context = context;
		// 获取LayoutInflater对象
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(
				layoutId, null);
		clickListener = listener;
		setContentView(contentView);
		// 设置PopupWindow的宽度为屏幕宽度
		setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow的高度为内容高度
		setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);

		setAnimationStyle(R.style.ActionSheetDialogAnimation);
		// 设置Popupwindow的背景
		ColorDrawable colorDrawable = new ColorDrawable(
				0xb0000000);
		setBackgroundDrawable(colorDrawable);
		inputBuffer = new StringBuffer();
		inputField = field;
		inputBuffer.append(inputField.getText().toString());
		// bindViews is called from the superclass constructor. A subclass override therefore runs
		// before that subclass's own field initializers have run.
		bindViews();
	}
	/**
	 * The layout must contain every key from btn_digit_0 to btn_digit_9, plus the delete, title
	 * and ABC ids. Each digit id is looked up by name; for example, i = 3 looks up the id named
	 * btn_digit_3.
	 */
	protected void bindViews(){
		digitButtons = new View[10];
		String format = "btn_digit_%d";
		for (int i = 0;i<10;i++){

			String name = String.format(format, i);
			int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
			 digitButtons[i] = contentView.findViewById(id);
			 digitButtons[i].setOnClickListener(clickListener);
		}
		deleteButton = (Button)contentView.findViewById(R.id.btn_digit_del);
		deleteButton.setOnClickListener(clickListener);
		titleLayout = (RelativeLayout)contentView.findViewById(R.id.rlayout_keyboard_title);
		titleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PasswordKeyboardPopup.this.dismiss();
			}
		});
		abcButton = (Button)contentView.findViewById(R.id.btn_digit_ABC);
		abcButton.setOnClickListener(clickListener);

	}

	public void setEditText(EditText field) {
		setInputField(field);
	}

	/** Hands every key of the given id names that the layout has to the caller's listener. */
	protected void bindKeys(String... names) {
		// Unlike bindViews, this method skips any name the layout lacks instead of requiring it.
		for (String name : names) {
			View key = contentView.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
			if (key != null) {
				key.setOnClickListener(clickListener);
			}
		}
	}

	/** The title bar of the layout, if it has one, closes the keyboard. */
	protected void bindTitleBar() {
		View title = contentView.findViewById(R.id.rlayout_keyboard_title);
		if (title != null) {
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PasswordKeyboardPopup.this.dismiss();
				}
			});
		}
	}

	/** Told with true when the keyboard shows and with false when it closes. */
	public interface ResultListener {
		void onResult(boolean isShown, EditText field);
	}

	private ResultListener resultListener;

	public void setResultListener(ResultListener listener) {
		// The attach-state listener is added only for the first non-null listener. Later calls
		// just swap resultListener, and passing null silences the callbacks without removing the
		// attach-state listener.
		if (resultListener == null && listener != null) {
			// The keyboard's view is attached while it shows and detached when it closes.
			contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					if (resultListener != null) {
						resultListener.onResult(true, inputField);
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (resultListener != null) {
						resultListener.onResult(false, inputField);
					}
				}
			});
		}
		resultListener = listener;
	}
}
