/*
 * Binds PbFutureOption positions to rows of pb_qh_trade_position_listview_item, with two layouts
 * chosen by isQHQQ. QHQQ rows use the plain qqNameText and show a bottom strip with expiry date,
 * days left and bao info. Other rows use the auto-scaling name view and hide the strip. Tapping a
 * row's ccLayout toggles selectedPosition, refreshes the list and sends message 100000. The
 * selected row shows a menu whose three images send 100001, 100002 and 100006. Every message
 * carries the row index in arg1 and is dropped when the handler is null.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class PositionListAdapter2 extends BaseAdapter {
    public Context context;
    public ArrayList<PbFutureOption> options;
    /**
     * Index of the row whose menu is open, or -1; only one row can be open at a time.
     */
    private int selectedPosition = -1;

    private Handler handler;
    private final boolean cloudTradeSupported;

    public PositionListAdapter2(Context context,
                                ArrayList<PbFutureOption> options,
                                Handler handler) {
        super();
        this.context = context;
        this.options = options;
        this.handler = handler;

        // Read once at construction into a final field, so a later change to the global setting
        // does not reach this adapter.
        cloudTradeSupported = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1); //允许云端交易;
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

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PositionViewHolder holder = null;
        if (view == null) {
            synchronized (this) {
                holder = new PositionViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        R.layout.pb_qh_trade_position_listview_item, null);
                holder.directionImage = (ImageView) view
                        .findViewById(R.id.iv_qh_cc_fx);
                holder.nameText = (PbAutoScaleTextView) view
                        .findViewById(R.id.tv_qh_name);
                holder.qqNameText = (TextView) view
                        .findViewById(R.id.tv_qhqq_name);
                holder.ccText = (TextView) view.findViewById(R.id.tv_qh_cc);
                holder.availableText = (TextView) view
                        .findViewById(R.id.tv_qh_ky);
                holder.averageText = (TextView) view
                        .findViewById(R.id.tv_average);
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
                holder.baozhiImage = (ImageView) view
                        .findViewById(R.id.img_baozhi);
                holder.menuLayout = (RelativeLayout) view
                        .findViewById(R.id.rlayout_chicang_list_menu);
                // 平仓
                holder.closeImage = (ImageView) view
                        .findViewById(R.id.tv_cc_quanping);
                // 返手
                holder.sellBackImage = (ImageView) view
                        .findViewById(R.id.tv_cc_fanshou);

                holder.stopImage = (ImageView) view.findViewById(R.id.img_cc_zszy);
                holder.ccLayout = view.findViewById(R.id.qq_trade_cc_layout);
                holder.bottomLayout = view
                        .findViewById(R.id.llayout_qhqq_trade_cc_bottom);
                view.setTag(holder);
            }
        } else {
            holder = (PositionViewHolder) view.getTag();
        }
        PbFutureOption option = options.get(position);
        boolean isQHQQ = option.isQHQQ();
        holder.directionImage.setImageResource(option.getImage_one());
        holder.nameText.setText(option.getHyName());
        // Only one of the two name views is visible per row, and both visibilities are set every
        // time because rows are recycled between QHQQ and non-QHQQ items.
        if (isQHQQ) {
            holder.nameText.setVisibility(View.GONE);
            holder.qqNameText.setVisibility(View.VISIBLE);
            holder.qqNameText.setText(option.getHyName());
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.qqNameText.setVisibility(View.GONE);
            holder.nameText.setText(option.getHyName());
        }
        // baozhiImage shows only when TBBZ equals "3"; null, empty or any other value hides it.
        // INVISIBLE keeps its space, so the row layout does not shift.
        String tbbz = option.getTBBZ();
        boolean isShow = false;
        if(tbbz != null && !tbbz.isEmpty()){
            isShow = "3".equals(tbbz);
        }
        if(isShow){
            holder.baozhiImage.setVisibility(View.VISIBLE);
        }else{
            holder.baozhiImage.setVisibility(View.INVISIBLE);
        }
        holder.ccText.setText(option.getCcNum() );
        holder.availableText.setText(option.getKyNum());
        holder.averageText.setText(option.getAveragePrice());
        holder.floatProfitText.setText(option.getFDYK());
        // The profit color comes from the sign of the same getFDYK text that is displayed.
        int color = QuoteFormatter.getColorForSignFloat(PbSTD.StringToValue(option.getFDYK().toString()));
        holder.floatProfitText.setTextColor(color);
        // Bottom-strip views are filled only for QHQQ rows; for other rows the strip is hidden, so
        // any stale values left in its children are not seen.
        if (isQHQQ) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.qiImage.setBackgroundResource(option.getImage_two());
            holder.dateText.setText(option.getDueDate());
            // 7 days left still takes the first color; 8 or more takes the second.
            if (option.getDays() <= 7) {
                holder.lastDaysText.setTextColor(0xffd42626); // 剩余时间<=7天，字体颜色：红色
            } else {
                holder.lastDaysText.setTextColor(0xff0da7ff); // 剩余时间>7天，字体颜色：蓝色

            }
            holder.lastDaysText.setText(option.getDueDays());
            // Here only getMMBZ hides the bao views; getBDBZ is not consulted.
            if (option.getMMBZ()) {
                holder.baoImage.setVisibility(View.GONE);
                holder.baoText.setVisibility(View.GONE);
            } else {
                holder.baoImage.setVisibility(View.VISIBLE);
                holder.baoText.setVisibility(View.VISIBLE);
                holder.baoImage.setBackgroundResource(option.getImage_three());
                holder.baoText.setText(option.getBaoZJ());
            }
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }
        holder.ccLayout.setOnClickListener(new PositionItemClickListener(
                position));

        // 设置操作面板显示或隐藏
        if (selectedPosition == position) {
            holder.menuLayout.setVisibility(View.VISIBLE);
            // 平仓
            holder.closeImage
                    .setOnClickListener(new PositionActionClickListener(
                            position, holder));
            // 返手
            holder.sellBackImage
                    .setOnClickListener(new PositionActionClickListener(
                            position, holder));
            // 止损止盈
            holder.stopImage.setOnClickListener(
                    new PositionActionClickListener(position, holder));
        } else {
            holder.menuLayout.setVisibility(View.GONE);
        }
        return view;
    }

    public static class PositionViewHolder {
        ImageView directionImage;
        PbAutoScaleTextView nameText;
        TextView qqNameText;
        TextView ccText;
        TextView availableText;
        TextView averageText;
        TextView floatProfitText;
        ImageView qiImage;
        TextView dateText;
        TextView lastDaysText;
        ImageView baoImage;
        TextView baoText;
        // 操作面板
        RelativeLayout menuLayout;
        // 持仓详情面板 全平
        ImageView closeImage;
        // 返手
        ImageView sellBackImage;
        //止损止盈
        ImageView stopImage;

        View ccLayout;
        View bottomLayout;
        ImageView baozhiImage;
    }

    class PositionItemClickListener implements View.OnClickListener {
        private int position;

        public PositionItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping an unselected row opens it and tapping the open row closes it (-1); e.g.
            // with 3 open, tapping 3 closes it and tapping 1 opens row 1.
            if (selectedPosition == -1 || selectedPosition != position) {
                setSelectedPosition(position);
            } else {
                selectedPosition = -1;
            }
            notifyDataSetChanged();
            // The message is sent on both opening and closing, with the tapped index in either
            // case, so it alone does not say which happened.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 100000;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * One instance is created per menu image, and each keeps the holder so onClick can tell which
     * image was tapped by comparing identities.
     */
    class PositionActionClickListener implements View.OnClickListener {
        // 操作面板
        private int position;
        private PositionViewHolder holder;

        public PositionActionClickListener(int position,
                                           PositionViewHolder viewHolder) {
            this.position = position;
            holder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Each image maps to its own message code: closeImage to 100001, sellBackImage to
            // 100002 and stopImage to 100006, all with the row index in arg1.
            if (v == holder.closeImage) { // 全平
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100001;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            } else if (v == holder.sellBackImage) { // 返手
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100002;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            } else if (v == holder.stopImage) {
                if(handler != null){
                    Message msg = handler.obtainMessage();
                    msg.what = 100006;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }

    }
}
