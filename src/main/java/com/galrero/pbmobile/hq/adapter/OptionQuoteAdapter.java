/*
 * Fills a list of option contract rows from codes, one row per PbCodeInfo, each with a name/month
 * pair and eighteen value columns. getView inflates a row layout only when no recycled view is
 * given. It sizes the columns from the screen width and keeps the row's views in an ItemHolder
 * stored as the view's tag. On every call it loads the contract's quote into the shared
 * stockRecord, then looks up biaoDiRecord from the option's StockMarket and StockCode. It then
 * writes formatted texts, or resets the row to "--" through clearValues when either lookup yields
 * nothing. Clicking a filled row opens a page through PbUIManager, unless the registration check
 * sends the user to the register page first.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.BaseHqFragment;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/** 期权合约行情列表适配器 */
public class OptionQuoteAdapter extends BaseAdapter {
    
    /**
     * Backing list for the rows; it may be null, in which case getCount reports 0 and no row is
     * bound.
     */
    private List<PbCodeInfo> codes;
    private LayoutInflater inflater;
    /**
     * getView appends each newly created holder here; nothing in this class removes entries.
     */
    public List<ItemHolder> holders = new ArrayList<ItemHolder>();
    private Context context;
    /**
     * Screen metrics read once in the constructor and used to size every row's columns.
     */
    private DisplayMetrics metrics;
    /**
     * A single record reused for every row: getData overwrites it on each getView call, so after
     * binding it holds only the contract of the row bound last.
     */
    private PbStockRecord stockRecord;
    private PbBaseActivity activity;
    /**
     * Reused the same way as stockRecord and filled by searchBiaoDi on each bind.
     */
    private PbStockRecord biaoDiRecord;
    private View headerView;
    
    /**
     * Holder of the row being bound by the current getView call; reassigned on every call.
     */
    private ItemHolder holder = null;

    /**
     * When non-null, each new row's scroll view is handed to it; otherwise the row's scroll view
     * goes to the hosting activity's addHViews.
     */
    private BaseHqFragment viewBinder = null;
    
    /** 单个选项的内容视图 */
    class ItemHolder {
        PbCHScrollView scrollView;
        LinearLayout layout;
        LinearLayout contentLayout;
        TextView nameView;
        TextView monthView;
        TextView column2;
        TextView column3;
        TextView column4;
        TextView column5;
        TextView column6;
        TextView column7;
        TextView column8;
        TextView column9;
        TextView column10;
        TextView column11;
        TextView column12;
        TextView column13;
        TextView column14;
        TextView column15;
        TextView column16;
        TextView column17;
        TextView column18;
        TextView column19;
    }

    /** 选项行点击事件 */
    class RowClickListener implements View.OnClickListener, View.OnTouchListener {
        /**
         * Index into codes captured at bind time; getView attaches a new listener on every bind,
         * so it follows the row's current content.
         */
        private int position;
        private ItemHolder holder;

        public RowClickListener(int position, ItemHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so the view still processes it and
            // onClick fires.
            return false;
        }

        @Override
        public void onClick(View v) {// 点击行
            // The listener is attached to both layout and contentLayout, so a click on either
            // opens the contract.
            if (v == holder.layout || v == holder.contentLayout) {
                holder.layout.setPressed(true);
                holder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                /**
                 * 是否需要登录，手机注册登录校验
                 * */
                if ((CloudCertifyManager.getInstance().isCloudTokenEmpty()) && (PbGlobalData.getInstance().isNeedCheckRegLogin(
                        PbSTD.IntToString(801001), false))) {
                    // With an empty cloud token and a registration check required for the same
                    // page value passed to PbUICommand below, the register page opens and
                    // navigation stops here.
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                    return;
                }

                // codes is read at click time, so the contract comes from whatever list is current
                // when the user taps.
                PbCodeInfo ci = codes.get(position);
                // The global stock array is emptied before the page is opened.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                Intent intent = new Intent();
                // The target page receives the contract through these three extras: market, code
                // and groupflag.
                intent.putExtra("market", ci.MarketID);
                intent.putExtra("code", ci.ContractID);
                intent.putExtra("groupflag", ci.GroupFlag);
                // The cast to Activity holds because the constructor already requires the Context
                // to be a PbBaseActivity.
                PbUICommand uiCmd = new PbUICommand(801001, (Activity) context, intent, false);
                PbUIManager.getInstance().execUICommand(uiCmd);
            }
        }

    }

