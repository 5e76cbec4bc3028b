/*
 * Shows a list of trade records in a LinearLayout, inflating one of two layouts depending on
 * whether the view is built for gold. The constructor stores three flags, then initView inflates
 * the layout, picks one of two ListView ids and wires a TradeListAdapter to a private list.
 * setDeals later refills that list and notifies the adapter. Only gold views get five header
 * labels bound, and setPanelMode and setSubmittedState toggle those labels, so both depend on that
 * binding.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.TradeListAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class DealListView extends LinearLayout {

    public TradeListAdapter dealAdapter;
    private boolean useLegacyList = false;
    private boolean isGold = false;
    private boolean showDetails = false;

    protected Context context;// 上下文
    private View rootView;// 缓存根视图
    private DisplayMetrics displayMetrics;
    private ListView listView;// 成交明细列表
    private TextView tradeLabel;
    private TextView holdLabel;
    private TextView openCloseLabel;
    private TextView realtimeLabel;
    private TextView orderLabel;
    private LayoutInflater inflater;
    private ArrayList<PbCJListData> dealList;

    /**
     * The three flags must be set before initView runs, because it reads all of them to choose the
     * layout, the list id and the adapter mode.
     */
    public DealListView(Context context, boolean isGold, boolean showDetails, boolean useLegacyList) {
        super(context);
        this.context = context;
        this.isGold = isGold;
        this.showDetails = showDetails;
        this.useLegacyList = useLegacyList;
        initDisplay();
        initView(context);
    }

    /**
     * 初始化屏幕信息
     */
    private void initDisplay() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    public void initView(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isGold) {
            rootView = inflater.inflate(R.layout.pb_jy_gold_mx_view, null);
        } else {
            rootView = inflater.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
        }
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // listView is null on the first call, so the list and adapter are created then; a repeat
        // call inflates and adds another root while listView and dealAdapter stay tied to the
        // first one.
        if (listView == null) {
            if (useLegacyList) {
                listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
                listView.setVisibility(VISIBLE);
            } else {
                listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview_xh);
                listView.setVisibility(VISIBLE);
            }
            // dealList is the instance handed to the adapter's constructor, so it is refilled in
            // place later rather than reassigned.
            dealList = new ArrayList<PbCJListData>();
            dealAdapter = new TradeListAdapter(context,
                    dealList, showDetails);
            listView.setAdapter(dealAdapter);
        }
        addView(rootView);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Header labels are bound only on the gold path, so they stay null for any other view.
        if (isGold) {
            bindViews();
        }
    }

    private void refreshDeals(ArrayList<PbCJListData> jys) {
        replaceDeals(jys);
        dealAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the elements into dealList, so later changes to the caller's list are not seen until
     * the next call. A null argument throws in addAll, while an empty one clears the list.
     */
    private void replaceDeals(ArrayList<PbCJListData> subjects) {
        dealList.clear();
        dealList.addAll(subjects);
    }

    public void setDeals(ArrayList<PbCJListData> deals) {
        refreshDeals(deals);
    }

    /**
     * Precondition: the view was built with isGold true, otherwise the label fields are null and
     * this throws. true shows the trade, hold and open/close labels and hides the other two; false
     * is the exact inverse.
     */
    public void setPanelMode(boolean panel) {
        if (panel) {
            realtimeLabel.setVisibility(View.GONE);
            orderLabel.setVisibility(View.GONE);
            tradeLabel.setVisibility(View.VISIBLE);
            holdLabel.setVisibility(View.VISIBLE);
            openCloseLabel.setVisibility(View.VISIBLE);
        } else {
            realtimeLabel.setVisibility(View.VISIBLE);
            orderLabel.setVisibility(View.VISIBLE);
            tradeLabel.setVisibility(View.GONE);
            holdLabel.setVisibility(View.GONE);
            openCloseLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Only true has an effect; false leaves the labels and adapter as they are, so it does not
     * undo an earlier true. The same gold-only precondition as setPanelMode applies.
     */
    public void setSubmittedState(boolean isSubmitted) {
        if (isSubmitted) {
            holdLabel.setVisibility(View.GONE);
            tradeLabel.setText(getResources().getString(R.string.IDS_QH_MXSH));
            if (null != dealAdapter)
            {
                dealAdapter.hideZengcangView();
            }
        }
    }

    private void bindViews() {
        tradeLabel = (TextView) rootView.findViewById(R.id.gold_xs);
        holdLabel = (TextView) rootView.findViewById(R.id.gold_zc);
        openCloseLabel = (TextView) rootView.findViewById(R.id.gold_kp);
        realtimeLabel = (TextView) rootView.findViewById(R.id.gold_ss);
        orderLabel = (TextView) rootView.findViewById(R.id.gold_mm);
        tradeLabel.setVisibility(View.VISIBLE);
        holdLabel.setVisibility(View.VISIBLE);
        openCloseLabel.setVisibility(View.VISIBLE);
        realtimeLabel.setVisibility(View.VISIBLE);
        orderLabel.setVisibility(View.VISIBLE);
    }
}
