/*
 * Row holder for a position: onViewCreated looks up the views, and separate setters fill name,
 * prices, quantities, floating profit, the direction icon and the due-date block. The boolean
 * hasDue links two setters: setDueVisible records it and setDueLayoutVisible reads it. So
 * setDueVisible must run first on each bind for the due container to appear. Both setRightsIcon
 * and setPositionIcon write the same direction icon, so the later call wins.
 */
package com.galrero.pbmobile.trade.tradedetailpages.widgets.items;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PositionItemHolder extends ItemViewHolder<FragmentActivity> {

    private PbAutoScaleTextView stockNameView;
    private TextView floatingView;
    private TextView openAvgView;
    private TextView quantityView;
    private TextView currentPriceView;
    private TextView availableView;
    private ImageView gainLossIcon;
    private ImageView directionIcon;
    private RelativeLayout dueContainer;
    private TextView dueDateView;
    private TextView dueDaysView;
    private TextView depositView;

    /**
     * Set only by setDueVisible. Its initializer runs after the base constructor, which is
     * harmless because onViewCreated does not touch it.
     */
    public boolean hasDue = false;

    public PositionItemHolder(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onViewCreated(View root) {
        gainLossIcon = findView(R.id.iv_gain_loss_indicator);
        directionIcon = findView(R.id.iv_long_short_indicator_drawable);
        stockNameView = findView(R.id.tv_stock_name);
        floatingView = findView(R.id.tv_floating);
        openAvgView = findView(R.id.tv_open_average_price);
        quantityView = findView(R.id.tv_stock_quantity);
        currentPriceView = findView(R.id.tv_current_price);
        availableView = findView(R.id.tv_avaliable_amount);
        dueContainer = findView(R.id.rl_due_and_deposit_container);
        dueDateView = findView(R.id.tv_due_date);
        depositView = findView(R.id.tv_deposit);
        dueDaysView = findView(R.id.tv_due_days_left);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_qh_cc_listview_item;
    }

    /**
     * The value goes through TradeUtils.formatPrice with 2 as its second argument before display.
     */
    public void setDeposit(String value){
        depositView.setText(TradeUtils.formatPrice(value,2));
    }

    public void setDueDate(String date){
        dueDateView.setText(date);
    }

    public void setDueDays(int days){
        // Fewer than 7 days turns the text red, so 3 is red and 7 is black. Zero or negative days
        // are also red and replace the count label with the two-line waiting text.
        if (days < 7){
            dueDaysView.setTextColor(context.getResources().getColor(R.color.pb_color1_red));
        }else {
            dueDaysView.setTextColor(context.getResources().getColor(R.color.pb_color_black));
        }
        String text = "剩余" + days + "天";
        if (days <= 0){
            text = "等待权利方\r\n行权";
        }
        dueDaysView.setText(text);
    }

    /**
     * Hides or shows only the date and days views; the surrounding container is handled by
     * setDueLayoutVisible.
     */
    public void setDueVisible(boolean visible){
        hasDue = visible;
        if (!visible){
            dueDateView.setVisibility(View.GONE);
            dueDaysView.setVisibility(View.GONE);
        }else {
            dueDateView.setVisibility(View.VISIBLE);
            dueDaysView.setVisibility(View.VISIBLE);
        }
    }

    public void setDueLayoutVisible(boolean visible){
        ViewGroup.LayoutParams params = gainLossIcon.getLayoutParams();

        // The container shows only when hasDue and visible are both true, and the gain/loss
        // indicator then gets a 110dp height through QuoteFormatter.dp2px. Otherwise the container
        // is gone and the indicator gets 80dp.
        if (!hasDue || !visible){
            params.height = QuoteFormatter.dp2px(context, 80f);
            gainLossIcon.setLayoutParams(params);

            dueContainer.setVisibility(View.GONE);
        } else {
            dueContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            params.height = QuoteFormatter.dp2px(context, 110f);
            gainLossIcon.setLayoutParams(params);

        }
        gainLossIcon.setLayoutParams(params);
    }

    /**
     * Forces the indicator visible before colouring it: pb_color21 when gain is true and
     * pb_color20 otherwise.
     */
    public void setGainLossColor(boolean gain) {
        if (gainLossIcon.getVisibility() != View.VISIBLE) {
            gainLossIcon.setVisibility(View.VISIBLE);
        }
        int resId = gain ? R.color.pb_color21 : R.color.pb_color20;
        gainLossIcon.setBackgroundColor(context.getResources().getColor(resId));
    }

    public void setStockName(String name) {
        stockNameView.setText(name);
    }

    /**
     * Chooses between the two rights drawables by the trading flag only.
     */
    public void setRightsIcon(boolean trading){
        if (directionIcon.getVisibility() != View.VISIBLE) {
            directionIcon.setVisibility(View.VISIBLE);
        }
        int resId = trading ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu;
        directionIcon.setImageResource(resId);
    }

    public void setPositionIcon(boolean trading, boolean shortSide, boolean goIn) {
        if (directionIcon.getVisibility() != View.VISIBLE) {
            directionIcon.setVisibility(View.VISIBLE);
        }
        // With trading true, four drawables cover the flag pairs. The combined short-and-goIn case
        // is tested first, so the short-only branch cannot take it.
        if (trading) {
            int resId = R.drawable.pb_duozuo_qh;
            if (shortSide && goIn) {
                resId = R.drawable.pb_kongjin_qh;
            } else if (shortSide) {
                resId = R.drawable.pb_kongzuo_qh;
            } else if (goIn) {
                resId = R.drawable.pb_duojin_qh;
            }
            directionIcon.setImageResource(resId);
        } else {
            // Without trading, only shortSide matters; goIn is ignored.
            int resId = R.drawable.pb_duocang_qh;
            if (shortSide) {
                resId = R.drawable.pb_kongcang_qh;
            }
            directionIcon.setImageResource(resId);
        }
    }

    public void setFloating(String floating) {
        try {
            Double v = PbSTD.StringToDouble(floating);
            // Negative values get blue text, and zero and positive values get pb_color20. Only
            // positive values get a plus, so "12.5" shows +12.5, "0" stays 0, and "-3" shows -3 in
            // blue.
            int gainLossColor = v < 0 ? R.color.pb_color2_blue : R.color.pb_color20;
            floatingView.setTextColor(context.getResources().getColor(gainLossColor));
            if (v > 0) {
                floatingView.setText("+" + floating);
            } else {
                floatingView.setText(floating);
            }
            // 设置当前item盈亏颜色
            setGainLossColor(v < 0);
        } catch (Exception ex) {
            // On failure the raw string is shown, and the colours keep whatever the previous bind
            // set.
            ex.printStackTrace();
            floatingView.setText(floating);
        }
    }

    public void setOpenAverage(String text) {
        double avg = PbSTD.StringToDouble(text);
        DecimalFormat costFormat = (DecimalFormat) NumberFormat.getInstance();
        costFormat.setMaximumFractionDigits(3);
        costFormat.format(avg);
        // The text is String.valueOf of the parsed double, so "3.50" shows 3.5.
        openAvgView.setText(String.valueOf(avg));
    }

    public void setQuantity(String quantity) {
        quantityView.setText(quantity);
    }

    public void setCurrentPrice(String price) {
        String formatPrice = "--";
        // TextUtils.isEmpty covers both null and empty, and both show --. Other values go through
        // formatPrice with 2.
        if(!TextUtils.isEmpty(price)){
            formatPrice = TradeUtils.formatPrice(price,2);
        }
        currentPriceView.setText(formatPrice);
    }

    public void setAvailable(String amount) {
        availableView.setText(amount);
    }

}
