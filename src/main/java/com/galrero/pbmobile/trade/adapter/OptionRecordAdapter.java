/*
 * Renders a JSONArray of trade records, each a JSONObject read by numeric string keys, into rows
 * of pb_trade_qhqq_xqcd_listview_item. getView works out whether a record counts as an exercise or
 * a give-up, resolves a display code, and fills quantity, status and remark. At most one row is
 * expanded at a time: selectedPosition holds its index, RecordItemClickListener toggles it and
 * calls notifyDataSetChanged, and the next getView pass shows or hides the menu and flips the
 * arrow. Taps on the status-detail view go to the owner as message 100011 through the Handler
 * passed to the constructor.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 期权交易记录适配器
 */
public class OptionRecordAdapter extends BaseAdapter {

    public Context context;
    public JSONArray records;
    /**
     * Index of the expanded row, or -1 when none is expanded; it is compared with position in
     * every getView call.
     */
    private int selectedPosition = -1;
    /**
     * May be null; the detail listener then ignores taps.
     */
    private Handler handler;

    public OptionRecordAdapter(Context context, JSONArray records,
                               Handler handler) {
        super();
        this.context = context;
        this.records = records;
        this.handler = handler;
    }

    /**
     * Swaps the array without notifying, so the caller must refresh the list afterwards.
     */
    public void setRecords(JSONArray records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return this.records.get(position);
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
        RecordViewHolder holder = null;
        if (view == null) {
            synchronized (this) {
                holder = new RecordViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        R.layout.pb_trade_qhqq_xqcd_listview_item, null);
                holder.timeText = (TextView) view
                        .findViewById(R.id.tv_xqcd_time);
                holder.typeText = (TextView) view
                        .findViewById(R.id.tv_xqcd_type);
                holder.nameText = (TextView) view
                        .findViewById(R.id.tv_xqcd_optionname);
                holder.numText = (TextView) view
                        .findViewById(R.id.tv_xqcd_num);
                holder.state1Text = (TextView) view
                        .findViewById(R.id.tv_xqcd_state1);
                holder.state2Text = (TextView) view
                        .findViewById(R.id.tv_xqcd_state2);
                holder.arrowImage = (ImageView) view
                        .findViewById(R.id.iv_qhqq_xiala);
                holder.menuLayout = (RelativeLayout) view
                        .findViewById(R.id.rlayout_kc_list_menu);
                // 备注
                holder.remarkText = (TextView) view
                        .findViewById(R.id.tv_qhqq_beizhu);
                holder.detailLayout = view
                        .findViewById(R.id.qhqq_trade_kc_layout);
                view.setTag(holder);
            }
        } else {
            holder = (RecordViewHolder) view.getTag();
        }

