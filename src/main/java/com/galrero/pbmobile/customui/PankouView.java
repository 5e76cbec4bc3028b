/*
 * Renders a panel of quote fields from a PbStockRecord as text. The constructor inflates
 * pb_jy_qh_pankou_view, wraps it in this LinearLayout and caches every label and content TextView.
 * setRecords then stores the current and comparison records and redraws at once through
 * refreshViews. Each content view is filled by QuoteFormatter from one numeric field id of the
 * current record, formatted against the comparison record, and most also take a colour from a
 * field. With no current record every content view shows "--".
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
import com.galrero.uimanager.data.format.QuoteFormatter;

public class PankouView extends LinearLayout
{
	protected Context context;
    private DisplayMetrics metrics;
    private View rootView;
    /**
     * Copied from the constructor's resizeView argument; false unless a caller passes true.
     */
    private  boolean compact = false;
	/**
	 * Record whose fields are displayed; null switches refreshViews to the placeholder branch.
	 */
	private PbStockRecord stockRecord;
    /**
     * Handed to every getFieldTextWithCompare call as the comparison basis; none of its fields are
     * read directly here.
     */
    private PbStockRecord referenceRecord;
    /**
     * Label views, looked up once in findViewById; refreshViews writes only to the matching
     * content views declared below, never to these.
     */
    private TextView buyPrice, buyVolume, sellPrice, sellVolume, openPrice, dealVolume, highPrice, holdVolume, lowPrice, risePercent, avgPrice, settlePrice, prevSettlePrice, prevClosePrice;
    private TextView upperLimit,outerVolume;
    private TextView lowerLimit,innerVolume,latestTrade,changeValue;
    /**
     * Typed as PbAutoScaleTextView, so the layout's tv_zhandie_content element must be that class
     * or the cast in findViewById throws ClassCastException.
     */
    private PbAutoScaleTextView changeRateText;
    private TextView buyPriceText, buyVolumeText, sellPriceText, sellVolumeText, openPriceText, dealVolumeText, highPriceText, holdVolumeText, lowPriceText, risePercentText;
    private TextView avgPriceText, settlePriceText, prevSettlePriceText, prevClosePriceText;
    private TextView upperLimitText,outerVolumeText;
    private TextView lowerLimitText,innerVolumeText,latestTradeText;

	/**
	 * context and compact are assigned first because loadMetrics reads context; initView then
	 * builds the hierarchy and binds the views, so the content fields are looked up before any
	 * caller can reach setRecords.
	 */
	public PankouView(Context context, boolean resizeView)
    {
        super(context);
        this.context = context;
        this.compact = resizeView;
        this.loadMetrics();
        initView(context);
    }

    private void loadMetrics()
    {
        // Caches QuoteFormatter's display metrics for this context; relies on this.context having
        // been assigned already.
        metrics = QuoteFormatter.getDisplayMetrics(context);
    }
    private void initView(Context context)
    {
        // Inflating with a null parent drops the XML root's layout parameters, which is why
        // explicit MATCH_PARENT parameters are set on rootView below before addView.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (View) inflater.inflate(R.layout.pb_jy_qh_pankou_view, null);

        // Runs before rootView is attached; the lookups go through rootView rather than this, so
        // they already succeed here.
        findViewById();

        LinearLayout.LayoutParams layoutParams = null;

        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        // Lets this panel take focus, including in touch mode.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        addView(rootView);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Overloads View.findViewById(int) with a no-argument version that binds every field. Each
     * cast assumes the id in pb_jy_qh_pankou_view is a TextView; a content id missing from the
     * layout leaves its field null and fails with a NullPointerException on the next refreshViews.
     */
    private void findViewById()
    {
        buyPrice = (TextView) rootView.findViewById(R.id.tv_buyjia);
        buyVolume = (TextView) rootView.findViewById(R.id.tv_buyliang);
        sellPrice = (TextView) rootView.findViewById(R.id.tv_selljia);
        sellVolume = (TextView) rootView.findViewById(R.id.tv_sellliang);
        openPrice = (TextView) rootView.findViewById(R.id.tv_kaipan);
        dealVolume = (TextView) rootView.findViewById(R.id.tv_chengjiaoliang);
        highPrice = (TextView) rootView.findViewById(R.id.tv_zuigao);
        holdVolume = (TextView) rootView.findViewById(R.id.tv_chicangliang);
        lowPrice = (TextView) rootView.findViewById(R.id.tv_zuidi);
        risePercent = (TextView) rootView.findViewById(R.id.tv_rizeng);
        avgPrice = (TextView) rootView.findViewById(R.id.tv_junjia);
        settlePrice = (TextView) rootView.findViewById(R.id.tv_jiesuan);
        prevSettlePrice = (TextView) rootView.findViewById(R.id.tv_zuojie);
        prevClosePrice = (TextView) rootView.findViewById(R.id.tv_zuoshou);
        upperLimit = (TextView) rootView.findViewById(R.id.tv_zhangting);
        outerVolume = (TextView) rootView.findViewById(R.id.tv_waipan);
        lowerLimit = (TextView) rootView.findViewById(R.id.tv_dieting);
        innerVolume = (TextView) rootView.findViewById(R.id.tv_neipan);

        buyPriceText = (TextView) rootView.findViewById(R.id.tv_buyjia_content);
        buyVolumeText = (TextView) rootView.findViewById(R.id.tv_buyliang_content);
        sellPriceText = (TextView) rootView.findViewById(R.id.tv_selljia_content);
        sellVolumeText = (TextView) rootView.findViewById(R.id.tv_sellliang_content);
        openPriceText = (TextView) rootView.findViewById(R.id.tv_kaipan_content);
        dealVolumeText = (TextView) rootView.findViewById(R.id.tv_chengjiaoliang_content);
        highPriceText = (TextView) rootView.findViewById(R.id.tv_zuigao_content);
        holdVolumeText = (TextView) rootView.findViewById(R.id.tv_chicangliang_content);
        lowPriceText = (TextView) rootView.findViewById(R.id.tv_zuidi_content);
        risePercentText = (TextView) rootView.findViewById(R.id.tv_rizeng_content);
        avgPriceText = (TextView) rootView.findViewById(R.id.tv_junjia_content);
        settlePriceText = (TextView) rootView.findViewById(R.id.tv_jiesuan_content);
        prevSettlePriceText = (TextView) rootView.findViewById(R.id.tv_zuojie_content);
        prevClosePriceText = (TextView) rootView.findViewById(R.id.tv_zuoshou_content);
        upperLimitText = (TextView) rootView.findViewById(R.id.tv_zhangting_content);
        outerVolumeText = (TextView) rootView.findViewById(R.id.tv_waipan_content);
        lowerLimitText = (TextView) rootView.findViewById(R.id.tv_dieting_content);
        innerVolumeText = (TextView) rootView.findViewById(R.id.tv_neipan_content);

        // These four ids do not follow the label and _content naming pair used above, so check the
        // layout when renaming them.
        latestTrade = (TextView) rootView.findViewById(R.id.tv_zuixing);
        latestTradeText	 = (TextView) rootView.findViewById(R.id.tv_zxjia_content);
        changeValue = (TextView) rootView.findViewById(R.id.tv_zandie);
        changeRateText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_zhandie_content);

    }

    /**
     * r1 is displayed and r2 serves only as the comparison basis; both are stored before
     * refreshViews so the redraw sees the new pair, and passing null for r1 blanks the panel.
     */
    public void setRecords(PbStockRecord r1, PbStockRecord r2) {
        stockRecord = r1;
        referenceRecord  = r2;
        refreshViews();
    }

    // The numbers are field ids of the quote record
    private void refreshViews() {
        // The current record is the only null check here; how a null referenceRecord is handled is
        // left to QuoteFormatter.
        if(stockRecord != null) {
            // Most views get text and colour from the same field id, but fields 60, 61, 6 and 305
            // set only text, so those views keep whatever colour they already have.
            buyPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 72, referenceRecord));
            buyPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 72));
            buyVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 60, referenceRecord));
            sellPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 73, referenceRecord));
            sellPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 73));
            sellVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 61, referenceRecord));
            openPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 2, referenceRecord));
            openPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 2));
            dealVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 6, referenceRecord));
            highPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 3, referenceRecord));
            highPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 3));
            holdVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 305, referenceRecord));
            lowPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 4, referenceRecord));
            lowPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 4));
            risePercentText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 306, referenceRecord));
            risePercentText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 306));
            avgPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 18, referenceRecord));
            avgPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 18));
            settlePriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 31, referenceRecord));
            settlePriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 31));
            prevSettlePriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 163, referenceRecord));
            prevSettlePriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 163));
            prevClosePriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 1, referenceRecord));
            prevClosePriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 1));
            upperLimitText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 70, referenceRecord));
            upperLimitText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            // outerVolumeText and innerVolumeText take text from fields 75 and 62 but colour from
            // fields 70 and 71, the same ids that colour upperLimitText and lowerLimitText.
            outerVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 75, referenceRecord));
            outerVolumeText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            lowerLimitText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 71, referenceRecord));
            lowerLimitText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));
            innerVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 62, referenceRecord));
            innerVolumeText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));
            latestTradeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 5, referenceRecord));
            latestTradeText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
            // Joins two formatted fields with a slash: if field 32 formats as "A" and field 24 as
            // "B", the view shows "A/B"; its colour follows field 5, as latestTradeText does.
            changeRateText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 32, referenceRecord)
                    + "/" +
                    QuoteFormatter.getFieldTextWithCompare(stockRecord, 24, referenceRecord));
            changeRateText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
        } else {
            // Only text is reset: colours applied for an earlier record stay as they were, and the
            // label views are left untouched.
            buyPriceText.setText("--");
            buyVolumeText.setText("--");
            sellPriceText.setText("--");
            sellVolumeText.setText("--");
            openPriceText.setText("--");
            dealVolumeText.setText("--");
            highPriceText.setText("--");
            holdVolumeText.setText("--");
            lowPriceText.setText("--");
            risePercentText.setText("--");
            avgPriceText.setText("--");
            settlePriceText.setText("--");
            prevSettlePriceText.setText("--");
            prevClosePriceText.setText("--");
            upperLimitText.setText("--");
            outerVolumeText.setText("--");
            lowerLimitText.setText("--");
            innerVolumeText.setText("--");
            latestTradeText.setText("--");
            changeRateText.setText("--");
        }
    }
}
