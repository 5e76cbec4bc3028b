/*
 * Shows position rows from a JSONArray. Each row has a name (falling back to the code), the code,
 * a type, a price and a quantity equal to the key "130" volume minus the key "113" volume.
 * PbTradeData turns the trade market and code into a quote market ID and code. These are then
 * looked up in that market's name table from PbHQDataManager, and when the lookup succeeds the
 * price is formatted to the entry's PriceDecimal places. Tapping a row toggles it as the single
 * selected row and redraws the list. Only the selected row shows its menu, and that menu's button
 * sends a message to the Handler with arg1 set to the position.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.data.format.MarketTypeUtil;

/**
 * 持仓页列表
 */
public class PositionListAdapter extends BaseAdapter
{
	private JSONArray positionList;
	public Context context;
	private Handler handler;
	/**
	 * Changed by ItemClickListener on every row tap and by setSelectedPosition; -1 means every
	 * row's menu is hidden.
	 */
	private int selectedPosition = -1;//选中项下标，该项点开按钮版
	
	public PositionListAdapter(Context ctx, JSONArray pl, Handler h)
	{
		this.positionList = pl;
		this.context = ctx;
		this.handler = h;
	}

	@Override
	public int getCount() {
		return positionList.size();
	}

	@Override
	public Object getItem(int position) {
		return positionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does not redraw by itself, unlike ItemClickListener, which calls notifyDataSetChanged after
	 * changing the selection.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = View.inflate(context, R.layout.pb_zq_kc_listview_item, null);
			
			holder = new ViewHolder();

			holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qq_kcname);
			holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qq_code);
			holder.typeText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kclx);
			holder.priceText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcwtjg);
			holder.quantityText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcsl);
			holder.menuLayout = (RelativeLayout)convertView.findViewById(R.id.rlayout_kc_list_menu);
			holder.menuButton = (ImageView)convertView.findViewById(R.id.tv_kc_cd);
			holder.rowLayout = convertView.findViewById(R.id.zq_trade_kc_layout);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject json = (JSONObject) positionList.get(position);
		String codeStr = "";
		String marketStr = ""; //交易市场
		String contractName = "";//名称
		String type = "";//类型
		String price = "";//委托价格
		String quantity = "";//数量
		
		codeStr = json.getAsString("63");
		marketStr = json.getAsString("54");
		contractName = json.getAsString("64");
		
		// Order of choice: a non-empty "64" is kept as it is, else a non-empty "63" is used, else
		// the name is "". The empty first branch is what keeps the "64" value.
		if(contractName != null && !contractName.isEmpty()){
		}else if(codeStr != null && !codeStr.isEmpty()){
			contractName = codeStr;
		}else{
			contractName = "";
		}
		holder.nameText.setText(contractName);
		holder.codeText.setText(codeStr);
		String temp = "";
		temp = json.getAsString("270");
		// Only the first character of "112" is passed to MarketTypeUtil.getTypeText. For example,
		// "AB" would be looked up as 'A'.
		if(temp != null && !temp.isEmpty()){
			type = temp;
		}else {
			// This fallback uses field "112"; if it is null or empty, the type stays empty.
			temp = json.getAsString("112");
			if(temp != null && !temp.isEmpty()){
				type = MarketTypeUtil.getTypeText(temp.charAt(0));
			}
		}
		price = json.getAsString("129");
		temp = json.getAsString("130");
		int totalVolume = 0;
		// A missing field leaves its volume at 0, and an empty one is parsed as "0". No clamping
		// is applied: totalVolume 1000 and sellSucessVolume 300 give "700", while 300 and 1000
		// would give "-700".
		if(temp != null){
			if(temp.length() == 0){
				temp = "0";
			}
			temp = PbSTD.subZeroAndDot(temp);
			totalVolume = PbSTD.StringToInt(temp);
		}
		temp = json.getAsString("113");
		int sellSucessVolume = 0;
		if(temp != null){
			if(temp.length() == 0){
				temp = "0";
			}
			temp = PbSTD.subZeroAndDot(temp);
			sellSucessVolume = PbSTD.StringToInt(temp);
		}
		quantity = String.valueOf(totalVolume-sellSucessVolume);
		holder.typeText.setText(type);
		holder.quantityText.setText(quantity);

		//格式化委托价格
		StringBuffer marketAndCode = new StringBuffer();
		// Fills marketAndCode with the quote-side code and returns the market ID, narrowed to
		// short for the name-table calls.
		short hqMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketStr, codeStr, marketAndCode, null);
		PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(hqMarketID);
		PbNameTableItem nameTableItem = new PbNameTableItem();
		// When the name table has no entry, the raw "129" string is shown unformatted; if it is
		// null, the cell is blank.
		if(true == nameTable.getItemData(nameTableItem, hqMarketID, marketAndCode.toString()))
		{
			price = QuoteFormatter.formatFloatDecimals(PbSTD.StringToValue(price), 0, nameTableItem.PriceDecimal);
			holder.priceText.setText(price);
		}
		else
		{
			holder.priceText.setText(price);
		}
		
		//设置listview item点击事件
		holder.rowLayout.setOnClickListener(new ItemClickListener(position));
		
		// Only the selected row shows its menu and gets a new menu listener. Every other row is
		// set to GONE, so a recycled view never keeps an open menu.
		if (selectedPosition == position) {
			holder.menuLayout.setVisibility(View.VISIBLE);
			holder.menuButton.setOnClickListener(new MenuClickListener(position, holder));
		} else {
			holder.menuLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder 
	{
		PbAutoScaleTextView nameText;
		PbAutoScaleTextView codeText;
		TextView typeText;
		TextView priceText;
		TextView quantityText;
		RelativeLayout menuLayout;
		ImageView menuButton;
		View rowLayout;
	}
	
	class MenuClickListener implements View.OnClickListener
	{
		private int position;
		private ViewHolder holder;
		
		public MenuClickListener(int position, ViewHolder holder) 
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) 
		{
			// Acts only on clicks of this holder's menu button. It then posts what 100011 with
			// arg1 set to the position, and does nothing when handler is null.
			if(v == holder.menuButton)
			{
				if(handler != null)
				{
					Message msg = handler.obtainMessage();
					msg.what = 100011;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	class ItemClickListener implements View.OnClickListener
	{
		private int position;
		
		public ItemClickListener(int position) 
		{
			this.position = position;
		}

		@Override
		public void onClick(View v) 
		{
			// Tapping the open row closes it, and tapping any other row opens that row instead, so
			// at most one menu is visible. notifyDataSetChanged rebinds the visible rows so their
			// menus show or hide to match.
			if(selectedPosition != -1 && selectedPosition == position){
				selectedPosition = -1;
			}else{
				setSelectedPosition(position);
			}
			notifyDataSetChanged();
		}
	}
	
}
