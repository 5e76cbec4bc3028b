/*
 * Binds a list of PbStockRecord quotes to list rows of twenty text columns: a first column split
 * across two views plus eighteen formatted fields. getView inflates a row once, sizes its columns
 * from the screen width, hands the row's horizontal scroll view to a BaseHqFragment or the hosting
 * PbBaseActivity, and caches the views in a ViewHolder that later binds reuse. Each bind asks
 * PbHQDataManager for the row's record and for a second record found from its OptionRecord's
 * StockMarket and StockCode, then fills the columns through QuoteFormatter, or with "--" when
 * either lacks data. Tapping a row opens the registration page or runs UI command 801001 for that
 * row's contract.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.BaseHqFragment;
import com.galrero.pbmobile.hq.OptionQuoteFragment2;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class StockListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Set only by the first constructor, by casting the context; getView uses it to register
     * scroll views when scrollGroup is null.
     */
    private PbBaseActivity activity;
    private PbMobileApplication app;
    private LayoutInflater inflater;
    private List<PbStockRecord> records;
    private View rootView;

    /**
     * Null after the first constructor and the fragment after the second; getView checks it to
     * choose who receives each new row's scroll view.
     */
    private BaseHqFragment scrollGroup;

    /**
     * One entry is appended per inflated row and nothing in this class removes one, so it holds a
     * holder for every row view this adapter has created.
     */
    public List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /**
     * Shared by all getView calls: each call first reassigns it, either to a fresh holder or to
     * the recycled view's tag, and then only reads it.
     */
    private ViewHolder currentHolder = null;
    private PbStockRecord currentRecord;
    /**
     * A single PbStockRecord reused for every row: it is created at the first bind whose record
     * has an OptionRecord, and each such bind overwrites it through searchBiaoDi before reading
     * it.
     */
    private PbStockRecord underlyingRecord;
    /**
     * Read once at construction; every column width set in getView is a fraction of this
     * snapshot's widthPixels.
     */
    private DisplayMetrics displayMetrics;

    /**
     * The context must be a PbBaseActivity, since it is cast to one here; scrollGroup stays null,
     * so new rows register their scroll views with that activity.
     */
    public StockListAdapter(Context context, List<PbStockRecord> records, View rootView) {
        scrollGroup = null;
        this.records = records;
        inflater = LayoutInflater.from(context);
        this.rootView = rootView;
        this.context = context;

        displayMetrics = QuoteFormatter.getDisplayMetrics(this.context);
        activity = (PbBaseActivity)this.context;
    }

    /**
     * The context must be an Activity for the getApplication cast; scrollGroup becomes the
     * fragment, so getView binds each new row's scroll view to it.
     */
    public StockListAdapter(Context context, OptionQuoteFragment2 hqFragment, List<PbStockRecord> records, View rootView) {
        this.records = records;
        this.rootView = rootView;
        inflater = LayoutInflater.from(context);
        this.context = context;
        app = (PbMobileApplication) ((Activity)context).getApplication();

        displayMetrics = QuoteFormatter.getDisplayMetrics(this.context);
        scrollGroup = hqFragment;
    }

    /**
     * Only swaps the list reference; a list view shows the new rows after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setRecords(List<PbStockRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a list view never calls getView, where records.get has
        // no null check.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; otherwise an out-of-range position throws from List.get.
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so after setRecords the same id may refer to a different record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so the row is inflated and its
        // views are looked up once and kept in a new holder.
        if (convertView == null) {
            // Holds the adapter's monitor while the new holder is built and appended to holders.
            synchronized (this) {
                currentHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView)convertView.findViewById(R.id.item_scroll);
                //初始化scrollview
                if (scrollGroup != null) {
                    // With a fragment present, the scroll view goes to the fragment and the
                    // activity is not touched.
                    scrollGroup.bindScrollView(scrollView);
                }else {
                    if (scrollView != null) {
                        // Guarded because findViewById returns null when the inflated layout has
                        // no item_scroll view.
                        activity.addHViews(scrollView);
                    }
                }

                currentHolder.scrollView = scrollView;

                currentHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

                currentHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);

                currentHolder.item1Text = (TextView) convertView.findViewById(R.id.item1);
                currentHolder.item1XqjText = (TextView) convertView.findViewById(R.id.item1_xqj);
                // The first column gets 3/7 of the screen width and each of the other eighteen
                // gets 2/7, with integer division: at widthPixels 1080 that is 3240/7 = 462 px and
                // 2160/7 = 308 px. Together the widths come to 39/7 of the screen width.
                ViewGroup.LayoutParams item1Params = currentHolder.item1Text.getLayoutParams();
                item1Params.width = displayMetrics.widthPixels*3/7;
                currentHolder.item1Text.setLayoutParams(item1Params);

                currentHolder.item2Text = (TextView) convertView.findViewById(R.id.item2);
                ViewGroup.LayoutParams item2Params = currentHolder.item2Text.getLayoutParams();
                item2Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item2Text.setLayoutParams(item2Params);
                currentHolder.item3Text = (TextView) convertView.findViewById(R.id.item3);
                ViewGroup.LayoutParams item3Params = currentHolder.item3Text.getLayoutParams();
                item3Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item3Text.setLayoutParams(item3Params);
                currentHolder.item4Text = (TextView) convertView.findViewById(R.id.item4);
                ViewGroup.LayoutParams item4Params = currentHolder.item4Text.getLayoutParams();
                item4Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item4Text.setLayoutParams(item4Params);
                currentHolder.item5Text = (TextView) convertView.findViewById(R.id.item5);
                ViewGroup.LayoutParams item5Params = currentHolder.item5Text.getLayoutParams();
                item5Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item5Text.setLayoutParams(item5Params);
                currentHolder.item6Text = (TextView) convertView.findViewById(R.id.item6);
                ViewGroup.LayoutParams item6Params = currentHolder.item6Text.getLayoutParams();
                item6Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item6Text.setLayoutParams(item6Params);
                currentHolder.item7Text = (TextView) convertView.findViewById(R.id.item7);
                ViewGroup.LayoutParams item7Params = currentHolder.item7Text.getLayoutParams();
                item7Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item7Text.setLayoutParams(item7Params);
                currentHolder.item8Text = (TextView) convertView.findViewById(R.id.item8);
                ViewGroup.LayoutParams item8Params = currentHolder.item8Text.getLayoutParams();
                item8Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item8Text.setLayoutParams(item8Params);
                currentHolder.item9Text = (TextView) convertView.findViewById(R.id.item9);
                ViewGroup.LayoutParams item9Params = currentHolder.item9Text.getLayoutParams();
                item9Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item9Text.setLayoutParams(item9Params);
                currentHolder.item10Text = (TextView) convertView.findViewById(R.id.item10);
                ViewGroup.LayoutParams item10Params = currentHolder.item10Text.getLayoutParams();
                item10Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item10Text.setLayoutParams(item10Params);
                currentHolder.item11Text = (TextView) convertView.findViewById(R.id.item11);
                ViewGroup.LayoutParams item11Params = currentHolder.item11Text.getLayoutParams();
                item11Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item11Text.setLayoutParams(item11Params);
                currentHolder.item12Text = (TextView) convertView.findViewById(R.id.item12);
                ViewGroup.LayoutParams item12Params = currentHolder.item12Text.getLayoutParams();
                item12Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item12Text.setLayoutParams(item12Params);
                currentHolder.item13Text = (TextView) convertView.findViewById(R.id.item13);
                ViewGroup.LayoutParams item13Params = currentHolder.item13Text.getLayoutParams();
                item13Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item13Text.setLayoutParams(item13Params);
                currentHolder.item14Text = (TextView) convertView.findViewById(R.id.item14);
                ViewGroup.LayoutParams item14Params = currentHolder.item14Text.getLayoutParams();
                item14Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item14Text.setLayoutParams(item14Params);

                currentHolder.item15Text = (TextView) convertView.findViewById(R.id.item15);
                ViewGroup.LayoutParams item15Params = currentHolder.item15Text.getLayoutParams();
                item15Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item15Text.setLayoutParams(item15Params);

                currentHolder.item16Text = (TextView) convertView.findViewById(R.id.item16);
                ViewGroup.LayoutParams item16Params = currentHolder.item16Text.getLayoutParams();
                item16Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item16Text.setLayoutParams(item16Params);

                currentHolder.item17Text = (TextView) convertView.findViewById(R.id.item17);
                ViewGroup.LayoutParams item17Params = currentHolder.item17Text.getLayoutParams();
                item17Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item17Text.setLayoutParams(item17Params);

                currentHolder.item18Text = (TextView) convertView.findViewById(R.id.item18);
                ViewGroup.LayoutParams item18Params = currentHolder.item18Text.getLayoutParams();
                item18Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item18Text.setLayoutParams(item18Params);

                currentHolder.item19Text = (TextView) convertView.findViewById(R.id.item19);
                ViewGroup.LayoutParams item19Params = currentHolder.item19Text.getLayoutParams();
                item19Params.width = displayMetrics.widthPixels*2/7;
                currentHolder.item19Text.setLayoutParams(item19Params);

                // Captured right after inflation, before any setTextColor call, so these are the
                // layout's own colours; showEmptyValues restores them later.
                currentHolder.item2Color = currentHolder.item2Text.getTextColors();
                currentHolder.item3Color = currentHolder.item3Text.getTextColors();
                currentHolder.item4Color = currentHolder.item4Text.getTextColors();
                currentHolder.item5Color = currentHolder.item5Text.getTextColors();
                currentHolder.item6Color = currentHolder.item6Text.getTextColors();


                // The tag is how the else branch gets this holder back when the view is recycled.
                convertView.setTag(currentHolder);

                holders.add(currentHolder);
            }
        } else {
            // A recycled row keeps the texts, colours and listeners of whichever record it showed
            // last, so every branch below rewrites each column.
            currentHolder = (ViewHolder) convertView.getTag();
        }

        // The position is used without a bounds check, so it must be below getCount.
        currentRecord = records.get(position);

        // New listeners are attached on every bind because a recycled row must report its current
        // position, not the one it was first bound to.
        currentHolder.layout.setOnClickListener(new ItemClickListener(position,currentHolder));
        currentHolder.contentLayout.setOnClickListener(new ItemClickListener(position,currentHolder));

        // Without an OptionRecord there is no StockMarket and StockCode to look up, so the row
        // shows only dashes.
        if (currentRecord.OptionRecord == null) {
            showEmptyValues(currentHolder);
        } else {
            // Created once and then reused, so binding a long list does not allocate one record
            // per row.
            if (underlyingRecord == null) {
                underlyingRecord = new PbStockRecord();
            }
            // Passes currentRecord as the first argument, together with its own MarketID and
            // ContractID, so it is refreshed from the manager's getHQData_QQ store each time the
            // row is bound.
            PbHQDataManager.getInstance().getHQData_QQ().getData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, false);
            // Writes into the shared underlyingRecord, keyed by the row's OptionRecord StockMarket
            // and StockCode; the HQRecord check below reads the result of this call only.
            PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(underlyingRecord, currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StockCode);
            // A null HQRecord here blanks the whole row, even when currentRecord has data of its
            // own.
            if (underlyingRecord.HQRecord == null) {
                showEmptyValues(currentHolder);
            } else {
                String strikePx = QuoteFormatter.getFieldTextOf(currentRecord, 22);
                if (strikePx == null) {
                    currentHolder.item1Text.setText("--");
                    currentHolder.item1XqjText.setText("--");
                }else {
                    // text up to and including "月" goes to item1, the rest to item1_xqj
                    String item1 ="--";
                    // For example, a formatted "3月2500" puts "3月" in item1 and "2500" in
                    // item1_xqj; with no "月", item1 gets the whole text and item1_xqj gets "--".
                    int surveyIndex = strikePx.indexOf("月");
                    if(surveyIndex >= 0){
                        item1 = strikePx.substring(surveyIndex+1);
                        strikePx = strikePx.substring(0, surveyIndex+1);
                    }
                    currentHolder.item1Text.setText(strikePx);
                    currentHolder.item1XqjText.setText(item1);
               }
                // Columns 2 to 6 take both text and colour from QuoteFormatter, which is why these
                // five are the ones whose default colours the holder keeps.
                String spotPx = QuoteFormatter.getFieldTextOf(currentRecord, 5);
                currentHolder.item2Text.setText(spotPx);
                currentHolder.item2Text.setTextColor(QuoteFormatter.getFieldColor(currentRecord, 5));
                String intrinsicVal = QuoteFormatter.getFieldTextOf(currentRecord, 17);
                currentHolder.item3Text.setText(intrinsicVal);
                currentHolder.item3Text.setTextColor(QuoteFormatter.getFieldColor(currentRecord, 17));
                String timeVal = QuoteFormatter.getFieldTextOf(currentRecord, 23);
                currentHolder.item4Text.setText(timeVal);
                currentHolder.item4Text.setTextColor(QuoteFormatter.getFieldColor(currentRecord, 23));
                String ask1Px = QuoteFormatter.getFieldTextOf(currentRecord, 72);
                currentHolder.item5Text.setText(ask1Px);
                currentHolder.item5Text.setTextColor(QuoteFormatter.getFieldColor(currentRecord, 72));
                String bid1Px = QuoteFormatter.getFieldTextOf(currentRecord, 73);
                currentHolder.item6Text.setText(bid1Px);
                currentHolder.item6Text.setTextColor(QuoteFormatter.getFieldColor(currentRecord, 73));
                // Columns 7 to 19 set text only, so their colours never change from the layout's.
                String volume = QuoteFormatter.getFieldTextOf(currentRecord, 6);
                currentHolder.item7Text.setText(volume);
                String historyVol = QuoteFormatter.getFieldTextOf(currentRecord, 305);
                currentHolder.item8Text.setText(historyVol);
                String impliedVol = QuoteFormatter.getFieldTextOf(currentRecord, 306);
                currentHolder.item9Text.setText(impliedVol);
                // Columns 10 to 19 are formatted with getFieldTextWithCompare, which also receives
                // the record just filled by searchBiaoDi.
                String delta = QuoteFormatter.getFieldTextWithCompare(currentRecord, 320, underlyingRecord);
                currentHolder.item10Text.setText(delta);
                String gamma = QuoteFormatter.getFieldTextWithCompare(currentRecord, 319, underlyingRecord);
                currentHolder.item11Text.setText(gamma);
                String vega = QuoteFormatter.getFieldTextWithCompare(currentRecord, 300, underlyingRecord);
                currentHolder.item12Text.setText(vega);
                String theta = QuoteFormatter.getFieldTextWithCompare(currentRecord, 301, underlyingRecord);
                currentHolder.item13Text.setText(theta);
                String rho = QuoteFormatter.getFieldTextWithCompare(currentRecord, 304, underlyingRecord);
                currentHolder.item14Text.setText(rho);
                String theoreticalPrice = QuoteFormatter.getFieldTextWithCompare(currentRecord, 314, underlyingRecord);
                currentHolder.item15Text.setText(theoreticalPrice);
                String abDelta = QuoteFormatter.getFieldTextWithCompare(currentRecord, 315, underlyingRecord);
                currentHolder.item16Text.setText(abDelta);
                String PNTag = QuoteFormatter.getFieldTextWithCompare(currentRecord, 317, underlyingRecord);
                currentHolder.item17Text.setText(PNTag);
                String tRatio = QuoteFormatter.getFieldTextWithCompare(currentRecord, 316, underlyingRecord);
                currentHolder.item18Text.setText(tRatio);
                String rateOfBreakEven = QuoteFormatter.getFieldTextWithCompare(currentRecord, 318, underlyingRecord);
                currentHolder.item19Text.setText(rateOfBreakEven);
            }
        }
        // The row is returned whether it was freshly inflated or recycled.
        return convertView;
    }

    /**
     * Blanks all columns, including item1 and item1_xqj, and restores the text colours that the
     * row had when it was inflated.
     */
    private void showEmptyValues(ViewHolder theHolder) {
        theHolder.item1Text.setText("--");
        theHolder.item1XqjText.setText("--");
        // A recycled row may still carry colours from getFieldColor for an earlier record, so the
        // five coloured columns are reset before their dashes are written.
        theHolder.item2Text.setTextColor(theHolder.item2Color);
        theHolder.item3Text.setTextColor(theHolder.item3Color);
        theHolder.item4Text.setTextColor(theHolder.item4Color);
        theHolder.item5Text.setTextColor(theHolder.item5Color);
        theHolder.item6Text.setTextColor(theHolder.item6Color);
        theHolder.item2Text.setText("--");
        theHolder.item3Text.setText("--");
        theHolder.item4Text.setText("--");
        theHolder.item5Text.setText("--");
        theHolder.item6Text.setText("--");
        theHolder.item7Text.setText("--");
        theHolder.item8Text.setText("--");
        theHolder.item9Text.setText("--");
        theHolder.item10Text.setText("--");
        theHolder.item11Text.setText("--");
        theHolder.item12Text.setText("--");
        theHolder.item13Text.setText("--");
        theHolder.item14Text.setText("--");
        theHolder.item15Text.setText("--");
        theHolder.item16Text.setText("--");
        theHolder.item17Text.setText("--");
        theHolder.item18Text.setText("--");
        theHolder.item19Text.setText("--");
    }


    /**
     * Cached per inflated row so binds skip findViewById; its item2Color to item6Color fields hold
     * each column's colour from inflation.
     */
    class ViewHolder {
        LinearLayout layout;
        LinearLayout contentLayout;
        TextView item1Text;
        TextView item1XqjText;
        TextView item2Text;
        TextView item3Text;
        TextView item4Text;
        TextView item5Text;
        TextView item6Text;
        TextView item7Text;
        TextView item8Text;
        TextView item9Text;
        TextView item10Text;
        TextView item11Text;
        TextView item12Text;
        TextView item13Text;
        TextView item14Text;
        TextView item15Text;
        TextView item16Text;
        TextView item17Text;
        TextView item18Text;
        TextView item19Text;

        /**
         * Holds the PbObserverCHScrollView found in getView, which the assignment shows is a
         * PbCHScrollView; it is null when the layout lacks item_scroll.
         */
        PbCHScrollView scrollView;

        ColorStateList item2Color;
        ColorStateList item3Color;
        ColorStateList item4Color;
        ColorStateList item5Color;
        ColorStateList item6Color;
    }

    /**
     * One instance is made per clickable layout on each bind, so each keeps the position and
     * holder of that bind.
     */
    class ItemClickListener implements View.OnClickListener, View.OnTouchListener {

        private int position;
        private ViewHolder holder;

        /**
         * The position is read again only when a click happens, as an index into the adapter's
         * list at that moment.
         */
        public ItemClickListener(int position, ViewHolder theHolder) {
            this.position = position;
            this.holder = theHolder;
        }

        @Override
        public void onClick(View v) {
            // The same listener class is set on two layouts, so the check accepts a click coming
            // from either one.
            if ( v == this.holder.layout || v == this.holder.contentLayout) {
                // Either layout's click marks the outer layout, so the pressed look and background
                // always land on the row's outer layout.
                this.holder.layout.setPressed(true);
                this.holder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                // When the cloud token is empty and PbGlobalData says command 801001 needs a
                // registration check, the register page opens and the command does not run.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    //需要登录对账，并且token为空
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                } else {
                    // Looked up in the adapter's current list, so if setRecords replaced it after
                    // this bind the click may hit another record or an out-of-range index.
                    PbStockRecord theRecord = com.galrero.pbmobile.hq.adapter.StockListAdapter.this.records.get(position);
                    // mCurrentStockArray is emptied before the command runs, so no list from an
                    // earlier screen is carried over.
                    PbGlobalData.getInstance().mCurrentStockArray.clear();

                    // The receiver gets the contract by its market, code and group flag, not by
                    // the record object.
                    Intent intent = new Intent();
                    intent.putExtra("market", theRecord.MarketID);
                    intent.putExtra("code", theRecord.ContractID);
                    intent.putExtra("groupflag", theRecord.GroupFlag);
                    // The adapter's context is cast to Activity here, so clicks need an adapter
                    // built with an Activity.
                    PbUICommand uiCmd = new PbUICommand(801001, (Activity) com.galrero.pbmobile.hq.adapter.StockListAdapter.this.context, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCmd);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning false leaves the touch event unconsumed, so the view's other handlers,
            // including the click listener, still get it.
            return false;
        }
    }
}
