/*
 * Runs an options screen where the user picks an underlying, enters a quantity and submits a lock
 * or unlock request, with tabs listing the underlying holdings and the lock/unlock entrusts.
 * Requests go out through the trade module's WTRequest or PbJYDataManager.Request_BDSL, and every
 * reply comes back to the single handler, which branches on the function number to refresh lists,
 * labels or dialogs. The lists holdingRows_tradable and entrustRows are cleared and refilled in
 * place, so adapters built once over them only need notifyDataSetChanged. indexSelectedOption is
 * shared by the picker, the holdings list click, the quantity buttons and the lock and unlock
 * buttons. When holdingRows_tradable is empty, that index points into qqBiaodiList instead.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.OptionPickerDialog;
import com.galrero.pbmobile.customui.OptionPickerDialog.ItemSelectListener;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.RecordListAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PbQqBdsdActivity extends PbBaseActivity implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Tab ids compared against currentTab in switchTab and onResume; they are not view ids.
	 */
	public static final int VIEW_BDCC = 0; //标的持仓
	public static final int VIEW_BDWT = 1; //标的委托

	private Context context;
	/**
	 *  加载框
	 */
	private Dialog loadingDialog;
	/**
	 *  返回按钮
	 */
	private ImageView imgBack;
	/**
	 *  标题
	 */
	private TextView headTitle;
	/**
	 *  选择，可锁定数量，可解锁数量
	 */
	private TextView tvOptionChoose, tvCanlock, tvCanunlock;
	/**
	 *  编辑数量
	 */
	private EditText etSheetsnum;
	/**
	 *  减少数量
	 */
	private LinearLayout reduceAmount;
	/**
	 *  加添数量
	 */
	private LinearLayout addAmount;
	/**
	 *  锁定，解锁
	 */
	private Button btnLock, btnUnlock;
	/**
	 *  切换
	 */
	private RadioGroup tabBdsd;
	private RadioButton tabBdcc, tabBdwt;
	/**
	 *  表头
	 */
	private LinearLayout layoutZqccHeader, layoutSdwtHeader;
	/**
	 *  标的持仓列表
	 */
	private ListView lvBdzqcc;
	/**
	 *  标的委托
	 */
	private ListView lvSdwt;
	/**
	 *  标的选择框
	 */
	private OptionPickerDialog optionPicker;
	/**
	 *  适配器
	 */
	private BiaodiAdapter pickerAdapter;
	/**
	 *  list存放全部标的
	 */
	private ArrayList<JSONObject> qqBiaodiList;
	/**
	 *  保存可操作的标的
	 */
	private ArrayList<JSONObject> holdingRows_tradable = new ArrayList<JSONObject>();
	/**
	 *  保存委托数据列表
	 */
	private ArrayList<JSONObject> entrustRows = new ArrayList<JSONObject>();
	/**
	 *  适配器
	 */
	private RecordListAdapter holdingsAdapter, entrustListAdapter;
	/**
	 *  Module对象
	 */
	private PbModuleObject tradeModule;
	/**
	 * Indexes 2 and 3 hold the request ids of the latest lockable ('3') and unlockable ('4')
	 * amount queries, so replies to function 6104 can be told apart by request number.
	 */
	private int[] bdslRequestIds;
	/**
	 *  弹框
	 */
	private AlertDialogBuilder dialogBuilder;
	/**
	 *  切换下标
	 */
	private int currentTab = VIEW_BDCC;
	/**
	 *  当前选中的表项下标
	 */
	private int indexSelectedOption = -1;
	/**
	 *  选中标的的证券代码
	 */
	private String selectedSHQQA = null;
	/**
	 * Filled from the "market" field of a qqBiaodiList row, which is cast to Short, so that field
	 * must hold a Short.
	 */
	private short selectedmarket = 0;
	/**
	 *  可锁定数, 可解锁数 (0可锁定数,1可解锁数)
	 */
	public String[] mKDJJDSL;
    
	/**
	 * Single entry point for trade replies; nothing is handled unless preHandleMessage accepts the
	 * message. For what 1000, the result code is field "1" of jData, and a negative value means
	 * failure, with the error text in field "2".
	 */
	private TradeLoginHandler handler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle valueBundle = msg.getData();
			// The reply payload travels in the message Bundle under "jData", "functionNO",
			// "reservId" and "requestNO".
			if (preHandleMessage(msg)) {
				JSONObject dataJson = (JSONObject) valueBundle.get("jData");
				int functionNumber = valueBundle.getInt("functionNO");
				int responseID = valueBundle.getInt("reservId");
				switch(msg.what) {
				case 1000:
					if (dataJson != null) {
						int ret = PbSTD.StringToInt(dataJson.getAsString("1"));
						int requestID = valueBundle.getInt("requestNO");
						if (functionNumber == 6106) { //查询持仓
							// The loading dialog is dismissed before looking at the result, so it
							// closes on failure as well as success.
							PbQqBdsdActivity.this.dismissLoadingDialog();
								if (ret < 0) { //失败
									String errmsg = (String) dataJson.get("2");
									new AlertDialogBuilder(PbQqBdsdActivity.this).builder().setTitle("提示").setMsg(errmsg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
								} else {
									JSONArray recordlist = (JSONArray) dataJson.get("data");
									// Filters the rows into holdingRows_tradable in place, then
									// updatePageName only notifies the adapter already bound to
									// that list.
									filterTradableList(recordlist);

									updatePageName();
								}

						} else if (functionNumber == 6103) { //查询委托
							PbQqBdsdActivity.this.dismissLoadingDialog();
							if (ret < 0) { //失败
								String errmsg = (String) dataJson.get("2");
								new AlertDialogBuilder(PbQqBdsdActivity.this).builder().setTitle("提示").setMsg(errmsg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
									@Override
									public void onClick(View view) {
									}
								}).show();
                            } else {
                            	// Clears the list before refilling it, so a reply with no "data"
                            	// leaves an empty list. Only lock and unlock rows (operation
                            	// type "261" '3' or '4') are kept.
                            	JSONArray recordlist = (JSONArray) dataJson.get("data");
                            	entrustRows.clear();
                            	if (recordlist != null) {
                                    int listSize = recordlist.size();
                                    for (int i = 0; i < listSize; i++) {
                                        JSONObject info = (JSONObject) recordlist.get(i);
                                        String market = info.getAsString("261");
										if (MarketTypeUtil.isSupportedMarket(market))
											entrustRows.add(info);
                                    }
								}
                                showEntrustList();
                            }

						} else if (functionNumber == 6105) { //标的锁定/解锁
							PbQqBdsdActivity.this.dismissLoadingDialog();
							if (ret < 0) { //失败
								String errmsg = (String) dataJson.get("2");
								new AlertDialogBuilder(PbQqBdsdActivity.this).builder().setTitle("提示").setMsg(errmsg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
									@Override
									public void onClick(View view) {
									}
								}).show();
							} else {
								// Shows one toast per returned row with its entrust number (field
								// "65").
								JSONArray recordlist = (JSONArray) dataJson.get("data");
								if (recordlist != null) {
									int listSize = recordlist.size();
									for (int i = 0; i < listSize; i++) {
										JSONObject info = (JSONObject) recordlist.get(i);
										String contractid = info.getAsString("65");
										String toast = String.format("委托编号：%s", contractid);
										Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
									}
								}
								//更新持仓列表,委托列表
								requestHoldings();
								// After a successful lock or unlock, both lists are queried again,
								// whichever tab is visible, and the selection is cleared so stale
								// amounts are not reused.
								requestEntrust();

								//重置选项选择的信息
								resetOptionInfo();
							}

						} else if (functionNumber == 6104) { //可锁定，可解锁
							PbQqBdsdActivity.this.dismissLoadingDialog();
							// A failed amount query shows 0 for both amounts, even though only one
							// of the two queries may have failed.
							if (ret < 0) { //失败
								//更新UI，可锁定数量=0，可解锁数量=0
								tvCanlock.setText("0");
								tvCanunlock.setText("0");
							} else {
								JSONArray recordlist = (JSONArray) dataJson.get("data");
								if (recordlist != null) {
									// Only the first returned row is read.
									JSONObject info = (JSONObject) recordlist.get(0);
									// Lockable and unlockable queries share function 6104, so the
									// request number decides which slot gets field "250"; a reply
									// matching neither slot still refreshes the labels.
									if(bdslRequestIds[2]==requestID){
										String canlock = info.getAsString("250");
										mKDJJDSL[0] = canlock;
									} else if(bdslRequestIds[3]==requestID){
										String canlock = info.getAsString("250");
										mKDJJDSL[1] = canlock;
									}
									
									updateBDKDJJDSL();
								}
							}
						}
					}
                    break;
                case 1002:
					// The 1002 message is acted on only for function 56005, and the reservation id
					// is passed along with the payload.
					if (functionNumber == 56005) {
                    	processPopWindow(dataJson, responseID);
                    }
					break;
				// Message 504 replaces any loading dialog with a prompt to log in again.
				case 504:
					showReloginPrompt();
					break;
				}
			}
		}
	};

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_jy_qq_bdsd_activity );
		new ActivityHelper(this).init();
		// uiId and uiHandler are set here, before the views are built and the trade module is
		// looked up.
		uiId = 802208;
		uiHandler = handler;
		context = this;
		dialogBuilder = new AlertDialogBuilder(PbQqBdsdActivity.this).builder();
		
		// initViews must run before initModule and before onResume, because the request and reply
		// paths write to these views.
		initViews();
		initModule();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Only the visible tab's data is reloaded each time the screen comes to the front.
        switch (currentTab) {
        case VIEW_BDCC:
        	requestHoldings(); //查询持仓
            break;
        case VIEW_BDWT:
        	requestEntrust(); //查询委托
            break;
         default:
         	break;
        }
        
        // The handler is registered with the data manager only when a trade login is active;
        // onPause sets it back to null so replies stop arriving while paused.
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null 
				&& PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag == true) {
			
			PbJYDataManager.getInstance().setHandler(handler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissLoadingDialog();
		if (dialogBuilder != null) {
			dialogBuilder.dismiss(); //关闭弹框
		}
		PbJYDataManager.getInstance().setHandler(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
		if (dialogBuilder != null) {
			dialogBuilder.dismiss(); //关闭弹框
		}
	}

	private void initViews() {
		initHeaderViews();
		initControlViews();
	}

	private void initHeaderViews() {
		// qqBiaodiList is created here, so every later read of its size relies on initViews having
		// run.
		qqBiaodiList = new ArrayList<JSONObject>();
		
		imgBack = (ImageView) findViewById(R.id.img_public_head_left_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);
		
		headTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
		headTitle.setVisibility(View.VISIBLE);
		headTitle.setText(getString(R.string.IDS_BeiDuiSuoDingJieSuo));
	}
	
	private void initControlViews() {
		tvOptionChoose = (TextView) findViewById(R.id.tv_bdsd_option_choose);
		tvCanlock = (TextView) findViewById(R.id.tv_bdsd_can_lock_amount);
		tvCanunlock = (TextView) findViewById(R.id.tv_bdsd_can_unlock_amount);
		etSheetsnum = (EditText) findViewById(R.id.et_bdsd_amount);
		reduceAmount = (LinearLayout) findViewById(R.id.bdsd_reduceamount);
		addAmount = (LinearLayout) findViewById(R.id.bdsd_addamount);
		
		tvOptionChoose.setOnClickListener(this);
		reduceAmount.setOnClickListener(this);
		addAmount.setOnClickListener(this);

		btnLock = (Button) findViewById(R.id.btn_suoding);
		btnUnlock = (Button) findViewById(R.id.btn_jiesuo);
		btnLock.setOnClickListener(this);
		btnUnlock.setOnClickListener(this);

		tabBdsd = (RadioGroup) findViewById(R.id.rg_bdsd);
		tabBdsd.setOnCheckedChangeListener(this);
		tabBdsd.setFocusable(true);
		tabBdcc = (RadioButton) findViewById(R.id.rb_bdcc);
		tabBdwt = (RadioButton) findViewById(R.id.rb_bdwt);
		
		layoutZqccHeader = (LinearLayout) findViewById(R.id.llayout_zqcc_header);
		layoutSdwtHeader = (LinearLayout) findViewById(R.id.llayout_sdwt_header);
		
		lvBdzqcc = (ListView) findViewById(R.id.lv_bdzqcc);
		lvSdwt = (ListView) findViewById(R.id.lv_bdsdwt);
	}
	
	private void initModule() {
		tradeModule = new PbModuleObject();
		// tradeModule.mModuleObj is filled by this lookup and later cast to PbTradeRequestService
		// for every WTRequest call.
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
		// Five slots are allocated, but only indexes 2 and 3 are written and read.
		bdslRequestIds = new int[5];
		mKDJJDSL = new String[2];
	}

	/**
	 * 查询标的持仓
	 */
	private void requestHoldings() {
		PbTradeData currtent = PbJYDataManager.getInstance().getCurrentTradeData();
		// With no current trade account, the query is silently skipped and the list keeps its old
		// rows.
		if (currtent == null) {
			return;
		}

		int cid = currtent.cid;
		((PbTradeRequestService) tradeModule.mModuleObj).WTRequest(802208, 802208, cid, 6106, null);
	}

	/**
	 * 更新可锁定、可解锁数量
	 */
	private void requestLockableAmounts(int param) {
		// Reads qqBiaodiList, not the holdings list, so this only fits the case where no tradable
		// holdings exist.
		if ((param < 0) || (param >= qqBiaodiList.size()))
			return;
		PbTradeData currtent = PbJYDataManager.getInstance().getCurrentTradeData();
		if (currtent != null) {
			JSONObject data = qqBiaodiList.get(param);
			String market = data.getAsString("market");
			String exchcontractID = data.getAsString("exchcontractID");
			String stockCode = data.getAsString("63");
			String groupOffset = data.getAsString("groupOffset");
			// The market code maps 1000 to "SHQQ-A" and 1001 to "SZQQ-A"; any other code leaves sn
			// null, and that null is passed to the account lookups and the request.
			short marketAlias = (short) (int) PbSTD.StringToValue(market);
			// 上海期权
			String sn = null;
			if (marketAlias == 1000) {
				sn = "SHQQ-A";
			} // 深圳期权
			else if (marketAlias == 1001) {
				sn = "SZQQ-A";
			}
			String gdzh = currtent.GetGDZHFromMarket(sn);
			String xwh = currtent.GetXWHFromMarket(sn);
			int cid = currtent.cid;
			// Two queries go out back to back, type '3' for lockable and '4' for unlockable. Their
			// ids are stored so the 6104 replies can be matched, and a newer pick overwrites older
			// ids.
			bdslRequestIds[2] = PbJYDataManager.getInstance().Request_BDSL(cid, 802208, 802208, sn, stockCode, null, '3', gdzh, xwh, 6104);
			bdslRequestIds[3] = PbJYDataManager.getInstance().Request_BDSL(cid, 802208, 802208, sn, stockCode, null, '4', gdzh, xwh, 6104);
		}
	}

	/**
	 * 查询当前委托
	 */
	private void requestEntrust() {
        PbTradeData currtent = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currtent == null) {
            return;
        }
        int cid = currtent.cid;
        // The entrust query is sent with no parameter string.
        String paramStr = null;
        ((PbTradeRequestService) tradeModule.mModuleObj).WTRequest(802208, 802208, cid, 6103, paramStr);
    }

	/**
	 * 申请锁定/解锁
	 *  @param entrust_type 委托类型, '3' : 锁定操作, '4' : 解锁操作
	 *  @param sheetsNum 锁定/解锁的数量,委托数量
	 */
	private void EntrustRequest(char entrust_type, String sheetsNum) {
		// Used when there are no tradable holdings, so indexSelectedOption is an index into
		// qqBiaodiList.
		if ((indexSelectedOption < 0) || (indexSelectedOption >= qqBiaodiList.size()))
			return;

		PbTradeData currtent = PbJYDataManager.getInstance().getCurrentTradeData();
		if (currtent == null) {
            return;
        }
        JSONObject data = qqBiaodiList.get(indexSelectedOption);
		String market = data.getAsString("market");
		String exchcontractID = data.getAsString("exchcontractID");
		String stockCode = data.getAsString("63");
		String groupOffset = data.getAsString("groupOffset");
		// Same market mapping as requestLockableAmounts; it must stay in step with it for lock
		// requests and amount queries to use the same account.
		short marketAlias = (short) (int) PbSTD.StringToValue(market);
		// 上海期权
		String sn = null;
		if (marketAlias == 1000) {
			sn = "SHQQ-A";
		} // 深圳期权
		else if (marketAlias == 1001) {
			sn = "SZQQ-A";
		}

		String gdzh = currtent.GetGDZHFromMarket(sn);
		String xwh = currtent.GetXWHFromMarket(sn);
		int cid = currtent.cid;
		String paramStr = null;
		String kylnJym = "";
		// Request fields: "54" market, "63" code, "130" quantity, "52" and "161" looked up from
		// the market, "252" the entrust type character as a string, and "265" always empty.
		JSONObject jsonAppend = new JSONObject();
		jsonAppend.put("54", sn);
		jsonAppend.put("63",stockCode);
		jsonAppend.put("130",sheetsNum);
		jsonAppend.put("52",gdzh);
		jsonAppend.put("161", xwh);
		jsonAppend.put("252", String.valueOf(entrust_type));
		jsonAppend.put("265",kylnJym);
		paramStr = jsonAppend.toString();
		// The loading dialog stays up until the 6105 reply dismisses it in the handler.
		showLoadingDialog(); //显示加载提示框
		((PbTradeRequestService) tradeModule.mModuleObj).WTRequest(802208, 802208, cid, 6105, paramStr);
	}

	/**
	 * 申请锁定/解锁 (可操作的标的列表)
	 *  @param entrust_type 委托类型, '3' : 锁定操作, '4' : 解锁操作
	 *  @param sheetsNum 锁定/解锁的数量,委托数量
	 */
	private void EntrustRequest_filter(char entrust_type, String sheetsNum) {
		if ((indexSelectedOption < 0) || (indexSelectedOption >= holdingRows_tradable.size()))
			return;

		PbTradeData currtent = PbJYDataManager.getInstance().getCurrentTradeData();
		if (currtent == null) {
			return;
		}
		// The holdings row already carries its market in field "54", so no market-code mapping is
		// needed here, unlike EntrustRequest.
		JSONObject data = holdingRows_tradable.get(indexSelectedOption);
		String stockCode = data.getAsString("63");
		String sn = data.getAsString("54");
		String gdzh = currtent.GetGDZHFromMarket(sn);
		String xwh = currtent.GetXWHFromMarket(sn);
		int cid = currtent.cid;
		String paramStr = null;
		String kylnJym = "";
		JSONObject jsonAppend = new JSONObject();
		jsonAppend.put("54", sn);
		jsonAppend.put("63",stockCode);
		jsonAppend.put("130",sheetsNum);
		jsonAppend.put("52",gdzh);
		jsonAppend.put("161", xwh);
		jsonAppend.put("252", String.valueOf(entrust_type));
		jsonAppend.put("265",kylnJym);
		paramStr = jsonAppend.toString();
		showLoadingDialog(); //显示加载提示框
		((PbTradeRequestService) tradeModule.mModuleObj).WTRequest(802208, 802208, cid, 6105, paramStr);
	}

	protected void filterTradableList(JSONArray recordlist) {
		// Rebuilt from scratch on each holdings reply; a null array leaves it empty.
		holdingRows_tradable.clear();
		for (int i = 0; recordlist != null && i < recordlist.size(); i++) {
			JSONObject info = (JSONObject) recordlist.get(i);
			String marketStr = info.getAsString("54");
			// Rows whose field "54" equals "SZQQ-A", ignoring case, are dropped; every other row
			// is kept.
			if (marketStr.equalsIgnoreCase("SZQQ-A")) {
				continue;
			}
			holdingRows_tradable.add(info); //标的
		}
	}

	/**
	 * Each stored amount is passed through PbSTD.StringToValue, cast to int and turned back into a
	 * string before display, so a fractional value such as 1200.5 shows as 1200. A null slot
	 * leaves its label unchanged.
	 */
	public void updateBDKDJJDSL() {
	    if(mKDJJDSL[0] != null){
	        mKDJJDSL[0] = PbSTD.IntToString((int)PbSTD.StringToValue(mKDJJDSL[0]));
            tvCanlock.setText(mKDJJDSL[0]);
        }
        if(mKDJJDSL[1] != null){
            mKDJJDSL[1] = PbSTD.IntToString((int)PbSTD.StringToValue(mKDJJDSL[1]));
            tvCanunlock.setText(mKDJJDSL[1]);
        }
	}

	/**
	 * 更新持仓列表
	 */
	protected void updatePageName() {
		// Created once over holdingRows_tradable. Later replies change that same list, so a notify
		// is enough to redraw.
		if (holdingsAdapter == null) {
			holdingsAdapter = new RecordListAdapter(context, holdingRows_tradable, true); //true-持仓
			lvBdzqcc.setAdapter(holdingsAdapter);
			lvBdzqcc.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					// A list click sets the same index the picker uses, so the lock and unlock
					// buttons act on the clicked row.
					indexSelectedOption = position;
					applySelectedItem(); //更新UI显示
				}
			});
		}
		holdingsAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新委托列表
	 */
	protected void showEntrustList() {
		// Sorted before the adapter is notified, so the newest entrust (field "159") is drawn
		// first.
		Collections.sort(entrustRows, new TimeComparator()); //降序
		if (entrustListAdapter == null) {
			entrustListAdapter = new RecordListAdapter(context, entrustRows, false); //false-委托
			lvSdwt.setAdapter(entrustListAdapter);
		}
		entrustListAdapter.notifyDataSetChanged();
	}

	/**
	 * Raw Comparator whose elements are cast to JSONObject, so entrustRows must hold only
	 * JSONObject rows.
	 */
	private class TimeComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByTime((JSONObject) o1, (JSONObject) o2);
		}

		public int compareByTime(JSONObject lhs, JSONObject rhs) {
			String start = lhs.getAsString("159");
			String end = rhs.getAsString("159");
			// Times use the 12-hour "hh" pattern. If either time fails to parse, the value not yet
			// parsed stays 0.
			SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
			long start_abc = 0L, end_abc = 0L;
			try {
				start_abc = format.parse(start).getTime();
				end_abc = format.parse(end).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Never returns 0: a later lhs gives -1, and anything else, including equal times,
			// gives 1. For example, "10:00:05" against "09:59:59" returns -1, so 10:00:05 sorts
			// first.
			return start_abc > end_abc ? -1 : 1;
		}
	}

	/**
	 * 更新选项选择的信息
	 */
	protected void applySelectedItem() {
        if (holdingRows_tradable == null)
            return;
        // Out-of-range indexes leave the labels untouched instead of clearing them.
        if ((indexSelectedOption >= 0) && (indexSelectedOption < holdingRows_tradable.size())) {
            JSONObject info = holdingRows_tradable.get(indexSelectedOption);
            // Shows field "64" as the name, "267" as lockable and "268" as unlockable, and clears
            // any quantity typed for the previous row.
            String mark = info.getAsString("64");
            String keSuoDing = info.getAsString("267"); //可锁定
            String keJieSuo = info.getAsString("268"); //可解锁
            tvOptionChoose.setText(mark);
            tvCanlock.setText(keSuoDing);
            tvCanunlock.setText(keJieSuo);
            etSheetsnum.setText("");
        }
		
	}
	
	/**
	 * 重置选项选择的信息
	 */
	protected void resetOptionInfo() {
		// -1 is the "nothing selected" value that the quantity buttons check for.
		indexSelectedOption = -1;
		tvOptionChoose.setText("");
		tvCanlock.setText("");
		tvCanunlock.setText("");
		etSheetsnum.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_public_head_left_back:
			finish();
			break;
		case R.id.tv_bdsd_option_choose:
			// A fresh picker is built on every tap. It lists qqBiaodiList when there are no
			// tradable holdings, otherwise the holdings themselves.
			optionPicker = new OptionPickerDialog(this);
			if (holdingRows_tradable.size() <= 0)
			{
				ArrayList<JSONObject> qqBiaodiList2 = loadQqBiaodiList();
				// qqBiaodiList is replaced only when the loaded list is non-empty, so an empty
				// load keeps the previous entries.
				if (qqBiaodiList2.size() > 0)
				{
					qqBiaodiList.clear();
					qqBiaodiList.addAll(qqBiaodiList2);
				}
				pickerAdapter = new BiaodiAdapter(this, qqBiaodiList);
				optionPicker.setAdapter(pickerAdapter);
				optionPicker.setItemSelectListener(optionSelectListener);
				optionPicker.show();
			}
			else
			{
				pickerAdapter = new BiaodiAdapter(this, holdingRows_tradable);
				optionPicker.setAdapter(pickerAdapter);
				optionPicker.setItemSelectListener(optionSelectListener);
				optionPicker.show();
			}
			break;
		case R.id.bdsd_reduceamount:
			// With nothing selected, the minus and plus buttons do nothing.
			if (indexSelectedOption == -1) {
			} else {
				String strNumber = etSheetsnum.getText().toString().trim();
				// An empty field is left as it is. A negative value is reset to "0". Otherwise 100
				// is subtracted with a floor of 0, so 250 becomes 150 and 50 becomes 0.
				if (strNumber.length() > 0) {
					int orinumber = PbSTD.StringToInt(strNumber);
					if (orinumber < 0) {
						etSheetsnum.setText("0");
						return;
					}
					int number = orinumber - 100;
					if (number < 0)
						number = 0;
					etSheetsnum.setText(String.valueOf(number));
					// Moves the cursor to the end of the new number.
					etSheetsnum.setSelection(String.valueOf(number).length());
				}
			}
			break;
		case R.id.bdsd_addamount:
			if (indexSelectedOption == -1) {
			} else {
				String strNumber = etSheetsnum.getText().toString().trim();
				// An empty field counts as 0, so the first tap gives 100, and 250 becomes 350.
				int orinumber = 0;
				if (strNumber.length() > 0) {
					orinumber = PbSTD.StringToInt(strNumber);
				}
				int number = orinumber + 100;
				etSheetsnum.setText(String.valueOf(number));
				etSheetsnum.setSelection(String.valueOf(number).length());
			}
			break;
		case R.id.btn_suoding: {
			// The shared dialog is dismissed and reset before reuse, so leftover title, message or
			// buttons do not carry over.
			if (dialogBuilder != null) {
				dialogBuilder.dismiss();
			} else {
				dialogBuilder = new AlertDialogBuilder(context).builder();
			}
			dialogBuilder.reset();

			String number = etSheetsnum.getText().toString().trim();
			String message = "";
			if (number.isEmpty()) {
				message = "请输入锁定数量";
				dialogBuilder.setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
				return;
			}
			JSONObject data = null;
			// The selected row is looked up in the holdings first and in qqBiaodiList only when
			// the index is outside the holdings, the same rule that decides which request method
			// runs on confirm.
			if ((indexSelectedOption >= 0) && (indexSelectedOption < holdingRows_tradable.size())) {
				data = holdingRows_tradable.get(indexSelectedOption);
			} else if ((indexSelectedOption >= 0) && (indexSelectedOption < qqBiaodiList.size())) {
				data = qqBiaodiList.get(indexSelectedOption);
			}
			String strNumber = etSheetsnum.getText().toString().trim();
			int number2 = PbSTD.StringToInt(strNumber);
			// The typed text is normalized through StringToInt, so "0300" is shown and sent as
			// "300".
			final String sheetsNum = String.valueOf(number2);
			if (data != null) {
				String mark = data.getAsString("63");
				String name = data.getAsString("64");
				message = String.format("证券代码：%s\n证券名称：%s\n锁定数量：%s", mark,name, sheetsNum);
				dialogBuilder.setTitle("锁定确认").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认锁定", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Whether holdings are empty is checked again when the user confirms, not
						// when the dialog opened, so a holdings refresh in between changes which
						// list the index is read from.
						if (holdingRows_tradable.size() <= 0)
							EntrustRequest('3', sheetsNum);
						else EntrustRequest_filter('3', sheetsNum);
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
			} else {
				message = "请选择一支持仓合约";
				dialogBuilder.setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
			}
		}
		break;
		// Mirrors the lock branch with entrust type '4' and unlock wording.
		case R.id.btn_jiesuo:
		{
			if (dialogBuilder != null) {
				dialogBuilder.dismiss();
			} else {
				dialogBuilder = new AlertDialogBuilder(context).builder();
			}
			dialogBuilder.reset();

			String number = etSheetsnum.getText().toString().trim();
			String message = "";
			if (number.isEmpty()) {
				message = "请输入解锁数量";
				dialogBuilder
						.setTitle("提示")
						.setMsg(message)
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View arg0) {

							}
						}).show();
				return;
			}
			JSONObject data = null;
			if ((indexSelectedOption >= 0) &&(indexSelectedOption < holdingRows_tradable.size())) {
				data = holdingRows_tradable.get(indexSelectedOption);
			} else
			if ((indexSelectedOption >= 0) && (indexSelectedOption < qqBiaodiList.size())) {
                data = qqBiaodiList.get(indexSelectedOption);
            }
			String strNumber3 = etSheetsnum.getText().toString().trim();
			int number3 = PbSTD.StringToInt(strNumber3);
			final String sheetsNum = String.valueOf(number3);
			if (data != null) {
				String mark = data.getAsString("63");

				String name = data.getAsString("64");
				message = String.format("证券代码：%s\n证券名称：%s\n解锁数量：%s", mark,
						name, sheetsNum);
				dialogBuilder.setTitle("解锁确认")
						.setMsg(message)
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setPositiveButton("确认解锁", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (holdingRows_tradable.size() <= 0)
									EntrustRequest('4', sheetsNum);
								else EntrustRequest_filter('4', sheetsNum);
							}
						}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View arg0) {

					}
				}).show();
			} else {
				message = "请选择一支持仓合约";
				dialogBuilder.setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
			}
		}
		break;
		default:
		break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_bdcc:
			switchTab(VIEW_BDCC);
			break;
		case R.id.rb_bdwt:
			switchTab(VIEW_BDWT);
			break;
		 default:
             break;
		}
	}

	private void switchTab(int tab) {
		switch (tab) {
			case VIEW_BDCC:
				// Re-selecting the current tab does nothing. On a real switch, the new tab's query
				// is sent first, then the headers and lists swap visibility.
				if (currentTab != tab) {
					//更新持仓数据
					requestHoldings();
					currentTab = tab;
					layoutZqccHeader.setVisibility(View.VISIBLE);
					layoutSdwtHeader.setVisibility(View.GONE);
					lvBdzqcc.setVisibility(View.VISIBLE);
					lvSdwt.setVisibility(View.GONE);
				}
				break;
			case VIEW_BDWT:
				if (currentTab != tab) {
					requestEntrust(); //更新委托数据
					currentTab = tab;
					layoutZqccHeader.setVisibility(View.GONE);
					layoutSdwtHeader.setVisibility(View.VISIBLE);
					lvBdzqcc.setVisibility(View.GONE);
					lvSdwt.setVisibility(View.VISIBLE);
				}
				break;
			 default:
             	break;
		}
	}

	/**
	 * Shared by every picker instance built in onClick. pos indexes whichever list that picker was
	 * given.
	 */
	OptionPickerDialog.ItemSelectListener optionSelectListener = new ItemSelectListener() {
		@Override
		public void onItemSelected(int pos) {
			// With no tradable holdings, also requests the lockable and unlockable amounts for this
			// position from qqBiaodiList. That request is skipped when the position is out of range
			// for that list.
			indexSelectedOption = pos;
			//更新可锁定、可解锁数量
			if (holdingRows_tradable.size() <= 0)
				requestLockableAmounts(pos);

			if (holdingRows_tradable.size() <= 0)
			{
				JSONObject item = null;
				// The item is fetched before its position is range-checked, and the "all
				// underlyings" label is shown only when that item is null.
				if (qqBiaodiList != null)
					item = qqBiaodiList.get(pos);
				if (item != null){
					if ((pos >= 0) && (pos < qqBiaodiList.size())) {

						tvOptionChoose.setText(item.getAsString("64"));
						selectedSHQQA = item.getAsString("63");
						// Keeps the picked code and market for this selection; this listener only
						// writes them.
						selectedmarket = (Short) item.get("market");
						etSheetsnum.setText("");
					}}
				else
				{
					tvOptionChoose.setText(getResources().getString(R.string.IDS_QuanBuBiaoDi));
					selectedSHQQA = "";
					selectedmarket = 0;
				}
			}
			else if (holdingRows_tradable.size() > 0) {
				// With holdings present, a pick shows that row's amounts straight from fields
				// "267" and "268" with no server query.
				if ((pos >= 0) && (pos < holdingRows_tradable.size())) {
					JSONObject data = holdingRows_tradable.get(pos);
					String mark = data.getAsString("64");
					String keSuoDing = data.getAsString("267"); //可锁定
					String keJieSuo = data.getAsString("268"); //可解锁
					tvOptionChoose.setText(mark);
					tvCanlock.setText(keSuoDing);
					tvCanunlock.setText(keJieSuo);
					etSheetsnum.setText("");
				}
			}

		}
	};

	protected void showLoadingDialog() {
		// Dismissing first drops a dialog that is showing. One that exists but is hidden is kept
		// and shown again without being rebuilt.
		dismissLoadingDialog();
		if (loadingDialog == null) {
			loadingDialog = new Dialog(PbQqBdsdActivity.this, R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_hq_progress_list_loading);
			TextView DialogMsg = (TextView) loadingDialog.findViewById(R.id.loading_text);
			DialogMsg.setText("请求中，请稍候......");
			loadingDialog.setCancelable(true);
		}
		loadingDialog.show();
	}
	
	protected void dismissLoadingDialog() {
		// Only a dialog that is showing is cancelled and dropped; the null field makes the next
		// showLoadingDialog build a new one.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void showReloginPrompt() {
		dismissLoadingDialog();
		// Clears any loading dialog and shows a prompt that cannot be cancelled, so confirming it
		// is the only way to leave.
		new AlertDialogBuilder(context).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到交易登录界面
				Intent intent = new Intent();
				// Confirming sends UI command 802002 with an empty Intent, which the existing
				// comment marks as the trade login screen.
				PbUICommand uiCmd = new PbUICommand(802002, PbQqBdsdActivity.this, intent, false);
				PbUIManager.getInstance().execUICommand(uiCmd);
			}
		}).show();
	}

	private ArrayList<JSONObject> loadQqBiaodiList() {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		// Reads the options underlying dialog list from the market data manager only when there
		// are no tradable holdings; otherwise returns an empty list.
		if (holdingRows_tradable.size() <= 0)
		{
			ArrayList<JSONObject> dialogList = PbHQDataManager.getInstance().getHQData_QQ().getJsonObjectQQBiaodiDialogList();

			for (int i = 0; i < dialogList.size(); i++) {
				JSONObject data = dialogList.get(i);
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Holds the list it is given, not a copy, so changes to qqBiaodiList or holdingRows_tradable
	 * show up on the next getView.
	 */
	public class BiaodiAdapter extends BaseAdapter {
		//  1、定义变量
		private ArrayList<JSONObject> items;
		private Context context;

		public BiaodiAdapter(Context mcontext, ArrayList<JSONObject> list) {
			//  2、通过构造方法传递值
			context = mcontext;
			items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.pb_jy_dialog_view_item, null);
			// The view named as the name field shows field "64", and the view named as the code
			// field shows field "63".
			TextView mark = (TextView) convertView.findViewById(R.id.tv_sheetnamedialdog);
			TextView name = (TextView) convertView.findViewById(R.id.tv_sheetcodedialog);
			JSONObject data = items.get(position);
			String stockMark = data.getAsString("64");
			String stockName = data.getAsString("63");
			mark.setText(stockMark);
			name.setText(stockName);
			return convertView;
		}
	}
}
