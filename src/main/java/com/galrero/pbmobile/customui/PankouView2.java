/*
 * Displays a quote panel for one instrument. The constructor inflates a fixed layout, looks up its
 * text views once and adds the layout as this LinearLayout's child. setData stores a main record
 * and a comparison record and calls refresh, which writes each value view through QuoteFormatter
 * by numeric field id, forwarding the comparison record for text and coloring price views from the
 * main record alone. Without a main record, refresh writes "--" to every value view. The records
 * stay stored, so refresh can be called again to redraw from them.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class PankouView2 extends LinearLayout{
    protected Context context;
    private View pankouView;
    /**
     * refresh tests only this record to choose between real values and "--".
     */
    private PbStockRecord stockRecord;
    /**
     * refresh never tests this record; it is only forwarded to the text lookups, never to the
     * color lookups.
     */
    private PbStockRecord compareRecord;
    private DisplayMetrics displayMetrics;


    /**
     * The label views are bound in bindViews but never written by refresh, so they keep the text
     * they have after inflation.
     */
    private TextView buyPrice;//买价
    private TextView buyPriceValue;//买价
    private TextView buyVolume;//买量
    private TextView buyVolumeValue;//买量
    private TextView sellPrice;//卖价
    private TextView sellPriceValue;//卖价
    private TextView sellVolume;//卖量
    private TextView sellVolumeValue;//卖量
    private TextView openPrice;//开盘
    private TextView openPriceValue;//开盘
    private TextView dealVolume;//成交量
    private TextView dealVolumeValue;//成交量
    private TextView highPrice;//最高
    private TextView highPriceValue;//最高
    private TextView openInterest;//持仓量
    private TextView openInterestValue;//持仓量
    private TextView lowPrice;//最低
    private TextView lowPriceValue;//最低
    private TextView dailyChange;//日增仓
    private TextView dailyChangeValue;//日增仓
    private TextView avgPrice;//均价
    private TextView avgPriceValue;//均价
    private TextView settlePrice;//结算
    private TextView settlePriceValue;//结算
    private TextView prevSettle;//昨结
    private TextView prevSettleValue;//昨结
    private TextView prevClose;//昨收
    private TextView prevCloseValue;//昨收
    private TextView upperLimit;//涨停
    private TextView upperLimitValue;//涨停
    private TextView outerVolume;//外盘
    private TextView outerVolumeValue;//外盘
    private TextView lowerLimit;//跌停
    private TextView lowerLimitValue;//跌停
    private TextView innerVolume;//内盘
    private TextView innerVolumeValue;//内盘

    private TextView latestLabel;//最新
    private TextView latestPriceValue;//最新价格值
    private TextView fallRate;//涨跌
    /**
     * Cast from the layout in bindViews, so the view with that id must be a PbAutoScaleTextView or
     * construction throws ClassCastException.
     */
    private PbAutoScaleTextView fallRateValue;//涨跌值

    /**
     * Twelve value views filled from field ids 300–304 and 314–320 in refresh. They get text only,
     * never a color.
     */
    private TextView pkYhbdlValue;
    private TextView pkLljValue;
    private TextView pkGglValue;
    private TextView pkZsgglValue;
    private TextView pkYjlValue;
    private TextView pkSjjzValue;
    private TextView pkNzjjValue;
    private TextView pkDeltaValue;
    private TextView pkGammaValue;
    private TextView pkThetaValue;
    private TextView pkRhoValue;
    private TextView pkVegaValue;

    private boolean showExtra = false;


    /**
     * initView has to run before any refresh, because bindViews is what assigns the value views
     * that refresh writes to.
     */
    public PankouView2(Context context, boolean showExtra) {
        super(context);
        this.context = context;
        this.showExtra = showExtra;
        initDisplayMetrics();
        initView(context);
    }

    private void initDisplayMetrics() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    /**
     * The panel is inflated without a parent, so its layout params are set explicitly to fill this
     * LinearLayout before it is added. This view then asks to fill its own parent too.
     */
    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pankouView = inflater.inflate(R.layout.pb_jy_qq_pankou_view, null);
        bindViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pankouView.setLayoutParams(params);
        // Focusable in touch mode lets the panel take focus from a touch, not only from keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        addView(pankouView);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(viewParam);

    }


    /**
     * Every lookup searches inside the inflated panel. An id missing from the layout leaves its
     * field null, and the first refresh then throws NullPointerException on setText.
     */
    private void bindViews(){
        buyPrice = (TextView) pankouView.findViewById(R.id.tv_buyjia);
        buyVolume = (TextView) pankouView.findViewById(R.id.tv_buyliang);
        sellPrice = (TextView) pankouView.findViewById(R.id.tv_selljia);
        sellVolume = (TextView) pankouView.findViewById(R.id.tv_sellliang);
        openPrice = (TextView) pankouView.findViewById(R.id.tv_kaipan);
        dealVolume = (TextView) pankouView.findViewById(R.id.tv_chengjiaoliang);
        highPrice = (TextView) pankouView.findViewById(R.id.tv_zuigao);
        openInterest = (TextView) pankouView.findViewById(R.id.tv_chicangliang);
        lowPrice = (TextView) pankouView.findViewById(R.id.tv_zuidi);
        dailyChange = (TextView) pankouView.findViewById(R.id.tv_rizeng);
        avgPrice = (TextView) pankouView.findViewById(R.id.tv_junjia);
        settlePrice = (TextView) pankouView.findViewById(R.id.tv_jiesuan);
        prevSettle = (TextView) pankouView.findViewById(R.id.tv_zuojie);
        prevClose = (TextView) pankouView.findViewById(R.id.tv_zuoshou);
        upperLimit = (TextView) pankouView.findViewById(R.id.tv_zhangting);
        outerVolume = (TextView) pankouView.findViewById(R.id.tv_waipan);
        lowerLimit = (TextView) pankouView.findViewById(R.id.tv_dieting);
        innerVolume = (TextView) pankouView.findViewById(R.id.tv_neipan);

        buyPriceValue = (TextView) pankouView.findViewById(R.id.tv_buyjia_content);
        buyVolumeValue = (TextView) pankouView.findViewById(R.id.tv_buyliang_content);
        sellPriceValue = (TextView) pankouView.findViewById(R.id.tv_selljia_content);
        sellVolumeValue = (TextView) pankouView.findViewById(R.id.tv_sellliang_content);
        openPriceValue = (TextView) pankouView.findViewById(R.id.tv_kaipan_content);
        dealVolumeValue = (TextView) pankouView.findViewById(R.id.tv_chengjiaoliang_content);
        highPriceValue = (TextView) pankouView.findViewById(R.id.tv_zuigao_content);
        openInterestValue = (TextView) pankouView.findViewById(R.id.tv_chicangliang_content);
        lowPriceValue = (TextView) pankouView.findViewById(R.id.tv_zuidi_content);
        dailyChangeValue = (TextView) pankouView.findViewById(R.id.tv_rizeng_content);
        avgPriceValue = (TextView) pankouView.findViewById(R.id.tv_junjia_content);
        settlePriceValue = (TextView) pankouView.findViewById(R.id.tv_jiesuan_content);
        prevSettleValue = (TextView) pankouView.findViewById(R.id.tv_zuojie_content);
        prevCloseValue = (TextView) pankouView.findViewById(R.id.tv_zuoshou_content);
        upperLimitValue = (TextView) pankouView.findViewById(R.id.tv_zhangting_content);
        outerVolumeValue = (TextView) pankouView.findViewById(R.id.tv_waipan_content);
        lowerLimitValue = (TextView) pankouView.findViewById(R.id.tv_dieting_content);
        innerVolumeValue = (TextView) pankouView.findViewById(R.id.tv_neipan_content);

        latestLabel = (TextView) pankouView.findViewById(R.id.tv_zuixing);
        latestPriceValue = (TextView) pankouView.findViewById(R.id.tv_zxjia_content);
        fallRate = (TextView) pankouView.findViewById(R.id.tv_zandie);
        fallRateValue = (PbAutoScaleTextView) pankouView.findViewById(R.id.tv_zhandie_content);


        pkYhbdlValue = (TextView) pankouView.findViewById(R.id.tv_pk_yhbdl_content);

        pkLljValue = (TextView) pankouView.findViewById(R.id.tv_pk_llj_content);

        pkGglValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_ggl_content);
        pkZsgglValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_zsggl_content);
        pkYjlValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_yjl_content);
        pkSjjzValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_sjjz_content);
        pkNzjjValue = (TextView) pankouView.findViewById(R.id.tv_pk_nzjj_content);

        pkDeltaValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_delta_content);
        pkGammaValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_gamma_content);
        pkThetaValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_theta_content);
        pkRhoValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_rho_content);
        pkVegaValue = (TextView) pankouView.findViewById(R.id.tv_pk_hq_vega_content);

    }

    /**
     * Replaces both records and redraws at once; a null stockRecord switches every value to "--".
     */
    public void setData(PbStockRecord stockRecord, PbStockRecord compareRecord) {
        this.stockRecord = stockRecord;
        this.compareRecord = compareRecord;
        refresh();
    }

    /**
     * Writes to views, so it must run on the UI thread like any TextView update.
     */
    public void refresh(){

        if (stockRecord != null) {
            //买价
            buyPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,72, compareRecord));
            // Color comes from the main record and the same field id, with no comparison record.
            buyPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 72));
            //买量
            buyVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,60, compareRecord));
            //卖价
            sellPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,73, compareRecord));
            sellPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 73));
            //卖量
            sellVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,61, compareRecord));
            //开盘
            openPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,2, compareRecord));
            openPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 2));
            //成交量
            dealVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,6, compareRecord));
            //最高
            highPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,3, compareRecord));
            highPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 3));
            //持仓量
            openInterestValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,305,compareRecord));
            //最低
            lowPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,4, compareRecord));
            lowPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 4));
            //日增仓
            dailyChangeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,306, compareRecord));
            dailyChangeValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 306));
            //均价
            avgPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,18,compareRecord));
            avgPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 18));
            //结算
            settlePriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,31, compareRecord));
            settlePriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 31));
            //昨结
            prevSettleValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,163, compareRecord));
            prevSettleValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 163));
            //昨收
            prevCloseValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,1, compareRecord));
            prevCloseValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 1));
            //涨停
            upperLimitValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,70, compareRecord));
            upperLimitValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            //外盘，颜色同涨停
            outerVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,75, compareRecord));
            // Both text and color come from the main record, but from two different field ids:
            // field 75 for the text and field 70 for the color.
            outerVolumeValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            //跌停
            lowerLimitValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,71, compareRecord));
            lowerLimitValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord,71));
            //内盘，颜色同跌停
            innerVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,62, compareRecord));
            innerVolumeValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));

            // The latest price, like the other price fields, takes both text and color from field
            // 5.
            latestPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,5, compareRecord));
            latestPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));

            // Joins two lookups as "X/Y", field 32 then field 24. The combined text is colored by
            // field 5, the same color as the latest price.
            fallRateValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,32, compareRecord)+"/"+QuoteFormatter.getFieldTextWithCompare(stockRecord,24,compareRecord));
            fallRateValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));


            // These lookups forward compareRecord like every other text field, but no color is
            // applied.
            pkYhbdlValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,320, compareRecord));
            pkLljValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,319, compareRecord));
            pkGglValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,300, compareRecord));
            pkZsgglValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,301, compareRecord));
            pkYjlValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,304, compareRecord));
            pkSjjzValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,303, compareRecord));
            pkNzjjValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,302, compareRecord));

            pkDeltaValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,314, compareRecord));
            pkGammaValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,315, compareRecord));
            pkThetaValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,316, compareRecord));
            pkRhoValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,317, compareRecord));
            pkVegaValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord,318, compareRecord));

        } else {
            // Only the text is reset here. Colors set by an earlier refresh with a record stay on
            // the views.
            buyPriceValue.setText("--");
            buyVolumeValue.setText("--");
            sellPriceValue.setText("--");
            sellVolumeValue.setText("--");
            openPriceValue.setText("--");
            dealVolumeValue.setText("--");
            highPriceValue.setText("--");
            openInterestValue.setText("--");
            lowPriceValue.setText("--");
            dailyChangeValue.setText("--");
            avgPriceValue.setText("--");
            settlePriceValue.setText("--");
            prevSettleValue.setText("--");
            prevCloseValue.setText("--");
            upperLimitValue.setText("--");
            outerVolumeValue.setText("--");
            lowerLimitValue.setText("--");
            innerVolumeValue.setText("--");
            latestPriceValue.setText("--");
            fallRateValue.setText("--");
            pkYhbdlValue.setText("--");
            pkLljValue.setText("--");
            pkGglValue.setText("--");
            pkZsgglValue.setText("--");
            pkYjlValue.setText("--");
            pkSjjzValue.setText("--");
            pkNzjjValue.setText("--");
            pkDeltaValue.setText("--");
            pkGammaValue.setText("--");
            pkThetaValue.setText("--");
            pkRhoValue.setText("--");
            pkVegaValue.setText("--");
        }
    }
}
