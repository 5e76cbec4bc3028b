/*
 * Lets the user pick a start and end date, sends a list query for that range, and shows the
 * returned rows in a ListView or an empty placeholder. createView sets the request ids, wires the
 * views and then fills the default dates (today and one week earlier); initViews must run before
 * initDefaultDates, because the latter writes into the EditTexts. Each date is kept twice: as
 * year/month/day ints used for the order check and the pickers, and as a yyyyMMdd string sent as
 * keys "171" and "172". Replies arrive in messageHandler, which refills the shared records array
 * read by the adapter, closes the loading dialog and switches the visible state.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.galrero.pbmobile.trade.adapter.IpoZqCalcListAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.Calendar;

public class TradeHistoryFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Only slot 0 is written in this class, holding the id returned by the list query.
     */
    private int[] requestIds;
    private int requestModuleId;
    private int requestSubId;

    private IpoZqCalcListAdapter adapter;
    private JSONArray records;
    private ListView recordList;
    private RelativeLayout emptyView;
    private Button queryButton;
    private EditText startDateEdit;
    private EditText endDateEdit;
    public Dialog loadingDialog;
    public DatePickerDialog datePickerDialog;

    private String startDateValue;
    private String endDateValue;

    /**
     * Set just before a picker opens so that the single shared dateSetListener knows which of the
     * two dates to update.
     */
    private boolean pickingStartDate = true;

    /**
     * These defaults are overwritten by initDefaultDates during createView; months in these fields
     * are 1-based, unlike Calendar and DatePicker.
     */
    private int startYear = 2015;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2015;
    private int endMonth = 1;
    private int endDay = 1;

    @Override
    public View createView() {
        rootView = View.inflate(hostActivity, R.layout.pb_gg_xgsg_zq_date, null);
        initRequestIds();
        initViews();
        initDefaultDates();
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
        recordList = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
        // The adapter keeps this same array instance, so replies must clear and refill it rather
        // than assign a new array.
        records = new JSONArray();
        adapter = new IpoZqCalcListAdapter(getActivity(), records, messageHandler);
        recordList.setAdapter(adapter);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.xgxg_wu);
        // The fragment starts with the empty placeholder showing until a query returns rows.
        showState(2);
    }

    private void initRequestIds() {
        requestModuleId = 802150;
        requestSubId = 802150;
        uiId = 802150;
        requestIds = new int[5];
    }

    protected void showLoadingDialog() {
        // The dialog is built lazily and rebuilt after every dismissal, because
        // dismissLoadingDialog drops the reference.
        if (null == loadingDialog) {
            loadingDialog = new Dialog(hostActivity, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            ((TextView) loadingDialog.findViewById(R.id.loading_text))
                    .setText("查询中，请稍候......");
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();
    }

    /**
     * The reference is dropped only when the dialog was showing; a dialog that exists but is
     * hidden is kept and reused by showLoadingDialog.
     */
    protected void dismissLoadingDialog() {
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismissLoadingDialog();
        switch (v.getId()) {
            case R.id.xgsg_startdate:
                showDatePicker(true, startYear, startMonth, startDay);
            break;
            case R.id.xgsg_enddate:
                showDatePicker(false, endYear, endMonth, endDay);
            break;
            case R.id.xgsg_zq_cx:
                validateAndQuery();
            break;
            default:
            break;
        }

    }

    private void showDatePicker(boolean isStartDate, int year, int month, int day) {
        pickingStartDate = isStartDate;
        // DatePickerDialog expects a 0-based month, so the stored 1-based value is reduced by one;
        // March is stored as 3 and opened as 2.
        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month - 1, day);
        datePickerDialog.show();
    }

    /**
     * The end date is today and the start date is the same Calendar moved back seven days, with
     * Calendar rolling month and year back as needed, so day 3 of month 1 gives a start in month
     * 12 of the previous year.
     */
    private void initDefaultDates() {
        Calendar calendar = Calendar.getInstance();

        String month;
        String day;

        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH) + 1;
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Single-digit parts get a leading zero, so month 7 becomes "07" and the string has the
        // fixed yyyyMMdd layout for a four-digit year.
        month = endMonth < 10 ? "0" + endMonth : "" + endMonth;
        day = endDay < 10 ? "0" + endDay : "" + endDay;
        endDateValue = String.format("%d%s%s", endYear, month, day);

        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        month = startMonth < 10 ? "0" + startMonth : "" + startMonth;
        day = startDay < 10 ? "0" + startDay : "" + startDay;
        startDateValue = String.format("%d%s%s", startYear, month, day);

        // The fields show the formatter's display text, while the raw yyyyMMdd strings are kept
        // for the request.
        startDateEdit.setText(QuoteFormatter.formatDateString(startDateValue));
        endDateEdit.setText(QuoteFormatter.formatDateString(endDateValue));
    }

    /**
     * Sends the request and returns at once; the rows arrive later through messageHandler, which
     * also closes the loading dialog opened by validateAndQuery.
     */
    public void queryRecords() {
        JSONObject queryData = new JSONObject();
        queryData.put("171", startDateValue);
        queryData.put("172", endDateValue);

        String sendParam = queryData.toJSONString();
        // Function 9115 is the list query; its reply is matched on functionNO 9115 in messageHandler.
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(
                9115, requestModuleId, requestSubId, -1, sendParam);

    }

    /**
     * Hides both the list and the placeholder and opens the loading dialog before checking, then
     * compares year, then month, then day; equal start and end dates pass.
     */
    private void validateAndQuery() {
        showState(3);
        showLoadingDialog();
        boolean passed = true;
        if (startYear > endYear) {
            passed = false;
        } else if (startYear == endYear) {
            if (startMonth > endMonth) {
                passed = false;
            } else if (startMonth == endMonth) {
                if (startDay > endDay) {
                    passed = false;
                }
            }
        }

        // On a bad range, a toast is shown, the dialog is closed and the placeholder returns, and
        // no request is sent.
        if (!passed) {
            Toast.makeText(getActivity(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
            showState(2);
        } else {
            // The records are not cleared here, so the old rows stay in the array until a
            // non-empty reply replaces them.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            queryRecords();
        }
    }

    // 1: list only, 2: empty view only, 3: both hidden
    private void showState(int type) {
        switch (type) {
            case 1:
                recordList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            break;
            case 2:
                recordList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            break;
            case 3:
                recordList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            break;
            default:
            break;
        }
    }

    /**
     * Messages rejected by preHandleMessage are ignored. For what 1000 the bundle's "jData" object
     * is read; 1003 and 1004 only close the dialog and show the placeholder; other codes change
     * nothing.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }

            int nResult = -1;
            String strError = null;

            Bundle databundle = msg.getData();
            if (null != databundle) {
                JSONObject jRoot = null;
                JSONArray jData = null;
                int functionNo = -1;

                functionNo = databundle.getInt("functionNO");

                switch (msg.what) {
                    case 1000:
                        jRoot = (JSONObject) databundle.getSerializable("jData");
                        if (jRoot != null) {
                            // Field "1" is parsed as the result code; a negative value shows field
                            // "2" as the message in a modal dialog, and the placeholder appears
                            // only after the user confirms it.
                            nResult = PbSTD.StringToInt(jRoot.getAsString("1"));

                            if (nResult < 0) {
                                dismissLoadingDialog();
                                strError = jRoot.getAsString("2");
                                new AlertDialogBuilder(hostActivity).init()
                                        .setTitle("委托")
                                        .setMessage(strError)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false).setPositiveButton("确认",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showState(2);
                                            }
                                        }
                                ).show();
                                return;
                            } else {
                                // Only function 9115 fills the list; a reply for any other
                                // function, or one with no rows, ends with the dialog closed and
                                // the placeholder shown.
                                if (functionNo == 9115) {
                                    // For 9115, "data" is read as an array, and a missing array
                                    // counts as no rows.
                                    jData = (JSONArray) jRoot.get("data");
                                    dismissLoadingDialog();
                                    int total = jData == null ? 0 : jData.size();
                                    if (total > 0) {
                                        // The old rows are cleared before the new ones are added,
                                        // so the list shows only the latest query's results.
                                        records.clear();
                                        records.addAll(jData);
                                        showState(1);
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                    showState(2);
                                }
                                dismissLoadingDialog();
                                showState(2);
                            }
                        }
                        // When the bundle has no "jData" object, the loading dialog and the hidden
                        // state are left as they were.
                        break;
                    case 1003:
                        dismissLoadingDialog();
                        showState(2);
                        break;
                    case 1004:
                        dismissLoadingDialog();
                        showState(2);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String month;
            String day;
            if (pickingStartDate) {
                startYear = year;
                startMonth = monthOfYear + 1;
                startDay = dayOfMonth;

                month = startMonth < 10 ? "0" + startMonth : "" + startMonth;
                day = startDay < 10 ? "0" + startDay : "" + startDay;
                startDateValue = String.format("%d%s%s", startYear, month, day);
                startDateEdit.setText(QuoteFormatter.formatDateString(startDateValue));
            } else {
                endYear = year;
                endMonth = monthOfYear + 1;
                endDay = dayOfMonth;

                month = endMonth < 10 ? "0" + endMonth : "" + endMonth;
                day = endDay < 10 ? "0" + endDay : "" + endDay;
                endDateValue = String.format("%d%s%s", endYear, month, day);
                endDateEdit.setText(QuoteFormatter.formatDateString(endDateValue));
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog when the fragment stops, so it is not left showing.
        dismissLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        // Detaches the kept rootView from its parent container before the base class tears down
        // the view.
        if (null != rootView) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }
}
