/*
 * Builds option-list rows whose cells are created at runtime from a title-setting list. loadTitles
 * reads the title ids from PbGlobalData, taking one of two setting arrays by isQQ. addColumns then
 * adds one TextView per id to each new row, chained from the left edge or the right edge. getView
 * refreshes the row's record from the matching quote source and fetches biaoDiRecord when it has
 * no HQRecord or after markNeedsRefresh. It then binds child i to titleIds.get(i) and shades the
 * row by its position relative to selectedRow. When a required piece is missing, the cells are
 * reset to "--" instead.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/** 期权行情列表---按标题设置动态生成每行的字段控件 */
public class TitleRowAdapter extends BaseAdapter {

	private Context context;//上下文
	private ArrayList<PbStockRecord> records;//多个标底期权行情数据
	private PbStockRecord biaoDiRecord;//标的行情
	private LayoutInflater inflater;
	
	/**
	 * Cell ids for left-to-right rows; the 51 entries (tv0 to tv50) limit addColumns to 51
	 * columns, since cell i uses index i.
	 */
	static final int[] tvIds = { R.id.adapter_tv0, R.id.adapter_tv1, R.id.adapter_tv2, R.id.adapter_tv3, R.id.adapter_tv4, R.id.adapter_tv5,
		R.id.adapter_tv6, R.id.adapter_tv7, R.id.adapter_tv8, R.id.adapter_tv9, R.id.adapter_tv10, R.id.adapter_tv11, R.id.adapter_tv12,
		R.id.adapter_tv13, R.id.adapter_tv14, R.id.adapter_tv15, R.id.adapter_tv16, R.id.adapter_tv17, R.id.adapter_tv18, R.id.adapter_tv19,
		R.id.adapter_tv20, R.id.adapter_tv21, R.id.adapter_tv22, R.id.adapter_tv23, R.id.adapter_tv24, R.id.adapter_tv25, R.id.adapter_tv26,
		R.id.adapter_tv27, R.id.adapter_tv28, R.id.adapter_tv29, R.id.adapter_tv30, R.id.adapter_tv31, R.id.adapter_tv32, R.id.adapter_tv33,
		R.id.adapter_tv34, R.id.adapter_tv35, R.id.adapter_tv36, R.id.adapter_tv37, R.id.adapter_tv38, R.id.adapter_tv39, R.id.adapter_tv40,
		R.id.adapter_tv41, R.id.adapter_tv42, R.id.adapter_tv43, R.id.adapter_tv44, R.id.adapter_tv45, R.id.adapter_tv46, R.id.adapter_tv47,
		R.id.adapter_tv48, R.id.adapter_tv49, R.id.adapter_tv50 };
	
	/**
	 * Cell ids for right-to-left rows, with the same 51-entry limit; each cell is positioned
	 * against the id of the cell before it.
	 */
	static final int[] ltvIds = { R.id.adapter_ltv0, R.id.adapter_ltv1, R.id.adapter_ltv2, R.id.adapter_ltv3, R.id.adapter_ltv4, R.id.adapter_ltv5,
		R.id.adapter_ltv6, R.id.adapter_ltv7, R.id.adapter_ltv8, R.id.adapter_ltv9, R.id.adapter_ltv10, R.id.adapter_ltv11, R.id.adapter_ltv12,
		R.id.adapter_ltv13, R.id.adapter_ltv14, R.id.adapter_ltv15, R.id.adapter_ltv16, R.id.adapter_ltv17, R.id.adapter_ltv18, R.id.adapter_ltv19,
		R.id.adapter_ltv20, R.id.adapter_ltv21, R.id.adapter_ltv22, R.id.adapter_ltv23, R.id.adapter_ltv24, R.id.adapter_ltv25, R.id.adapter_ltv26,
		R.id.adapter_ltv27, R.id.adapter_ltv28, R.id.adapter_ltv29, R.id.adapter_ltv30, R.id.adapter_ltv31, R.id.adapter_ltv32, R.id.adapter_ltv33,
		R.id.adapter_ltv34, R.id.adapter_ltv35, R.id.adapter_ltv36, R.id.adapter_ltv37, R.id.adapter_ltv38, R.id.adapter_ltv39, R.id.adapter_ltv40,
		R.id.adapter_ltv41, R.id.adapter_ltv42, R.id.adapter_ltv43, R.id.adapter_ltv44, R.id.adapter_ltv45, R.id.adapter_ltv46, R.id.adapter_ltv47,
		R.id.adapter_ltv48, R.id.adapter_ltv49, R.id.adapter_ltv50 };
	
	/**
	 * Parallel to the cells of a row: the child at index i is bound to the title id at index i.
	 */
	private ArrayList<Integer> titleIds;
	private ArrayList<PbMyTitleSetting> titles;

