/*
 * Lets the user pick a start and end date, checks that the start does not come after the end, and
 * sends list query 9113 with both dates as yyyyMMdd strings. createView builds the views, fills in
 * a default range covering the last week, and makes messageHandler the fragment's handler, where
 * responses arrive later. The date listener, initDefaultDates and searchLots share the start and
 * end date fields. setListState switches the list, the empty placeholder and the loading dialog
 * between three display states as a query starts and finishes.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.IpoZqListAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.Calendar;

public class NewShareLotQueryFragment extends BaseFragment implements OnClickListener{
	
	/**
	 * Both are set to 802150 in initIds and passed with every list query.
	 */
	private int branchId;
	private int accountId;

	private View rootView;
	
	/** 起始日期,查询条件*/
	private EditText startDateEdit;
	/** 结束日期，查询条件 */
	private EditText endDateEdit;
	private Button queryButton;
	
	/**
	 * The adapter holds this same array, so results are copied into it in place instead of
	 * replacing the reference.
	 */
	private JSONArray dataList;
	private ListView listView;
	private IpoZqListAdapter lotAdapter;
	/**
	 * Slot 0 keeps the value returned by the latest Request_ListQuery; no other slot is written
	 * here.
	 */
	private int[] resultCodes;
	
	/** 无数据时占位图 */
	private RelativeLayout emptyLayout;
	
	private String startDate,endDate;
	
	/**
	 * Display states for setListState: list shown, placeholder shown, or both hidden while a
	 * request is pending.
	 */
	private final static int NEED_QUERY = 1;
	private final static int NO_NEED_QUERY = 2;
	private final static int WAIT_FOR_QUERIED = 3;
	
	
	/**
	 * Tells the shared dateSetListener which set of date fields the next picked date belongs to;
	 * showDatePicker sets it just before opening the dialog.
	 */
	private boolean pickingStart = true;
	
	/**
	 * Months in these fields are 1-based, so they are converted where they meet the 0-based
	 * Calendar and DatePicker months.
	 */
	private int startYear = 2015;
	private int startMonth = 1;
	private int startDay = 1;
	
	private int endYear = 2015;
	private int endMonth = 1;
	private int endDay = 1;
	
	public Dialog loadingDialog;
	
	/**
	 * 查询时显示dialog
	 */
	protected void showLoadingDialog() {
        // The dialog is built lazily and reused while the field is non-null; it is non-cancelable,
        // so the back key cannot close it while a query is pending.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(hostActivity, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            TextView tips_loading = (TextView) loadingDialog.findViewById(R.id.loading_text);
            // 设置提示内容
            tips_loading.setText("查询中，请稍候......");
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * 消除查询dialog
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            // Clearing the reference makes the next showLoadingDialog build a fresh dialog.
            loadingDialog = null;
        }
    }
	
	@Override
	public View createView() {
		rootView = View.inflate(hostActivity, R.layout.pb_gg_xgsg_ph, null);
		initIds();
		initViews();
		// This must follow initViews, because it writes the default dates into the EditTexts that
		// initViews looks up.
		initDefaultDates();
		// Routes trade responses to messageHandler; initViews already handed the adapter the same
		// handler.
		handler = messageHandler;
		return rootView;
	}
	
	private void initViews() {
		startDateEdit = (EditText) rootView.findViewById(R.id.xgsg_startdate);
		endDateEdit = (EditText) rootView.findViewById(R.id.xgsg_enddate);
		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);
		queryButton = (Button) rootView.findViewById(R.id.xgsg_zq_cx);
		queryButton.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
		
		dataList = new JSONArray();
		lotAdapter = new IpoZqListAdapter(getContext(),dataList, messageHandler);
		listView.setAdapter(lotAdapter);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.xgxg_wu);
		// The placeholder stays visible until a query returns rows.
		setListState(NO_NEED_QUERY);
	}
	
	private void initIds() {
		branchId = 802150;
		accountId = 802150;
		uiId = 802150;
		resultCodes = new int[5];
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.xgsg_startdate:
			showDatePicker(true, startYear, startMonth, startDay);
			break;
		case R.id.xgsg_enddate:
			showDatePicker(false, endYear, endMonth, endDay);
			break;
		case R.id.xgsg_zq_cx:
			searchLots();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示日期选择控件
	 * @param isStart
	 * @param year
	 * @param month
	 * @param day
	 */
	private void showDatePicker(boolean isStart, int year, int month, int day) {
		pickingStart = isStart;
		// DatePickerDialog expects a 0-based month, so the stored 1-based month is lowered by one
		// here and onDateSet adds it back.
		datePicker = new DatePickerDialog(getContext(),
	            dateSetListener,
	            year, month-1, day);
		datePicker.show();
	}
	 
	/**
	 * 处理日期选择控件选择时间,改变TextView中Text的值
	 */
	private OnDateSetListener dateSetListener =
	    new OnDateSetListener() {
	        
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	        	// Month and day are zero-padded so the string is always eight digits: month index
	        	// 2 becomes month 3, shown as "03", while day 12 stays "12". Both the string used
	        	// by queryLots and the displayed text are updated.
	        	if (pickingStart) {
		        	startYear = year;
					startMonth = monthOfYear+1;
					startDay = dayOfMonth;
					String showMonth = "";
					String showDay = "";
					if (startMonth < 10) {
						showMonth = "0" + startMonth;
					} else {
						showMonth = "" + startMonth;
					}
					if (startDay < 10) {
						showDay = "0" + startDay;
					} else {
						showDay = "" + startDay;
					}
					startDate = String.format("%d%s%s", startYear, showMonth, showDay);
					
					startDateEdit.setText(QuoteFormatter.formatDateString(startDate));
	        	} else {
	        		endYear = year;
					endMonth = monthOfYear+1;
					endDay = dayOfMonth;
					String showMonth = "";
					String showDay = "";
					if (endMonth < 10) {
						showMonth = "0" + endMonth;
					} else {
						showMonth = "" + endMonth;
					}
					if (endDay < 10) {
						showDay = "0" + endDay;
					} else {
						showDay = "" + endDay;
					}
					endDate = String.format("%d%s%s", endYear, showMonth, showDay);
					
					endDateEdit.setText(QuoteFormatter.formatDateString(endDate));
	        	}
	        }
	    };
	
	public DatePickerDialog datePicker;
	
	/**
	 * 初始化日期，默认为上周至今
	 */
	private void initDefaultDates() {
		// 结束日期，当天
		final Calendar c = Calendar.getInstance();
		endYear = c.get(Calendar.YEAR);
		endMonth = c.get(Calendar.MONTH)+1;
		endDay = c.get(Calendar.DAY_OF_MONTH);
		String showMonth = "";
		String showDay = "";
		if (endMonth < 10) {
			showMonth = "0" + endMonth;
		} else {
			showMonth = "" + endMonth;
		}
		if (endDay < 10) {
			showDay = "0" + endDay;
		} else {
			showDay = "" + endDay;
		}
		endDate = String.format("%d%s%s", endYear, showMonth, showDay);
		
		// 开始日期，一周之前
		c.add(Calendar.WEEK_OF_YEAR, -1);
		startYear = c.get(Calendar.YEAR);
		startMonth = c.get(Calendar.MONTH)+1;
		startDay = c.get(Calendar.DAY_OF_MONTH);
		String showMonth2 = "";
		String showDay2 = "";
		if (startMonth < 10) {
			showMonth2 = "0" + startMonth;
		} else {
			showMonth2 = "" + startMonth;
		}
		if (startDay < 10) {
			showDay2 = "0" + startDay;
		} else {
			showDay2 = "" + startDay;
		}
		startDate = String.format("%d%s%s", startYear, showMonth2, showDay2);
		
		startDateEdit.setText(QuoteFormatter.formatDateString(startDate));
		endDateEdit.setText(QuoteFormatter.formatDateString(endDate));
	}
	
	
	/**
	 * 查询
	 */
	public void queryLots() {
		JSONObject pageJson = new JSONObject();
		// Keys "171" and "172" carry the start and end date strings in the request's JSON
		// parameter.
		pageJson.put("171", startDate);
		pageJson.put("172", endDate);
		String pageString = pageJson.toJSONString();
		
		// This only sends the request; the result arrives later in messageHandler as a message
		// whose functionNO is 9113.
		resultCodes[0] = PbJYDataManager.getInstance().Request_ListQuery(
				9113, branchId, accountId, -1, pageString);
	}

	/**
	 * 查询时或者查询后设置对应状态的列表
	 * @param queryState 1--有数据； 2--无数据 ； 3--查询中
	 */
	private void setListState(int queryState) {
		switch (queryState) {
		case NEED_QUERY:
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			break;
		case NO_NEED_QUERY:
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			break;
		case WAIT_FOR_QUERIED:
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void searchLots() {
		// Both the list and the placeholder are hidden and the loading dialog is shown before
		// validation, so a rejected range has to undo both below.
		setListState(WAIT_FOR_QUERIED);
		boolean timeFlag = true;
		showLoadingDialog();
		
		// Compares year, then month, then day; equal dates pass, so a single-day range is allowed.
		if (startYear > endYear) {
			timeFlag = false;
		} else if (startYear == endYear) {
			if (startMonth > endMonth) {
				timeFlag = false;
			} else if (startMonth == endMonth) {
				if (startDay > endDay) {
					timeFlag = false;
				}
			}
		}
		
		if (timeFlag == false) {
			Toast.makeText(getContext(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
			setListState(NO_NEED_QUERY);
		} else {
			if (lotAdapter != null) {
				lotAdapter.notifyDataSetChanged();
			}
			queryLots();
		}
	}
	
		@Override
		public void onPause() {
			super.onPause();
			// Closes any loading dialog that is still open when the fragment pauses.
			dismissLoadingDialog();
		}
	
		TradeLoginHandler messageHandler = new TradeLoginHandler() {
			
			public void handleMessage(android.os.Message msg) {
				// preHandleMessage in the base handler decides whether the message is processed
				// further.
				if (!preHandleMessage(msg))
					return;
				
				Bundle bundle = msg.getData();
				if (bundle != null) {
					int functionNo = bundle.getInt("functionNO");
					switch (msg.what) {
					case 1000: {
						JSONObject jData = (JSONObject) bundle
								.getSerializable("jData");
						if (jData != null) {
							// Field "1" holds a numeric code; a negative value shows the text from
							// field "2" in an alert. The list returns to the placeholder only
							// after the user confirms that alert.
							String sCode = jData.getAsString("1");
							int errorNo = PbSTD.StringToInt(sCode);
							if (errorNo < 0) {
								dismissLoadingDialog();
								String sText = jData.getAsString("2");
			            		new AlertDialogBuilder(hostActivity).builder().setTitle("委托").setMessage(sText)
			            				.setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
			    					@Override
			    					public void onClick(View v) {
			    						setListState(NO_NEED_QUERY);
			    					}
			    				}).show();
								break;
							}
							
							// For 9113 with at least one row, the rows replace dataList's contents
							// and the method returns early, skipping the shared cleanup below. A
							// missing or empty "data" array, or any other function number, ends
							// with the placeholder.
							switch (functionNo) {
								case 9113: 
										//查询完成
										JSONObject revList = PbTradeData.deepCopy(jData);
				                        JSONArray list = (JSONArray) revList.get("data");
				                        dismissLoadingDialog();
				                        if (list != null && list.size() > 0) {
				                        	setListState(NEED_QUERY);	
				                        	dataList.clear();
											dataList.addAll(list);
											lotAdapter.notifyDataSetChanged();
											return;
				                        } else {
				                        	//无数据
				                        	setListState(NO_NEED_QUERY);
				                        }
										break;
								default:
									break;
									
							}
							dismissLoadingDialog();
							setListState(NO_NEED_QUERY);
						}
						break;
					}
					case 1003:
					// Messages 1003 and 1004 end a pending query: the dialog closes and the
					// placeholder shows.
					case 1004: {
						dismissLoadingDialog();
						setListState(NO_NEED_QUERY);
						break;
					}
					default:
						break;
					}
				}
			};
			
		};

		@Override
		public void onDestroyView() {
			// Detaches the inflated view from its current parent before the base class tears the
			// view down.
			if (rootView != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
			super.onDestroyView();
		}
}
