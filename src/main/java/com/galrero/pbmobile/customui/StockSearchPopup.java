/*
 * Shows a popup list of the gold contracts and reports the chosen row to a Handler. The
 * constructor fills each PbCodeInfo in the gold list with name and group data from its market's
 * name table, then binds the list to CodeListAdapter. A row click sends message 100032 with the
 * row index under 'pos' and dismisses the popup. On dismissal the activity window's alpha returns
 * to 1, undoing setDimmed(true).
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.CodeListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;

import java.util.ArrayList;

public class StockSearchPopup extends PopupWindow {
	
	private Context context;
	private View contentView;
	private ListView stockList;
	private Handler handler;
	private ArrayList<PbCodeInfo> stocks;
	private CodeListAdapter stockAdapter;

	public StockSearchPopup(Context context, View.OnClickListener listener, Handler handler) {
		this.context = context;
		this.handler = handler;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_jy_search_pop, null);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable is set, fully transparent here, so the focusable popup is
		// dismissed by touches outside it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setDimmed(false);
			}
		});
		stockList = (ListView) contentView.findViewById(R.id.zq_shijailist);
		stocks = PbGlobalData.getInstance().getGoldHY();
		// Each entry's market must have a name table; there is no null check, so a null table
		// throws here.
		for (int i = 0; i < stocks.size(); i++) {
			PbCodeInfo subject = stocks.get(i);
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
					subject.MarketID);
			PbNameTableItem tableItem = new PbNameTableItem();
			nameTable.getItemData(tableItem, subject.MarketID,
					subject.ContractID);
			// Writes onto the objects in the list returned by getGoldHY; that same list is then
			// handed to the adapter.
			subject.ContractName = tableItem.ContractName;
			subject.GroupFlag = tableItem.GroupFlag;
			subject.GroupOffset = tableItem.GroupOffset;
		}
		stockAdapter = new CodeListAdapter(context, stocks);
		stockList.setAdapter(stockAdapter);
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				//选择当前代码
				Message msg = handler.obtainMessage();
				msg.what = 100032;
				Bundle bundle = new Bundle();
				// The Bundle is attached before putInt, and the value still arrives because
				// Message keeps the Bundle reference.
				msg.setData(bundle);

				// position indexes the gold list in its current order, so the receiver must
				// resolve it against that same list.
				bundle.putInt("pos", position);
				handler.sendMessage(msg);
				dismiss();
			}
		});
	}
	
	/**
	 * Sets window to be dimmed/undimmed
	 */
	public StockSearchPopup setDimmed(boolean dimmed) {
		// context must be an Activity; any other Context makes the cast throw.
		if (context != null) {
			if (dimmed) {
				setWindowAlpha((Activity) context, (float) 0.5);
			} else {
				setWindowAlpha((Activity) context, (float) 1);
			}
		}
		// Returns this so the call can be chained, for example right after constructing the popup.
		return this;
	}
	
	private void setWindowAlpha(Activity activity, float alpha) {
		// An alpha of 0.5 makes the whole activity window half transparent, and 1 restores it.
		// FLAG_DIM_BEHIND is added on every call and never cleared here.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Forwards the row index to the adapter's setSelectedPosition; no notifyDataSetChanged call is
	 * made here.
	 */
	public void highlightItem(int position) {
		if (stockAdapter != null) {
			stockAdapter.setSelectedPosition(position);
		}
	}
}
