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

/**
 * Login fragment for trading. It drives three custom pop-up keyboards: letters, digits and
 * symbols. All of them type into verifyCodeEdit through one shared click listener.
 */
public class TradeLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private View rootView;
	
	private EditText verifyCodeEdit;
	
	// 软键盘
	public AbcKeyboard symbolKeyboard; // 字母键盘
	public DigitKeyboard2 digitKeyboard; // 数字键盘
	public AlphabetKeyboard confirmTimeoutDialog; // 符号键盘
	
	// 自定义键盘事件  
	private View.OnClickListener keyClickListener2 = new View.OnClickListener() {
		
	// One handler serves every key on all three keyboards, dispatched by view id. Character keys
	// insert their label at the cursor. Delete removes one character before the cursor. The switch
	// keys hide the current keyboard and show another.
	@Override
	public void onClick(View view) { 
		String strText = ""; 
		switch (view.getId()) { 
		case R.id.btn_zm_a: 
		case R.id.btn_zm_b: 
		case R.id.btn_zm_c: 
		case R.id.btn_zm_d: 
		case R.id.btn_zm_e: 
		case R.id.btn_zm_f: 
		case R.id.btn_zm_g: 
			// 通过view对象拿到按钮的文本内容
			strText = ((Button) view).getText().toString(); 
			// When the field is empty the label becomes the whole text and the cursor moves to its
			// end. The break skips the insertion path below, so getSelectionStart is never read on
			// an empty field.
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				// setText replaces the whole content and resets the cursor, so the cursor has to
				// be placed again right after this call.
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		case R.id.btn_zm_h: 
		case R.id.btn_zm_i: 
		case R.id.btn_zm_j: 
		case R.id.btn_zm_k: 
		case R.id.btn_zm_l: 
		case R.id.btn_zm_m: 
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		case R.id.btn_zm_n: 
		case R.id.btn_zm_o: 
		case R.id.btn_zm_p: 
		case R.id.btn_zm_q: 
		case R.id.btn_zm_r: 
		case R.id.btn_zm_s: 
		case R.id.btn_zm_t: 
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		case R.id.btn_zm_u: 
		case R.id.btn_zm_v: 
		case R.id.btn_zm_w: 
		case R.id.btn_zm_x: 
		case R.id.btn_zm_y: 
		case R.id.btn_zm_z: 
			strText = ((Button) view).getText().toString();
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		case R.id.zm_btn_space: {
			// Space is inserted as a fixed string instead of being read from the button label.
			// This makes the cursor step of 1 below always match the inserted length.
			strText = " ";
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText == null && strText != " ") {
				break; 
			} 
			// 文本输入框现有的文本内容
			String etContent = verifyCodeEdit.getText().toString();
			// 将输入的内容替换 
			int startIndex = verifyCodeEdit.getSelectionStart();
			StringBuffer sb = new StringBuffer(etContent); 
			sb.insert(startIndex, strText); // 光标所在位置插入文字 
			verifyCodeEdit.setText(sb.toString()); 
			// 重新定位光标位置 
			if(strText.equals("")){
				Selection.setSelection(verifyCodeEdit.getText(), startIndex);
			}else{
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1);
			} 
			break; 
		}
		case R.id.zm_btn_delete: 
			// Delete acts only when the field is non-empty and the cursor is past position 0. At
			// position 0 nothing changes.
			if (verifyCodeEdit.getText().length() > 0) {
				String text = verifyCodeEdit.getText().toString();
				int selectedindex = verifyCodeEdit.getSelectionStart();
				// The end index is set equal to the start, so exactly one character before the
				// cursor is removed, whatever the selection covers. For example, "abc" with the
				// cursor at 2 becomes "ac" with the cursor at 1.
				int selectedendindex = selectedindex;
				if (selectedindex > 0) {
					StringBuffer sbff = new StringBuffer(text).delete(
							selectedindex - 1, selectedendindex);
					verifyCodeEdit.setText(sbff.toString());
					Selection.setSelection(verifyCodeEdit.getText(),
							selectedindex - 1);
				}
			}
			break; 
		case R.id.btn_zm_123: // 切换为数字键盘 
			// The current keyboard is dismissed before the next one is shown, so only one pop-up
			// is up at a time.
			if (symbolKeyboard != null) { 
				symbolKeyboard.dismiss(); 
			} 
			// Each keyboard is created on first use and then reused. bindPopupCallback runs only
			// at creation, so the callback is bound once per instance. Reused instances are
			// pointed at verifyCodeEdit again through setEditText.
			if (digitKeyboard == null) {
				digitKeyboard = new DigitKeyboard2(hostActivity, keyClickListener2, verifyCodeEdit);
				bindPopupCallback(digitKeyboard); 
			} else { 
				digitKeyboard.setEditText(verifyCodeEdit); 
			}
			digitKeyboard.setOutsideTouchable(true);
			// A non-focusable pop-up leaves focus with the window underneath, so verifyCodeEdit
			// keeps its cursor while keys are tapped.
			digitKeyboard.setFocusable(false);																														
			// The keyboard is anchored to the login layout, at the bottom and centred, with no
			// offset.
			digitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break; 

		case R.id.btn_zm_ABC: // 切换为符号键盘 
			if (symbolKeyboard != null) { 
				symbolKeyboard.dismiss(); 
			} 
			if (confirmTimeoutDialog == null) {
				confirmTimeoutDialog = new AlphabetKeyboard(hostActivity, keyClickListener2, verifyCodeEdit); 
				bindPopupCallback(confirmTimeoutDialog); 
			} else { 
				confirmTimeoutDialog.setEditText(verifyCodeEdit); 
			}
			confirmTimeoutDialog.setOutsideTouchable(true);
			confirmTimeoutDialog.setFocusable(false);	
			confirmTimeoutDialog.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break; 

		case R.id.zm_btn_finish:
			// This requires symbolKeyboard to be non-null. There is no null check here, unlike the
			// switch branches.
			symbolKeyboard.dismiss(); 
			break; 
			
		 //**************************************************************
		 //******************* DigitKeyboard2 数字键盘******************
		 //**************************************************************	
		case R.id.digit_btn_0: 
		case R.id.digit_btn_1: 
		case R.id.digit_btn_2: 
		case R.id.digit_btn_3: 
		case R.id.digit_btn_4: 
		case R.id.digit_btn_5: 
		case R.id.digit_btn_6: 
		case R.id.digit_btn_7: 
		case R.id.digit_btn_8: 
		case R.id.digit_btn_9: 
			// Digit keys follow the same empty-field and insert-at-cursor rules as the letter
			// keys, including the one-character cursor step.
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			
			break; 
			
		case R.id.digit_btn_wh: 
		case R.id.digit_btn_th: 
		case R.id.digit_btn_mh: 
		case R.id.digit_btn_fx: 
		case R.id.digit_btn_aide: 
			// These keys insert their button label, so the cursor step of 1 holds only while each
			// label is one character long.
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			
			break; 
			
		case R.id.digit_btn_comma://逗号
		case R.id.digit_btn_stop://点	
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			
			break; 
			
		 case R.id.digit_btn_Space: {
			// Same fixed single-space insertion as the letter keyboard's space key.
			strText = " ";
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText == null && strText != " ") {
				break; 
			} 
			// 文本输入框现有的文本内容
			String etSpace = verifyCodeEdit.getText().toString();
			// 将输入的内容替换 
			int startSpace = verifyCodeEdit.getSelectionStart();
			StringBuffer sbSpace = new StringBuffer(etSpace); 
			sbSpace.insert(startSpace, strText); // 光标所在位置插入文字 
			verifyCodeEdit.setText(sbSpace.toString()); 
			// 重新定位光标位置 
			if(strText.equals("")){
				Selection.setSelection(verifyCodeEdit.getText(), startSpace);
			}else{
				Selection.setSelection(verifyCodeEdit.getText(), startSpace + 1);
			} 
			break; 
		 }
			
		 case R.id.digit_btn_delete: 
			// Same one-character backspace as the letter keyboard: nothing happens at position 0
			// or on an empty field.
			if (verifyCodeEdit.getText().length() > 0) {
				String text = verifyCodeEdit.getText().toString();
				int selectedindex = verifyCodeEdit.getSelectionStart();
				int selectedendindex = selectedindex;
				if (selectedindex > 0) {
					StringBuffer sbff = new StringBuffer(text).delete(
							selectedindex - 1, selectedendindex);
					verifyCodeEdit.setText(sbff.toString());
					Selection.setSelection(verifyCodeEdit.getText(),
							selectedindex - 1);
				}
			}
			break; 
		 case R.id.digit_btn_add: // 切换为符号键盘 
				// Leaving the digit keyboard dismisses it before the symbol keyboard is created or
				// reused and then shown.
				if (digitKeyboard != null) { 
					digitKeyboard.dismiss(); 
				} 
				if (confirmTimeoutDialog == null) {
					confirmTimeoutDialog = new AlphabetKeyboard(hostActivity, keyClickListener2, verifyCodeEdit); 
					bindPopupCallback(confirmTimeoutDialog); 
				} else { 
					confirmTimeoutDialog.setEditText(verifyCodeEdit); 
				}
				confirmTimeoutDialog.setOutsideTouchable(true);
				confirmTimeoutDialog.setFocusable(false);	
				confirmTimeoutDialog.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break; 
		
			 case R.id.digit_btn_abc: // 切换为字母键盘
					// Same pattern in the other direction: hide the digit keyboard, then show the
					// letter keyboard, created on first use.
					if (digitKeyboard != null) { 
						digitKeyboard.dismiss(); 
					} 
					if (symbolKeyboard == null) {
						symbolKeyboard = new AbcKeyboard(hostActivity, keyClickListener2, verifyCodeEdit); 
						bindPopupCallback(symbolKeyboard); 
					} else { 
						symbolKeyboard.setEditText(verifyCodeEdit); 
					}
					symbolKeyboard.setOutsideTouchable(true);
					symbolKeyboard.setFocusable(false);	
					symbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break; 
		
		case R.id.digit_btn_finish: 
			// This requires digitKeyboard to be non-null, because dismiss is called without a
			// check.
			digitKeyboard.dismiss(); 
			break; 
			
		
		 //**************************************************************
		 //****************** AlphabetKeyboard 符号键盘******************
		 //**************************************************************
		 case R.id.btn_fh_a: 
			 case R.id.btn_fh_b: 
			 case R.id.btn_fh_c: 
			 case R.id.btn_fh_d: 
			 case R.id.btn_fh_e: 
			 case R.id.btn_fh_f: 
			 case R.id.btn_fh_g: 
				 // 通过view对象拿到按钮的文本内容
				 strText = ((Button) view).getText().toString(); 
				 if (verifyCodeEdit.getText().length() == 0) {
						verifyCodeEdit.setText(strText);
						verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
						break;
					} 
			     if (strText != null) { 
			         // 文本输入框现有的文本内容 
			         String etContent = verifyCodeEdit.getText().toString();
			         // 将输入的内容替换 
			         int startIndex = verifyCodeEdit.getSelectionStart();
			         StringBuffer sb = new StringBuffer(etContent); 
			         sb.insert(startIndex, strText); // 光标所在位置插入文字 
			         verifyCodeEdit.setText(sb.toString()); 
			         // 重新定位光标位置 
			         Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			     } 
			     break; 
			    case R.id.btn_fh_h: 
			    case R.id.btn_fh_i: 
			    case R.id.btn_fh_j: 
			    case R.id.btn_fh_k: 
			    case R.id.btn_fh_l: 
			    case R.id.btn_fh_m: 
			    	strText = ((Button) view).getText().toString(); 
			    	 if (verifyCodeEdit.getText().length() == 0) {
							verifyCodeEdit.setText(strText);
							verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
							break;
						} 
			        if (strText != null) { 
			            // 文本输入框现有的文本内容 
			            String etContent = verifyCodeEdit.getText().toString();
			            // 将输入的内容替换 
			            int startIndex = verifyCodeEdit.getSelectionStart();
			            StringBuffer sb = new StringBuffer(etContent); 
			            sb.insert(startIndex, strText); // 光标所在位置插入文字 
			            verifyCodeEdit.setText(sb.toString()); 
			            // 重新定位光标位置 
			            Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			        } 

			        break; 
			    case R.id.btn_fh_n: 
			    case R.id.btn_fh_o: 
			    case R.id.btn_fh_p: 
			    case R.id.btn_fh_q: 
			    case R.id.btn_fh_r: 
			    case R.id.btn_fh_s: 
			    case R.id.btn_fh_t: 
			    	strText = ((Button) view).getText().toString(); 
			    	 if (verifyCodeEdit.getText().length() == 0) {
							verifyCodeEdit.setText(strText);
							verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
							break;
						} 
			        if (strText != null) { 
			            // 文本输入框现有的文本内容 
			            String etContent = verifyCodeEdit.getText().toString();
			            // 将输入的内容替换 
			            int startIndex = verifyCodeEdit.getSelectionStart();
			            StringBuffer sb = new StringBuffer(etContent); 
			            sb.insert(startIndex, strText); // 光标所在位置插入文字 
			            verifyCodeEdit.setText(sb.toString()); 
			            // 重新定位光标位置 
			            Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			        } 

			        break; 
			    case R.id.btn_fh_u: 
			    case R.id.btn_fh_v: 
			    case R.id.btn_fh_w: 
			    case R.id.btn_fh_x: 
				case R.id.btn_fh_y: 
			    case R.id.btn_fh_z: 
			    	strText = ((Button) view).getText().toString(); 
			    	 if (verifyCodeEdit.getText().length() == 0) {
							verifyCodeEdit.setText(strText);
							verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
							break;
						} 
			        if (strText != null) { 
			            // 文本输入框现有的文本内容 
			            String etContent = verifyCodeEdit.getText().toString();
			            // 将输入的内容替换 
			            int startIndex = verifyCodeEdit.getSelectionStart();
			            StringBuffer sb = new StringBuffer(etContent); 
			            sb.insert(startIndex, strText); // 光标所在位置插入文字 
			            verifyCodeEdit.setText(sb.toString()); 
			            // 重新定位光标位置 
			            Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			        } 

			        break; 
		
		case R.id.fh_btn_space: {
			// Fixed single-space insertion, matching the other two keyboards.
			strText = " ";
			 if (verifyCodeEdit.getText().length() == 0) {
					verifyCodeEdit.setText(strText);
					verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
					break;
				} 
		     if (strText == null && strText != " ") {
		         break; 
		     } 
		     // 文本输入框现有的文本内容
		     String etSpace = verifyCodeEdit.getText().toString();
		     // 将输入的内容替换 
		     int startSpace = verifyCodeEdit.getSelectionStart();
		     StringBuffer sbSpace = new StringBuffer(etSpace); 
		     sbSpace.insert(startSpace, strText); // 光标所在位置插入文字 
		     verifyCodeEdit.setText(sbSpace.toString()); 
		     // 重新定位光标位置 
		     if(strText.equals("")){
					Selection.setSelection(verifyCodeEdit.getText(), startSpace);
				}else{
					Selection.setSelection(verifyCodeEdit.getText(), startSpace + 1);
				}  
		     break; 
		}
		 case R.id.fh_btn_delete: 
			// One character before the cursor is removed, and the selection end is ignored.
			if (verifyCodeEdit.getText().length() > 0) {
				String text = verifyCodeEdit.getText().toString();
				int selectedindex = verifyCodeEdit.getSelectionStart();
				int selectedendindex = selectedindex;
				if (selectedindex > 0) {
					StringBuffer sbff = new StringBuffer(text).delete(
							selectedindex - 1, selectedendindex);
					verifyCodeEdit.setText(sbff.toString());
					Selection.setSelection(verifyCodeEdit.getText(),
							selectedindex - 1);
				}
			}
		     break; 
		 case R.id.btn_fh_1: 
		 case R.id.btn_fh_2: 
			 	// These two keys insert their labels with the same cursor step of 1.
			 	strText = ((Button) view).getText().toString(); 
			 	 if (verifyCodeEdit.getText().length() == 0) {
						verifyCodeEdit.setText(strText);
						verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
						break;
					} 
			    if (strText != null) { 
			        // 文本输入框现有的文本内容 
			        String etContent = verifyCodeEdit.getText().toString();
			        // 将输入的内容替换 
			        int startIndex = verifyCodeEdit.getSelectionStart();
			        StringBuffer sb = new StringBuffer(etContent); 
			        sb.insert(startIndex, strText); // 光标所在位置插入文字 
			        verifyCodeEdit.setText(sb.toString()); 
			        // 重新定位光标位置 
			        Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			    } 
			    break; 
			   
		 case R.id.btn_fh_123: // 切换为数字键盘 
						// The symbol keyboard is hidden before the digit keyboard is shown, so the
						// two never overlap.
						if (confirmTimeoutDialog != null) { 
							confirmTimeoutDialog.dismiss(); 
						} 
						if (digitKeyboard == null) {
							digitKeyboard = new DigitKeyboard2(hostActivity, keyClickListener2, verifyCodeEdit); 
							bindPopupCallback(digitKeyboard); 
						} else { 
							digitKeyboard.setEditText(verifyCodeEdit); 
						}
						digitKeyboard.setOutsideTouchable(true);
						digitKeyboard.setFocusable(false);	
						digitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						break; 
		
		case R.id.btn_fh_ABC: // 切换为字母键盘
					// The symbol keyboard is hidden before the letter keyboard is created or
					// reused.
					if (confirmTimeoutDialog != null) { 
						confirmTimeoutDialog.dismiss(); 
					} 
					if (symbolKeyboard == null) {
						symbolKeyboard = new AbcKeyboard(hostActivity, keyClickListener2, verifyCodeEdit); 
						bindPopupCallback(symbolKeyboard); 
					} else { 
						symbolKeyboard.setEditText(verifyCodeEdit); 
					}
					symbolKeyboard.setOutsideTouchable(true);
					symbolKeyboard.setFocusable(false);	
					symbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break; 
		
        case R.id.fh_btn_finish: 
			// This requires confirmTimeoutDialog to be non-null, because it is dismissed without a
			// check.
			confirmTimeoutDialog.dismiss(); 
			break; 
        
		// Ids that are not listed fall through without changing the field.
		default: 
	        break; 
		} 
	} 
};

}
