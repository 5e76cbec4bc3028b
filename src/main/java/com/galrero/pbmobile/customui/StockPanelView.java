/*
 * Shows one contract's quote figures in a panel built from one of two layouts, chosen once by the
 * constructor flag. The constructor stores the flag, fetches display metrics, inflates the chosen
 * layout, binds sixteen TextViews by id and adds the inflated view as a child. After that, callers
 * send data only through setRecords, which stores the current record and a comparison record and
 * redraws every field in one pass. Each field's text comes from QuoteFormatter with the comparison
 * record, and most fields also take a colour from QuoteFormatter.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

/**
 * 行情盘口组件
 */

public class StockPanelView extends LinearLayout {
    /**
     * Root of the inflated layout; every TextView and the gold container are looked up inside it,
     * so it must be set before bindViews or setGoldLayoutVisible run.
     */
    private View contentView;
    private TextView tvLatestPrice;//最新价
    private TextView tvOpenPrice;//开盘
    private TextView tvChange;//涨跌
    private TextView tvHighPrice;//最高
    private TextView tvAmplitude;//振幅
    private TextView tvLowPrice;//最低
    private TextView tvTurnover;//总手
    private TextView tvAveragePrice;//均价
    private TextView tvLastVolume;//现手
    private TextView tvPrevClose;//昨结

    private TextView tvPosition;//持仓
    private TextView tvBasisDiff;//仓差
    private TextView tvLimitUp;//涨停
    private TextView tvLimitDown;//跌停
    private TextView tvOuterVolume;//外盘
    private TextView tvInnerVolume;//内盘

    /**
     * Picks the layout in initView; when false, refreshValues may also reveal the gold row. It is
     * fixed once construction ends.
     */
    private boolean gisLayout = true;

    /**
     * When this is null, refreshValues shows placeholders instead of values.
     */
    private PbStockRecord stockRecord;//当前合约
    /**
     * Passed unchanged as the comparison argument of every getFieldTextWithCompare call.
     */
    private PbStockRecord referenceRecord;

    private DisplayMetrics displayMetrics;

    protected Context context;

    /**
     * Order matters: the flag must be stored before initView reads it. Nothing from a record is
     * shown until setRecords is called.
     */
    public StockPanelView(Context context,boolean isJtt) {
        super(context);
        this.context = context;
        gisLayout = isJtt;
        loadDisplayMetrics();
        initView(context);
    }

