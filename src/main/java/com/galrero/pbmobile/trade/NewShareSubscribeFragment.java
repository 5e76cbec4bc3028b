/*
 * Shows a list of subscribable items and a maximum quantity for each market, lets the user tick
 * rows, and after confirmation sends one Request_XGSG for each ticked row. onResume starts list
 * query 9112 and limit query 9118 when the fragment is visible, and messageHandler fills dataList
 * and the two limits from the responses. Ticks are stored as an "SGCHECK" value inside each row's
 * JSON, written by toggleSelectAll or by the adapter. The adapter reports changes with message
 * 100020, so the submit button and the select-all label follow the selection. Until loadGdzh and
 * the 9118 reply have set them, submitting uses the defaults null and 0.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.IpoSubscribeAdapter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * 新股申购——申购
 */
public class NewShareSubscribeFragment extends BaseFragment implements OnClickListener{
	
	/**
	 * Both are set to 802150 in initPage and passed with every request.
	 */
	private int branchId;
	private int accountId;

	protected ArrayList<PbGdzhData> gdzhList;
	private View rootView;
	
	/** 沪市可申额 */
	private TextView shMaxText;
	/** 深市可申额 */
	private TextView szMaxText;
	/** 全选 */
	private TextView selectAllText;
	/** 手工申购 */
	private TextView manualText;
	/** 一键申购 */
	private Button submitButton;
	private ListView listView;
	
	/**
	 * orderAdapter shares this array by reference, so responses refill it in place.
	 */
	private JSONArray dataList;
	private IpoSubscribeAdapter orderAdapter;
	private int[] resultCodes;
	
	/**
	 * Holds the return value of each Request_XGSG call from the latest submitOrders, one per
	 * ticked row in list order.
	 */
	public ArrayList<Integer> selectedOrderIds;
	
	/**
	 * Parsed from field "559" of the 9118 response; each stays 0 until a row for its market
	 * arrives, and it caps the quantity of each submitted row.
	 */
	private int shMaxQty = 0;
	private int szMaxQty = 0;

	/**
	 * The first shareholder account found for the SHSE-A and SZSE-A markets; null when the trade
	 * data has none.
	 */
	private String shGdzh;
	private String szGdzh;
	
	@Override
	public View createView() {
		rootView = View.inflate(hostActivity, R.layout.pb_gg_xgsg_sg, null);
		initViews();
		initPage();
		loadGdzh();
		// The base class routes responses through this handler; the adapter was given messageHandler
		// directly in initViews.
		handler = messageHandler;
		return rootView;
	}
	
	private void initViews() {
		shMaxText = (TextView) rootView.findViewById(R.id.xgsg_shed);
		szMaxText = (TextView) rootView.findViewById(R.id.xgsg_szed);
		selectAllText = (TextView) rootView.findViewById(R.id.sg_quanxuan);
		selectAllText.setOnClickListener(this);
		manualText = (TextView) rootView.findViewById(R.id.xgsg_shougong);
		manualText.setOnClickListener(this);
		submitButton = (Button) rootView.findViewById(R.id.xgsg_yijian);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
		
		dataList = new JSONArray();
		orderAdapter = new IpoSubscribeAdapter(getContext(), dataList, messageHandler);
		listView.setAdapter(orderAdapter);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Both queries run on every visible resume, so coming back to the page refreshes the list
        // and the limits through messageHandler.
        if (!isHidden()){
            queryIpoList();
            queryMaxSubscribable();
        }
    }
	
	@Override
	public void initPage() {
		branchId = 802150;
		accountId = 802150;
		uiId = 802150;
		resultCodes = new int[5];
	}
	
