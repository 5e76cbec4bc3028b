/*
 * Shows a list of PbGdzhData records in a popup as wide as an anchor view, with rows built by
 * GdzhAdapter and row taps passed straight to the caller's listener. The constructor does all the
 * wiring, so after construction the popup only needs to be shown.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.GdzhAdapter;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

public class AccountPopupWindow extends PopupWindow {

	private ArrayList<PbGdzhData> accounts;
	private GdzhAdapter adapter;
	private View contentView;
	private ListView listView;
	private View anchor;
	private AdapterView.OnItemClickListener listener;

	public AccountPopupWindow(Context context, ArrayList<PbGdzhData> accounts,
			View anchor, AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		this.accounts = accounts;
		this.anchor = anchor;
		this.listener = itemClickListener;

		contentView = LayoutInflater.from(context).inflate(
				R.layout.pb_zq_gdzh_list, null);
		setContentView(contentView);

		// The anchor must already be laid out when this runs, because getWidth returns 0 before
		// layout.
		setWidth(this.anchor.getWidth());

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);

		listView = (ListView) contentView.findViewById(R.id.zq_gdzhlist);
		adapter = new GdzhAdapter(context, this.accounts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this.listener);

	}
}