    private void loadDisplayMetrics() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        if (gisLayout) {
            // Inflating with a null root drops the root element's layout params, which is why
            // explicit MATCH_PARENT params are set on contentView below.
            contentView = mInflater.inflate(R.layout.pb_jy_gis_xh_pankou_view, null);
        } else {
            contentView = mInflater.inflate(R.layout.pb_jy_gjs_yq_pankou_view, null);
        }
        // Must come after inflation because every lookup searches contentView.
        bindViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);

        addView(contentView);

        // The panel itself also asks to fill its parent in both directions.
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams1);
    }

    /**
     * Both layouts are expected to contain all sixteen ids, because refreshValues writes to every
     * field without null checks.
     */
    private void bindViews() {
        tvLatestPrice = (TextView) contentView.findViewById(R.id.tv_zxjia_content);
        tvOpenPrice = (TextView) contentView.findViewById(R.id.tv_kaipan_content);
        tvChange = (TextView) contentView.findViewById(R.id.tv_zhangdie_content);
        tvHighPrice = (TextView) contentView.findViewById(R.id.tv_zuigao_content);
        tvAmplitude = (TextView) contentView.findViewById(R.id.tv_fudu_content);
        tvLowPrice = (TextView) contentView.findViewById(R.id.tv_zuidi_content);
        tvTurnover = (TextView) contentView.findViewById(R.id.tv_zongshou_content);
        tvAveragePrice = (TextView) contentView.findViewById(R.id.tv_junjia_content);
        tvLastVolume = (TextView) contentView.findViewById(R.id.tv_xianshou_content);
        tvPrevClose = (TextView) contentView.findViewById(R.id.tv_zuojie_content);

        tvPosition = (TextView) contentView.findViewById(R.id.tv_chicang_content);
        tvBasisDiff = (TextView) contentView.findViewById(R.id.tv_cangcha_content);
        tvLimitUp = (TextView) contentView.findViewById(R.id.tv_zhangti_content);
        tvLimitDown = (TextView) contentView.findViewById(R.id.tv_dieting_content);
        tvOuterVolume = (TextView) contentView.findViewById(R.id.tv_waipan_content);
        tvInnerVolume = (TextView) contentView.findViewById(R.id.tv_neipan_content);
    }

    /**
     * Replaces both records and redraws at once. Passing null as the first record resets every
     * field to "--".
     */
    public void setRecords(PbStockRecord record, PbStockRecord referenceRecord) {
        stockRecord = record;
        this.referenceRecord = referenceRecord;
        refreshValues();
    }

    /**
     * Text comes from getFieldTextWithCompare(stockRecord, fieldId, referenceRecord) and colour
     * from getFieldColor(stockRecord, fieldId). The numbers are field ids understood by
     * QuoteFormatter.
     */
    private void refreshValues() {
        if (stockRecord != null) {
            tvLatestPrice.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 5, referenceRecord));
            tvLatestPrice.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
            tvOpenPrice.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 2, referenceRecord));
            tvOpenPrice.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 2));
            tvChange.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 32, referenceRecord));
            tvChange.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
            tvHighPrice.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 3, referenceRecord));
            tvHighPrice.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 3));
            tvAmplitude.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 23, referenceRecord));
            tvAmplitude.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
            tvLowPrice.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 4, referenceRecord));
            tvLowPrice.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 4));
            tvAveragePrice.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 18, referenceRecord));
            tvAveragePrice.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 18));
            // Turnover, last volume and position get text only, so they keep the colour the layout
            // gives them.
            tvTurnover.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 6, referenceRecord));
            tvLastVolume.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 8, referenceRecord));
            tvPrevClose.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 163, referenceRecord));
            tvPrevClose.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 163));

            tvPosition.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 305, referenceRecord));
            tvBasisDiff.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 306, referenceRecord));
            tvBasisDiff.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 306));
            tvLimitUp.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 70, referenceRecord));
            tvLimitUp.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            tvLimitDown.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 71, referenceRecord));
            tvLimitDown.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));
            tvOuterVolume.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 75, referenceRecord));
            tvOuterVolume.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            tvInnerVolume.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 62, referenceRecord));
            tvInnerVolume.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));
            // refreshValues only ever shows the gold row. Hiding it again needs an explicit
            // setGoldLayoutVisible(false).
            if (!gisLayout) {
                // Market membership is decided from the record's MarketID and GroupFlag together.
                if (MarketTypeUtil.isGoldMarket(stockRecord.MarketID,stockRecord.GroupFlag)) {
                    setGoldLayoutVisible(true);
                }
            }
        } else {
            // Only the texts are reset; colours set by the last non-null refresh stay as they
            // were.
            tvLatestPrice.setText("--");
            tvOpenPrice.setText("--");
            tvChange.setText("--");
            tvHighPrice.setText("--");
            tvAmplitude.setText("--");
            tvLowPrice.setText("--");
            tvAveragePrice.setText("--");
            tvTurnover.setText("--");
            tvLastVolume.setText("--");
            tvPrevClose.setText("--");
            tvPosition.setText("--");
            tvBasisDiff.setText("--");
            tvLimitUp.setText("--");
            tvLimitDown.setText("--");
            tvOuterVolume.setText("--");
            tvInnerVolume.setText("--");
        }
    }

    /**
     * Looks up the linear_gold container on every call. GONE both hides the row and removes the
     * space it takes in the layout.
     */
    public void setGoldLayoutVisible(boolean visible) {
        LinearLayout llContainer = (LinearLayout) contentView.findViewById(R.id.linear_gold);
        if (visible) {
            llContainer.setVisibility(VISIBLE);
        } else {
            llContainer.setVisibility(GONE);
        }
    }
}