	private void loadGdzh() {
		gdzhList = new ArrayList<PbGdzhData>();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData != null) {
			// Only the first entry of each list is used.
			ArrayList<String> gdzh_sh = tradeData.GetStockGDZHFromMarket("SHSE-A");
			ArrayList<String> gdzh_sz = tradeData.GetStockGDZHFromMarket("SZSE-A");
			if (gdzh_sh.size() > 0) {
				shGdzh = gdzh_sh.get(0);
			}

			if (gdzh_sz.size() > 0) {
				szGdzh = gdzh_sz.get(0);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.sg_quanxuan:
			// 全选
			toggleSelectAll();
			break;
		case R.id.xgsg_shougong:
			// 手工申购
			Intent intent = new Intent();
			// Runs UI command 802151 through PbUIManager with an empty Intent.
			PbUICommand uiCommand = new PbUICommand(802151,
					getActivity(), intent, false);
			PbUIManager.getInstance().execUICommand(uiCommand);
			break;
		case R.id.xgsg_yijian:
			// 一键申购
			showConfirmDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查询申购股票
	 */
	public void queryIpoList() {
		resultCodes[0] = PbJYDataManager.getInstance().Request_ListQuery(
				9112, branchId, accountId, -1, null);
	}
	
	/**
	 * 查询最大可买
	 */
	public void queryMaxSubscribable() {
		resultCodes[0] = PbJYDataManager.getInstance().Request_ListQuery(9118, branchId, accountId, -1, null);
	}

	public void submitOrders() {
		
		// The id list is reused across calls and emptied first, so it reflects only the latest
		// submission.
		if (selectedOrderIds == null) {
			selectedOrderIds = new ArrayList<Integer>();
		} else {
			selectedOrderIds.clear();
		}
		
		for (int i = 0; i < dataList.size(); i++) {
			JSONObject jo = (JSONObject) dataList.get(i);
			
			String sgcheckStr = jo.getAsString("SGCHECK");
			
			if (sgcheckStr != null) {
				// Only rows whose SGCHECK is exactly "1" are submitted; a null or any other value
				// skips the row.
				if (sgcheckStr.equals("1")) {
					// 选中
					String marketNo = jo.getAsString("54");
					String code = jo.getAsString("512");
					// 申购数量，最小值可申购数量
					int quantity = (int) PbSTD.StringToValue(jo.getAsString("563"));
					
					// Any market other than "SHSE-A", including a missing one, takes the SZ limit.
					// Example: an SHSE-A row whose field "563" parses to 1000, with shMaxQty 500,
					// sends 500; with shMaxQty 2000 it keeps 1000.
					if (marketNo != null && marketNo.equals("SHSE-A")) {
						if (quantity >= shMaxQty) {
							quantity = shMaxQty;
						}
					} else {
						if (quantity >= szMaxQty) {
							quantity = szMaxQty;
						}
					}
					
					String quantityStr = String.valueOf(quantity);
					
					String price = jo.getAsString("562");

					// Uses the same market test as above: SHSE-A rows use shGdzh, and all others
					// use szGdzh.
					String gdzh = shGdzh;
					if (marketNo == null || !(marketNo != null && marketNo.equals("SHSE-A"))) {
						gdzh = szGdzh;
					}

					String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketNo);

					// 申购新股
					int xgsgResultCode = PbJYDataManager.getInstance()
							.Request_XGSG(-1, branchId, accountId, marketNo, code,
									'0', '0',
									quantityStr, price, gdzh, xwh, 0, '0');

					// 每笔申购之间稍作停顿
					try {
						// Waits 10 ms on the calling thread between consecutive requests.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 维护被申购id
					selectedOrderIds.add(xgsgResultCode);
				}
			}
		}
	}
	
	private void toggleSelectAll() {
		String text = selectAllText.getText().toString();
		// The label doubles as the state: while it shows IDS_GP_QX, every row is ticked and the
		// label switches to IDS_GP_QXQX; otherwise every row is unticked and the label switches
		// back.
		if (text.equals(getContext().getResources().getString(R.string.IDS_GP_QX))) {
			// 全选
			for (int i = 0; i < dataList.size(); i++) {
				JSONObject jo = (JSONObject) dataList.get(i);
				jo.put("SGCHECK", "1");
			}
			
			selectAllText.setText(getContext().getResources().getString(R.string.IDS_GP_QXQX));
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				JSONObject jo = (JSONObject) dataList.get(i);
				jo.put("SGCHECK", "0");
			}
			
			selectAllText.setText(getContext().getResources().getString(R.string.IDS_GP_QX));
		}
		// Redraws the list so the adapter picks up the changed SGCHECK values.
		orderAdapter.notifyDataSetChanged();
	}

	private AlertDialogBuilder confirmDialog;
	private void showConfirmDialog() {
		// One builder is kept: a previous dialog is dismissed and its content cleared before the
		// title and buttons are set again.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		} else {
			confirmDialog = new AlertDialogBuilder(getContext()).builder();
		}
		confirmDialog.clear();
		confirmDialog.setTitle("申购确认")
		.setCancelable(false)
		.setCanceledOnTouchOutside(false)
		.setPositiveButton("确认", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requests are sent only after confirmation; the negative button's listener does
				// nothing.
				submitOrders();
			}
		})
		.setNegativeButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		})
		.show();
	}
	
	private AlertDialogBuilder errorDialog;
	TradeLoginHandler messageHandler = new TradeLoginHandler() {
		
		public void handleMessage(android.os.Message msg) {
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
						String sCode = jData.getAsString("1");
						int errorNo = PbSTD.StringToInt(sCode);
						if (errorNo < 0) {
							String sText = jData.getAsString("2");
							// The error dialog is built once and reused. Each new message replaces
							// the text, and show is called only when the dialog is not already
							// visible, so repeated errors do not stack dialogs.
							if (errorDialog == null) {
								errorDialog = new AlertDialogBuilder(hostActivity).builder().setMessage(sText)
			            				.setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
			    					@Override
			    					public void onClick(View v) {
			    					}
			    				});
							}
		    				if (errorDialog.isShowing()) {
		    					errorDialog.setMessage(sText);
		    				} else {
		    					errorDialog.setMessage(sText);
		    					errorDialog.show();
		    				}
							break;
						}
						
						switch (functionNo) {
						case 9112: {
							// 列表数据查询返回
							JSONObject revList = PbTradeData.deepCopy(jData);
							JSONArray list = (JSONArray) revList.get("data");
							// A missing "data" array leaves the list empty.
							dataList.clear();
							if (list != null) {
								dataList.addAll(list);
							}
							orderAdapter.notifyDataSetChanged();
							break;
						}
						case 9118: {
							// 查询最大可申额度
							String maxsh = "";
							String maxsz = "";
							JSONArray list = (JSONArray) jData.get("data");
							// Rows whose "54" is SHSE-A set the SH limit and label, and every
							// other row sets the SZ ones; a later row for the same market
							// overwrites an earlier one.
							for (int i = 0; i < list.size(); i++) {
								JSONObject jo = (JSONObject) list.get(i);
								String sh = jo.getAsString("54");
								if (sh != null && sh.equals("SHSE-A")) {
									maxsh = jo.getAsString("559");
									shMaxQty = (int)PbSTD.StringToValue(maxsh);
								} else {
									maxsz = jo.getAsString("559");
									szMaxQty = (int)PbSTD.StringToValue(maxsz);
								}
							}
							shMaxText.setText(maxsh);
							szMaxText.setText(maxsz);
							// The limits are passed to the adapter SZ first, then SH.
							orderAdapter.setLimits(szMaxQty, shMaxQty);
							orderAdapter.notifyDataSetChanged();
							break;
						}
						default:
							break;
						}
					}
					
					break;
				}
				case 100020: {
					// 列表勾选项变化后更新按钮和全选文字
					int selected = msg.arg1;
					if (selected > 0) {
						submitButton.setEnabled(true);
					} else {
						submitButton.setEnabled(false);
					}
					// The label shows IDS_GP_QXQX only when every row's SGCHECK is non-null and
					// not "0"; rows with "1" and "0", for example, give IDS_GP_QX. An empty list
					// also counts as all selected.
					boolean shouldSelectAll = true;
					for (int i = 0; i < dataList.size(); i++) {
						JSONObject jo = (JSONObject) dataList.get(i);
						String val = jo.getAsString("SGCHECK");
						if (val != null && !val.equals("0")) {
							continue;
						} else {
							shouldSelectAll = false;
							break;
						}
					}
					if (shouldSelectAll) {
						selectAllText.setText(getContext().getResources().getString(R.string.IDS_GP_QXQX));
					} else {
						selectAllText.setText(getContext().getResources().getString(R.string.IDS_GP_QX));
					}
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
		// Detaches the inflated view from its current parent before the base class tears the view
		// down.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		super.onDestroyView();
	}
}
