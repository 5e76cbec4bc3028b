/*
 * Binds JSON holding rows to list items; each element of items must be a JSONObject whose fields
 * are read by numeric string keys. getView first converts the trade market and contract code into
 * a quote market and code, then looks the contract up in that market's name table to get its
 * display name, its market type and its price decimals. A direction label comes from two numeric
 * fields, and the shown quantity is the difference of two others. Views are cached in a
 * HoldingViewHolder stored as the row's tag, and taps on the action button reach the handler as
 * message 100011 with the row position in arg1.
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
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * Rows come from a JSONArray and each item is cast to JSONObject; fields are read by string keys.
 */
public class HoldingAdapter extends BaseAdapter
{
	private int selectedPosition = -1;
	/**
	 * getCount and getView read this array directly, so it must not be null, and rows are
	 * addressed by their index in it.
	 */
	private JSONArray items;
	public Context context;
	/**
	 * May be null; taps on the action button are then dropped.
	 */
	private Handler handler;
	
	public HoldingAdapter(Context context, JSONArray items, Handler handler)
	{
		this.items = items;
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HoldingViewHolder holder;
		// A new row is inflated and its holder stored as the tag; a recycled row reuses the tag,
		// so every view passed in here must come from this adapter's layout.
		if(convertView == null)
		{
			convertView = View.inflate(this.context, R.layout.pb_qh_kc_listview_item, null);
			holder = new HoldingViewHolder();
			holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qq_kcname);
			holder.contractName= (TextView) convertView.findViewById(R.id.tv_qhqq_name);
			holder.direction = (TextView) convertView.findViewById(R.id.pb_tv_qq_kclx);
			holder.entrustPrice = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcwtjg);
			holder.volume = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcsl);
			holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_kc_list_menu);
			holder.actionButton = (ImageView) convertView.findViewById(R.id.tv_kc_cd);
			holder.clickLayout = convertView.findViewById(R.id.qq_trade_kc_layout);
			convertView.setTag(holder);
		}else
		{
			holder = (HoldingViewHolder)convertView.getTag();
		}

		// The cast throws ClassCastException if an element of items is not a JSONObject.
		JSONObject item = (JSONObject)items.get(position);
		//获取商品信息
		String tradeContractCode = item.getAsString("63");
		String marketCode = item.getAsString("54");
		StringBuffer sbCode = new StringBuffer();
		StringBuffer sbName = new StringBuffer();
		// The call fills sbCode with the quote contract code and sbName with a name, and it
		// returns the quote market, which is narrowed to short for the name-table lookup.
		short nHQMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, tradeContractCode, sbCode, sbName);
		String hqContractCode = sbCode.toString();
		String contractName = sbName.toString();

		//获取商品名称
		boolean hasItem = false;
		boolean bSpecial = false;
		// nameItem is filled only by a successful getItemData, so its MarketID, GroupFlag and
		// PriceDecimal are read only when hasItem is true.
		PbNameTableItem nameItem = new PbNameTableItem();
		PbNameTable nameTab = PbHQDataManager.getInstance().getNameTable(nHQMarket);
		if(nameTab != null)
		{
			// hasItem becomes true only when getItemData finds the contract in the name table.
			if(nameTab.getItemData(nameItem, nHQMarket, hqContractCode))
			{
				hasItem = true;
				bSpecial = MarketTypeUtil.isSpecialMarket(nameItem.MarketID, nameItem.GroupFlag);
			}
		}
		if(contractName == null || contractName.isEmpty())
		{
			contractName = "";
		}
		// An empty or missing name falls back first to field "64", then to the raw trade contract
		// code in field "63".
		if(contractName == null || contractName.isEmpty())
		{
			contractName = item.getAsString("64");
		}
		if(contractName == null || contractName.isEmpty())
		{
			contractName = item.getAsString("63");
		}
		//過長商品名稱處理,拆分显示在第一第二行
		if (bSpecial)
		{
			holder.nameText.setVisibility(View.GONE);
			holder.contractName.setVisibility(View.VISIBLE);

			ArrayList<String> twoParamList = new ArrayList<String>();
			StringBuilder nameTextSpmbol = new StringBuilder();
			if (MarketTypeUtil.splitName(contractName, twoParamList))
			{
				nameTextSpmbol.append(twoParamList.get(0)).append("\n").append(twoParamList.get(1));
				contractName = nameTextSpmbol.toString();
			}
			holder.contractName.setText(contractName);
		}else {
			holder.nameText.setVisibility(View.VISIBLE);
			// A recycled view may still show the second text view from a special-market row, so it
			// is hidden before the single-line view is used.
			if (!(holder.contractName == null))
			{
				if (holder.contractName.getVisibility() == View.VISIBLE ||
						holder.contractName.getVisibility() == View.INVISIBLE)
				{
					holder.contractName.setVisibility(View.GONE);
				}
			}
			holder.nameText.setText(contractName);

		}

		boolean isBuyType = false;
		boolean isOpenType = false;
		String operation;
		String price;
		String kcType;
		String kcCont;
		String dqCont;

		//买卖类型
		float fDirection = PbSTD.StringToValue(item.getAsString("112"));
		// A direction value of 0 gives a buy label and any other value gives a sell label.
		isBuyType = (0 == fDirection);

		//开平类型
		float fOffset = PbSTD.StringToValue(item.getAsString("117"));
		// An offset of 0 means open; 1 gives the plain close label, 2 the close-today label, and
		// any other nonzero value falls back to the plain close label. For example, "112"="1" and
		// "117"="2" give "卖出平今".
		isOpenType = (0==fOffset);

		if (isBuyType)
		{
			if (isOpenType)
			{
				operation = "买开";
			} else
			{
				if(fOffset==1)
				{
					operation = "买平";
				}else if(fOffset==2){
					operation = "买入平今";
				}else {
					operation = "买平";
				}
			}
		} else
		{
			if (isOpenType)
			{
				operation = "卖开";
			} else
			{
				if(fOffset==1)
				{
					operation = "卖平";
				}else if(fOffset==2){
					operation = "卖出平今";
				}else {
					operation = "卖平";
				}
			}
		}
		price = item.getAsString("129");

		kcCont = item.getAsString("130");
		dqCont = item.getAsString("113");

		// The shown quantity is field "130" minus field "113", each parsed as a float and
		// truncated to int, with null or empty read as 0. For example, "10" and "3" show "7"; the
		// result can be negative.
		int n_kcCont = 0;
		if(kcCont!=null)
			n_kcCont = (int)PbSTD.StringToValue(kcCont.length()!=0?kcCont:"0");
		int n_dqCont = 0;
		if(dqCont!=null)
			n_dqCont = (int)PbSTD.StringToValue(dqCont.length()!=0?dqCont:"0");
		int contReal = n_kcCont - n_dqCont;
		kcType = ""+contReal;
		holder.direction.setText(operation);
		holder.volume.setText(kcType);
		// The price is re-formatted with the contract's decimal places when the contract is found
		// in the name table; otherwise the raw string is shown.
		if(hasItem)
		{
			// With a name-table match the price is parsed and reformatted using the contract's
			// PriceDecimal; otherwise the raw string is shown unchanged.
			holder.entrustPrice.setText(QuoteFormatter.formatFloatDecimals(PbSTD.StringToValue(price), 0, nameItem.PriceDecimal));
		}else{
			holder.entrustPrice.setText(price);
		}

		// A fresh listener is attached on every bind, so a recycled button reports the position it
		// is showing now rather than the one it was first created for.
		holder.actionButton.setOnClickListener(new HoldingAdapter.ActionClickListener(position,holder));

		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated row so that later binds skip the findViewById
	 * calls.
	 */
	class HoldingViewHolder
	{
		PbAutoScaleTextView nameText;
		TextView contractName;
		TextView direction;
		TextView entrustPrice;
		TextView volume;
		RelativeLayout menuLayout;
		ImageView actionButton;
		View clickLayout;
	}

	/**
	 * Captures the row position and holder at bind time and forwards taps to the adapter's
	 * handler.
	 */
	private class ActionClickListener implements View.OnClickListener
	{
		private int position;
		private HoldingViewHolder holder;

		ActionClickListener(int position, HoldingViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			if(v == holder.actionButton)
			{
				if(handler != null)
				{
					// The handler must map arg1 back to an index in items to find the holding that
					// was tapped.
					Message msg = handler.obtainMessage();
					msg.what = 100011;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		}
	}
}