    /**
     * theContext must be a PbBaseActivity; the cast at the end of the constructor throws
     * ClassCastException otherwise. The view parameter is kept in headerView.
     */
    public OptionQuoteAdapter(Context theContext, List<PbCodeInfo> list_codes, View view) {
        codes = list_codes;
        inflater = LayoutInflater.from(theContext);
        this.headerView = view;
        context = theContext;
        metrics = QuoteFormatter.getDisplayMetrics(context);
        activity = (PbBaseActivity)theContext;
    }

    /**
     * Only swaps the list reference; the caller has to call notifyDataSetChanged for the rows to
     * be rebound.
     */
    public void setCodes(List<PbCodeInfo> list_codes) {
        codes = list_codes;
    }

    @Override
    public int getCount() {
        return codes == null ? 0 : codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes == null ? null : codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built only when the list gives no recycled view; otherwise the cached
        // holder is taken from the tag.
        if (convertView == null) {
            synchronized (this) {
                holder = new ItemHolder();
                // The row is inflated without a parent, so the layout's root layout parameters are
                // not applied.
                convertView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                // New scroll views are registered once, when the row is created; recycled rows
                // keep the earlier registration.
                if (null != viewBinder) {
                    viewBinder.bindScrollView(scrollView);
                } else {
                    if (null != scrollView) {
                        activity.addHViews(scrollView);
                    }
                }
                
                holder.scrollView = scrollView;
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);
                holder.nameView = (TextView) convertView.findViewById(R.id.item1);
                holder.monthView = (TextView) convertView.findViewById(R.id.item1_xqj);
                // The name column takes 3/7 of the screen width with integer truncation: on a 1080
                // px screen 1080*3/7 = 462.
                Object layoutParams = holder.nameView.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 3 / 7;
                holder.nameView.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column2 = (TextView) convertView.findViewById(R.id.item2);
                // Each value column takes 2/7 of the width, 308 px on a 1080 px screen, so the
                // name column plus two value columns add up to 7/7 of the width.
                layoutParams = holder.column2.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column2.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column3 = (TextView) convertView.findViewById(R.id.item3);
                layoutParams = holder.column3.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column3.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column4 = (TextView) convertView.findViewById(R.id.item4);
                layoutParams = holder.column4.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column4.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column5 = (TextView) convertView.findViewById(R.id.item5);
                layoutParams = holder.column5.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column5.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column6 = (TextView) convertView.findViewById(R.id.item6);
                layoutParams = holder.column6.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column6.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column7 = (TextView) convertView.findViewById(R.id.item7);
                layoutParams = holder.column7.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column7.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column8 = (TextView) convertView.findViewById(R.id.item8);
                layoutParams = holder.column8.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column8.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column9 = (TextView) convertView.findViewById(R.id.item9);
                layoutParams = holder.column9.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column9.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column10 = (TextView) convertView.findViewById(R.id.item10);
                layoutParams = holder.column10.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column10.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column11 = (TextView) convertView.findViewById(R.id.item11);
                layoutParams = holder.column11.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column11.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column12 = (TextView) convertView.findViewById(R.id.item12);
                layoutParams = holder.column12.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column12.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column13 = (TextView) convertView.findViewById(R.id.item13);
                layoutParams = holder.column13.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column13.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column14 = (TextView) convertView.findViewById(R.id.item14);
                layoutParams = holder.column14.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column14.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column15 = (TextView) convertView.findViewById(R.id.item15);
                layoutParams = holder.column15.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column15.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column16 = (TextView) convertView.findViewById(R.id.item16);
                layoutParams = holder.column16.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column16.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column17 = (TextView) convertView.findViewById(R.id.item17);
                layoutParams = holder.column17.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column17.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column18 = (TextView) convertView.findViewById(R.id.item18);
                layoutParams = holder.column18.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column18.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                holder.column19 = (TextView) convertView.findViewById(R.id.item19);
                layoutParams = holder.column19.getLayoutParams();
                ((ViewGroup.LayoutParams) layoutParams).width = metrics.widthPixels * 2 / 7;
                holder.column19.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

                // The tag lets a recycled view return its holder in the else branch without any
                // findViewById lookups.
                convertView.setTag(holder);
                holders.add(holder);
            }
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Throws if position is outside codes, since List.get does no clamping.
        PbCodeInfo ci = codes.get(position);

        // Both shared records are created lazily, on the first bind, and reused afterwards.
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }
        if (biaoDiRecord == null) {
            biaoDiRecord = new PbStockRecord();
        }
        // Fills stockRecord in place for this row's market and contract before any field is read.
        PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, ci.MarketID, ci.ContractID, false);

        
        // Without OptionRecord there is no StockMarket or StockCode to look up, so the row is
        // reset.
        if (stockRecord.OptionRecord == null) {
            clearValues(holder);
        } else {// 通过标的代码--》获取标的行情
            // Fills biaoDiRecord in place from the option's StockMarket and StockCode; a missing
            // HQRecord after this call resets the row.
            PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            if (stockRecord.OptionRecord == null || biaoDiRecord.HQRecord == null) {// 未查询到标的代码的行情数据
                clearValues(holder);
            } else {// 查询到有效的数据

                // Field 22 holds both parts shown in the two name views; a null text puts "--" in
                // each.
                String nameMonth = QuoteFormatter.getFieldTextOf(stockRecord, 22);
                String name = "--";
                
                if (nameMonth == null) {
                    holder.nameView.setText("--");
                    holder.monthView.setText("--");
                } else {
                    // The text is split after the first "月": for "X1月Y", idx is 2, nameView shows
                    // "X1月" and monthView shows "Y". Without "月", nameView shows the whole text
                    // and monthView keeps "--".
                    int idx = nameMonth.indexOf("月");// 以“月”为界拆分为两段显示
                    if (idx >= 0) {
                        name = nameMonth.substring(idx+1);
                        nameMonth = nameMonth.substring(0, idx+1);
                    }
                    
                    holder.nameView.setText(nameMonth);
                    holder.monthView.setText(name);
                }

                // Columns 2 to 6 get both text and colour; columns 7 to 19 only get text, so their
                // colour stays as the layout set it.
                holder.column2.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
                holder.column2.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
                holder.column3.setText(QuoteFormatter.getFieldTextOf(stockRecord, 17));
                holder.column3.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 17));
                holder.column4.setText(QuoteFormatter.getFieldTextOf(stockRecord, 23));
                holder.column4.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 23));
                holder.column5.setText(QuoteFormatter.getFieldTextOf(stockRecord, 72));
                holder.column5.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 72));
                holder.column6.setText(QuoteFormatter.getFieldTextOf(stockRecord, 73));
                holder.column6.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 73));
                holder.column7.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
                holder.column8.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
                holder.column9.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));
                // Columns 10 to 19 are formatted against biaoDiRecord through
                // getFieldTextWithCompare.
                holder.column10.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 320, biaoDiRecord));
                holder.column11.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 319, biaoDiRecord));
                holder.column12.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 300, biaoDiRecord));
                holder.column13.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 301, biaoDiRecord));
                holder.column14.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 304, biaoDiRecord));
                holder.column15.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 314, biaoDiRecord));
                holder.column16.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 315, biaoDiRecord));
                holder.column17.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 317, biaoDiRecord));
                holder.column18.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 316, biaoDiRecord));
                holder.column19.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 318, biaoDiRecord));

                // Click listeners are attached only to rows that received data; clearValues
                // removes them, so rows showing "--" do not navigate.
                holder.layout.setOnClickListener(new RowClickListener(position, holder));
                holder.contentLayout.setOnClickListener(new RowClickListener(position, holder));
            }
        }
        return convertView;
    }

    /** 行情字段置为“--” */
    private void clearValues(ItemHolder holder) {
        // Name, month and value columns are reset and row click listeners removed; text colours
        // keep whatever the row last showed.
        holder.layout.setOnClickListener(null);
        holder.contentLayout.setOnClickListener(null);
        holder.nameView.setText("--");
        holder.monthView.setText("--");
        holder.column2.setText("--");
        holder.column3.setText("--");
        holder.column4.setText("--");
        holder.column5.setText("--");
        holder.column6.setText("--");
        holder.column7.setText("--");
        holder.column8.setText("--");
        holder.column9.setText("--");
        holder.column10.setText("--");
        holder.column11.setText("--");
        holder.column12.setText("--");
        holder.column13.setText("--");
        holder.column14.setText("--");
        holder.column15.setText("--");
        holder.column16.setText("--");
        holder.column17.setText("--");
        holder.column18.setText("--");
        holder.column19.setText("--");
    }
}
