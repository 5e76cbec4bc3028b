/*
 * Builds a quote panel: a set of fixed label/value pairs plus a two-column ListView for the
 * configurable panel titles. The constructor loads the title settings from PbGlobalData and keeps
 * only the non-fixed ones for the list. It then inflates the layout, binds every view and attaches
 * the adapter. setRecords replaces the current and compare records, rewrites each fixed value view
 * (or "--" when there is no record) and notifies the adapter, whose rows read the same stockRecord
 * field. The list packs two settings into each row, so an odd count leaves the last row's right
 * column blank.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 盘口数据
 */
public class PankouView3 extends LinearLayout {
    private DisplayMetrics displayMetrics; // 屏幕信息
    private View rootView;
    private PankouAdapter adapter; // 盘口listview的adapter

    private TextView buyPriceValue;     // 买价
    private TextView buyVolumeValue;    // 买量
    private TextView sellPriceValue;    // 卖价
    private TextView sellVolumeValue;   // 卖量
    private TextView openPriceValue;    // 今开
    private TextView dealVolumeValue;   // 成交量
    private TextView highPriceValue;    // 最高
    private TextView openInterestValue; // 仓量
    private TextView lowPriceValue;     // 最低
    private TextView dayChangeValue;    // 日增
    private TextView avgPriceValue;     // 均价
    private TextView settleValue;       // 结算
    private TextView prevSettleValue;   // 昨结
    private TextView prevCloseValue;    // 昨收
    private TextView upperLimitValue;   // 涨停
    private TextView outerVolumeValue;  // 外盘
    private TextView lowerLimitValue;   // 跌停
    private TextView innerVolumeValue;  // 内盘
    private TextView latestPriceValue;  // 最新价
    private PbAutoScaleTextView zhandieValue;  // 涨跌/涨幅

    /**
     * Filled from every panel title, fixed or not, in panel order; titleCount stays 0 when there
     * are no titles. The list rows do not read these ids.
     */
    private ArrayList<Integer> titleIds; // 表头字段id数组
    private int titleCount; // 表头字段个数

    /**
     * Shared by refreshValues and the adapter's getView; it is null until setRecords is called.
     */
    private PbStockRecord stockRecord; // 报价
    /**
     * Passed only to the fixed-field text calls; the list rows format their values with a null
     * compare record.
     */
    private PbStockRecord compareRecord; // 对比报价

    private boolean loaded = false;

    private TextView buyPriceLabel; // 买价
    private TextView buyVolumeLabel; // 买量
    private TextView sellPriceLabel; // 卖价
    private TextView sellVolumeLabel; // 卖量

    private TextView openPriceLabel; // 开盘
    private TextView dealVolumeLabel; // 总量
    private TextView highPriceLabel; // 最高
    private TextView openInterestLabel; // 仓量
    private TextView lowPriceLabel; // 最低
    private TextView dayChangeLabel; // 日增
    private TextView avgPriceLabel; // 均价
    private TextView settleLabel; // 结算
    private TextView prevSettleLabel; // 昨结
    private TextView prevCloseLabel; // 昨收
    private TextView upperLimitLabel; // 涨停
    private TextView outerVolumeLabel; // 外盘
    private TextView lowerLimitLabel; // 跌停
    private TextView innerVolumeLabel; // 内盘
    private TextView latestPriceLabel; // 最新
    private TextView changeLabel; // 涨跌幅

    private ListView listView;
    private ArrayList<PbMyTitleSetting> allTitles;
    private ArrayList<PbMyTitleSetting> pankouTitles;
    /**
     * Holds the same settings as settingsList, in the same order; only its size is used, as the
     * adapter's columnCount.
     */
    private ArrayList<PbMyTitleSetting> nonFixedSettings; // 非固定字段
    /**
     * This exact list object is the adapter's backing data, so any change to it shows after the
     * next notifyDataSetChanged.
     */
    private ArrayList<PbMyTitleSetting> settingsList; // 列表中使用的设置

    protected Context context;

    /**
     * 构造方法
     *
     * @param context  上下文
     */
    public PankouView3(Context context, boolean _loaded) {
        super(context);
        this.context = context;
        this.loaded = _loaded;
        // initData must run before initView, because initView attaches the adapter that loadTitles
        // creates.
        initData();
        initView(context);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 初始化屏幕信息
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);

