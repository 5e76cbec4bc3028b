/*
 * Row holder for an order list item. It fills name, price, filled/total quantity, status, time and
 * remark, and toggles an expandable detail area. setStatus is the only place the stored Handler is
 * read. For a cancelable status, it attaches a TradeClickListener that carries the row position
 * and that Handler to the cancel view. setExpandVisible compares the row position with a single
 * expanded index.
 */
package com.galrero.pbmobile.trade.tradedetailpages.widgets.items;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.listeners.TradeClickListener;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class WtItemHolder extends ItemViewHolder<FragmentActivity> {

    public LinearLayout wtLayout;
    private PbAutoScaleTextView nameView;
    private TextView sideView;
    private TextView priceView;
    private TextView quantityView;
    private TextView statusView;
    public LinearLayout expandLayout;
    private TextView timeView;
    private PbAutoScaleTextView infoView;
    private TextView cancelView;
    private Handler handler;

    /**
     * super runs onViewCreated before handler is assigned, so handler is null during view lookup
     * and is only usable from the setters.
     */
    public WtItemHolder(FragmentActivity activity, Handler handler) {
        super(activity);
        this.handler = handler;
    }

    @Override
    protected void onViewCreated(View root) {
        nameView = findView(R.id.pb_tv_qh_wtname);
        sideView = findView(R.id.pb_tv_qh_fx);
        priceView = findView(R.id.pb_tv_qh_jiage);
        quantityView = findView(R.id.pb_tv_qh_shuliang);
        statusView = findView(R.id.pb_tv_qh_zt);
        cancelView = findView(R.id.pb_tv_qh_cedan);
        expandLayout = findView(R.id.pb_rl_info_xiala);
        timeView = findView(R.id.tv_qh_wt_time);
        infoView = findView(R.id.tv_qh_wt_info);
        wtLayout = findView(R.id.qh_trade_wt_layout);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_qh_wt_listview_item;
    }

    public void setName(String text) {
        nameView.setText(text);
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    public void setQuantity(String ok, String total) {

        // Both values are floored to whole numbers, so "3.0" and "10.0" become 3 and 10. If
        // parsing throws NumberFormatException, the original strings are kept.
        try {
            int okNumber = (int) Math.floor(PbSTD.StringToDouble(ok));
            ok = String.valueOf(okNumber);

            int totalNumber = (int) Math.floor(PbSTD.StringToDouble(total));
            total = String.valueOf(totalNumber);

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        String text = ok +"/" + total;
        // Unequal counts colour the filled part red and the slash plus total black, so "3/10" has
        // "3" red and "/10" black. Equal counts show plain text.
        if (!ok.equalsIgnoreCase(total)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan okColor = new ForegroundColorSpan(Color.RED);
            ForegroundColorSpan totalColor = new ForegroundColorSpan(Color.BLACK);
            builder.setSpan(okColor, 0, ok.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(totalColor, ok.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            quantityView.setText(builder);

        } else {
            quantityView.setText(text);
        }
    }


    public void setStatus(String stockName, String statusId,int position) {
        statusView.setText(QuoteFormatter.getOrderStatusText(statusId));
        // Final status is tested before cancelable, so a final status always hides the cancel
        // button.
        if(MarketTypeUtil.isFinalStatus(statusId)){
            // 隐藏撤单按钮
            cancelView.setVisibility(View.GONE);
            statusView.setTextColor(context.getResources().getColorStateList(R.color.pb_color2));
        }else if (MarketTypeUtil.isCancelable(statusId)){
            statusView.setTextColor(context.getResources().getColorStateList(R.color.pb_color18));
            cancelView.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind, so a reused row reports its current
            // position.
            cancelView.setOnClickListener(new TradeClickListener(position, this, handler));
        }else {
            statusView.setTextColor(context.getResources().getColorStateList(R.color.pb_color3));
            cancelView.setVisibility(View.GONE);
        }

    }

    /**
     * Only the row whose position equals expanded shows details; a value matching no row, such as
     * -1, collapses all of them.
     */
    public void setExpandVisible(int position, int expanded) {
        if (position == expanded) {
            expandLayout.setVisibility(View.VISIBLE);
        } else {
            expandLayout.setVisibility(View.GONE);
        }
    }

    public TextView getSideView() {
        return sideView;
    }

    /**
     * Prefixes a fixed label to the time text.
     */
    public void setTime(String text) {
        timeView.setText("委托时间：" + text);
    }

    public void setInfo(String info) {
        // Empty info clears the text, so a reused row shows no earlier remark.
        if (!TextUtils.isEmpty(info)) {
            infoView.setText("备注：" + info);
        } else {
            infoView.setText("");
        }
    }

}
