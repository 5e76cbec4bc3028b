/*
 * Lists entrust records from the current trade data in a ListView backed by HoldingAdapter. The
 * constructor creates an empty JSONArray and hands it, together with the Handler, to the adapter.
 * refresh then reloads that same array from PbJYDataManager and notifies the adapter to redraw.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.HoldingAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.format.QuoteFormatter;
import net.minidev.json.JSONArray;

public class EntrustListView extends LinearLayout implements AdapterView.OnItemClickListener {
    private Handler handler;
    protected Context context;// 上下文
    private View rootView;// 根视图
    private DisplayMetrics displayMetrics;
    private ListView listView;// 委托列表
    private HoldingAdapter entrustAdapter;

    private int entrustCount = 0; // 委托数量
    private JSONArray entrustList;// 委托列表

    public EntrustListView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initData();
        initView(context);
    }

    private void initData() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
        // Created before initView, since the adapter is constructed with this array.
        entrustList = new JSONArray();
    }

    /**
     * 初始化界面
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_jy_qq_kc_view, null);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootParams);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // initView is only called from the constructor, so this branch runs exactly once.
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_kc_listview);
            listView.setOnItemClickListener(this);
            entrustAdapter = new HoldingAdapter(context, entrustList, handler);
            listView.setAdapter(entrustAdapter);
        }
        addView(rootView);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * 更新列表
     */
    private void updateList() {
        loadEntrusts();
        entrustAdapter.notifyDataSetChanged();
    }

    /**
     * 加载委托数据
     */
    private void loadEntrusts() {
        // The source is read again on each refresh; the shared array is cleared first, so a null
        // result leaves an empty list.
        JSONArray entrusts = PbJYDataManager.getInstance()
                .getCurrentTradeData().GetDRWT_CD();
        entrustList.clear();
        if (entrusts != null) {
            // The json-smart JSONArray is an ArrayList, so addAll adds the source's element
            // references to the adapter's array instead of keeping the source array itself.
            entrustList.addAll(entrusts);
            entrustCount = entrustList.size();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Call this after the trade data changes; nothing in this view reloads on its own.
     */
    public void refresh() {
        updateList();
    }

}
