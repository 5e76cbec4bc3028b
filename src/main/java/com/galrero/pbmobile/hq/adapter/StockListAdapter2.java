/*
 * Binds option quote records to horizontally scrollable rows, each with a name column, a sub-name
 * line and eighteen data columns, and opens a detail page when a row is tapped. getView inflates a
 * row once, sizes its columns from the screen width, hands the row's scroll view to the fragment
 * or the activity, and keeps the views in a StockRowHolder stored as the view tag. On each bind it
 * refreshes the record through PbHQDataManager, loads the underlying contract into one shared
 * record, and fills the columns through QuoteFormatter. If either lookup comes back incomplete, it
 * writes "--" everywhere and removes click handling instead. The click listener copies every
 * record's identifiers into the global stock array before running a UI command, so the opened page
 * sees the same list and the tapped index.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.BaseHqFragment;
import com.galrero.pbmobile.hq.OptionQuoteFragment;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权行情列表Adapter
 * */
public class StockListAdapter2 extends BaseAdapter
{

	private Context context = null;
	private PbMobileApplication app = null;
	private List<PbStockRecord> records = null;
	private LayoutInflater inflater = null;
	/**
	 * Every holder built by getView is appended here and none is removed in this class, so the
	 * list has one entry per inflated row and grows with the number of distinct row views.
	 */
	public List<StockRowHolder> holders = new ArrayList<>();

	private View parentView = null;
	/**
	 * Holder of the row being bound, overwritten on every getView call. resetRow reads its views
	 * from this field, so the field must point at the target row before resetRow runs.
	 */
	private StockRowHolder currentHolder = null;
	/**
	 * Fragment that receives each row's scroll view. It is null when the first constructor is
	 * used, and scroll views then go to the activity instead.
	 */
	private BaseHqFragment scrollBinder = null;
	/**
	 * Record of the row being bound, reassigned on every getView call.
	 */
	private PbStockRecord currentRecord = null;
	// 当前期权对应的标的合约
	private PbStockRecord underlyingRecord;
	/**
	 * Screen metrics read once in the constructor. Every column width is a fraction of
	 * widthPixels, so the widths do not follow a later change in screen size.
	 */
	private DisplayMetrics dm ;
	/**
	 * Set only by the first constructor. The second constructor leaves it null and relies on
	 * scrollBinder instead.
	 */
	private PbBaseActivity activity;
	/**
	 * Replaces only the list reference and does not notify observers, so callers must still call
	 * notifyDataSetChanged for visible rows to redraw.
	 */
	public void setRecords(List<PbStockRecord> records)
	{
		this.records = records;
	}

	/**
	 * Casts the context to PbBaseActivity, so any other context throws ClassCastException.
	 * scrollBinder stays null here, which routes new rows' scroll views to that activity.
	 */
	public StockListAdapter2(Context ct, List<PbStockRecord> records, View parentView)
	{
		this.records = records;
		this.inflater = LayoutInflater.from(ct);
		this.parentView = parentView;
		this.context = ct;
		dm = QuoteFormatter.getDisplayMetrics(this.context);
		activity = (PbBaseActivity) ct;
	}

	/**
	 * The context must be an Activity whose application is a PbMobileApplication. The fragment
	 * becomes the scroll binder, so activity is never needed on this path.
	 */
	public StockListAdapter2(Context ct, OptionQuoteFragment fragment, List<PbStockRecord> records, View parentView) {
		this.records = records;
		this.parentView = parentView;
		this.inflater = LayoutInflater.from(ct);
		this.context = ct;
		this.app = (PbMobileApplication) ((Activity) this.context).getApplication();
		dm = QuoteFormatter.getDisplayMetrics(this.context);
		this.scrollBinder = fragment;
	}

	@Override
	public int getCount()
	{
		// A null list reports zero rows, so the list view has no positions to ask getView or
		// getItem for.
		return (null == this.records ? 0 : this.records.size());
	}

