package com.galrero.pbmobile.trade;

import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AbcKeyboard;
import com.galrero.pbmobile.customui.AlphabetKeyboard;
import com.galrero.pbmobile.customui.DigitKeyboard2;
import com.galrero.pbmobile.customui.LetterKeyboard;
import com.galrero.pbmobile.customui.NumericKeyboard;

public class TradeLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    private String password;
    private boolean isPasswordPlain = false;

    //弹出软键盘
    private NumericKeyboard numericKeyboard;
    private LetterKeyboard letterKeyboard;
    public AbcKeyboard accountRowMenu;
    public AbcKeyboard symbolKeyboard, letterKeyboardAlt;
    public DigitKeyboard2 accountPickerMenu;
    public AlphabetKeyboard confirmAccountDialog;
    private View rootView;

    /**
     * 验证码明文下软键盘监听
     */
    private View.OnClickListener plainKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String value = ((Button) v).getText().toString();
            switch (v.getId()) {

				case R.id.btn_zm_q:
				case R.id.btn_zm_w:
				case R.id.btn_zm_e:
				case R.id.btn_zm_r:
				case R.id.btn_zm_t:
				case R.id.btn_zm_y:
				case R.id.btn_zm_u:
				case R.id.btn_zm_i:
				case R.id.btn_zm_o:
				case R.id.btn_zm_p:
				case R.id.btn_zm_a:
				case R.id.btn_zm_s:
				case R.id.btn_zm_d:
				case R.id.btn_zm_f:
				case R.id.btn_zm_g:
				case R.id.btn_zm_h:
				case R.id.btn_zm_j:
				case R.id.btn_zm_k:
				case R.id.btn_zm_l:
				case R.id.btn_zm_z:
				case R.id.btn_zm_x:
				case R.id.btn_zm_c:
				case R.id.btn_zm_v:
				case R.id.btn_zm_b:
				case R.id.btn_zm_n:
				case R.id.btn_zm_m:
				case R.id.btn_zm_space:
				case R.id.btn_digit_1:
				case R.id.btn_digit_2:
				case R.id.btn_digit_3:
				case R.id.btn_digit_4:
				case R.id.btn_digit_5:
				case R.id.btn_digit_6:
				case R.id.btn_digit_7:
				case R.id.btn_digit_8:
				case R.id.btn_digit_9:
				case R.id.btn_digit_0:
				{
					// 在光标处插入字符
					if (verifyCodeEdit.getText().length() == 0) {

						verifyCodeEdit.setText(value);
						verifyCodeEdit.setSelection(verifyCodeEdit.getText()
								.length());
					} else if (value != null) {

						String str = verifyCodeEdit.getText().toString();
						int indexLength = verifyCodeEdit.getSelectionStart();

						// The field text is trimmed before inserting, so trailing spaces typed via
						// the space key are dropped on the next insertion; the cursor is clamped
						// in the following line because trimming can make the text shorter than
						// the selection start.
						StringBuffer stringBuffer = new StringBuffer(str.trim());
						// 去掉末尾空格后光标可能超出文本长度
						indexLength = Math.min(indexLength, stringBuffer.length());
						stringBuffer.insert(indexLength,value);
						String tempSubstring = stringBuffer.toString();
						verifyCodeEdit.setText(tempSubstring);
						// The cursor lands just after the inserted character; this assumes value
						// is one character long, as the key labels are.
						Selection.setSelection(verifyCodeEdit.getText(),indexLength+1);
					}
				}

					break;
				case R.id.btn_zm_del:
				case R.id.btn_digit_del: {
					// 删除光标前的字符
					if (verifyCodeEdit.getText().length() > 0) {

						String str = verifyCodeEdit.getText().toString();
						int indexLength = verifyCodeEdit.getSelectionStart();
						if (indexLength > 0){
							// Unlike the insert path, the index is not clamped after trimming, so
							// the delete range depends on the selection start still lying within
							// the trimmed text.
							StringBuffer stringBuffer = new StringBuffer(str.trim());
							stringBuffer.delete(indexLength - 1, indexLength);
							String tempSubstring = stringBuffer.toString();
							verifyCodeEdit.setText(tempSubstring);
							Selection.setSelection(verifyCodeEdit.getText(),indexLength - 1);
						}

					}
				}
					break;
				case R.id.btn_zm_123:
				{
					// 切换到数字键盘
					if (letterKeyboard != null) {

						letterKeyboard.dismiss();
					}

					// The keyboard popup is created once and reused; later switches only rebind it
					// to the code field. setFocusable(false) keeps focus on the EditText so its
					// cursor stays usable.
					if (numericKeyboard == null) {

						numericKeyboard = new NumericKeyboard(hostActivity,plainKeyListener,verifyCodeEdit);
					} else {
						numericKeyboard.setInputField(verifyCodeEdit);
					}

					numericKeyboard.setOutsideTouchable(true);
					numericKeyboard.setFocusable(false);
					numericKeyboard.showAtLocation(rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				case R.id.btn_digit_ABC: {
					// 切换到字母键盘
					if (numericKeyboard != null) {

						numericKeyboard.dismiss();
					}

					if (letterKeyboard == null) {

						letterKeyboard = new LetterKeyboard(hostActivity,plainKeyListener,verifyCodeEdit,true);
					} else {
						letterKeyboard.setInputField(verifyCodeEdit);
					}

					letterKeyboard.setOutsideTouchable(true);
					letterKeyboard.setFocusable(false);
					letterKeyboard.showAtLocation(rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				// Only letterKeyboard is closed here, so this key is assumed to appear only on a
				// keyboard that is already created.
				case R.id.btn_zm_confirm:
					letterKeyboard.dismiss();

					break;

			}
		}
	};

	/**
	 * 密码输入软键盘监听
	 */
	private View.OnClickListener secureKeyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				// Each finish key closes the popup that owns it; these calls rely on that popup
				// having been created before its key can be pressed.
				case R.id.zm_btn_finish:
					accountRowMenu.dismiss();
					break;

				case R.id.btn_zm_q:
				case R.id.btn_zm_w:
				case R.id.btn_zm_e:
				case R.id.btn_zm_r:
				case R.id.btn_zm_t:
				case R.id.btn_zm_y:
				case R.id.btn_zm_u:
				case R.id.btn_zm_i:
				case R.id.btn_zm_o:
				case R.id.btn_zm_p:
				case R.id.btn_zm_a:
				case R.id.btn_zm_s:
				case R.id.btn_zm_d:
				case R.id.btn_zm_f:
				case R.id.btn_zm_g:
				case R.id.btn_zm_h:
				case R.id.btn_zm_j:
				case R.id.btn_zm_k:
				case R.id.btn_zm_l:
				case R.id.btn_zm_z:
				case R.id.btn_zm_x:
				case R.id.btn_zm_c:
				case R.id.btn_zm_v:
				case R.id.btn_zm_b:
				case R.id.btn_zm_n:
				case R.id.btn_zm_m:
				case R.id.digit_btn_comma:
				case R.id.digit_btn_stop:
				case R.id.digit_btn_wh:
				case R.id.digit_btn_fx:
				case R.id.digit_btn_th:
				case R.id.digit_btn_mh:
				case R.id.digit_btn_aide:
				case R.id.digit_btn_0:
				case R.id.digit_btn_1:
				case R.id.digit_btn_2:
				case R.id.digit_btn_3:
				case R.id.digit_btn_4:
				case R.id.digit_btn_5:
				case R.id.digit_btn_6:
				case R.id.digit_btn_7:
				case R.id.digit_btn_8:
				case R.id.digit_btn_9: {
					String value = ((Button) v).getText().toString();
					if (passwordEdit.getText().length() == 0) {
						// password holds the real characters while passwordEdit may show only "●"
						// masks; the two must stay the same length so that delete removes the same
						// position from both.
						password = value;
						if (!isPasswordPlain) {
							passwordEdit.setText("●");
						} else {
							passwordEdit.setText(value);
						}
						//将光标移到文章末尾
						passwordEdit.setSelection(passwordEdit.getText().length());
					} else if (value != null) {
						String str = passwordEdit.getText().toString();
						if (!isPasswordPlain) {
							str += "●";
						} else {
							str += value;
						}
						// Characters are always appended at the end, whatever the cursor position,
						// which is why every path moves the selection to the end afterwards.
						password += value;
						passwordEdit.setText(str);
						passwordEdit.setSelection(passwordEdit.getText().length());

					}
				}
					break;
				case R.id.zm_btn_space:
				case R.id.digit_btn_Space:
				case R.id.fh_btn_space: {
					// Space follows the same append rule as other keys, so a password may start
					// with or consist of spaces.
					if (passwordEdit.getText().length() == 0) {
						password = " ";
						if (!isPasswordPlain) {
							passwordEdit.setText("●");
						} else {
							passwordEdit.setText(" ");
						}
						//将光标移到文章末尾
						passwordEdit.setSelection(passwordEdit.getText().length());
					} else {
						String str = passwordEdit.getText().toString();
						if (!isPasswordPlain) {
							str += "●";
						} else {
							str += " ";
						}
						password += " ";
						passwordEdit.setText(str);
						passwordEdit.setSelection(passwordEdit.getText().length());

					}
				}
					break;
				case R.id.zm_btn_delete:
				case R.id.digit_btn_delete: {
					// 删除最后一个字符
					if (passwordEdit.getText().length() > 0) {
						String str = passwordEdit.getText().toString();
						str = str.substring(0, str.length() - 1);
						// If password is already empty while the field still shows text, the field
						// is cleared so the two do not drift further apart.
						if (password.length() > 0) {
							password = password.substring(0, password.length() - 1);
							passwordEdit.setText(str);
							passwordEdit.setSelection(passwordEdit.getText().length());
						} else {
							passwordEdit.setText("");
						}
					}
				}
					break;
				case R.id.btn_zm_123: {
					// 切换到数字键盘
					if (accountRowMenu != null) {

						accountRowMenu.dismiss();
					}

					// Keyboards are created lazily and bound with bindPopupCallback only at
					// creation; later switches just rebind the input field, so the callback is
					// never attached twice.
					if (accountPickerMenu == null) {

						accountPickerMenu = new DigitKeyboard2(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(accountPickerMenu);
					} else {
						accountPickerMenu.setInputField(passwordEdit);
					}

					accountPickerMenu.setOutsideTouchable(true);
					accountPickerMenu.setFocusable(false);
					accountPickerMenu.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				case R.id.digit_btn_abc: {
					// 切换到字母键盘
					if (accountPickerMenu != null) {

						accountPickerMenu.dismiss();
					}
					if (accountRowMenu == null) {

						accountRowMenu = new AbcKeyboard(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(accountRowMenu);
					} else {
						accountRowMenu.setInputField(passwordEdit);
					}
					accountRowMenu.setOutsideTouchable(true);
					accountRowMenu.setFocusable(false);
					accountRowMenu.showAtLocation(rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
					break;
				case R.id.digit_btn_finish:
					accountPickerMenu.dismiss();
					break;

				case R.id.fh_btn_finish:
					confirmAccountDialog.dismiss();
					break;

				// The symbol keyboard can be reached from both the digit and letter keyboards;
				// both paths share one AlphabetKeyboard instance.
				case R.id.digit_btn_add:
				{
					// 切换到符号键盘
					if (accountPickerMenu != null) {
						accountPickerMenu.dismiss();
					}
					if (confirmAccountDialog == null) {
						confirmAccountDialog = new AlphabetKeyboard(hostActivity,secureKeyListener,passwordEdit);
						bindPopupCallback(confirmAccountDialog);
					} else {
						confirmAccountDialog.setInputField(passwordEdit);
					}
					confirmAccountDialog.setOutsideTouchable(true);
					confirmAccountDialog.setFocusable(false);
					confirmAccountDialog.showAtLocation(rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
				break;
				case R.id.btn_zm_ABC:
				{
					// 切换到符号键盘
					if (accountRowMenu != null) {
						accountRowMenu.dismiss();
					}
					if (confirmAccountDialog == null) {
						confirmAccountDialog = new AlphabetKeyboard(hostActivity,secureKeyListener,passwordEdit);
						bindPopupCallback(confirmAccountDialog);
					} else {
						confirmAccountDialog.setInputField(passwordEdit);
					}
					confirmAccountDialog.setOutsideTouchable(true);
					confirmAccountDialog.setFocusable(false);
					confirmAccountDialog.showAtLocation(rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
				break;
				case R.id.btn_fh_123: {
					// 切换到数字键盘
					if (confirmAccountDialog != null) {

						confirmAccountDialog.dismiss();
					}
					if (accountPickerMenu == null) {

						accountPickerMenu = new DigitKeyboard2(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(accountPickerMenu);
					} else {
						accountPickerMenu.setInputField(passwordEdit);
					}
					accountPickerMenu.setOutsideTouchable(true);
					accountPickerMenu.setFocusable(false);
					accountPickerMenu.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				// Returning to the letter keyboard from symbols reuses accountRowMenu if it
				// exists, mirroring the digit_btn_abc path.
				case R.id.btn_fh_ABC:
					if (confirmAccountDialog != null) {

						confirmAccountDialog.dismiss();
					}
					if (accountRowMenu == null) {

						accountRowMenu = new AbcKeyboard(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(accountRowMenu);
					} else {
						accountRowMenu.setInputField(passwordEdit);
					}
					accountRowMenu.setOutsideTouchable(true);
					accountRowMenu.setFocusable(false);
					accountRowMenu.showAtLocation(rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
					break;

				case R.id.btn_fh_a:
				case R.id.btn_fh_b:
				case R.id.btn_fh_c:
				case R.id.btn_fh_d:
				case R.id.btn_fh_e:
				case R.id.btn_fh_f:
				case R.id.btn_fh_g:
				case R.id.btn_fh_h:
				case R.id.btn_fh_i:
				case R.id.btn_fh_j:
				case R.id.btn_fh_k:
				case R.id.btn_fh_l:
				case R.id.btn_fh_m:
				case R.id.btn_fh_n:
				case R.id.btn_fh_o:
				case R.id.btn_fh_p:
				case R.id.btn_fh_q:
				case R.id.btn_fh_r:
				case R.id.btn_fh_s:
				case R.id.btn_fh_t:
				case R.id.btn_fh_u:
				case R.id.btn_fh_v:
				case R.id.btn_fh_w:
				case R.id.btn_fh_x:
				case R.id.btn_fh_y:
				case R.id.btn_fh_z:
				case R.id.btn_fh_1:
				case R.id.btn_fh_2: {
					// Symbol-keyboard characters use the same masking and append logic as the
					// letter and digit keys above.
					String value = ((Button) v).getText().toString();
					if (passwordEdit.getText().length() == 0) {
						password = value;
						if (!isPasswordPlain) {
							passwordEdit.setText("●");
						} else {
							passwordEdit.setText(value);
						}
						passwordEdit.setSelection(passwordEdit.getText().length());
					} else if (value != null) {
						String str = passwordEdit.getText().toString();
						if (!isPasswordPlain) {
							str += "●";
						} else {
							str += value;
						}
						password += value;
						passwordEdit.setText(str);
						passwordEdit.setSelection(passwordEdit.getText().length());

					}
				}
					break;
				case R.id.fh_btn_delete: {
					// 删除最后一个字符
					if (passwordEdit.getText().length() > 0) {
						String str = passwordEdit.getText().toString();
						str = str.substring(0, str.length() - 1);
						if (password.length() > 0) {
							password = password.substring(0, password.length() - 1);
							passwordEdit.setText(str);
							passwordEdit.setSelection(passwordEdit.getText().length());
						} else {
							passwordEdit.setText("");
						}
					}
				}
					break;
			}
		}
	};

}
