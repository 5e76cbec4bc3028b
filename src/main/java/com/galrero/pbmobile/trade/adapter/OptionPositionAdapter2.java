/*
 * Binds option positions to list-view rows, one PbOption per row, for a screen that lets the user
 * give up or cancel exercise. getView inflates a row once, caches its children in a ViewHolder
 * kept as the view tag, and refills every field from the option at that position. The name may be
 * split over two lines. The profit is colored by its parsed value, days left are colored against a
 * 7-day cut-off, and the bao views show only when neither flag is set. The action label is chosen
 * from the option's trade market.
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

public class OptionPositionAdapter2 extends BaseAdapter {

    private int selectedPosition = -1; // 选中位置
    /**
     * Shared by getCount, getItem and getView and replaced by setOptions. It must be non-null
     * before the list binds, and changes appear only on the next redraw.
     */
    public ArrayList<PbOption> options;
    public Context context;

    // 设置数据源
    public void setOptions(ArrayList<PbOption> options) {
        this.options = options;
    }

    // 构造函数
    public OptionPositionAdapter2(Context c, ArrayList<PbOption> options) {
        context = c;
        this.options = options;
    }

    @Override
    public int getCount() {
        // 返回数据项总数
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row indexes, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a fresh row is inflated and searched with findViewById. A recycled row already
        // carries its holder in the tag.
        if (null == convertView) {
            synchronized (this) {
                // 构造一个DataHolder，用于保存每个textView的引用，这个方法好处，就是现在拿到的convertView里面的textView都是空的，那么给这些view设置text后
                // 其他的一些字段可以把holder对应起来，对应起来以后，可以看到每个item都可以供holder定义的字段取出来，取出来以后就可以设置了
                holder = new ViewHolder();
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.pb_trade_qhqq_xingquan_listview_item,
                        null);
                holder.positionName = (TextView) convertView
                        .findViewById(R.id.tv_position_name);
                holder.position = (TextView) convertView
                        .findViewById(R.id.tv_position);
                holder.canUse = (TextView) convertView
                        .findViewById(R.id.tv_canuse);
                holder.averagePrice = (TextView) convertView
                        .findViewById(R.id.tv_average);
                holder.nowPrice = (TextView) convertView
                        .findViewById(R.id.tv_nowprice);
                holder.floatProfitUp = (TextView) convertView
                        .findViewById(R.id.tv_fudongyingkui_up);
                holder.floatProfitDown = (TextView) convertView
                        .findViewById(R.id.tv_fudongyingkui_down);
                holder.positionFlagImage = (ImageView) convertView.findViewById(R.id.image_position_qi);
                holder.dueDate = (TextView)convertView.findViewById(R.id.tv_position_date);
                holder.lastDays = (TextView) convertView
                        .findViewById(R.id.tv_position_lastdays);
                holder.baoImage = (ImageView) convertView.findViewById(R.id.image_position_bao);
                holder.baoText = (TextView) convertView.findViewById(R.id.tv_position_bao);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_xingquan_zhuangtai);
                convertView.setTag(holder);
            }
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        PbOption option = options.get(position);
        String name = option.getMname().toString();
        ArrayList<String> strings = new ArrayList<>();
        // A true result means splitName filled at least two pieces, and only the first two are
        // joined with a newline.
        boolean isTwoLine = MarketTypeUtil.splitName(name, strings);
        if (isTwoLine)
            name = strings.get(0) + "\n" + strings.get(1);

        holder.positionName.setText(name);
        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is used.
        // Without it the icon would not be drawn.
        Drawable drawable = context.getResources().getDrawable(option.getImage_one());
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.positionName.setCompoundDrawables(drawable, null, null, null);
        holder.position.setText(option.getMchicang());
        holder.canUse.setText(option.getMcangcha());
        holder.averagePrice.setText(option.getAverateprice());
        holder.nowPrice.setText(option.getMlatestprice());
        holder.floatProfitUp.setText(option.getFudongyk());
        // The profit string is parsed and its value picks the color, keeping the text and color
        // from one source.
        int upDownColor = QuoteFormatter.getColorForSignFloat(PbSTD.StringToValue(option.getFudongyk().toString()));
        holder.floatProfitUp.setTextColor(upDownColor);
        // This layout's second profit view is always left empty. Only the up view carries the
        // profit value and color.
        holder.floatProfitDown.setText("");
        holder.positionFlagImage.setBackgroundResource(option.getImage_two());
        holder.dueDate.setText(option.getmDueTime());
        // The cut-off is inclusive: 7 days takes the first color and 8 takes the second. Setting a
        // color in both branches stops recycled rows from keeping an old color.
        if(option.getDays() <= 7) {
            holder.lastDays.setTextColor(0xffd42626);
        }else {
            holder.lastDays.setTextColor(0xff0d7aff);
        }
        holder.lastDays.setText(option.getMoldtime());
        // Hidden when either flag is true. Both branches set visibility so reused rows show the
        // right state.
        if(option.getMMBZ() == true||option.getBDBZ() == true) {
            holder.baoImage.setVisibility(View.GONE);
            holder.baoText.setVisibility(View.GONE);
        }else {
            holder.baoImage.setVisibility(View.VISIBLE);
            holder.baoText.setVisibility(View.VISIBLE);
            holder.baoImage.setBackgroundResource(option.getImage_three());
            holder.baoText.setText(option.getBaoZJ());
        }
        // 行权按钮
        String zqString = "放弃行权";

        String market = option.tradeMarket;
        if ("DCE".equalsIgnoreCase(market)) {
            zqString = "取消自动行权";
        }else if ("CZCE".equalsIgnoreCase(market)) {
            zqString = "放弃行权";
        }
        holder.statusText.setText(zqString);
        return convertView;
    }// getView()

    /**
     * Caches one row's child views, including the extra down-profit view this layout has.
     */
    public static class ViewHolder {
        TextView positionName;
        TextView position;
        TextView canUse;
        TextView averagePrice;
        TextView nowPrice;
        TextView floatProfitUp;
        TextView floatProfitDown;
        ImageView positionFlagImage;
        TextView dueDate;
        TextView lastDays;
        ImageView baoImage;
        TextView baoText;
        TextView statusText;
    }
}
