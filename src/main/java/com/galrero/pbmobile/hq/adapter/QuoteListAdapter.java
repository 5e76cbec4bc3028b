/*
 * Feeds a quote list where each row shows a contract's name and code in a fixed left block and up
 * to 22 value columns in a horizontally scrolling right block. The constructor and reloadTitles
 * pick a column-settings list from PbGlobalData according to listType and parse each setting id
 * into an integer field id. getView then looks up the row's live and base records through the HQ
 * data manager and has QuoteFormatter render text and colour for each field id, hiding the column
 * views past the configured count. Each newly inflated row's scroll view is handed to the fragment
 * or activity that matches listType. Tapping a row either opens the register page or copies the
 * whole list into PbGlobalData and runs UI command 801001 for the tapped contract.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.BaseHqFragment;
import com.galrero.pbmobile.hq.GoldQuoteFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.QiHuoFragment;
import com.galrero.pbmobile.hq.SpotCommodityFragment;
import com.galrero.pbmobile.hq.StockListFragment;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * BaseAdapter over a list of PbNameTableItem rows. The row count comes from items, and the column
 * layout comes from titleIds and titleCount. getView reads only these cached ids, so a change in
 * the global title settings shows up only after reloadTitles has been called and the rows are
 * bound again.
 */
public class QuoteListAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, because the constructor stores the reference.
     * Additions or removals made by the owner are seen at the next getCount or getView, and
     * onClick copies the list wholesale into the global current-stock array.
     */
    private ArrayList<PbNameTableItem> items;
    /**
     * In this class it is read only to get display metrics in the constructor; inflation and the
     * UI command use mActivity instead.
     */
    private Context context;
    /**
     * Created from mActivity in the constructor and used only when getView has no view to recycle.
     */
    private LayoutInflater inflater;
    /**
     * 内容的类型
     **/
    private int listType;
    /**
     * Replaced by the constructor's columns argument, so the default 5 never takes effect. Its
     * only read is the 801107 case, where it is compared with the size of the GP settings list to
     * choose between two lists.
     */
    private int visibleColumnCount = 5;

    /**
     * At most one of these five fields is set, by the constructor's instanceof chain. getView
     * binds a new row's scroll view only to the stored one whose listType also matches.
     */
    private BaseHqFragment qhScrollListener; //期货的滚动监听回调
    private BaseHqFragment wpScrollListener; //外盘的滚动监听回调
    private BaseHqFragment xhScrollListener; //现货的滚动监听回调
    private BaseHqFragment gpScrollListener; //股票的滚动监听回调
    /**
     * Set when the fragment is a GoldQuoteFragment, and used only for rows of listType 14.
     */
    private BaseHqFragment gjsScrollListener;
    /**
     * Source of the inflater, target of the scroll registration for listType 801107 (cast to
     * PbBaseActivity there), and the activity passed into the UI command when a row is tapped.
     */
    private Activity mActivity;

    /**
     * The list obtained from PbGlobalData for this listType, whose ids are parsed into titleIds.
     * It stays null when listType matches none of the six switch cases in the constructor.
     */
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Integer field ids in settings order. Index k drives column view item(k+2)Text:
     * titleIds.get(0) renders into item2Text and titleIds.get(21) into item23Text, the last one.
     */
    private ArrayList<Integer> titleIds;
    /**
     * Number of right-hand columns drawn per row. It is 0 whenever the settings list is empty or
     * null.
     */
    private int titleCount;
    /**
     * widthPixels from these metrics sets the name block to 3/9 of the width and each value column
     * to 2/9 in getView.
     */
    private DisplayMetrics dm4;


    /**
     * @param fragment   调用的Fragment
     * @param items      行情数据
     * @param isMarkets  无用
     * @param columns    显示列数
     * @param listType   显示栏目
     * @param activity   调用的Activity
     */
    public QuoteListAdapter(PbMobileApplication application, Context context,
                            BaseHqFragment fragment, ArrayList<PbNameTableItem> items,
                            boolean isMarkets, int columns, int listType, Activity activity) {
        // The collaborators are stored first. The instanceof chain below decides which
        // scroll-listener field is filled, and the listType switch decides which settings list
        // supplies the columns.
        this.context = context;
        mActivity = activity;
        this.items = items;
        this.listType = listType;
        this.visibleColumnCount = columns;
        // Only the first matching type is stored. A fragment of none of these five types leaves
        // every scroll listener null, so rows of the fragment-based list types then get no scroll
        // binding in getView.
        if (fragment instanceof QiHuoFragment) {
            qhScrollListener = (QiHuoFragment) fragment;
        } else if (fragment instanceof PbWaiPanFragment) {
            wpScrollListener = (PbWaiPanFragment) fragment;
        } else if (fragment instanceof SpotCommodityFragment) {
            xhScrollListener = (SpotCommodityFragment) fragment;
        } else if (fragment instanceof StockListFragment) {
            gpScrollListener = (StockListFragment) fragment;
        } else if (fragment instanceof GoldQuoteFragment) {
            gjsScrollListener = (GoldQuoteFragment) fragment;
        }

        // Inflating through the activity means row layouts pick up the activity's theme.
        inflater = LayoutInflater.from(mActivity);

        // Six listType codes are recognised: 11, 18, 13, 14 and 10 each map to one settings list,
        // and 801107 picks between two. Any other value leaves titleSettings null and titleCount
        // at 0, so getView writes no row content.
        switch (this.listType) {
            case 11:
                titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
                break;
            case 18:
                titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
                break;
            case 13:
                titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
                break;
            case 14:
                titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
                break;
            case 10:
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                break;
            case 801107:
                // For 801107 the choice rests on the caller's column count. If columns equals the
                // size of the GP settings list (say both 8), that list is used; any other count
                // (say 5 against 8) selects the GPZS list.
                if (visibleColumnCount == PbGlobalData.getInstance().getGPTitleSettingArray_DZ().size()) {
                    titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                } else {
                    titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
                }
                break;
        }

        // Each id string is parsed to an int, and a non-numeric id makes Integer.parseInt throw
        // NumberFormatException out of the constructor. titleCount keeps its default 0 when the
        // list is empty or null.
        titleIds = new ArrayList<>();
        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting titleId : titleSettings) {
                titleIds.add(Integer.parseInt(titleId.id));
            }
            // titleCount equals the number of parsed ids, so 8 settings give 8. getView can fill
            // at most 22 of them, because the row has 22 value views.
            titleCount = titleIds.size();
        }

        // The metrics are read once here, so column widths set in getView follow the screen width
        // as it was when the adapter was built.
        dm4 = QuoteFormatter.getDisplayMetrics(this.context);
    }

    /**
     * 重新设置所有栏目
     */
    public void reloadTitles() {
        // Repeats the constructor's selection against the current global settings. For a listType
        // outside the six cases the switch leaves titleSettings as it was, so the ids are rebuilt
        // from the previously chosen list. The 801107 comparison uses the current size of the GP
        // list, so a change in that size can move this adapter between the GP and GPZS lists. Rows
        // already on screen change only when getView runs for them again.
        switch (this.listType) {
            case 11:
                titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
                break;
            case 18:
                titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
                break;
            case 13:
                titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
                break;
            case 14:
                titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
                break;
            case 10:
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                break;
            case 801107:
                if (visibleColumnCount == PbGlobalData.getInstance().getGPTitleSettingArray_DZ().size()) {
                    titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
                } else {
                    titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
                }
                break;
        }

        // An empty or null settings list leaves titleIds empty and titleCount at 0.
        titleIds = new ArrayList<>();
        titleCount = 0;
        if (titleSettings != null && titleSettings.size() > 0) {
            // Ids keep the settings order. A duplicate id yields two columns that show the same
            // field.
            for (PbMyTitleSetting titleId : titleSettings) {
                titleIds.add(Integer.parseInt(titleId.id));
            }
            titleCount = titleIds.size();
        }
    }

    public int getCount() {
        // A null list reports zero rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        // Returns null when the list is null; otherwise an out-of-range position throws from
        // ArrayList.get. A null element also comes back as null, and getView then returns no view
        // for that row.
        return items == null ? null : items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a contract when the list
        // changes.
        return position;
    }

    /**
     * Builds or reuses a row, then fills it. A new row gets its holder, scroll binding and widths
     * once; a recycled row only gets its click listeners and content refreshed. Content is written
     * only when titleCount is positive, so with titleCount 0 the name, code and columns keep
     * whatever the recycled view last showed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Only freshly inflated rows pass through this block, so scroll-view registration and
        // width setup happen once per row view, not once per bind.
        if (convertView == null) {
            // Holder creation and view setup run while holding this adapter's monitor.
            synchronized (this) {
                holder = new ItemViewHolder();
                // With a null parent the root view's own layout attributes are not applied from a
                // parent; the child widths below are set in code instead.
                convertView = inflater.inflate(R.layout.pb_hq_qq_right_listview_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                // The scroll view goes to the owner that matches both the stored listener and
                // listType. If the fragment type and listType disagree, or no owner was stored,
                // the row's scroll view is left unregistered. For 801107 the activity is cast to
                // PbBaseActivity, and that cast throws ClassCastException for any other activity
                // type.
                if (null != qhScrollListener && listType == 11) {
                    qhScrollListener.bindScrollView(scrollView);
                } else if (null != wpScrollListener && listType == 18) {
                    wpScrollListener.bindScrollView(scrollView);
                } else if (null != gjsScrollListener && listType == 14) {
                    gjsScrollListener.bindScrollView(scrollView);
                } else if (null != xhScrollListener && listType == 13) {
                    xhScrollListener.bindScrollView(scrollView);
                } else if (null != gpScrollListener && listType == 10) {
                    gpScrollListener.bindScrollView(scrollView);
                } else if (null != mActivity && listType == 801107) {
                    ((PbBaseActivity) mActivity).addHViews(scrollView);
                }
                // Kept on the holder so a recycled row still refers to the scroll view that was
                // registered when it was inflated.
                holder.scrollView = scrollView;

                // Integer arithmetic: on a 1080-pixel-wide screen wid1 = 1080*3/9 = 360 for the
                // name block and wid2 = 1080*2/9 = 240 for each value column, so the name plus
                // three columns sum to the full width. On a 1000-pixel screen the results truncate
                // to 333 and 222.
                int wid1 = dm4.widthPixels * 3 / 9;
                int wid2 = dm4.widthPixels * 2 / 9;
                ViewGroup.LayoutParams params0 = holder.nameLayout.getLayoutParams();
                params0.width = wid1;
                holder.nameLayout.setLayoutParams(params0);
                holder.nameText = (TextView) convertView.findViewById(R.id.item1);
                holder.codeText = (TextView) convertView.findViewById(R.id.item1_code);
                holder.item2Text = (TextView) convertView.findViewById(R.id.item2);
                // params1 is the one LayoutParams object taken from item2Text and then assigned to
                // item3Text through item23Text. Every value column therefore shares one instance
                // and the width wid2, and changing its width later would resize all 22 columns at
                // once.
                ViewGroup.LayoutParams params1 = holder.item2Text.getLayoutParams();
                params1.width = wid2;
                holder.item2Text.setLayoutParams(params1);
                // Values are right-aligned and vertically centred. setPadding takes pixels, so 20
                // pixels of right padding separate each value from the next column.
                holder.item2Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item2Text.setPadding(0, 0, 20, 0);
                holder.item3Text = (TextView) convertView.findViewById(R.id.item3);
                holder.item3Text.setLayoutParams(params1);
                holder.item3Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item3Text.setPadding(0, 0, 20, 0);
                holder.item4Text = (TextView) convertView.findViewById(R.id.item4);
                holder.item4Text.setLayoutParams(params1);
                holder.item4Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item4Text.setPadding(0, 0, 20, 0);
                holder.item5Text = (TextView) convertView.findViewById(R.id.item5);
                holder.item5Text.setLayoutParams(params1);
                holder.item5Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item5Text.setPadding(0, 0, 20, 0);
                holder.item6Text = (TextView) convertView.findViewById(R.id.item6);
                holder.item6Text.setLayoutParams(params1);
                holder.item6Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item6Text.setPadding(0, 0, 20, 0);
                holder.item7Text = (TextView) convertView.findViewById(R.id.item7);
                holder.item7Text.setLayoutParams(params1);
                holder.item7Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item7Text.setPadding(0, 0, 20, 0);
                holder.item8Text = (TextView) convertView.findViewById(R.id.item8);
                holder.item8Text.setLayoutParams(params1);
                holder.item8Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item8Text.setPadding(0, 0, 20, 0);

                // item9Text onward repeat the same shared params, gravity and padding as item2Text
                // through item8Text.
                holder.item9Text = (TextView) convertView.findViewById(R.id.item9);
                holder.item9Text.setLayoutParams(params1);
                holder.item9Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item9Text.setPadding(0, 0, 20, 0);
                holder.item10Text = (TextView) convertView.findViewById(R.id.item10);
                holder.item10Text.setLayoutParams(params1);
                holder.item10Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item10Text.setPadding(0, 0, 20, 0);
                holder.item11Text = (TextView) convertView.findViewById(R.id.item11);
                holder.item11Text.setLayoutParams(params1);
                holder.item11Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item11Text.setPadding(0, 0, 20, 0);
                holder.item12Text = (TextView) convertView.findViewById(R.id.item12);
                holder.item12Text.setLayoutParams(params1);
                holder.item12Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item12Text.setPadding(0, 0, 20, 0);
                holder.item13Text = (TextView) convertView.findViewById(R.id.item13);
                holder.item13Text.setLayoutParams(params1);
                holder.item13Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item13Text.setPadding(0, 0, 20, 0);
                holder.item14Text = (TextView) convertView.findViewById(R.id.item14);
                holder.item14Text.setLayoutParams(params1);
                holder.item14Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item14Text.setPadding(0, 0, 20, 0);
                holder.item15Text = (TextView) convertView.findViewById(R.id.item15);
                holder.item15Text.setLayoutParams(params1);
                holder.item15Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item15Text.setPadding(0, 0, 20, 0);
                holder.item16Text = (TextView) convertView.findViewById(R.id.item16);
                holder.item16Text.setLayoutParams(params1);
                holder.item16Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item16Text.setPadding(0, 0, 20, 0);
                holder.item17Text = (TextView) convertView.findViewById(R.id.item17);
                holder.item17Text.setLayoutParams(params1);
                holder.item17Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item17Text.setPadding(0, 0, 20, 0);
                holder.item18Text = (TextView) convertView.findViewById(R.id.item18);
                holder.item18Text.setLayoutParams(params1);
                holder.item18Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item18Text.setPadding(0, 0, 20, 0);
                holder.item19Text = (TextView) convertView.findViewById(R.id.item19);
                holder.item19Text.setLayoutParams(params1);
                holder.item19Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item19Text.setPadding(0, 0, 20, 0);
                holder.item20Text = (TextView) convertView.findViewById(R.id.item20);
                holder.item20Text.setLayoutParams(params1);
                holder.item20Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item20Text.setPadding(0, 0, 20, 0);
                holder.item21Text = (TextView) convertView.findViewById(R.id.item21);
                holder.item21Text.setLayoutParams(params1);
                holder.item21Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item21Text.setPadding(0, 0, 20, 0);
                holder.item22Text = (TextView) convertView.findViewById(R.id.item22);
                holder.item22Text.setLayoutParams(params1);
                holder.item22Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item22Text.setPadding(0, 0, 20, 0);
                holder.item23Text = (TextView) convertView.findViewById(R.id.item23);
                holder.item23Text.setLayoutParams(params1);
                holder.item23Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.item23Text.setPadding(0, 0, 20, 0);

                // The holder is stored as the tag so the else branch can recover it for a recycled
                // view without repeating findViewById.
                convertView.setTag(holder);
            }
        } else {
            // A recycled view must carry the ItemViewHolder tag set above; a view without it would
            // fail this cast.
            holder = (ItemViewHolder) convertView.getTag();
        }

        // New listeners are attached on every bind because a recycled row may now show a different
        // position. The position captured here is the index that onClick later reads.
        holder.nameLayout.setOnClickListener(new ItemClickListener(position, holder));
        holder.itemLayout.setOnClickListener(new ItemClickListener(position, holder));

        //行
        PbNameTableItem record = (PbNameTableItem) getItem(position);
        // A null record returns null for this position instead of the prepared row view.
        if (record == null)
            convertView = null;
        else {
            // Fresh empty records are created for every bind and handed to the data manager keyed
            // by the row's MarketID and ContractID. QuoteFormatter then reads the field values
            // from these two records.
            PbStockRecord stockInfo = new PbStockRecord();
            PbStockBaseInfoRecord stockBaseInfo = new PbStockBaseInfoRecord();
            //查询后台数据
            PbHQDataManager.getInstance().getHQData_Other().getData(stockInfo, record.MarketID, record.ContractID, false);
            PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(stockBaseInfo, record.MarketID, record.ContractID);

            // Everything below, including the name and code, is written only when at least one
            // column id exists.
            if (titleCount > 0) {
                //名称
                holder.nameText.setText(record.ContractName);
                //代码
                String stockContract = record.ContractID;
                // The exchange code is preferred when present. A ContractID of X with an
                // ExchContractID of Y shows Y, while an empty or null ExchContractID falls back to
                // X, since TextUtils.isEmpty treats both the same.
                String exchStockContract = record.ExchContractID;
                String itemCode = stockContract;
                if (!TextUtils.isEmpty(exchStockContract)) {
                    itemCode = exchStockContract;
                }
                holder.codeText.setText(itemCode);

                // For listType 13 the code line is hidden and a long name is wrapped instead. A
                // name of 7 to 11 chars is wrapped at width 12; a name longer than 12 chars is
                // wrapped and also set to text size 12; names of 6 or fewer chars, or exactly 12,
                // keep their single line. The test counts chars but wrapText counts width, so an
                // 8-char Chinese name (width 16) becomes 6 chars, a break, then 2.
                if (listType == 13) {
                    holder.codeText.setVisibility(View.GONE);
                    if (record.ContractName.length() > 6 && record.ContractName.length() < 12) {
                        holder.nameText.setSingleLine(false);
                        holder.nameText.setText(wrapText(record.ContractName, 12));
                    }
                    if (record.ContractName.length() > 12) {
                        holder.nameText.setSingleLine(false);
                        holder.nameText.setText(wrapText(record.ContractName, 12));
                        // The single-argument setTextSize uses scaled-pixel units.
                        holder.nameText.setTextSize(12);
                    }
                }

                // Column one always fills item2Text from titleIds index 0; the titleCount > 0
                // check guarantees that index exists.
                String text1 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(0));
                holder.item2Text.setText(text1);

                // Colour comes from the live record alone, using the same field id; the base-info
                // record only feeds the text.
                int txtColor = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(0));
                holder.item2Text.setTextColor(txtColor);
                // item2Text is shown unconditionally, while item3Text and later are made visible
                // or hidden only by the nested checks below.
                holder.item2Text.setVisibility(View.VISIBLE);

                // Each nested level k tests titleCount > k before reading titleIds index k into
                // item(k+2)Text, and its else branch hides that view and every later one. With
                // titleCount 3, for example, item2Text to item4Text are filled and the else at the
                // titleCount > 3 level hides item5Text through item23Text.
                if (titleCount > 1) {
                    String text2 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(1));
                    holder.item3Text.setText(text2);
                    int txtColor2 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(1));
                    holder.item3Text.setTextColor(txtColor2);
                    // Visibility is set only when it differs, as in hideView, so an already
                    // visible view is left as it is.
                    if (holder.item3Text.getVisibility() != View.VISIBLE) {
                        holder.item3Text.setVisibility(View.VISIBLE);
                    }

                    if (titleCount > 2) {
                        String text3 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(2));
                        holder.item4Text.setText(text3);
                        int txtColor3 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(2));
                        holder.item4Text.setTextColor(txtColor3);
                        if (holder.item4Text.getVisibility() != View.VISIBLE) {
                            holder.item4Text.setVisibility(View.VISIBLE);
                        }

                        // From this column on, text and colour are rewritten only when the freshly
                        // formatted text differs from what the view already shows; item2Text to
                        // item4Text are always rewritten. When the texts match, the view keeps its
                        // earlier colour. The formatter is called again to get the value that is
                        // set.
                        if (titleCount > 3) {
                            String text4 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(3));
                            String temp4 = holder.item5Text.getText().toString();
                            if (!temp4.equals(text4)) {
                                holder.item5Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(3)));
                                int txtColor4 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(3));
                                holder.item5Text.setTextColor(txtColor4);
                            }
                            if (holder.item5Text.getVisibility() != View.VISIBLE) {
                                holder.item5Text.setVisibility(View.VISIBLE);
                            }

                            // Index 4 feeds item6Text. A settings list of exactly 5 entries fills
                            // item2Text to item6Text, and the else of the next level hides
                            // item7Text through item23Text.
                            if (titleCount > 4) {
                                String text5 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(4));
                                String temp5 = holder.item6Text.getText().toString();
                                if (!temp5.equals(text5)) {
                                    holder.item6Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(4)));
                                    int txtColor5 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(4));
                                    holder.item6Text.setTextColor(txtColor5);
                                }
                                if (holder.item6Text.getVisibility() != View.VISIBLE) {
                                    holder.item6Text.setVisibility(View.VISIBLE);
                                }

                                // Index 5 feeds item7Text. With titleCount 6 the next check fails
                                // and its else hides item8Text through item23Text.
                                if (titleCount > 5) {
                                    String text6 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(5));
                                    String temp6 = holder.item7Text.getText().toString();
                                    if (!temp6.equals(text6)) {
                                        holder.item7Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(5)));
                                        int txtColor6 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(5));
                                        holder.item7Text.setTextColor(txtColor6);
                                    }
                                    if (holder.item7Text.getVisibility() != View.VISIBLE) {
                                        holder.item7Text.setVisibility(View.VISIBLE);
                                    }

                                    // Index 6 feeds item8Text. With titleCount 7 (indexes 0 to 6)
                                    // the next check fails, so the else hiding item9Text through
                                    // item23Text runs.
                                    if (titleCount > 6) {
                                        String text7 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(6));
                                        String temp7 = holder.item8Text.getText().toString();
                                        if (!temp7.equals(text7)) {
                                            holder.item8Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(6)));
                                            int txtColor7 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(6));
                                            holder.item8Text.setTextColor(txtColor7);
                                        }
                                        if (holder.item8Text.getVisibility() != View.VISIBLE) {
                                            holder.item8Text.setVisibility(View.VISIBLE);
                                        }

                                        // Index 7 feeds item9Text. With titleCount 8 the else of
                                        // the next level hides item10Text through item23Text.
                                        if (titleCount > 7) {
                                            String text8 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(7));
                                            String temp8 = holder.item9Text.getText().toString();
                                            if (!temp8.equals(text8)) {
                                                holder.item9Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(7)));
                                                int txtColor8 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(7));
                                                holder.item9Text.setTextColor(txtColor8);
                                            }
                                            if (holder.item9Text.getVisibility() != View.VISIBLE) {
                                                holder.item9Text.setVisibility(View.VISIBLE);
                                            }

                                            // Index 8 feeds item10Text. A settings list of 9
                                            // entries stops here and hides item11Text onward.
                                            if (titleCount > 8) {
                                                String text9 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(8));
                                                String temp9 = holder.item10Text.getText().toString();
                                                if (!temp9.equals(text9)) {
                                                    holder.item10Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(8)));
                                                    int txtColor9 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(8));
                                                    holder.item10Text.setTextColor(txtColor9);
                                                }
                                                if (holder.item10Text.getVisibility() != View.VISIBLE) {
                                                    holder.item10Text.setVisibility(View.VISIBLE);
                                                }

                                                // Index 9 feeds item11Text. With titleCount 10 the
                                                // else of the next level hides item12Text through
                                                // item23Text.
                                                if (titleCount > 9) {
                                                    String text10 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(9));
                                                    String temp10 = holder.item11Text.getText().toString();
                                                    if (!temp10.equals(text10)) {
                                                        holder.item11Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(9)));
                                                        int txtColor10 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(9));
                                                        holder.item11Text.setTextColor(txtColor10);
                                                    }
                                                    if (holder.item11Text.getVisibility() != View.VISIBLE) {
                                                        holder.item11Text.setVisibility(View.VISIBLE);
                                                    }

                                                    // Index 10 feeds item12Text. With titleCount 11 the
                                                    // else of the next level hides item13Text through
                                                    // item23Text.
                                                    if (titleCount > 10) {
                                                        String text11 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(10));
                                                        String temp11 = holder.item12Text.getText().toString();
                                                        if (!temp11.equals(text11)) {
                                                            holder.item12Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(10)));
                                                            int txtColor11 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(10));
                                                            holder.item12Text.setTextColor(txtColor11);
                                                        }
                                                        if (holder.item12Text.getVisibility() != View.VISIBLE) {
                                                            holder.item12Text.setVisibility(View.VISIBLE);
                                                        }

                                                        // Index 11 feeds item13Text. With titleCount 12 the
                                                        // else of the next level hides item14Text through
                                                        // item23Text.
                                                        if (titleCount > 11) {
                                                            String text12 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(11));
                                                            String temp12 = holder.item13Text.getText().toString();
                                                            if (!temp12.equals(text12)) {
                                                                holder.item13Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(11)));
                                                                int txtColor12 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(11));
                                                                holder.item13Text.setTextColor(txtColor12);
                                                            }
                                                            if (holder.item13Text.getVisibility() != View.VISIBLE) {
                                                                holder.item13Text.setVisibility(View.VISIBLE);
                                                            }

                                                            // Index 12 feeds item14Text. With titleCount 13 the
                                                            // else of the next level hides item15Text through
                                                            // item23Text.
                                                            if (titleCount > 12) {
                                                                String text13 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(12));
                                                                String temp13 = holder.item14Text.getText().toString();
                                                                if (!temp13.equals(text13)) {
                                                                    holder.item14Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(12)));
                                                                    int txtColor13 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(12));
                                                                    holder.item14Text.setTextColor(txtColor13);
                                                                }
                                                                if (holder.item14Text.getVisibility() != View.VISIBLE) {
                                                                    holder.item14Text.setVisibility(View.VISIBLE);
                                                                }

                                                                // Index 13 feeds item15Text. With titleCount 14 the
                                                                // else of the next level hides item16Text through
                                                                // item23Text.
                                                                if (titleCount > 13) {
                                                                    String text14 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(13));
                                                                    String temp14 = holder.item15Text.getText().toString();
                                                                    if (!temp14.equals(text14)) {
                                                                        holder.item15Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(13)));
                                                                        int txtColor14 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(13));
                                                                        holder.item15Text.setTextColor(txtColor14);
                                                                    }
                                                                    if (holder.item15Text.getVisibility() != View.VISIBLE) {
                                                                        holder.item15Text.setVisibility(View.VISIBLE);
                                                                    }

                                                                    // Index 14 feeds item16Text. With titleCount 15 the
                                                                    // else of the next level hides item17Text through
                                                                    // item23Text.
                                                                    if (titleCount > 14) {
                                                                        String text15 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(14));
                                                                        String temp15 = holder.item16Text.getText().toString();
                                                                        if (!temp15.equals(text15)) {
                                                                            holder.item16Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(14)));
                                                                            int txtColor15 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(14));
                                                                            holder.item16Text.setTextColor(txtColor15);
                                                                        }
                                                                        if (holder.item16Text.getVisibility() != View.VISIBLE) {
                                                                            holder.item16Text.setVisibility(View.VISIBLE);
                                                                        }

                                                                        // Index 15 feeds item17Text. With titleCount 16 the
                                                                        // else of the next level hides item18Text through
                                                                        // item23Text.
                                                                        if (titleCount > 15) {
                                                                            String text16 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(15));
                                                                            String temp16 = holder.item17Text.getText().toString();
                                                                            if (!temp16.equals(text16)) {
                                                                                holder.item17Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(15)));
                                                                                int txtColor16 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(15));
                                                                                holder.item17Text.setTextColor(txtColor16);
                                                                            }
                                                                            if (holder.item17Text.getVisibility() != View.VISIBLE) {
                                                                                holder.item17Text.setVisibility(View.VISIBLE);
                                                                            }

                                                                            // Index 16 feeds item18Text. With titleCount 17 the
                                                                            // else of the next level hides item19Text through
                                                                            // item23Text.
                                                                            if (titleCount > 16) {
                                                                                String text17 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(16));
                                                                                String temp17 = holder.item18Text.getText().toString();
                                                                                if (!temp17.equals(text17)) {
                                                                                    holder.item18Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(16)));
                                                                                    int txtColor17 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(16));
                                                                                    holder.item18Text.setTextColor(txtColor17);
                                                                                }
                                                                                if (holder.item18Text.getVisibility() != View.VISIBLE) {
                                                                                    holder.item18Text.setVisibility(View.VISIBLE);
                                                                                }

                                                                                // Index 17 feeds item19Text. With titleCount 18 the
                                                                                // else of the next level hides item20Text through
                                                                                // item23Text.
                                                                                if (titleCount > 17) {
                                                                                    String text18 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(17));
                                                                                    String temp18 = holder.item19Text.getText().toString();
                                                                                    if (!temp18.equals(text18)) {
                                                                                        holder.item19Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(17)));
                                                                                        int txtColor18 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(17));
                                                                                        holder.item19Text.setTextColor(txtColor18);
                                                                                    }
                                                                                    if (holder.item19Text.getVisibility() != View.VISIBLE) {
                                                                                        holder.item19Text.setVisibility(View.VISIBLE);
                                                                                    }

                                                                                    // Index 18 feeds item20Text. With titleCount 19 the
                                                                                    // else of the next level hides item21Text through
                                                                                    // item23Text.
                                                                                    if (titleCount > 18) {
                                                                                        String text19 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(18));
                                                                                        String temp19 = holder.item20Text.getText().toString();
                                                                                        if (!temp19.equals(text19)) {
                                                                                            holder.item20Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(18)));
                                                                                            int txtColor19 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(18));
                                                                                            holder.item20Text.setTextColor(txtColor19);
                                                                                        }
                                                                                        if (holder.item20Text.getVisibility() != View.VISIBLE) {
                                                                                            holder.item20Text.setVisibility(View.VISIBLE);
                                                                                        }

                                                                                        // Index 19 feeds item21Text. With titleCount 20 the
                                                                                        // else of the next level hides item22Text and
                                                                                        // item23Text.
                                                                                        if (titleCount > 19) {
                                                                                            String text20 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(19));
                                                                                            String temp20 = holder.item21Text.getText().toString();
                                                                                            if (!temp20.equals(text20)) {
                                                                                                holder.item21Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(19)));
                                                                                                int txtColor20 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(19));
                                                                                                holder.item21Text.setTextColor(txtColor20);
                                                                                            }
                                                                                            if (holder.item21Text.getVisibility() != View.VISIBLE) {
                                                                                                holder.item21Text.setVisibility(View.VISIBLE);
                                                                                            }

                                                                                            // Index 20 feeds item22Text. With titleCount 21 only
                                                                                            // item23Text is hidden by the next level's else.
                                                                                            if (titleCount > 20) {
                                                                                                String text21 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(20));
                                                                                                String temp21 = holder.item22Text.getText().toString();
                                                                                                if (!temp21.equals(text21)) {
                                                                                                    holder.item22Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(20)));
                                                                                                    int txtColor21 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(20));
                                                                                                    holder.item22Text.setTextColor(txtColor21);
                                                                                                }
                                                                                                if (holder.item22Text.getVisibility() != View.VISIBLE) {
                                                                                                    holder.item22Text.setVisibility(View.VISIBLE);
                                                                                                }

                                                                                                // Deepest level: index 21 feeds item23Text, the last
                                                                                                // column view. Ids at index 22 and beyond have no
                                                                                                // view, so a settings list of, say, 25 entries shows
                                                                                                // only its first 22 columns.
                                                                                                if (titleCount > 21) {
                                                                                                    String text22 = QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(21));
                                                                                                    String temp22 = holder.item23Text.getText().toString();
                                                                                                    if (!temp22.equals(text22)) {
                                                                                                        holder.item23Text.setText(QuoteFormatter.getBaseFieldText(stockInfo, stockBaseInfo, titleIds.get(21)));
                                                                                                        int txtColor22 = QuoteFormatter.getFieldColor(stockInfo, titleIds.get(21));
                                                                                                        holder.item23Text.setTextColor(txtColor22);
                                                                                                    }
                                                                                                    if (holder.item23Text.getVisibility() != View.VISIBLE) {
                                                                                                        holder.item23Text.setVisibility(View.VISIBLE);
                                                                                                    }
                                                                                                } else {
                                                                                                    // Reached only with titleCount exactly 21, so just
                                                                                                    // the last view is hidden.
                                                                                                    hideView(holder.item23Text);
                                                                                                }//if (titleCount > 21)
                                                                                            } else {
                                                                                                // Reached with titleCount exactly 20: item22Text and
                                                                                                // item23Text are hidden.
                                                                                                hideView(holder.item22Text);
                                                                                                hideView(holder.item23Text);
                                                                                            }
                                                                                        } else {
                                                                                            // Reached with titleCount exactly 19: the last three
                                                                                            // column views are hidden.
                                                                                            hideView(holder.item21Text);
                                                                                            hideView(holder.item22Text);
                                                                                            hideView(holder.item23Text);
                                                                                        }
                                                                                    } else {
                                                                                        hideView(holder.item20Text);
                                                                                        hideView(holder.item21Text);
                                                                                        hideView(holder.item22Text);
                                                                                        hideView(holder.item23Text);
                                                                                    }
                                                                                } else {
                                                                                    hideView(holder.item19Text);
                                                                                    hideView(holder.item20Text);
                                                                                    hideView(holder.item21Text);
                                                                                    hideView(holder.item22Text);
                                                                                    hideView(holder.item23Text);
                                                                                }
                                                                            } else {
                                                                                hideView(holder.item18Text);
                                                                                hideView(holder.item19Text);
                                                                                hideView(holder.item20Text);
                                                                                hideView(holder.item21Text);
                                                                                hideView(holder.item22Text);
                                                                                hideView(holder.item23Text);
                                                                            }
                                                                        } else {
                                                                            hideView(holder.item17Text);
                                                                            hideView(holder.item18Text);
                                                                            hideView(holder.item19Text);
                                                                            hideView(holder.item20Text);
                                                                            hideView(holder.item21Text);
                                                                            hideView(holder.item22Text);
                                                                            hideView(holder.item23Text);
                                                                        }
                                                                    } else {
                                                                        hideView(holder.item16Text);
                                                                        hideView(holder.item17Text);
                                                                        hideView(holder.item18Text);
                                                                        hideView(holder.item19Text);
                                                                        hideView(holder.item20Text);
                                                                        hideView(holder.item21Text);
                                                                        hideView(holder.item22Text);
                                                                        hideView(holder.item23Text);
                                                                    }
                                                                } else {
                                                                    hideView(holder.item15Text);
                                                                    hideView(holder.item16Text);
                                                                    hideView(holder.item17Text);
                                                                    hideView(holder.item18Text);
                                                                    hideView(holder.item19Text);
                                                                    hideView(holder.item20Text);
                                                                    hideView(holder.item21Text);
                                                                    hideView(holder.item22Text);
                                                                    hideView(holder.item23Text);
                                                                }
                                                            } else {
                                                                hideView(holder.item14Text);
                                                                hideView(holder.item15Text);
                                                                hideView(holder.item16Text);
                                                                hideView(holder.item17Text);
                                                                hideView(holder.item18Text);
                                                                hideView(holder.item19Text);
                                                                hideView(holder.item20Text);
                                                                hideView(holder.item21Text);
                                                                hideView(holder.item22Text);
                                                                hideView(holder.item23Text);
                                                            }
                                                        } else {
                                                            hideView(holder.item13Text);
                                                            hideView(holder.item14Text);
                                                            hideView(holder.item15Text);
                                                            hideView(holder.item16Text);
                                                            hideView(holder.item17Text);
                                                            hideView(holder.item18Text);
                                                            hideView(holder.item19Text);
                                                            hideView(holder.item20Text);
                                                            hideView(holder.item21Text);
                                                            hideView(holder.item22Text);
                                                            hideView(holder.item23Text);
                                                        }
                                                    } else {
                                                        hideView(holder.item12Text);
                                                        hideView(holder.item13Text);
                                                        hideView(holder.item14Text);
                                                        hideView(holder.item15Text);
                                                        hideView(holder.item16Text);
                                                        hideView(holder.item17Text);
                                                        hideView(holder.item18Text);
                                                        hideView(holder.item19Text);
                                                        hideView(holder.item20Text);
                                                        hideView(holder.item21Text);
                                                        hideView(holder.item22Text);
                                                        hideView(holder.item23Text);
                                                    }
                                                } else {
                                                    hideView(holder.item11Text);
                                                    hideView(holder.item12Text);
                                                    hideView(holder.item13Text);
                                                    hideView(holder.item14Text);
                                                    hideView(holder.item15Text);
                                                    hideView(holder.item16Text);
                                                    hideView(holder.item17Text);
                                                    hideView(holder.item18Text);
                                                    hideView(holder.item19Text);
                                                    hideView(holder.item20Text);
                                                    hideView(holder.item21Text);
                                                    hideView(holder.item22Text);
                                                    hideView(holder.item23Text);
                                                }
                                            } else {
                                                hideView(holder.item10Text);
                                                hideView(holder.item11Text);
                                                hideView(holder.item12Text);
                                                hideView(holder.item13Text);
                                                hideView(holder.item14Text);
                                                hideView(holder.item15Text);
                                                hideView(holder.item16Text);
                                                hideView(holder.item17Text);
                                                hideView(holder.item18Text);
                                                hideView(holder.item19Text);
                                                hideView(holder.item20Text);
                                                hideView(holder.item21Text);
                                                hideView(holder.item22Text);
                                                hideView(holder.item23Text);
                                            }
                                        } else {
                                            hideView(holder.item9Text);
                                            hideView(holder.item10Text);
                                            hideView(holder.item11Text);
                                            hideView(holder.item12Text);
                                            hideView(holder.item13Text);
                                            hideView(holder.item14Text);
                                            hideView(holder.item15Text);
                                            hideView(holder.item16Text);
                                            hideView(holder.item17Text);
                                            hideView(holder.item18Text);
                                            hideView(holder.item19Text);
                                            hideView(holder.item20Text);
                                            hideView(holder.item21Text);
                                            hideView(holder.item22Text);
                                            hideView(holder.item23Text);
                                        }
                                    } else {
                                        // Reached with titleCount exactly 6: item8Text onward are
                                        // hidden, leaving six visible columns.
                                        hideView(holder.item8Text);
                                        hideView(holder.item9Text);
                                        hideView(holder.item10Text);
                                        hideView(holder.item11Text);
                                        hideView(holder.item12Text);
                                        hideView(holder.item13Text);
                                        hideView(holder.item14Text);
                                        hideView(holder.item15Text);
                                        hideView(holder.item16Text);
                                        hideView(holder.item17Text);
                                        hideView(holder.item18Text);
                                        hideView(holder.item19Text);
                                        hideView(holder.item20Text);
                                        hideView(holder.item21Text);
                                        hideView(holder.item22Text);
                                        hideView(holder.item23Text);
                                    }
                                } else {
                                    hideView(holder.item7Text);
                                    hideView(holder.item8Text);
                                    hideView(holder.item9Text);
                                    hideView(holder.item10Text);
                                    hideView(holder.item11Text);
                                    hideView(holder.item12Text);
                                    hideView(holder.item13Text);
                                    hideView(holder.item14Text);
                                    hideView(holder.item15Text);
                                    hideView(holder.item16Text);
                                    hideView(holder.item17Text);
                                    hideView(holder.item18Text);
                                    hideView(holder.item19Text);
                                    hideView(holder.item20Text);
                                    hideView(holder.item21Text);
                                    hideView(holder.item22Text);
                                    hideView(holder.item23Text);
                                }
                            } else {
                                // Reached with titleCount exactly 4: item6Text onward are hidden.
                                hideView(holder.item6Text);
                                hideView(holder.item7Text);
                                hideView(holder.item8Text);
                                hideView(holder.item9Text);
                                hideView(holder.item10Text);
                                hideView(holder.item11Text);
                                hideView(holder.item12Text);
                                hideView(holder.item13Text);
                                hideView(holder.item14Text);
                                hideView(holder.item15Text);
                                hideView(holder.item16Text);
                                hideView(holder.item17Text);
                                hideView(holder.item18Text);
                                hideView(holder.item19Text);
                                hideView(holder.item20Text);
                                hideView(holder.item21Text);
                                hideView(holder.item22Text);
                                hideView(holder.item23Text);
                            }
                        } else {
                            // Reached with titleCount exactly 3: item5Text onward are hidden.
                            hideView(holder.item5Text);
                            hideView(holder.item6Text);
                            hideView(holder.item7Text);
                            hideView(holder.item8Text);
                            hideView(holder.item9Text);
                            hideView(holder.item10Text);
                            hideView(holder.item11Text);
                            hideView(holder.item12Text);
                            hideView(holder.item13Text);
                            hideView(holder.item14Text);
                            hideView(holder.item15Text);
                            hideView(holder.item16Text);
                            hideView(holder.item17Text);
                            hideView(holder.item18Text);
                            hideView(holder.item19Text);
                            hideView(holder.item20Text);
                            hideView(holder.item21Text);
                            hideView(holder.item22Text);
                            hideView(holder.item23Text);
                        }
                    } else {
                        // Reached with titleCount exactly 2: item2Text and item3Text stay visible
                        // and item4Text onward are hidden.
                        hideView(holder.item4Text);
                        hideView(holder.item5Text);
                        hideView(holder.item6Text);
                        hideView(holder.item7Text);
                        hideView(holder.item8Text);
                        hideView(holder.item9Text);
                        hideView(holder.item10Text);
                        hideView(holder.item11Text);
                        hideView(holder.item12Text);
                        hideView(holder.item13Text);
                        hideView(holder.item14Text);
                        hideView(holder.item15Text);
                        hideView(holder.item16Text);
                        hideView(holder.item17Text);
                        hideView(holder.item18Text);
                        hideView(holder.item19Text);
                        hideView(holder.item20Text);
                        hideView(holder.item21Text);
                        hideView(holder.item22Text);
                        hideView(holder.item23Text);
                    }
                } else {
                    // Reached with titleCount exactly 1: only item2Text stays visible, and
                    // item3Text through item23Text are hidden.
                    hideView(holder.item3Text);
                    hideView(holder.item4Text);
                    hideView(holder.item5Text);
                    hideView(holder.item6Text);
                    hideView(holder.item7Text);
                    hideView(holder.item8Text);
                    hideView(holder.item9Text);
                    hideView(holder.item10Text);
                    hideView(holder.item11Text);
                    hideView(holder.item12Text);
                    hideView(holder.item13Text);
                    hideView(holder.item14Text);
                    hideView(holder.item15Text);
                    hideView(holder.item16Text);
                    hideView(holder.item17Text);
                    hideView(holder.item18Text);
                    hideView(holder.item19Text);
                    hideView(holder.item20Text);
                    hideView(holder.item21Text);
                    hideView(holder.item22Text);
                    hideView(holder.item23Text);
                }
            }
        }
        // Returns the prepared row, or null when the record was null.
        return convertView;
    }

    /**
     * Sets GONE only when the view is not already GONE. A view that is INVISIBLE is also switched
     * to GONE, so it stops taking layout space in the right block.
     */
    private void hideView(View value) {
        if (value.getVisibility() != View.GONE) {
            value.setVisibility(View.GONE);
        }
    }

    private String wrapText(String str, int width) {
        char[] strs = str.toCharArray();
        StringBuffer buffer = new StringBuffer();
        int realiver = 0;
        for (int i = 0; i < strs.length; i++) {
            // Each UTF-16 char is counted on its own, so a surrogate pair counts 4.
            realiver += (strs[i] < 0xff ? 1 : 2);
            buffer.append(strs[i]);
            if (realiver >= width) {
                buffer.append("\n");
                realiver = 0;
            }
        }
        return buffer.toString();
    }

    /**
     * Carries the position and holder from one bind. onClick acts for the row's layouts, and
     * onTouch is a touch hook that unregisters qhScrollListener's handler on a press.
     */
    class ItemClickListener implements View.OnClickListener, View.OnTouchListener {
        private int position;
        private ItemViewHolder holder;

        public ItemClickListener(int position, ItemViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The identity check limits the action to the row's own layouts. In getView only
            // itemLayout and nameLayout get this listener, and rightLayout is accepted as well.
            if (v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout) {
                // rightLayout is marked pressed and given the list-item background before either
                // branch below runs.
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);
                // When the cloud token is empty and PbGlobalData reports that page 801001 needs a
                // registration or login check, the register page opens instead of the detail page
                // and nothing else changes.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                } else {
                    // The position captured at bind time is read against the list as it is when
                    // the tap happens.
                    PbNameTableItem item = items.get(position);
                    // The global current-stock array is cleared and refilled with this whole list,
                    // so stockindex below is also the tapped row's index in that array. Tapping
                    // the third row sends stockindex 2, and mCurrentStockArray.get(2) is the same
                    // item.
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    PbGlobalData.getInstance().mCurrentStockArray.addAll(items);

                    // The extras carry the contract's market, code, group flag and list index
                    // under the keys read by the target page.
                    Intent intent = new Intent();
                    intent.putExtra("market", item.MarketID);
                    intent.putExtra("code", item.ContractID);
                    intent.putExtra("groupflag", item.GroupFlag);
                    intent.putExtra("stockindex", position);

                    // Command 801001 is built with the activity as its source and handed to
                    // PbUIManager to run.
                    PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
                    PbUIManager.getInstance().execUICommand(command);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On a press this unregisters qhScrollListener's handler and logs it. Returning false
            // leaves the event unconsumed, so other handling of the same touch still runs.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                qhScrollListener.unregisterHandler();
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
            }

            return false;
        }

    }

    /**
     * Caches a row's views so rebinding skips findViewById. item2Text to item23Text are the 22
     * value columns in order, with item(k+2)Text showing titleIds index k, and nameText and
     * codeText fill the left block.
     */
    class ItemViewHolder {

        LinearLayout itemLayout;
        LinearLayout nameLayout;
        LinearLayout rightLayout;
        PbObserverCHScrollView scrollView;
        TextView nameText;
        TextView codeText;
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
        TextView item20Text;
        TextView item21Text;
        TextView item22Text;
        TextView item23Text;
    }

}
