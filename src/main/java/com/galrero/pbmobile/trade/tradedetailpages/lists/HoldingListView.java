/*
 * Shows a list of records taken from the current trade data in a full-size vertical layout. The
 * constructor inflates the layout and binds a StockDetailAdapter to one JSONArray that the view
 * owns. refresh() refills that same array from PbJYDataManager and then tells the adapter to
 * redraw. The adapter keeps a reference to the array, so the array is cleared and refilled in
 * place and never replaced.
 */
package com.galrero.pbmobile.trade.tradedetailpages.lists;

import net.minidev.json.JSONArray;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.tradedetailpages.adapter.StockDetailAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.format.QuoteFormatter;

/**
 * ClassName:HoldingListView
 *
 */
public class HoldingListView extends LinearLayout implements AdapterView.OnItemClickListener {
    protected Context context = null;
    private View contentView;
    private ListView listView; // 类型为ListView的对象
    private StockDetailAdapter adapter;
    private JSONArray dataList; // 要显示的数据
    private int count = 0; // 总共的选项数
    private DisplayMetrics dm; // 屏幕尺寸

    private TradeLoginHandler callback;

    /**
     * init_para must run before initViewLayout, because the adapter is built around dataList;
     * swapping the two calls would give the adapter a null list.
     */
    public HoldingListView(Context context, TradeLoginHandler callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        init_para();
        initViewLayout(context);
    }

    /**
     * @Description(功能描述): 参数的初始化
     */
    private void init_para() {
        dm = QuoteFormatter.getDisplayMetrics(context);
        dataList = new JSONArray();
    }

    /**
     * @Description(功能描述): 根据datalist中的数据来初始化成员变量view中的内容
     */
    private void initViewLayout(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService("layout_inflater");
        contentView = factory.inflate(R.layout.pb_jy_qq_kc_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_qq_trade_kc_listview); // ListView的初始化
            listView.setOnItemClickListener(this); // 用于给ListView设置点击事件
            // 用适配机制将数据显示到界面上
            adapter = new StockDetailAdapter(context, dataList, callback);
            listView.setAdapter(adapter);
        }
        this.addView(contentView); // 将布局添加入指定视图中
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 布局
    }

    private void refreshAdapter() {
        loadData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the shared array and copies in GetDRWT_CD() from the current trade data. When that
     * call returns null, the list stays empty and count keeps its old value.
     */
    private void loadData() {
        JSONArray alDrwt = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        dataList.clear(); // 清空表格
        if (alDrwt != null) {
            dataList.addAll(alDrwt);
            count = dataList.size();
        }
    }

    /**
     * The only public entry point. Each call rebuilds the whole list and redraws it; nothing is
     * updated row by row.
     */
    public void refresh() {
        this.refreshAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