	/**
	 * Assigned only when titles is non-empty; it decides how many cells each newly created row
	 * receives.
	 */
	private int columnCount;
	private boolean rightToLeft = false;// view中相对的排列顺序（由右往左或由左往右）.控件之间设置相对位置,说明lineview中Id
	/**
	 * Rows before this index, this index and rows after it each get a different background in
	 * updateRowBackground.
	 */
	private int selectedRow;
	private int otherWidth = 0;
	private int firstWidth = 0;
	private int itemHeight = 0;
	private boolean isQQ = true;// true--期权, false--期货期权
	
	/**
	 * Set by markNeedsRefresh and cleared after the next search, so only one bind re-fetches
	 * biaoDiRecord per request.
	 */
	boolean needsRefresh = false;

	Handler handler;

	/**
	 * 
	 * @param theContext
	 *            : 上下文
	 * @param fWidth
	 *            : X轴总宽度
	 * @param totals
	 *            : 多个标底期权行情数据
	 * @param dir
	 *            : view中相对的排列顺序（由右往左或由左往右）.控件之间设置相对位置,说明lineview中Id
	 * @param colCount
	 *            : X轴显示字段个数
	 * @param flag
	 *            ：true--期权, false--期货期权
	 * @param record
	 *            :标的行情
	 */
	public TitleRowAdapter(Context theContext, int fWidth, ArrayList<PbStockRecord> totals, boolean dir, int colCount, boolean flag, PbStockRecord record) {
		context = theContext;
		records = totals;
		rightToLeft = dir;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Worked widths: with fWidth 1000 and colCount 5, firstWidth is 200 and otherWidth is 250;
		// colCount 1 divides by zero in the next line.
		firstWidth = fWidth / colCount;
		otherWidth = fWidth / (colCount - 1);
		itemHeight = (int) context.getResources().getDimension(R.dimen.pb_hq_t_item_height);
		isQQ = flag;
		loadTitles();
		biaoDiRecord = record;
		handler = new Handler();
	}

	public int getSelectedRow() {
		return selectedRow;
	}

	public void setSelectedRow(int selected) {
		selectedRow = selected;
	}

	public void loadTitles() {
		if (isQQ) {
			titles = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
		} else {
			titles = PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();
		}
		titleIds = new ArrayList<Integer>();

		if (titles != null && titles.size() > 0) {
			for (PbMyTitleSetting item : titles) {
				// Each title id must be a decimal integer string; any other value makes parseInt
				// throw NumberFormatException.
				titleIds.add(Integer.parseInt(item.id));
			}

			columnCount = titleIds.size();
		}
	}