        loadTitles();
    }

    /**
     * 加载盘口表头
     */
    private void loadTitles() {
        // A null result falls back to an empty list; pankouTitles is what actually drives both the
        // list and titleIds.
        allTitles = PbGlobalData.getInstance().getXHTitleSettingArray_DZ_ALL();
        pankouTitles = PbGlobalData.getInstance().getXHPanKouTitleSettingArray();
        if (null == allTitles) {
            allTitles = new ArrayList<PbMyTitleSetting>();
        }

        nonFixedSettings = new ArrayList<PbMyTitleSetting>();

        settingsList = new ArrayList<PbMyTitleSetting>();

        // 只显示非固定项
        for (int i=0; i<pankouTitles.size(); i++) {
            PbMyTitleSetting setting = pankouTitles.get(i);
            if (!setting.isFixed) {
                nonFixedSettings.add(setting);
                settingsList.add(setting);
            }
        }

        titleIds = new ArrayList<Integer>();
        if (null != pankouTitles && pankouTitles.size() > 0) {
            for (PbMyTitleSetting setting : pankouTitles) {
                // Each id must be a decimal integer; a non-numeric id throws NumberFormatException
                // and aborts construction of the view.
                titleIds.add(Integer.parseInt(setting.id));
            }
            titleCount = titleIds.size();
        }

        // The adapter receives settingsList itself and the non-fixed count. For example, 5
        // non-fixed settings give columnCount 5 and 3 list rows.
        adapter = new PankouAdapter(context, settingsList, nonFixedSettings.size());
    }

    /**
     * 初始化View
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a parent, so the root's XML layout params are not applied. The
        // FILL_PARENT params set below stand in for them before addView.
        rootView = inflater.inflate(R.layout.pb_hq_xh_pankou_view, null);

        bindViews(); // 绑定各view

        // bindViews must already have found listView; if the layout lacks R.id.listView, this line
        // throws.
        listView.setAdapter(adapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rootView.setLayoutParams(params);

        setFocusable(true);
        setFocusableInTouchMode(true);

        addView(rootView);

        // Fills the parent; a container that later calls setLayoutParams on this view replaces
        // these params.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * 绑定各view
     */
    private void bindViews() {
        // Every id must exist in pb_hq_xh_pankou_view. A missing one leaves its field null, and
        // refreshValues then throws on setText.
        buyPriceLabel = (TextView) rootView.findViewById(R.id.tv_buyjia);
        buyVolumeLabel = (TextView) rootView.findViewById(R.id.tv_buyliang);
        sellPriceLabel = (TextView) rootView.findViewById(R.id.tv_selljia);
        sellVolumeLabel = (TextView) rootView.findViewById(R.id.tv_sellliang);

        openPriceLabel = (TextView) rootView.findViewById(R.id.tv_kaipan);
        dealVolumeLabel = (TextView) rootView.findViewById(R.id.tv_chengjiaoliang);
        highPriceLabel = (TextView) rootView.findViewById(R.id.tv_zuigao);
        openInterestLabel = (TextView) rootView.findViewById(R.id.tv_chicangliang);
        lowPriceLabel = (TextView) rootView.findViewById(R.id.tv_zuidi);
        dayChangeLabel = (TextView) rootView.findViewById(R.id.tv_rizeng);
        avgPriceLabel = (TextView) rootView.findViewById(R.id.tv_junjia);
        settleLabel = (TextView) rootView.findViewById(R.id.tv_jiesuan);
        prevSettleLabel = (TextView) rootView.findViewById(R.id.tv_zuojie);
        prevCloseLabel = (TextView) rootView.findViewById(R.id.tv_zuoshou);
        upperLimitLabel = (TextView) rootView.findViewById(R.id.tv_zhangting);
        outerVolumeLabel = (TextView) rootView.findViewById(R.id.tv_waipan);
        lowerLimitLabel = (TextView) rootView.findViewById(R.id.tv_dieting);
        innerVolumeLabel = (TextView) rootView.findViewById(R.id.tv_neipan);

        buyPriceValue = (TextView) rootView.findViewById(R.id.tv_buyjia_content);
        buyVolumeValue = (TextView) rootView.findViewById(R.id.tv_buyliang_content);
        sellPriceValue = (TextView) rootView.findViewById(R.id.tv_selljia_content);
        sellVolumeValue = (TextView) rootView.findViewById(R.id.tv_sellliang_content);

        openPriceValue = (TextView) rootView.findViewById(R.id.tv_kaipan_content);
        dealVolumeValue = (TextView) rootView.findViewById(R.id.tv_chengjiaoliang_content);
        highPriceValue = (TextView) rootView.findViewById(R.id.tv_zuigao_content);
        openInterestValue = (TextView) rootView.findViewById(R.id.tv_chicangliang_content);
        lowPriceValue = (TextView) rootView.findViewById(R.id.tv_zuidi_content);
        dayChangeValue = (TextView) rootView.findViewById(R.id.tv_rizeng_content);
        avgPriceValue = (TextView) rootView.findViewById(R.id.tv_junjia_content);
        settleValue = (TextView) rootView.findViewById(R.id.tv_jiesuan_content);
        prevSettleValue = (TextView) rootView.findViewById(R.id.tv_zuojie_content);
        prevCloseValue = (TextView) rootView.findViewById(R.id.tv_zuoshou_content);
        upperLimitValue = (TextView) rootView.findViewById(R.id.tv_zhangting_content);
        outerVolumeValue = (TextView) rootView.findViewById(R.id.tv_waipan_content);
        lowerLimitValue = (TextView) rootView.findViewById(R.id.tv_dieting_content);
        innerVolumeValue = (TextView) rootView.findViewById(R.id.tv_neipan_content);

        latestPriceLabel = (TextView) rootView.findViewById(R.id.tv_zuixing);
        latestPriceValue = (TextView) rootView.findViewById(R.id.tv_zxjia_content);
        changeLabel = (TextView) rootView.findViewById(R.id.tv_zandie);
        // The layout must declare this view as a PbAutoScaleTextView, otherwise the cast throws
        // ClassCastException.
        zhandieValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_zhandie_content);

        listView = (ListView) rootView.findViewById(R.id.listView);
    }

    /**
     * 设置报价和对比报价，并重新绘制
     *
     * @param stockRecord   报价
     * @param compareRecord 对比的报价
     */
    public void setRecords(PbStockRecord stockRecord, PbStockRecord compareRecord) {
        // Both records are replaced, not merged. Passing a null stockRecord resets every fixed
        // value to "--".
        this.stockRecord = stockRecord;
        this.compareRecord = compareRecord;
        refreshValues();
        // Needed so that visible list rows re-read the new stockRecord; without it they keep the
        // old values until they scroll.
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新盘口数据
     */
    private void refreshValues() {
        if (null != stockRecord) {
            // Each call pairs a view with a numeric quote field id. Price-like views also take a
            // color from QuoteFormatter, while volume views such as buyVolumeValue only get text
            // and keep their current color.
            buyPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 72, compareRecord));
            buyPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 72));
            buyVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 60, compareRecord));
            sellPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 73, compareRecord));
            sellPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 73));
            sellVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 61, compareRecord));

            openPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 2, compareRecord));
            openPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 2));
            dealVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 6, compareRecord));
            highPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 3, compareRecord));
            highPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 3));
            openInterestValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 305, compareRecord));
            lowPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 4, compareRecord));
            lowPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 4));
            dayChangeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 306, compareRecord));
            dayChangeValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 306));
            avgPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 18, compareRecord));
            avgPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 18));
            settleValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 31, compareRecord));
            settleValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 31));
            prevSettleValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 163, compareRecord));
            prevSettleValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 163));
            prevCloseValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 1, compareRecord));
            prevCloseValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 1));
            upperLimitValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 70, compareRecord));
            upperLimitValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            outerVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 75, compareRecord));
            outerVolumeValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));
            lowerLimitValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 71, compareRecord));
            lowerLimitValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));
            innerVolumeValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 62, compareRecord));
            innerVolumeValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));

            latestPriceValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 5, compareRecord));
            latestPriceValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));

            // Joins two field texts with a slash. If the formatter returns A for field 32 and B
            // for field 24, the view shows "A/B". It takes its color from field 5, the same as
            // latestPriceValue.
            zhandieValue.setText(QuoteFormatter.getFieldTextWithCompare(stockRecord, 32, compareRecord) + "/" + QuoteFormatter.getFieldTextWithCompare(stockRecord, 24, compareRecord));
            zhandieValue.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));

        } else {
            // Only the text is reset; the colors set by the last non-null record stay in place.
            buyPriceValue.setText("--");
            buyVolumeValue.setText("--");
            sellPriceValue.setText("--");
            sellVolumeValue.setText("--");

            openPriceValue.setText("--");
            dealVolumeValue.setText("--");
            highPriceValue.setText("--");
            openInterestValue.setText("--");
            lowPriceValue.setText("--");
            dayChangeValue.setText("--");
            avgPriceValue.setText("--");
            settleValue.setText("--");
            prevSettleValue.setText("--");
            prevCloseValue.setText("--");
            upperLimitValue.setText("--");
            outerVolumeValue.setText("--");
            lowerLimitValue.setText("--");
            innerVolumeValue.setText("--");

            latestPriceValue.setText("--");
            zhandieValue.setText("--");
        }

    }

    /**
     * 盘口数据列表项ViewHolder
     */
    class ViewHolder {
        TextView nameView; // 第一列字段名
        TextView contentView; // 第一列字段内容
        TextView name2View; // 第二列字段名
        TextView content2View; // 第二列字段内容
    }

    /**
     * 盘口数据Adapter
     */
    class PankouAdapter extends BaseAdapter {
        /**
         * Counts settings, not rows; getCount derives the row count on its own from
         * settings.size().
         */
        public int columnCount; // 非固定字段个数
        private Context context;
        ArrayList<PbMyTitleSetting> settings;

        public PankouAdapter(Context _context, ArrayList<PbMyTitleSetting> _settings, int _columnCount) {
            context = _context;
            settings = _settings;
            columnCount = _columnCount;
        }

        @Override
        public int getCount() {
            // Rounds up so an odd trailing setting still gets a row. For example, 5 settings give
            // 3 rows, 4 give 2, and 0 give an empty list.
            return (settings.size()+1)/2;
        }

        @Override
        public Object getItem(int position) {
            return settings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row n shows settings 2n and 2n+1. With 5 settings, row 2 maps to index 4 and index
            // 5; 5 is out of range, so the right column stays null.
            int pos_left = position*2;
            PbMyTitleSetting setting_left = settings.get(pos_left);
            PbMyTitleSetting setting_right = null;
            int pos_right= position*2+1;
            if (pos_right<settings.size()) {
                setting_right = settings.get(pos_right);
            }

            ViewHolder holder;
            // A new row is inflated only when ListView has no recycled view to offer; otherwise
            // the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_hq_xh_pankou_view_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.name2View = (TextView) convertView.findViewById(R.id.tv_namea);
                holder.content2View = (TextView) convertView.findViewById(R.id.tv_contenta);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A left setting always exists, because getCount never creates a row past the last
            // setting.
            holder.nameView.setText(setting_left.name);
            // Field ids come from each row's own setting, so the fixed titles held in titleIds
            // do not shift them.
            String fieldId = QuoteFormatter.getBaseFieldText(stockRecord, null, Integer.parseInt(setting_left.id));
            holder.contentView.setText(fieldId);
            holder.contentView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, Integer.parseInt(setting_left.id)));

            if (null != setting_right) {
                if (pos_right<settings.size()) {
                    holder.name2View.setText(setting_right.name);
                    holder.content2View.setText(QuoteFormatter.getBaseFieldText(stockRecord, null, Integer.parseInt(setting_right.id)));
                    holder.content2View.setTextColor(QuoteFormatter.getFieldColor(stockRecord, Integer.parseInt(setting_right.id)));
                }
            } else {
                // Clearing is required because a recycled row may still show the right column of
                // the row it held before.
                holder.name2View.setText("");
                holder.content2View.setText("");
            }

            return convertView;
        }
    }
}
