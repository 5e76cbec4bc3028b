/*
 * Shows a list of PbOption positions in rows of pb_trade_qhqq_xingquan_listview_item. getView
 * inflates a row once, keeps its views in an OptionViewHolder tag, and on every bind rewrites all
 * of them from the option at that position. The name may be split onto two lines, a drawable goes
 * to the left of it, and the floating profit is colored by its sign. The remaining-days text
 * changes color at seven days, and the bao image and text appear only when both getMMBZ and
 * getBDBZ are false. setOptions only swaps the list, so the caller must call notifyDataSetChanged
 * afterwards for the rows to redraw.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 期权持仓适配器
 */
public class OptionPositionAdapter extends BaseAdapter {
    public ArrayList<PbOption> options;
    public Context context;
    private int selectedPosition = -1;

    public OptionPositionAdapter(Context context, ArrayList<PbOption> options) {
        super();
        this.context = context;
        this.options = options;
    }

    /**
     * Replaces the list reference without notifying observers, so getCount and getView see the new
     * list only after a refresh.
     */
    public void setOptions(ArrayList<PbOption> options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return this.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        OptionViewHolder holder = null;
        // Views are found once per inflated row and cached in the tag, so recycled rows skip the
        // findViewById calls.
        if (view == null) {
            synchronized (this) {
                holder = new OptionViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        R.layout.pb_trade_qhqq_xingquan_listview_item, null);
                holder.nameText = (TextView) view
                        .findViewById(R.id.tv_position_name);
                holder.positionText = (TextView) view
                        .findViewById(R.id.tv_position);
                holder.canUseText = (TextView) view
                        .findViewById(R.id.tv_canuse);
                holder.averageText = (TextView) view
                        .findViewById(R.id.tv_average);
                holder.latestPriceText = (TextView) view
                        .findViewById(R.id.tv_nowprice);
                holder.floatProfitText = (TextView) view
                        .findViewById(R.id.tv_fudongyingkui_up);
                holder.qiImage = (ImageView) view
                        .findViewById(R.id.image_position_qi);
                holder.dateText = (TextView) view
                        .findViewById(R.id.tv_position_date);
                holder.lastDaysText = (TextView) view
                        .findViewById(R.id.tv_position_lastdays);
                holder.baoImage = (ImageView) view
                        .findViewById(R.id.image_position_bao);
                holder.baoText = (TextView) view
                        .findViewById(R.id.tv_position_bao);
                holder.statusText = (TextView) view
                        .findViewById(R.id.tv_xingquan_zhuangtai);
                view.setTag(holder);
            }
        } else {
            holder = (OptionViewHolder) view.getTag();
        }
        PbOption option = options.get(position);
        // 名称
        String nameString = option.getMname().toString();
        ArrayList<String> optionCodeArray = new ArrayList<String>();
        String optionNameString = nameString;
        // splitOptionName returns whether the name needs two lines and fills optionCodeArray;
        // entries 0 and 1 are read only in the true case and are joined with a newline, otherwise
        // the full name is shown unchanged.
        boolean needTwoLine = MarketTypeUtil.splitOptionName(
                nameString, optionCodeArray);
        if (needTwoLine) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(optionCodeArray.get(0));
            stringBuilder.append("\n");
            stringBuilder.append(optionCodeArray.get(1));
            optionNameString = stringBuilder.toString();
        }
        holder.nameText.setText(optionNameString);

        // getImage_one supplies a drawable resource id. setCompoundDrawables draws nothing for a
        // drawable without bounds, which is why its minimum size is set first.
        Drawable drawable = context.getResources().getDrawable(
                option.getImage_one());
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        holder.nameText.setCompoundDrawables(drawable, null, null, null);
        holder.positionText.setText(option.getMchicang());
        holder.canUseText.setText(option.getMcangcha());
        holder.averageText.setText(option.getAverateprice());
        holder.latestPriceText.setText(option.getMlatestprice());
        holder.floatProfitText.setText(option.getFudongyk());
        // The profit text is parsed to a float by PbSTD.StringToValue, and getColorForSignFloat
        // picks the color from its sign, so text and color always come from the same value.
        int color = QuoteFormatter.getColorForSignFloat(PbSTD.StringToValue(option.getFudongyk().toString()));
        holder.floatProfitText.setTextColor(color);
        holder.qiImage.setBackgroundResource(option.getImage_two());
        holder.dateText.setText(option.getmDueTime());
        // The check includes 7, so an option with 7 days left takes the first color and one with 8
        // days takes the second.
        if (option.getDays() <= 7) {
            holder.lastDaysText.setTextColor(0xffd42626); // 剩余时间<=7天，字体颜色：红色
        } else {
            holder.lastDaysText.setTextColor(0xff0da7ff); // 剩余时间>7天，字体颜色：蓝色

        }
        holder.lastDaysText.setText(option.getMoldtime());
        // Visibility is set in both branches because a recycled row may still show the bao views
        // of the option it held before; the image and text are filled only when they are visible.
        if (option.getMMBZ() || option.getBDBZ()) {
            holder.baoImage.setVisibility(View.GONE);
            holder.baoText.setVisibility(View.GONE);
        } else {
            holder.baoImage.setVisibility(View.VISIBLE);
            holder.baoText.setVisibility(View.VISIBLE);
            holder.baoImage.setBackgroundResource(option.getImage_three());
            holder.baoText.setText(option.getBaoZJ());
        }
        // Every row gets the same status text, whatever the option holds.
        holder.statusText.setText("点击行权");
        return view;
    }

    public static class OptionViewHolder {
        TextView nameText;
        TextView positionText;
        TextView canUseText;
        TextView averageText;
        TextView latestPriceText;
        TextView floatProfitText;
        ImageView qiImage;
        TextView dateText;
        TextView lastDaysText;
        ImageView baoImage;
        TextView baoText;
        // 行权状态
        TextView statusText;
    }
}
