/*
 * Builds a fixed column of ten order-book rows and a tick list below them, every row made of plain
 * 16dp TextViews. The constructor creates the ten level rows once and keeps their price and volume
 * cells. showLevels rewrites those cells in place, while the tick rows are thrown away and rebuilt
 * on every updateData. When paused, updateData neither stores nor draws, and setStockRecord stores
 * the record without drawing it. resume() only lifts the flag, so the table catches up on the next
 * update call.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 分时图右侧价格表: the five sell and five buy levels of the record (卖5..卖1, 买1..买5) and under
 * them the newest ticks that fit in the height the chart hands over. While paused the table keeps
 * what it shows.
 */
public class Pb_Ctrl_Trend_RightPanel extends LinearLayout {
    /**
     * Row labels; index i here matches levelPrices[i] and levelVolumes[i].
     */
    private static final String[] LEVEL_NAMES = {"卖5", "卖4", "卖3", "卖2", "卖1", "买1", "买2", "买3", "买4", "买5"};
    private static final int ROW_HEIGHT_DP = 16;

    private Context context;
    private PbStockRecord stockRecord;
    /**
     * Cells 1 and 2 of each level row, kept so showLevels can rewrite them without rebuilding the
     * rows.
     */
    private TextView[] levelPrices = new TextView[10];
    private TextView[] levelVolumes = new TextView[10];
    /**
     * Holds the tick rows and is added after the ten level rows, so ticks always sit below them.
     */
    private LinearLayout dealLayout;
    private boolean paused;

    public Pb_Ctrl_Trend_RightPanel(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        for (int i = 0; i < 10; i++) {
            TextView[] row = addRow(this, LEVEL_NAMES[i]);
            levelPrices[i] = row[1];
            levelVolumes[i] = row[2];
        }
        dealLayout = new LinearLayout(context);
        dealLayout.setOrientation(VERTICAL);
        addView(dealLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a row of three equal-weight cells of fixed height, with the label in cell 0 aligned
     * left and the other two aligned right. It returns the cells so the caller can fill cells 1
     * and 2.
     */
    private TextView[] addRow(LinearLayout parent, String name) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        TextView[] cells = new TextView[3];
        for (int i = 0; i < 3; i++) {
            cells[i] = new TextView(context);
            cells[i].setTextSize(10);
            cells[i].setMaxLines(1);
            cells[i].setTextColor(Color.GRAY);
            cells[i].setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
            row.addView(cells[i], new LayoutParams(0, QuoteFormatter.dp2px(context, ROW_HEIGHT_DP), 1));
        }
        cells[0].setText(name);
        parent.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return cells;
    }

    public void setStockRecord(PbStockRecord stockRecord) {
        this.stockRecord = stockRecord;
        // While paused the record is still kept, so the first showLevels after resume uses the
        // newest one.
        if (!paused) {
            showLevels();
        }
    }

    /**
     * @param height the height the panel may fill; the tick rows take what the ten levels leave.
     */
    public void updateData(PbStockRecord stockRecord, ArrayList<PbDealRecord> dealList, int height) {
        if (paused) {
            return;
        }
        this.stockRecord = stockRecord;
        showLevels();
        // Old ticks are removed before the null check, so a null record or list leaves no tick
        // rows at all.
        dealLayout.removeAllViews();
        if (stockRecord == null || dealList == null) {
            return;
        }
        int rowHeight = QuoteFormatter.dp2px(context, ROW_HEIGHT_DP);
        // Example: at density 2 rowHeight is 32 px; with height 640, (640 - 320) / 32 = 10 tick
        // rows. If height can't hold the ten levels, rows is zero or negative and the loop below
        // adds nothing.
        int rows = (height - rowHeight * 10) / rowHeight;
        int base = MarketTypeUtil.getBasePrice(stockRecord);
        // The newest tick is the last of the list and is shown on the bottom row.
        for (int i = Math.max(0, dealList.size() - rows); i < dealList.size(); i++) {
            PbDealRecord deal = dealList.get(i);
            // deal.time / 100 drops the last two decimal digits before the value is formatted as
            // hh:mm.
            TextView[] cells = addRow(dealLayout, PbSTD.getTimeSringhhmm(deal.time / 100));
            cells[1].setText(QuoteFormatter.formatScaledValue(deal.now, stockRecord.PriceDecimal, stockRecord.PriceRate, false));
            cells[1].setTextColor(QuoteFormatter.getColorByCompareInt(deal.now, base));
            cells[2].setText(QuoteFormatter.formatLongValue((long) deal.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false));
            // inoutflag 1 gets the positive sign color; any other value gets the negative one.
            cells[2].setTextColor(deal.inoutflag == 1 ? QuoteFormatter.getColorForSignInt(1) : QuoteFormatter.getColorForSignInt(-1));
        }
    }

    private void showLevels() {
        if (stockRecord == null || stockRecord.HQRecord == null) {
            clear();
            return;
        }
        int base = MarketTypeUtil.getBasePrice(stockRecord);
        for (int i = 0; i < 10; i++) {
            // Rows 0-4 are sell levels 5..1, rows 5-9 buy levels 1..5.
            int level = i < 5 ? 4 - i : i - 5;
            int price = i < 5 ? stockRecord.HQRecord.sellPrice[level] : stockRecord.HQRecord.buyPrice[level];
            long volume = i < 5 ? stockRecord.HQRecord.sellVolume[level] : stockRecord.HQRecord.buyVolume[level];
            // A zero price or volume shows "----" instead of a formatted zero; the price color is
            // still set by comparing with base.
            levelPrices[i].setText(price == 0 ? "----" : QuoteFormatter.formatScaledValue(price, stockRecord.PriceDecimal, stockRecord.PriceRate, false));
            levelPrices[i].setTextColor(QuoteFormatter.getColorByCompareInt(price, base));
            levelVolumes[i].setText(volume == 0 ? "----" : QuoteFormatter.formatLongValue(volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false));
        }
    }

    /**
     * Resets the texts only; the colors set earlier stay until the next showLevels.
     */
    public void clear() {
        for (int i = 0; i < 10; i++) {
            levelPrices[i].setText("----");
            levelVolumes[i].setText("----");
        }
        dealLayout.removeAllViews();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