	/**
	 * Requests a fresh biaoDiRecord search on the next row bound that has an OptionRecord.
	 */
	public void markNeedsRefresh() {
		needsRefresh = true;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;
		PbStockRecord record = null;

		if (convertView == null) {
			synchronized (this) {
				holder = new RowHolder();
				convertView = inflater.inflate(R.layout.pb_hq_qq_t_hv_item_data2, null);
				holder.row = (RelativeLayout) convertView;
				// The cell count is fixed when the row is created; reloading titles later does not
				// add or remove cells in rows already built.
				addColumns(0, columnCount, holder);
				convertView.setTag(holder);
			}
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		if (biaoDiRecord == null) {
			clearCells(holder);
		} else {
			record = records.get(position);
			// A record with an empty ContractID is shown as "--" without any quote lookup.
			if (record.ContractID.isEmpty()) {
				clearCells(holder);
			} else {
				if (columnCount <= 0) {
					clearCells(holder);
				} else {
					// The quote source follows isQQ, and searchBiaoDi below uses the same choice,
					// so both records come from one source.
					if (isQQ) {
						PbHQDataManager.getInstance().getHQData_QQ().getData(record, record.MarketID, record.ContractID, false);
					} else {
						PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, record.MarketID, record.ContractID, false);
					}
					if (record.OptionRecord != null) {
						boolean needsSearch = false;
						// A search runs when biaoDiRecord has no quote yet or a refresh was
						// requested; otherwise the existing biaoDiRecord is reused for every row.
						if (biaoDiRecord.HQRecord == null) {
							needsSearch = true;
						} else if (needsRefresh) {
							needsSearch = true;
						}

						if (needsSearch) {
							if (isQQ) {
								PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord, record.OptionRecord.StockMarket, record.OptionRecord.StockCode);
							} else {
								PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaoDiRecord, record.OptionRecord.StockMarket, record.OptionRecord.StockCode);
							}
							needsRefresh = false;
						}
					}

					if (biaoDiRecord.HQRecord == null) {
						clearCells(holder);
					} else {
						// Cells are only bound when the row actually contains children, for
						// example when columnCount was 0 at creation.
						if (holder.row == null || holder.row.getChildCount() == 0) {
							clearCells(holder);
						} else {
							for (int i = 0; i < holder.row.getChildCount(); i++) {
								if (holder.row.getChildAt(i) instanceof TextView) {
									TextView itemView = (TextView) holder.row.getChildAt(i);
									bindCell(itemView, titleIds.get(i), record, biaoDiRecord);
								}
							}

							// The background is updated only on rows whose cells were bound;
							// cleared rows keep their earlier background.
							updateRowBackground(position, convertView);
						}
					}

				}
			}
		}

		return convertView;
	}

	/** 每一行View封装 */
	class RowHolder {
		RelativeLayout row;
	}

	/**
	 * 动态添加TextView
	 * 
	 * @param begin
	 *            :添加开始列
	 * @param end
	 *            ：添加结束列
	 * @param holder
	 *            ：行视图封装
	 */
	private void addColumns(int begin, int end, RowHolder holder) {
		if (end < begin) {
			return;
		}

		// end is exclusive, so addColumns(0, n, h) adds cells 0 to n-1; end below begin adds
		// nothing.
		for (int i = begin; i < end; i++) {
			TextView itemView = new TextView(context);
			itemView.setGravity(Gravity.CENTER);
			itemView.setSingleLine(true);
			itemView.setTextColor(context.getResources().getColor(R.color.pb_color_t3));
			int textSize = (int) context.getResources().getDimension(R.dimen.pb_xxh_font24);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			itemView.setText("--");
			RelativeLayout.LayoutParams prm = null;

			// The first four cells use firstWidth and the rest use otherWidth: with the widths
			// above, four cells take 800 and each later cell takes 250.
			if (i < 4) {
				prm = new RelativeLayout.LayoutParams(firstWidth, itemHeight);
			} else {
				prm = new RelativeLayout.LayoutParams(otherWidth, itemHeight);
			}

			// Right to left, cell 0 is pinned to the parent's right edge and each later cell is
			// placed left of the previous one; left to right mirrors this from the left edge.
			if (rightToLeft) {// view中相对的排列顺序（由右往左或由左往右）.控件之间设置相对位置,说明lineview中Id
				if (i == 0) {
					prm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					prm.addRule(RelativeLayout.LEFT_OF, ltvIds[i - 1]);
				}

				// The id is set so the next cell's LEFT_OF rule can reference this cell.
				itemView.setId(ltvIds[i]);
			} else {
				if (i == 0) {
					prm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					prm.addRule(RelativeLayout.RIGHT_OF, tvIds[i - 1]);
				}

				itemView.setId(tvIds[i]);
			}

			itemView.setLayoutParams(prm);
			holder.row.addView(itemView);
		}
	}

	/**
	 * 绑定控件
	 * 
	 * @param tv
	 *            : 控件原布局
	 * @param str
	 *            ：标题ID
	 * @param sr
	 *            ：期权行情
	 * @param init
	 *            ：标底行情
	 */
	private void bindCell(TextView tv, int str, PbStockRecord sr, PbStockRecord init) {
		String tmpStr = QuoteFormatter.getFieldTextWithCompare(sr, str, init);
		// Text and colour are rewritten only when the formatted text changes, so an unchanged text
		// keeps its earlier colour.
		if (!tv.getText().toString().equals(tmpStr)) {
			tv.setText(tmpStr);
			tv.setTextColor(QuoteFormatter.getFieldColor(sr, str));
		}
	}

	/**
	 * 按与选中行的相对位置更新行背景
	 * 
	 * @param position
	 *            : 数据位置
	 * @param row
	 *            ：行视图
	 */
	private void updateRowBackground(int position, View row) {
		// The two colours swap with direction: right to left, rows before selectedRow get
		// pb_color_t2 and rows after get pb_color3_5; left to right it is the reverse. The
		// selected row always gets the drawable.
		if (rightToLeft) { // view中相对的排列顺序（由右往左或由左往右）.控件之间设置相对位置,说明lineview中Id
			if (position >= 0 && position < records.size()) {
				if (position < selectedRow) {
					row.setBackgroundResource(R.color.pb_color_t2);
				} else {
					if (position == selectedRow) {
						row.setBackgroundResource(R.drawable.pb_t_offer_beside_xingquanjia_up_down);
					} else {
						row.setBackgroundResource(R.color.pb_color3_5);
					}
				}

			}
		} else {
			if (position >= 0 && position < records.size()) {
				if (position < selectedRow) {
					row.setBackgroundResource(R.color.pb_color3_5);
				} else {
					if (position == selectedRow) {
						row.setBackgroundResource(R.drawable.pb_t_offer_beside_xingquanjia_up_down);
					} else {
						row.setBackgroundResource(R.color.pb_color_t2);
					}
				}

			}
		}
	}

	/**
	 * 清除数值信息
	 * 
	 * @param holder
	 *            ：行视图封装
	 */
	private void clearCells(RowHolder holder) {
		RelativeLayout row = holder.row;
		
		// Only texts are reset; cell colours keep whatever bindCell last set.
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof TextView) {
				TextView itemView = (TextView) row.getChildAt(i);
				itemView.setText("--");
			}
		}
	}
}
