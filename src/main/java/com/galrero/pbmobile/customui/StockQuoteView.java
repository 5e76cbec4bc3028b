/*
 * Shows a quote panel of price, volume and valuation fields for one stock, filled from three
 * records. The constructor inflates a single layout and binds two sets of views from it: caption
 * views, and value views whose ids end in _content. Only the value views are written afterwards.
 * setData stores the records and rebuilds every value view through QuoteFormatter, passing each
 * view's numeric field id, or writes '--' into all of them when no stock record is given.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class StockQuoteView extends LinearLayout {

    /**
     * Main source for every value; null switches refreshViews to the placeholder branch.
     */
    private PbStockRecord stockRecord;
    /**
     * Passed as the comparison argument to each getFieldTextWithCompare call and not checked for
     * null here.
     */
    private PbStockRecord indexRecord;
    /**
     * Read only by the getBaseFieldText and getBaseFieldTextEx calls.
     */
    private PbStockBaseInfoRecord baseInfoRecord;
    private boolean compact = false;
    protected Context context;// 上下文
    private DisplayMetrics displayMetrics;
    private View rootView;// 根视图
    /**
     * Caption views: bound from the layout, but no method in this class writes to them.
     */
    private TextView buyPrice;// 买价
    private TextView buyVolume;// 买量
    private TextView sellPrice;// 卖价
    private TextView sellVolume;// 卖量
    private TextView latestPrice;// 最新
    private TextView priceChange;// 涨跌
    private TextView openPrice;// 今开
    private TextView prevClosePrice;// 昨收
    private TextView limitUp;// 涨停
    private TextView limitDown;// 跌停
    private TextView avgPrice;// 均价
    private TextView turnover;// 成交额
    private TextView outerVolume;// 外盘
    private TextView innerVolume;// 内盘
    private TextView committeeRatio;// 委比
    private TextView committeeDiff;// 委差
    private TextView turnoverRate;// 换手率
    private TextView volumeRatio;// 量比
    private TextView pbRatio;// PB率
    private TextView peRatio;// 市盈率
    private TextView netAssets;// 每股净资产
    private TextView totalShares;// 总股本
    private TextView totalMarketValue;// 总市值
    private TextView floatShares;// 流通股本
    private TextView floatMarketValue;// 流通市值

    /**
     * Value views, rewritten on every setData call.
     */
    private TextView buyPriceText;// 委买
    private TextView buyVolumeText;// 委买量
    private TextView sellPriceText;// 委卖价位
    private TextView sellVolumeText;// 委卖量
    private TextView latestPriceText;// 最新价
    /**
     * Declared as PbAutoScaleTextView, so the layout view with this id must be of that type, or
     * the cast in bindViews throws.
     */
    private PbAutoScaleTextView changeText;// 涨跌
    private TextView openPriceText;// 今开
    private TextView prevClosePriceText;// 昨收
    private TextView limitUpText;// 涨停
    private TextView limitDownText;// 跌停
    private TextView avgPriceText;// 均价
    private TextView turnoverText;// 成交额
    private TextView outerVolumeText;// 外盘
    private TextView innerVolumeText;// 内盘
    private TextView committeeRatioText;// 委比
    private TextView committeeDiffText;// 委差
    private TextView turnoverRateText;// 换手率
    private TextView volumeRatioText;// 量比
    private TextView pbRatioText;// PB率
    private TextView peRatioText;// 市盈率
    private TextView netAssetsText;// 每股净
    private TextView totalSharesText;// 总股本
    private TextView totalMarketValueText;// 总市值
    private TextView floatSharesText;// 流通股
    private TextView floatMarketValueText;// 流通市值

    /**
     * No data is shown until setData is called; until then the value views keep the layout's
     * initial text.
     */
    public StockQuoteView(Context context, boolean compact) {
        super(context);
        this.context = context;
        this.compact = compact;
        initDisplay();
        initView(context);
    }

    /**
     * 初始化屏幕信息
     */
    private void initDisplay() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_jy_gg_pankou_view, null);
        // Views are bound right after inflation and before rootView is added, so every field is
        // set before setData can run.
        bindViews();
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootParams);
        // Focus is enabled in touch mode as well, so the panel can take focus when tapped, not
        // only through keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        addView(rootView);
        // Both the inflated root and this view fill the parent in each direction.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Each id is looked up inside rootView. An id missing from the layout leaves its field null,
     * and the later setText on it throws.
     */
    private void bindViews() {
        buyPrice = (TextView) rootView.findViewById(R.id.tv_buyjia);
        buyVolume = (TextView) rootView.findViewById(R.id.tv_buyliang);
        sellPrice = (TextView) rootView.findViewById(R.id.tv_selljia);
        sellVolume = (TextView) rootView.findViewById(R.id.tv_sellliang);
        latestPrice = (TextView) rootView.findViewById(R.id.tv_zuixing);
        priceChange = (TextView) rootView.findViewById(R.id.tv_zandie);
        openPrice = (TextView) rootView.findViewById(R.id.tv_jinkai);
        prevClosePrice = (TextView) rootView.findViewById(R.id.tv_zuoshou);
        limitUp = (TextView) rootView.findViewById(R.id.tv_zhangtin);
        limitDown = (TextView) rootView.findViewById(R.id.tv_dietin);
        avgPrice = (TextView) rootView.findViewById(R.id.tv_chengjiaojunjia);
        turnover = (TextView) rootView.findViewById(R.id.tv_chengjiaoe);
        outerVolume = (TextView) rootView.findViewById(R.id.tv_waipan);
        innerVolume = (TextView) rootView.findViewById(R.id.tv_neipan);
        committeeRatio = (TextView) rootView.findViewById(R.id.tv_weibi);
        committeeDiff = (TextView) rootView.findViewById(R.id.tv_weicha);
        turnoverRate = (TextView) rootView.findViewById(R.id.tv_hsl);
        volumeRatio = (TextView) rootView.findViewById(R.id.tv_liangbi);
        pbRatio = (TextView) rootView.findViewById(R.id.tv_sjl);
        peRatio = (TextView) rootView.findViewById(R.id.tv_syl);
        netAssets = (TextView) rootView.findViewById(R.id.tv_jzc);
        totalShares = (TextView) rootView.findViewById(R.id.tv_zgb);
        totalMarketValue = (TextView) rootView.findViewById(R.id.tv_zsz);
        floatShares = (TextView) rootView.findViewById(R.id.tv_ltgb);
        floatMarketValue = (TextView) rootView.findViewById(R.id.tv_ltsz);

        // These _content ids pair with the caption ids above and are the only views refreshViews
        // writes.
        buyPriceText = (TextView) rootView
                .findViewById(R.id.tv_buyjia_content);// 委买
        buyVolumeText = (TextView) rootView
                .findViewById(R.id.tv_buyliang_content);// 委买量
        sellPriceText = (TextView) rootView
                .findViewById(R.id.tv_selljia_content);// 委卖价位
        sellVolumeText = (TextView) rootView
                .findViewById(R.id.tv_sellliang_content);// 委卖量
        latestPriceText = (TextView) rootView
                .findViewById(R.id.tv_zxjia_content);// 最新
        changeText = (PbAutoScaleTextView) rootView
                .findViewById(R.id.tv_zhandie_content);// 涨跌
        openPriceText = (TextView) rootView
                .findViewById(R.id.tv_jinkai_content);// 今开
        prevClosePriceText = (TextView) rootView
                .findViewById(R.id.tv_zuoshou_content);// 昨收
        limitUpText = (TextView) rootView.findViewById(R.id.tv_zhangtin_content);// 涨停

        limitDownText = (TextView) rootView
                .findViewById(R.id.tv_dietin_content);// 跌停
        avgPriceText = (TextView) rootView
                .findViewById(R.id.tv_chengjiaojunjia_content);// 均价
        turnoverText = (TextView) rootView
                .findViewById(R.id.tv_chengjiaoe_content);// 成交额

        outerVolumeText = (TextView) rootView
                .findViewById(R.id.tv_waipan_content);// 外盘
        innerVolumeText = (TextView) rootView
                .findViewById(R.id.tv_neipan_content);// 内盘
        committeeRatioText = (TextView) rootView
                .findViewById(R.id.tv_weibi_content);// 委比
        committeeDiffText = (TextView) rootView
                .findViewById(R.id.tv_weicha_content);// 委差
        turnoverRateText = (TextView) rootView
                .findViewById(R.id.tv_hsl_content);// 换手率
        volumeRatioText = (TextView) rootView
                .findViewById(R.id.tv_liangbi_content);// 量比
        pbRatioText = (TextView) rootView
                .findViewById(R.id.tv_sjl_content);// PB率
        peRatioText = (TextView) rootView
                .findViewById(R.id.tv_syl_content);// 市盈率
        netAssetsText = (TextView) rootView
                .findViewById(R.id.tv_jzc_content);// 每股净
        totalSharesText = (TextView) rootView
                .findViewById(R.id.tv_zgb_content);// 总股本
        totalMarketValueText = (TextView) rootView
                .findViewById(R.id.tv_zsz_content);// 总市值
        floatSharesText = (TextView) rootView
                .findViewById(R.id.tv_ltgb_content);// 流通股
        floatMarketValueText = (TextView) rootView
                .findViewById(R.id.tv_ltsz_content);// 流通市值
    }

    /**
     * Each call replaces all three records at once. A null stockRecord resets the panel to
     * placeholders whatever the other two hold.
     */
    public void setData(PbStockRecord stockRecord, PbStockRecord indexRecord, PbStockBaseInfoRecord baseInfoRecord) {
        this.stockRecord = stockRecord;
        this.indexRecord = indexRecord;
        this.baseInfoRecord = baseInfoRecord;
        refreshViews();
    }

    /**
     * Must run after bindViews, since it writes every value view without null checks.
     */
    private void refreshViews() {
        if (stockRecord != null) {
            // Buy and sell prices take text and colour from the same field id, so value and colour
            // change together when the record changes.
            buyPriceText
                    .setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 72, indexRecord));
            buyPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 72));
            // Volume views get text only; their colour stays as the layout sets it.
            buyVolumeText
                    .setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 60, indexRecord));

            sellPriceText
                    .setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 73, indexRecord));
            sellPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 73));
            sellVolumeText
                    .setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 61, indexRecord));

            latestPriceText
                    .setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 5, indexRecord));
            latestPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
            // Two field texts are joined with a slash into one string: texts '0.25' and '1.20'
            // give '0.25/1.20'.
            changeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 32, indexRecord)
                    + "/" + QuoteFormatter.getFieldTextWithCompare(stockRecord, 24, indexRecord));
            // Coloured by field 5, the same field as latestPriceText, so the two views always
            // share a colour.
            changeText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));

            openPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 2, indexRecord));
            // Open price is coloured by its own field.
            openPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 2));

            // Previous close, the limit prices and the average each take their colour from the
            // field that supplies their text.
            prevClosePriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 1, indexRecord));
            prevClosePriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 1));

            limitUpText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 70, indexRecord));
            limitUpText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));

            limitDownText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 71, indexRecord));
            limitDownText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));

            avgPriceText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 18, indexRecord));
            avgPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 18));

            // Text only; there is no colour call for this view.
            turnoverText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 7, indexRecord));

            outerVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 75, indexRecord));
            outerVolumeText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));

            innerVolumeText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 62, indexRecord));
            innerVolumeText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));

            // Both committee views take text and colour from the same field id.
            committeeRatioText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 40, indexRecord));
            committeeRatioText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 40));

            committeeDiffText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 41, indexRecord));
            committeeDiffText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 41));

            // The valuation views use getBaseFieldText with the base-info record, while
            // volumeRatioText between them still uses the compare call. None of these views get a
            // colour.
            turnoverRateText.setText(QuoteFormatter.getBaseFieldText(stockRecord, baseInfoRecord, 15));
            volumeRatioText.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 14, indexRecord));
            pbRatioText.setText(QuoteFormatter.getBaseFieldText(stockRecord, baseInfoRecord, 26));
            peRatioText.setText(QuoteFormatter.getBaseFieldText(stockRecord, baseInfoRecord, 16));
            netAssetsText.setText(QuoteFormatter.getBaseFieldText(stockRecord, baseInfoRecord, 87));
            // The last four use getBaseFieldTextEx, with the flag set to true for each.
            totalSharesText.setText(QuoteFormatter.getBaseFieldTextEx(stockRecord, baseInfoRecord, 83, true));
            totalMarketValueText.setText(QuoteFormatter.getBaseFieldTextEx(stockRecord, baseInfoRecord, 85, true));
            floatSharesText.setText(QuoteFormatter.getBaseFieldTextEx(stockRecord, baseInfoRecord, 80, true));
            floatMarketValueText.setText(QuoteFormatter.getBaseFieldTextEx(stockRecord, baseInfoRecord, 84, true));
        } else {
            // Placeholder branch: only text is reset, so each view keeps whatever colour the last
            // non-null record set.
            buyPriceText.setText("--");
            buyVolumeText.setText("--");

            sellPriceText.setText("--");
            sellVolumeText.setText("--");

            latestPriceText.setText("--");
            changeText.setText("--");

            openPriceText.setText("--");
            prevClosePriceText.setText("--");
            limitUpText.setText("--");
            limitDownText.setText("--");
            avgPriceText.setText("--");
            turnoverText.setText("--");


            openPriceText.setText("--");

            openPriceText.setText("--");

            openPriceText.setText("--");

            outerVolumeText.setText("--");

            innerVolumeText.setText("--");

            committeeRatioText.setText("--");

            committeeDiffText.setText("--");

            // Base-info views are reset here too, even when baseInfoRecord itself is non-null.
            turnoverRateText.setText("--");
            volumeRatioText.setText("--");
            pbRatioText.setText("--");
            peRatioText.setText("--");
            netAssetsText.setText("--");
            totalSharesText.setText("--");
            totalMarketValueText.setText("--");
            floatSharesText.setText("--");
            floatMarketValueText.setText("--");
        }
    }
}