        if (position < getCount()) {
            JSONObject record = (JSONObject) records.get(position);
            // 时间
            String time = record.getAsString("159");
            holder.timeText.setText(time);

            // A type of "1" counts as an exercise only when field "130" parses to a non-zero
            // value, "2" is always a give-up, and any other type is treated as an exercise; e.g.
            // type "1" with "130" = "0" parses to 0.0f and shows the IDS_FangQi text.
            String type = record.getAsString("261");
            boolean isExercise = false;
            if (type.equalsIgnoreCase("1")) {
                float paraFloat = PbSTD.StringToValue(record.getAsString("130"));
                if (paraFloat == 0.0f) {
                    isExercise = false;
                } else {
                    isExercise = true;
                }

            } else if (type.equalsIgnoreCase("2")) {
                isExercise = false;
            } else {
                isExercise = true;
            }
            if (isExercise) { // 行权
                // 行权
                holder.typeText.setText(context.getResources().getString(
                        R.string.IDS_XingQuan));
                holder.typeText.setTextColor(context.getResources().getColor(
                        R.color.pb_color21));
            } else { // 放弃
                // 放弃
                holder.typeText.setText(context.getResources().getString(
                        R.string.IDS_FangQi));
                holder.typeText.setTextColor(context.getResources().getColor(
                        R.color.pb_color20));
            }
            // 名称
            String code = record.getAsString("63");
            String market = record.getAsString("54");

            // The code is resolved in order: the value converted by
            // GetHQMarketAndCodeFromTradeMarketAndCode from fields "54" and "63", then field "64"
            // if that is empty, then the raw "63" code as a last resort.
            StringBuffer sbHQMarket = new StringBuffer();
            StringBuffer sbHQCode = new StringBuffer();
            PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, sbHQMarket,
                    sbHQCode);
            sbHQMarket.toString();
            String hqCode = sbHQCode.toString();
            if (TextUtils.isEmpty(hqCode)) {
                hqCode = record.getAsString("64");
            }
            if (TextUtils.isEmpty(hqCode)) {
                hqCode = code;
            }
            ArrayList<String> optionCodeArray = new ArrayList<String>();
            String optionNameString = hqCode;
            // As with positions, entries 0 and 1 of optionCodeArray are joined with a newline only
            // when splitOptionName reports that two lines are needed.
            boolean needTwoLine = MarketTypeUtil.splitOptionName(hqCode,
                    optionCodeArray);
            if (needTwoLine) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(optionCodeArray.get(0));
                stringBuilder.append("\n");
                stringBuilder.append(optionCodeArray.get(1));
                optionNameString = stringBuilder.toString();
            }
            holder.nameText.setText(optionNameString);
            // 数量
            String numString = record.getAsString("130");
            // The quantity is parsed as a float and cast to int, which truncates toward zero, so
            // "12.0" shows as 12 and "3.7" as 3. The same field "130" also decided the exercise
            // check above.
            holder.numText
                    .setText(PbSTD.IntToString((int) PbSTD.StringToValue(numString)));
            // 状态
            String status = record.getAsString("156");
            String status1 = QuoteFormatter.getOrderStatusText(status); // 状态1；
            holder.state1Text.setText(status1);
            // One status value drives three things: the label text, its color, and whether the
            // state2 detail view is shown.
            int statusColor = QuoteFormatter.getColorForSide(status);
            holder.state1Text.setTextColor(statusColor);
            boolean isStatus = MarketTypeUtil.hasStatusDetail(status);
            if (isStatus) { // 状态：是否含有详情；
                holder.state2Text.setVisibility(View.VISIBLE);
            } else {
                holder.state2Text.setVisibility(View.GONE);
            }
            // 详情
            holder.state2Text.setOnClickListener(new RecordDetailClickListener(
                    position, holder));
            // 备注
            holder.remarkText.setText("备注：" + record.getAsString("163"));
            // Tapping the detail area toggles this row's menu through RecordItemClickListener.
            holder.detailLayout.setOnClickListener(new RecordItemClickListener(
                    position));

            // 设置操作面板显示或隐藏
            if (selectedPosition == position) {
                holder.menuLayout.setVisibility(View.VISIBLE);
                holder.arrowImage.setImageResource(R.drawable.pb_qhqq_xq_xiala_up);
            } else {
                holder.menuLayout.setVisibility(View.GONE);
                holder.arrowImage.setImageResource(R.drawable.pb_qhqq_xq_xiala);
            }
        }
        return view;
    }

    public static class RecordViewHolder {
        TextView timeText;
        TextView typeText;
        TextView nameText;
        TextView numText;
        TextView state1Text;
        TextView state2Text;
        ImageView arrowImage;
        RelativeLayout menuLayout;
        TextView remarkText;
        View detailLayout;
    }

    class RecordItemClickListener implements View.OnClickListener {
        private int position;

        public RecordItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping a different row selects it and tapping the selected row collapses it; e.g.
            // with row 2 selected, tapping 2 gives -1 and tapping 5 gives 5.
            if (selectedPosition == -1 || selectedPosition != position) {
                setSelectedPosition(position);
            } else {
                selectedPosition = -1;
            }
            // Redraws the visible rows so that getView can apply the new selection to the menu and
            // arrow.
            notifyDataSetChanged();
        }
    }

    class RecordDetailClickListener implements View.OnClickListener {
        private int position;
        private RecordViewHolder holder;

        public RecordDetailClickListener(int position,
                                         RecordViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // This listener is only attached to state2Text, and the holder it captured is compared
            // so that only that view triggers the message.
            if (v == holder.state2Text) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    // The owner receives code 100011 with the record index in arg1 and must look
                    // up the record itself.
                    msg.what = 100011;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
