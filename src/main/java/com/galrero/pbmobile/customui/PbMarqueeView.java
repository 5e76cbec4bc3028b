/*
 * Sets itself up as a single-line marquee that repeats forever and stays selected, and keeps a
 * list of contracts. On each refresh it reads their quotes from the shared PbHQDataManager store
 * and builds one spanned line, which setText shows.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * One line that scrolls the latest quotes of a list of contracts (the index bar above the
 * self-selected list): name, price, change and change percent, coloured up or down.
 */
public class PbMarqueeView extends TextView {

	private ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>();

	public PbMarqueeView(Context context) {
		this(context, null);
	}

	public PbMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without end.
		setMarqueeRepeatLimit(-1);
		setGravity(Gravity.CENTER_VERTICAL);
		// TextView runs a marquee only while the view is selected or focused, so it marks itself
		// selected.
		setSelected(true);
	}

	public void setCodeList(ArrayList<PbCodeInfo> codes) {
		// The caller's list is kept, not copied, so later changes to it show at the next refresh;
		// null becomes an empty list.
		codeList = codes == null ? new ArrayList<PbCodeInfo>() : codes;
	}

	/**
	 * Builds the line again from the quotes held now; contracts without a quote show "--".
	 */
	public void refresh() {
		SpannableStringBuilder line = new SpannableStringBuilder();
		for (int i = 0; i < codeList.size(); i++) {
			PbCodeInfo code = codeList.get(i);
			if (code == null) {
				continue;
			}
			// A fresh record for each contract keeps fields of the previous contract out of this
			// one.
			PbStockRecord record = new PbStockRecord();
			// found reports whether the store had data for this market and contract.
			boolean found = PbHQDataManager.getInstance().getHQData_Other().getData(record, code.MarketID, code.ContractID, false);
			// Prefers the name from the quote, then the contract's own name, then its ID.
			String name = record.ContractName != null && record.ContractName.length() > 0 ? record.ContractName
					: (code.ContractName != null ? code.ContractName : code.ContractID);
			if (line.length() > 0) {
				// Four spaces separate contracts, with none before the first.
				line.append("    ");
			}
			line.append(name).append(' ');
			if (!found || record.HQRecord == null) {
				line.append("--");
				continue;
			}
			// Only the quote text is coloured; the name keeps the view's text colour.
			int start = line.length();
			line.append(QuoteFormatter.getFieldTextOf(record, 5)).append(' ')
					.append(QuoteFormatter.getFieldTextOf(record, 32)).append(' ')
					.append(QuoteFormatter.getFieldTextOf(record, 24));
			// One colour, the one QuoteFormatter gives for field 5, covers all three fields.
			line.setSpan(new ForegroundColorSpan(QuoteFormatter.getFieldColor(record, 5)), start, line.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(line);
		// Selecting again after setText keeps the marquee running on the new text.
		setSelected(true);
	}
}
