package com.galrero.pbmobile.trade;

import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.DigitKeyboardPopup;
import com.galrero.pbmobile.customui.LetterKeyboardPopup;
import com.galrero.pbmobile.customui.SymbolKeyboardPopup;

/**
 * Login screen fragment whose account field is filled from in-app popup keyboards rather than the
 * system IME. One listener serves every key on the letter, digit and symbol popups.
 */
public class TradeLoginFragment extends BaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * This is the only field that any popup key edits. Every popup is handed this view when it is
     * created or reused.
     */
    private EditText accountEdit;
    public SymbolKeyboardPopup alphabetKeyboard;
    public LetterKeyboardPopup letterKeyboardAlt;
    public LetterKeyboardPopup otherLetterKeyboard;
    public DigitKeyboardPopup symbolKeyboard;
    private View rootView;

    // Shared click handler for the letter, digit and symbol soft keyboards
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        // Each key press rebuilds the whole field text, then restores the caret. setText replaces
        // the content, so the old caret position must be read before that call.
        @Override
        public void onClick(View v) {
            String key = "";
            int curPos = 0;
            StringBuffer curText = null;

            switch(v.getId()) {
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_0:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                    // The key inserts its own button label, so a key's output changes only by
                    // changing its layout text.
                    key = ((Button)v).getText().toString();
                    // An empty field takes the key text directly and puts the caret at its end.
                    // This skips reading a caret position from a field that has no text.
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            // Insertion happens at the selection start. A selected range is not
                            // removed, so the key text goes in before it.
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());

                            // The caret moves one place past the insertion point. For a
                            // one-character label such as "7" inserted at position 2 of "ABCD",
                            // the result is "AB7CD" with the caret at 3.
                            Selection.setSelection(accountEdit.getText(), curPos + 1);
                        }
                    }
                    break;
                // Backspace removes the single character before the caret. It does nothing on an
                // empty field or with the caret at position 0.
                case R.id.digit_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        //获得当前用户输入的字符串序列
                        curText = new StringBuffer(accountEdit.getText().toString()) ;
                        //获得当前光标位置
                        curPos = accountEdit.getSelectionStart();
                        //索引大于0时
                        if(curPos > 0)
                        {
                            //删除当前光标之前的字符串
                            curText.delete(curPos - 1, curPos);
                            //将用户的输入转换为字符串
                            accountEdit.setText(curText.toString());
                            // Keeps the caret where the deleted character was. For "AB|C", the
                            // caret at 2 becomes "A|C" with the caret at 1.
                            Selection.setSelection(accountEdit.getText(), curPos - 1);
                        }
                    }
                    break;
                // Space follows the same insertion rules as a printable key, so the caret advances
                // by one.
                case R.id.digit_btn_Space:
                    key = " ";
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());
                            if(key=="") {
                                Selection.setSelection(accountEdit.getText(), curPos);
                            } else {
                                Selection.setSelection(accountEdit.getText(), curPos + 1);
                            }
                        }
                    }
                    break;
                // Finish on the digit layout closes only the popup held in symbolKeyboard.
                case R.id.digit_btn_finish:


                    symbolKeyboard.dismiss();
                    break;
                // Switching layouts closes the current popup before showing the next one, so only
                // one keyboard is on screen at a time.
                case R.id.digit_btn_add:

                    if(symbolKeyboard != null)
                        symbolKeyboard.dismiss();

                    // Popups are created lazily and kept for reuse. A reused popup is pointed at
                    // the account field again instead of being rebuilt.
                    if(alphabetKeyboard == null)
                    {
                        alphabetKeyboard = new SymbolKeyboardPopup(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(alphabetKeyboard);
                    }
                    else
                    {
                        alphabetKeyboard.setEditText(accountEdit);
                    }

                    alphabetKeyboard.setOutsideTouchable(true);
                    // The popup is not focusable, so focus and the caret stay in the account field
                    // while keys are tapped.
                    alphabetKeyboard.setFocusable(false);
                    // The popup is anchored to the login layout and shown at the bottom centre
                    // with no offset.
                    alphabetKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    break;
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:
                    // Letter keys insert their button label with the same empty-field and caret
                    // rules as the digit keys.
                    key = ((Button)v).getText().toString();
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());

                            Selection.setSelection(accountEdit.getText(), curPos + 1);
                        }
                    }
                    break;
                // Backspace on the letter layout behaves the same as the digit-layout delete key.
                case R.id.zm_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        //获得当前用户输入的字符串序列
                        curText = new StringBuffer(accountEdit.getText().toString()) ;
                        //获得当前光标位置
                        curPos = accountEdit.getSelectionStart();
                        //索引大于0时
                        if(curPos > 0)
                        {
                            //删除当前光标之前的字符串
                            curText.delete(curPos - 1, curPos);
                            //将用户的输入转换为字符串
                            accountEdit.setText(curText.toString());
                            Selection.setSelection(accountEdit.getText(), curPos - 1);
                        }
                    }
                    break;
                // Space on the letter layout behaves the same as the digit-layout space key.
                case R.id.zm_btn_space:
                    key = " ";
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());
                            if(key=="") {
                                Selection.setSelection(accountEdit.getText(), curPos);
                            } else {
                                Selection.setSelection(accountEdit.getText(), curPos + 1);
                            }
                        }
                    }
                    break;
                // From the letter layout, 123 closes letterKeyboardAlt and shows the popup held in
                // symbolKeyboard.
                case R.id.btn_zm_123:
                    if(letterKeyboardAlt != null)
                        letterKeyboardAlt.dismiss();

                    if(symbolKeyboard == null)
                    {
                        symbolKeyboard = new DigitKeyboardPopup(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(symbolKeyboard);
                    }
                    else
                    {
                        symbolKeyboard.setEditText(accountEdit);
                    }

                    symbolKeyboard.setOutsideTouchable(true);
                    symbolKeyboard.setFocusable(false);
                    symbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Finish on the letter layout closes only letterKeyboardAlt.
                case R.id.zm_btn_finish:

                    letterKeyboardAlt.dismiss();
                    break;
                // From the letter layout, ABC closes letterKeyboardAlt and shows the popup held in
                // alphabetKeyboard.
                case R.id.btn_zm_ABC:
                    if(letterKeyboardAlt != null)
                        letterKeyboardAlt.dismiss();

                    if(alphabetKeyboard == null)
                    {
                        alphabetKeyboard = new SymbolKeyboardPopup(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(alphabetKeyboard);
                    }
                    else
                    {
                        alphabetKeyboard.setEditText(accountEdit);
                    }

                    alphabetKeyboard.setOutsideTouchable(true);
                    alphabetKeyboard.setFocusable(false);
                    alphabetKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                case R.id.btn_fh_2:
                    // Symbol-layout keys, including the two numbered ones, insert their label like
                    // every other printable key.
                    key = ((Button)v).getText().toString();
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());

                            Selection.setSelection(accountEdit.getText(), curPos + 1);
                        }
                    }
                    break;
                // Backspace on the symbol layout behaves the same as the other delete keys.
                case R.id.fh_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        //获得当前用户输入的字符串序列
                        curText = new StringBuffer(accountEdit.getText().toString()) ;
                        //获得当前光标位置
                        curPos = accountEdit.getSelectionStart();
                        //索引大于0时
                        if(curPos > 0)
                        {
                            //删除当前光标之前的字符串
                            curText.delete(curPos - 1, curPos);
                            //将用户的输入转换为字符串
                            accountEdit.setText(curText.toString());
                            Selection.setSelection(accountEdit.getText(), curPos - 1);
                        }
                    }
                    break;
                case R.id.fh_btn_space:
                    key = " ";
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());
                            if(key=="") {
                                Selection.setSelection(accountEdit.getText(), curPos);
                            } else {
                                Selection.setSelection(accountEdit.getText(), curPos + 1);
                            }
                        }
                    }
                    break;
                // From the symbol layout, 123 closes alphabetKeyboard and shows symbolKeyboard.
                case R.id.btn_fh_123:
                    if(alphabetKeyboard != null)
                        alphabetKeyboard.dismiss();

                    if(symbolKeyboard == null)
                    {
                        symbolKeyboard = new DigitKeyboardPopup(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(symbolKeyboard);
                    }
                    else
                    {
                        symbolKeyboard.setEditText(accountEdit);
                    }

                    symbolKeyboard.setOutsideTouchable(true);
                    symbolKeyboard.setFocusable(false);
                    symbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    break;
                // Finish on the symbol layout closes only alphabetKeyboard.
                case R.id.fh_btn_finish:
                    alphabetKeyboard.dismiss();
                    break;
                // From the symbol layout, ABC closes alphabetKeyboard and shows letterKeyboardAlt.
                case R.id.btn_fh_ABC:
                    if(alphabetKeyboard != null)
                        alphabetKeyboard.dismiss();

                    if(letterKeyboardAlt == null)
                    {
                        letterKeyboardAlt = new LetterKeyboardPopup(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(letterKeyboardAlt);
                    }
                    else
                    {
                        letterKeyboardAlt.setEditText(accountEdit);
                    }

                    letterKeyboardAlt.setOutsideTouchable(true);
                    letterKeyboardAlt.setFocusable(false);
                    letterKeyboardAlt.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // From the digit layout, abc closes symbolKeyboard and shows letterKeyboardAlt.
                case R.id.digit_btn_abc:
                    if(symbolKeyboard != null)
                        symbolKeyboard.dismiss();

                    if(letterKeyboardAlt == null)
                    {
                        letterKeyboardAlt = new LetterKeyboardPopup(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(letterKeyboardAlt);
                    }
                    else
                    {
                        letterKeyboardAlt.setEditText(accountEdit);
                    }

                    letterKeyboardAlt.setOutsideTouchable(true);
                    letterKeyboardAlt.setFocusable(false);
                    letterKeyboardAlt.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Clicks from views not listed above leave the field unchanged.
                default:
                    break;
            }
        }

    };

}
