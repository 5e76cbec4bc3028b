/*
 * Binds a list of name-table items to rows that each show a fixed name and code block beside a
 * horizontally scrollable strip of right-aligned quote cells, one cell per configured column.
 * reloadTitles loads the column settings for list type 803000 and parses their IDs. getView builds
 * each row's cells once, then on every bind fetches fresh quote records from the stock-option,
 * futures-option or general data source, chosen by the item's market. For option rows it also
 * looks up the underlying record and passes it to the formatter as the comparison record. Tapping
 * a row copies the whole item list into global state and issues UI command 801001 with the row's
 * market, code, group flag and index.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class SelfStockRightAdapter extends BaseAdapter {
	/**
	 * 需要显示的所有列的字段名称和字段ID值
	 */
	private ArrayList<PbMyTitleSetting> titleSettings = null;

	/**
	 * Field IDs parsed from each title setting, kept in the same order as the settings, so cell i
	 * of a row is bound to columnIds.get(i).
	 */
	private ArrayList<Integer> columnIds = null;

	/**
	 * Number of cells created in each new row; it stays 0 when no title settings were loaded, and
	 * getView then leaves the name and cells unfilled.
	 */
	private int columnCount = 0;


	/** 排序列的数量 **/
	private int visibleColumns = 5;

	/** 数据列表 **/
	private ArrayList<PbNameTableItem> items = null;

	/**
	 * Receives the scroll view of each newly inflated row, but only when the list type is 803000.
	 */
	private MyStockFragment listener;
	/**
	 * Chooses which title settings reloadTitles loads; only 803000 is handled.
	 */
	private int listType;

	private LayoutInflater inflater;
	private Context context;
	private Activity activity;


	/**
	 * Screen metrics used by getView to size the name block and the cells.
	 */
	private DisplayMetrics metrics;

	/**
	 * The items list is stored as given rather than copied, so getCount, getView and the click
	 * handler all read the caller's current list.
	 */
	public SelfStockRightAdapter(PbMobileApplication app,Context context,MyStockFragment listener,ArrayList<PbNameTableItem> items, boolean complete,
								 int titleCount, int type,Activity activity) {
		this.context = context;
		this.activity = activity;
		this.items = items;
		this.listType = type;
		visibleColumns = titleCount;

		this.listener = listener;

		inflater = LayoutInflater.from(this.activity);
		// Must run before any getView, because columnCount and columnIds decide how many cells a
		// row gets and which field each cell shows.
		reloadTitles();

		metrics = QuoteFormatter.getDisplayMetrics(context);
	}

	/**
	 * 加载title列表
	 */
	public void reloadTitles() {
		int listType = this.listType;
		// For any other list type, titleSettings keeps its previous value, which is null on the
		// first call, so no columns are set up.
		switch (listType) {
			case 803000:
				titleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
				break;
			default:
				break;
		}

		columnIds = new ArrayList<Integer>();
		if (titleSettings != null && titleSettings.size() > 0) {
			for (PbMyTitleSetting setting : titleSettings) {
				// Integer.parseInt throws NumberFormatException if a setting's id is not a decimal
				// integer, and that would abort construction of the adapter.
				columnIds.add(Integer.parseInt(setting.id));
			}
			columnCount = columnIds.size();
		}
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds one blank, single-line, right-aligned cell with 20 px of right padding, using the
	 * shared layout params passed in.
	 */
	private TextView createCell(ViewGroup.LayoutParams params) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
		cell.setSingleLine(true);
		cell.setTextColor(context.getResources().getColor(
				R.color.pb_color18));
		// getDimension already returns density-scaled pixels, so the PX unit keeps the size from
		// being scaled a second time; the int cast drops any fractional pixel.
		cell.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)context.getResources().getDimension(R.dimen.pb_xxh_font25));
		// Starting from an empty string means bindCell's comparison always sets a non-empty first
		// value.
		cell.setText("");
		cell.setPadding(0, 0, 20, 0);

		cell.setLayoutParams(params);

		return cell;
	}

	/**
	 * Appends count - i cells; for example i = 0 and count = 4 adds four, and nothing is added
	 * when i >= count.
	 */
	private void addCells(int i, int count, LinearLayout hScrollLayout, android.widget.LinearLayout.LayoutParams params) {
		while (i < count) {
			TextView cell = createCell(params);
			hScrollLayout.addView(cell);
			i++;
		}
	}

	private void bindCell(TextView hvItemCell, int columnId, PbStockRecord currStock, PbStockRecord compareStock,
	PbStockBaseInfoRecord pbBaseInfoRecord) {
		int fieldId = columnId;
		String text = QuoteFormatter.getFieldTextWithBase(currStock, fieldId, compareStock,pbBaseInfoRecord);

		// Text and colour are updated only when the formatted text differs from what is shown, so
		// a field whose text is unchanged keeps its earlier colour.
		if (!hvItemCell.getText().toString().equals(text)) {
			hvItemCell.setText(text);
			hvItemCell.setTextColor(QuoteFormatter.getFieldColor(currStock, fieldId));
		}
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		RowViewHolder holder;
		if (v == null) {
			synchronized (this) {
				holder = new RowViewHolder();

				// Each row's cell count is fixed here at inflation time; recycled rows keep the
				// number of cells they were created with.
				v = inflater.inflate(R.layout.pb_hq_stock_right_listview_item, null);
				holder.itemLayout = (LinearLayout) v.findViewById(R.id.hv_item);
				holder.nameLayout =  (LinearLayout) v.findViewById(R.id.nameLayout);
				holder.rightLayout =  (LinearLayout) v.findViewById(R.id.ll_right);
				PbObserverCHScrollView scrollView = (PbObserverCHScrollView) v.findViewById(R.id.item_scroll);
				if(listener != null && listType == 803000)
					listener.onHorizontalScroll(scrollView);
				holder.scrollView  =scrollView;

				// The name block gets 3/9 of the screen width and each cell 2/9. For example, on a
				// 1080 px screen the name block is 360 px and each cell 240 px, so the name plus
				// three cells fill the width and any further columns are reached by scrolling.
				int nameWidth = metrics.widthPixels *3/ 9 ;

				int widthPerTable = (metrics.widthPixels * 2 / 9) ;

				//设置固定名称的宽度
				ViewGroup.LayoutParams nameParams = holder.nameLayout.getLayoutParams();
				nameParams.width = nameWidth;
				holder.nameLayout.setLayoutParams(nameParams);

				holder.nameView = (TextView) v.findViewById(R.id.item1);
				holder.codeView = (TextView) v.findViewById(R.id.item1_code);

				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(widthPerTable,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				addCells(0, columnCount, holder.itemLayout, params);

				v.setTag(holder);
			}
		} else
			holder = (RowViewHolder) v.getTag();

		// New listeners are attached on every bind, so a recycled row's click uses its current
		// position, not the position it was inflated for.
		holder.nameLayout.setOnClickListener(new RowClickListener(position, holder));
		holder.itemLayout.setOnClickListener(new RowClickListener(position, holder));

		final PbNameTableItem item = (PbNameTableItem) getItem(position);
		if (null == item)
			return null;
		// Fresh records on every bind; getData fills sr, and biaoDiRecord and baseInfoRecord are
		// filled only on their respective branches.
		PbStockRecord sr = new PbStockRecord();
		PbStockRecord currStock = sr;
		PbStockRecord biaoDiRecord = new PbStockRecord();
		PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();
		PbStockRecord stHQCompareRecord = null;


			if (MarketTypeUtil.isStockOption(item.MarketID)) { // 股票期权
				PbHQDataManager.getInstance().getHQData_QQ().getData(sr, item.MarketID, item.ContractID, false);
				if (sr.OptionRecord != null) {
					PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord, sr.OptionRecord.StockMarket,
							sr.OptionRecord.StockCode);
					// The underlying's record becomes the comparison record; for non-option
					// markets stHQCompareRecord stays null and only the base info record is
					// filled.
					stHQCompareRecord = biaoDiRecord;
				}
			} else if (MarketTypeUtil.isFuturesOption(item.MarketID, item.GroupFlag)) { // 期货期权
				PbHQDataManager.getInstance().getHQData_QHQQ().getData(sr, item.MarketID, item.ContractID, false);
				if (sr.OptionRecord != null) {
					PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaoDiRecord, sr.OptionRecord.StockMarket,
							sr.OptionRecord.StockCode);
					stHQCompareRecord = biaoDiRecord;
				}
			} else { // 其它行情刷新
				PbHQDataManager.getInstance().getHQData_Other().getData(sr, item.MarketID, item.ContractID, false);
				PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfoRecord,item.MarketID, item.ContractID);
			}

			if (columnCount > 0) { // 只有在需要显示排序列的时候才需要设置内容
				String[] displayContractNameAry = new String[2]; // 显示的合约名称
				// For option contracts, when splitContractName succeeds its two parts replace the
				// name and the field 10 text; otherwise both kinds of row show the item name plus
				// the text of field 10.
				if(MarketTypeUtil.isFuturesOption(item.MarketID,item.GroupFlag)||MarketTypeUtil.isStockOption(item.MarketID)){
					StringBuilder contractNameBuilder = new StringBuilder();
					displayContractNameAry[0] = item.ContractName;
					displayContractNameAry[1] = QuoteFormatter.getFieldTextOf(sr, 10);

					ArrayList<String> lstContractName = new ArrayList<String>();
					if (MarketTypeUtil.splitContractName(displayContractNameAry[0],lstContractName)) {
						displayContractNameAry[0] = lstContractName.get(0);
						displayContractNameAry[1] = lstContractName.get(1);
					}
				} else {
					displayContractNameAry[0] = item.ContractName;
					displayContractNameAry[1] = QuoteFormatter.getFieldTextOf(sr, 10);
				}

				holder.nameView.setText(displayContractNameAry[0]);
				holder.codeView.setText(displayContractNameAry[1]);

				// The child index is used directly as the column index, so the i-th child of
				// itemLayout must match columnIds entry i.
				for (int i=0; i<holder.itemLayout.getChildCount(); i++)
				{
					if (holder.itemLayout.getChildAt(i) instanceof  TextView)
					{
						bindCell((TextView) holder.itemLayout.getChildAt(i), columnIds.get(i), currStock, stHQCompareRecord, baseInfoRecord);
					}
				}

			}

		return v;
	}

	/**
	 * Holds the views found once at inflation, so rebinding does not call findViewById again.
	 */
	class RowViewHolder {
		LinearLayout itemLayout;
		PbObserverCHScrollView scrollView;
		LinearLayout nameLayout;
		TextView nameView;
		TextView codeView;
		LinearLayout rightLayout;
	}

	/**
	 * Captures the row position at bind time and opens that row's item when the name block or the
	 * cell strip is tapped.
	 */
	class RowClickListener implements View.OnClickListener, View.OnTouchListener {
		private int position = 0;
		private RowViewHolder holder;

		public RowClickListener(int position, RowViewHolder h) {
			this.position = position;
			holder = h;
		}

		public void onClick(View v) {
			if (v == holder.rightLayout || v == holder.itemLayout ||  v==holder.nameLayout) {
				holder.rightLayout.setPressed(true);
				holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

				// When the cloud token is empty and a registration login is required for 801001,
				// the register page opens instead of the detail page.
				if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001),false)) {
						// 打开云端登录页面
						CloudCertifyManager.getInstance().openRegisterPage(false);
				}else {
					// Navigation happens only when the market ID is non-zero and the item is
					// either not a stock option or stock-option quotes are supported.
					if ((!MarketTypeUtil.isStockOption(items.get(position).MarketID) ||
							PbGlobalData.getInstance().isHQSupportGPQQ()) //非股票期权或者支持股票期权行情
							&& items.get(position).MarketID != 0) {

						// Clearing before addAll leaves the global list equal to this adapter's
						// list, so the stockindex extra indexes into it correctly.
						PbGlobalData.getInstance().mCurrentStockArray.clear();
						//保存当前列表，供详情页的左右滑动使用
						PbGlobalData.getInstance().mCurrentStockArray.addAll(items);

						Intent intent = new Intent();
						intent.putExtra("market", items.get(position).MarketID);
						intent.putExtra("code", items.get(position).ContractID);
						intent.putExtra("groupflag", items.get(position).GroupFlag);
						intent.putExtra("stockindex", position);

						PbUICommand uiCommand = new PbUICommand(801001,activity,intent,false);
						PbUIManager.getInstance().execUICommand(uiCommand);
					}
				}
			}
		}

		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN){
				PbLog.d("pbQiHuoFragment", "unRegHandler");
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			// Returning false leaves the touch unconsumed, so the normal click handling still
			// runs.
			return false;
		}
	}

}