	@Override
	public Object getItem(int position)
	{
		// A null list yields null. A position outside a non-null list throws from List.get.
		return (null == this.records ? null : this.records.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// Rows are recycled. A null convertView leads to inflating a new row and building its
		// holder. Otherwise the holder comes back from the tag set when that row was first built.
		View v = convertView;
		if (convertView == null)
		{
			// The adapter's monitor is held while the shared currentHolder field is replaced,
			// filled and appended to holders.
			synchronized (this)
			{
				this.currentHolder = new StockRowHolder();
				v = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
				PbObserverCHScrollView scrollView1 = (PbObserverCHScrollView) v.findViewById(R.id.item_scroll);

				// Each new row's scroll view goes to exactly one owner. The fragment takes
				// precedence, and the activity is used only when there is no fragment and the
				// layout actually contains item_scroll.
				if (this.scrollBinder != null)
				{
					this.scrollBinder.bindScrollView(scrollView1);

				}
				else if (scrollView1 != null)
				{
					this.activity.addHViews(scrollView1);
				}
				this.currentHolder.scrollView = scrollView1;

				currentHolder.layout = (LinearLayout) v.findViewById(R.id.layout);
				currentHolder.contentLayout = (LinearLayout) v.findViewById(R.id.llayout_content);


				currentHolder.nameColumn = (TextView) v.findViewById(R.id.item1);
				currentHolder.subNameColumn = (TextView) v.findViewById(R.id.item1_xqj);
				LayoutParams layoutParams1 = this.currentHolder.nameColumn.getLayoutParams();
				// The name column gets 3/7 of the screen width. Multiplying before dividing
				// matters: with 1080 px, 1080*3/7 = 3240/7 = 462, whereas 3/7 in integer
				// arithmetic would be 0.
				layoutParams1.width = dm.widthPixels *3 /7;
				this.currentHolder.nameColumn.setLayoutParams(layoutParams1);
				currentHolder.column2 = (TextView) v.findViewById(R.id.item2);
				LayoutParams layoutParams2 = this.currentHolder.column2.getLayoutParams();
				// Each data column gets 2/7 of the screen width, for example 2160/7 = 308 px on a
				// 1080 px screen. The eighteen data columns together are far wider than the
				// screen.
				layoutParams2.width = dm.widthPixels*2 /7;
				this.currentHolder.column2.setLayoutParams(layoutParams2);

				currentHolder.column3 = (TextView) v.findViewById(R.id.item3);
				LayoutParams layoutParams3 = this.currentHolder.column3.getLayoutParams();
				layoutParams3.width = dm.widthPixels*2 /7;
				this.currentHolder.column3.setLayoutParams(layoutParams3);

				currentHolder.column4 = (TextView) v.findViewById(R.id.item4);
				LayoutParams layoutParams4 = this.currentHolder.column4.getLayoutParams();
				layoutParams4.width = dm.widthPixels*2 /7;
				this.currentHolder.column4.setLayoutParams(layoutParams4);

				currentHolder.column5 = (TextView) v.findViewById(R.id.item5);
				LayoutParams layoutParams5 = this.currentHolder.column5.getLayoutParams();
				layoutParams5.width = dm.widthPixels*2 /7;
				this.currentHolder.column5.setLayoutParams(layoutParams5);

				currentHolder.column6 = (TextView) v.findViewById(R.id.item6);
				LayoutParams layoutParams6 = this.currentHolder.column6.getLayoutParams();
				layoutParams6.width = dm.widthPixels*2 /7;
				this.currentHolder.column6.setLayoutParams(layoutParams6);

				currentHolder.column7 = (TextView) v.findViewById(R.id.item7);
				LayoutParams layoutParams7 = this.currentHolder.column7.getLayoutParams();
				layoutParams7.width = dm.widthPixels*2 /7;
				this.currentHolder.column7.setLayoutParams(layoutParams7);

				currentHolder.column8 = (TextView) v.findViewById(R.id.item8);
				LayoutParams layoutParams8 = this.currentHolder.column8.getLayoutParams();
				layoutParams8.width = dm.widthPixels*2 /7;
				this.currentHolder.column8.setLayoutParams(layoutParams8);

				currentHolder.column9 = (TextView) v.findViewById(R.id.item9);
				LayoutParams layoutParams9 = this.currentHolder.column9.getLayoutParams();
				layoutParams9.width = dm.widthPixels*2 /7;
				this.currentHolder.column9.setLayoutParams(layoutParams9);

				currentHolder.column10 = (TextView) v.findViewById(R.id.item10);
				LayoutParams layoutParams10 = this.currentHolder.column10.getLayoutParams();
				layoutParams10.width = dm.widthPixels*2 /7;
				this.currentHolder.column10.setLayoutParams(layoutParams10);

				currentHolder.column11 = (TextView) v.findViewById(R.id.item11);
				LayoutParams layoutParams11 = this.currentHolder.column11.getLayoutParams();
				layoutParams11.width = dm.widthPixels*2 /7;
				this.currentHolder.column11.setLayoutParams(layoutParams11);

				currentHolder.column12 = (TextView) v.findViewById(R.id.item12);
				LayoutParams layoutParams12 = this.currentHolder.column12.getLayoutParams();
				layoutParams12.width = dm.widthPixels*2 /7;
				this.currentHolder.column12.setLayoutParams(layoutParams12);

				currentHolder.column13 = (TextView) v.findViewById(R.id.item13);
				LayoutParams layoutParams13 = this.currentHolder.column13.getLayoutParams();
				layoutParams13.width = dm.widthPixels*2 /7;
				this.currentHolder.column13.setLayoutParams(layoutParams13);

				currentHolder.column14 = (TextView) v.findViewById(R.id.item14);
				LayoutParams layoutParams14 = this.currentHolder.column14.getLayoutParams();
				layoutParams14.width = dm.widthPixels*2 /7;
				this.currentHolder.column14.setLayoutParams(layoutParams14);

				currentHolder.column15 = (TextView) v.findViewById(R.id.item15);
				LayoutParams layoutParams15 = this.currentHolder.column15.getLayoutParams();
				layoutParams15.width = dm.widthPixels*2 /7;
				this.currentHolder.column15.setLayoutParams(layoutParams15);

				currentHolder.column16 = (TextView) v.findViewById(R.id.item16);
				LayoutParams layoutParams16 = this.currentHolder.column16.getLayoutParams();
				layoutParams16.width = dm.widthPixels*2 /7;
				this.currentHolder.column16.setLayoutParams(layoutParams16);

				currentHolder.column17 = (TextView) v.findViewById(R.id.item17);
				LayoutParams layoutParams17 = this.currentHolder.column17.getLayoutParams();
				layoutParams17.width = dm.widthPixels*2 /7;
				this.currentHolder.column17.setLayoutParams(layoutParams17);

				currentHolder.column18 = (TextView) v.findViewById(R.id.item18);
				LayoutParams layoutParams18 = this.currentHolder.column18.getLayoutParams();
				layoutParams18.width = dm.widthPixels*2 /7;
				this.currentHolder.column18.setLayoutParams(layoutParams18);


				currentHolder.column19 = (TextView) v.findViewById(R.id.item19);
				LayoutParams layoutParams19 = this.currentHolder.column19.getLayoutParams();
				layoutParams19.width = dm.widthPixels*2 /7;
				this.currentHolder.column19.setLayoutParams(layoutParams19);

				// The tag lets a recycled convertView give back this holder without repeating the
				// findViewById calls and width setup above.
				v.setTag(this.currentHolder);
				holders.add(this.currentHolder);
			}
		}
		else
		{
			this.currentHolder = (StockRowHolder) v.getTag();
		}
		// Assumes records is non-null here; the list view only asks for positions below getCount.
		currentRecord = this.records.get(position);
		// A record without OptionRecord cannot be resolved to an underlying contract, so the row
		// shows placeholders and loses its click handling.
		if(null == currentRecord.OptionRecord){
			//数据不全，各列显示"--"
			resetRow(this.currentHolder);
		}else{
			//显示 此条目
			if(null==underlyingRecord){
				// One underlying record is created on first need and reused for every row. It
				// holds only the underlying contract of the row being bound at that moment.
				underlyingRecord = new PbStockRecord();
			}
			// Refreshes currentRecord in place from the quote data manager, using its own market
			// and contract ids.
			PbHQDataManager.getInstance().getHQData_QHQQ().getData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, false);
			// Fills the shared underlyingRecord from the option's StockMarket and StockCode. This
			// must run before the compare columns below, which read underlyingRecord.
			PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(underlyingRecord, currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StockCode);
			// Without quote data for the underlying contract, the compare columns cannot be
			// computed, so the whole row falls back to placeholders.
			if(null==underlyingRecord.HQRecord){
				resetRow(this.currentHolder);
			}else {
				// A null contract name puts "--" in both name lines. Otherwise the name is split
				// into a main line and a sub line when possible.
				String conName = QuoteFormatter.getFieldTextOf(currentRecord,22);
				if(null==conName){
					this.currentHolder.nameColumn.setText("--");
					this.currentHolder.subNameColumn.setText("--");
				}else{
					ArrayList<String> list = new ArrayList<>();
					// When splitContractName returns true, the first two list entries become the
					// two name lines. When it returns false, the whole name stays on the main line
					// and the sub line shows "--".
					if( MarketTypeUtil.splitContractName(conName, list)){
						this.currentHolder.nameColumn.setText(list.get(0));
						this.currentHolder.subNameColumn.setText(list.get(1));
					}else{
						this.currentHolder.nameColumn.setText(conName);
						this.currentHolder.subNameColumn.setText("--");
					}
				}

				// Only columns 2 to 6 get a colour from the record. The remaining columns keep the
				// text colour set by the layout.
				this.currentHolder.column2.setText(QuoteFormatter.getFieldTextOf(currentRecord,5));
				//调整 涨跌颜色
				this.currentHolder.column2.setTextColor(QuoteFormatter.getFieldColor(currentRecord,5));
				this.currentHolder.column3.setText(QuoteFormatter.getFieldTextOf(currentRecord,17));
				//调整 涨跌颜色
				this.currentHolder.column3.setTextColor(QuoteFormatter.getFieldColor(currentRecord,17));
				this.currentHolder.column4.setText(QuoteFormatter.getFieldTextOf(currentRecord,23));
				this.currentHolder.column4.setTextColor(QuoteFormatter.getFieldColor(currentRecord,23));
				this.currentHolder.column5.setText(QuoteFormatter.getFieldTextOf(currentRecord,72));
				//调整 涨跌颜色
				this.currentHolder.column5.setTextColor(QuoteFormatter.getFieldColor(currentRecord,72));
				this.currentHolder.column6.setText(QuoteFormatter.getFieldTextOf(currentRecord,73));
				//调整 涨跌颜色
				this.currentHolder.column6.setTextColor(QuoteFormatter.getFieldColor(currentRecord,73));
				this.currentHolder.column7.setText(QuoteFormatter.getFieldTextOf(currentRecord,6));
				this.currentHolder.column8.setText(QuoteFormatter.getFieldTextOf(currentRecord,305));
				this.currentHolder.column9.setText(QuoteFormatter.getFieldTextOf(currentRecord,306));
				//以下各列需结合标的合约计算
				this.currentHolder.column10.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,320,underlyingRecord));
				this.currentHolder.column11.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,319,underlyingRecord));

				this.currentHolder.column12.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,300,underlyingRecord));
				this.currentHolder.column13.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,301,underlyingRecord));

				this.currentHolder.column14.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,304,underlyingRecord));

				this.currentHolder.column15.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,314,underlyingRecord));
				this.currentHolder.column16.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,315,underlyingRecord));
				this.currentHolder.column17.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,317,underlyingRecord));
				this.currentHolder.column18.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,316,underlyingRecord));
				this.currentHolder.column19.setText(QuoteFormatter.getFieldTextWithCompare(currentRecord,318,underlyingRecord));
				// Click listeners are attached only to fully populated rows. Each full bind
				// installs fresh listeners carrying the current position, so a recycled row never
				// opens the record it showed before.
				this.currentHolder.layout.setOnClickListener(new StockRowClickListener(position, this.currentHolder));
				this.currentHolder.contentLayout.setOnClickListener(new StockRowClickListener(position, this.currentHolder));
			}
		}

		return v;
	}


	/**
	 * 数据不全时调用，各列显示"--"。
	 * */
	private void resetRow(StockRowHolder thisHolder) {
		this.currentHolder.column2.setText("--");
		this.currentHolder.column3.setText("--");
		this.currentHolder.column4.setText("--");
		this.currentHolder.column5.setText("--");
		this.currentHolder.column6.setText("--");
		this.currentHolder.column7.setText("--");
		this.currentHolder.column8.setText("--");
		this.currentHolder.column9.setText("--");
		this.currentHolder.column10.setText("--");
		this.currentHolder.column11.setText("--");
		this.currentHolder.column12.setText("--");
		this.currentHolder.column13.setText("--");
		this.currentHolder.column14.setText("--");
		this.currentHolder.column15.setText("--");
		this.currentHolder.column16.setText("--");
		this.currentHolder.column17.setText("--");
		this.currentHolder.column18.setText("--");
		this.currentHolder.column19.setText("--");
		this.currentHolder.nameColumn.setText("--");
		this.currentHolder.subNameColumn.setText("--");
		// Removing the listeners means a placeholder row cannot start navigation, including when
		// this view last showed a populated record.
		this.currentHolder.layout.setOnClickListener(null);
		this.currentHolder.contentLayout.setOnClickListener(null);

	}

	/**
	 * 列表项点击监听器
	 * 
	 */
	class StockRowClickListener implements OnClickListener, OnTouchListener
	{

		/**
		 * Position and holder are captured at bind time. They stay correct only because each full
		 * bind replaces the listener.
		 */
		private int position = 0;
		private StockRowHolder holder = null;

		public StockRowClickListener(int index, StockRowHolder h)
		{
			this.position = index;
			this.holder = h;
		}

		@Override
		public void onClick(View v)
		{
			// Reacts only to the two row layouts this listener was attached to.
			if (v == this.holder.layout || v == this.holder.contentLayout)
			{
				// Gives the row a pressed look before the registration check or the navigation.
				this.holder.layout.setPressed(true);
				this.holder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

				// With no cloud token, and when the global data says the 801001 page needs a
				// registration check, the register page opens instead of the detail page.
				if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
						&& PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
				{
					CloudCertifyManager.getInstance().openRegisterPage(false);
				}
				else
				{
					PbStockRecord currentStockRecord = records.get(position);
					// The global stock array is cleared and rebuilt from every record in list
					// order. This keeps stockindex below pointing at the tapped record in that
					// array.
					PbGlobalData.getInstance().mCurrentStockArray.clear();
					ArrayList<PbNameTableItem> itemList = new ArrayList<PbNameTableItem>();
					for (int i = 0; i < records.size(); i++)
					{
						PbStockRecord record = records.get(i);
						PbNameTableItem item = new PbNameTableItem();
						item.MarketID = record.MarketID;
						item.ContractID = record.ContractID;
						item.GroupFlag = record.GroupFlag;
						itemList.add(item);
					}
					PbGlobalData.getInstance().mCurrentStockArray.addAll(itemList);
					Intent intent = new Intent();
					// The extras identify the tapped contract. stockindex equals its index in the
					// array just built.
					intent.putExtra("market", currentStockRecord.MarketID);
					intent.putExtra("code", currentStockRecord.ContractID);
					intent.putExtra("groupflag", currentStockRecord.GroupFlag);
					intent.putExtra("stockindex", position);
					// Runs UI command 801001 with this intent, using the adapter's context cast to
					// Activity.
					PbUICommand uicmd = new PbUICommand(801001, (Activity) context, intent, false);
					PbUIManager.getInstance().execUICommand(uicmd);
				}
			}
		}

		/**
		 * Returning false leaves the touch event unconsumed, so normal click handling still
		 * happens.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			return false;
		}
	}

	/**
	 * Caches one row's views. Columns 2 to 19 follow the item2 to item19 ids, and nameColumn and
	 * subNameColumn are the two name lines.
	 */
	class StockRowHolder
	{
		LinearLayout	layout			= null;
		LinearLayout contentLayout = null;
		PbCHScrollView scrollView = null;
		TextView nameColumn = null;
		TextView column2 = null;
		TextView column3 = null;
		TextView column4 = null;
		TextView column5 = null;
		TextView column6 = null;
		TextView column7 = null;
		TextView column8 = null;
		TextView column9 = null;
		TextView column10 = null;
		TextView column11 = null;
		TextView column12 = null;
		TextView column13= null;
		TextView column14= null;
		TextView column15= null;
		TextView column16= null;
		TextView column17= null;
		TextView column18= null;
		TextView column19= null;
		TextView subNameColumn = null;
	}
}
