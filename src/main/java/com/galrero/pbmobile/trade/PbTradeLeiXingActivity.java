/*
 * Shows a list of login trade types to pick from and returns the chosen position to the caller.
 * onPreCreated binds the header and the list, then initLoginTypes turns the "LoginTypeList" string
 * codes from the intent into display labels and marks the "CurrentLoginTypeIndex" row as selected.
 * Tapping the right-hand header text closes with no result set. Tapping a row sets result code 11
 * with the row position under "LoginTypeIndex".
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.trade.adapter.TradeTypeAdapter;

import java.util.ArrayList;

public class PbTradeLeiXingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private TextView titleView;
    private TextView cancelView;
    private ListView typeListView;
    private TradeTypeAdapter typeAdapter;
    /**
     * Display labels built from the intent codes, in the same order; only recognised codes add an
     * entry.
     */
    private ArrayList<String> loginTypeNames;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);
        new ActivityHelper(this).init();
        updatePageName();
        initLoginTypes();
    }

    private void updatePageName()
    {

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiLeiXing);
        titleView.setVisibility(View.VISIBLE);

        cancelView = (TextView) findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        typeListView = (ListView) findViewById(R.id.lv_jy_type);
    }

    private void initLoginTypes()
    {
        loginTypeNames = new ArrayList<String>();
        Intent intent = getIntent();

        ArrayList<String> loginTypeArray = (ArrayList<String>) intent.getSerializableExtra("LoginTypeList");

        // With no list in the intent, the screen stays empty: neither an adapter nor an item
        // listener is attached.
        if (loginTypeArray == null)
        {
            PbLog.e("loginTypeList not exist.");
            return;
        }
        else
        {
            int size = loginTypeArray.size();
            // An empty list is handled the same way, leaving the list view without an adapter.
            if (size != 0)
            {
                for (int i = 0; i < size; i++)
                {
                    String type = loginTypeArray.get(i);

                    // Codes other than "0" and "5" to "10" are skipped. With input "0", "3", "8"
                    // the labels have two entries, and the "8" label sits at position 1, not 2.
                    if (type.equals("0"))
                    {
                        loginTypeNames.add("普通沪深交易");
                    }
                    else if (type.equals("5"))
                    {
                        loginTypeNames.add("融资融券交易(信用交易)");
                    }
                    else if (type.equals("6"))
                    {
                        loginTypeNames.add("股票期权交易");
                    }
                    else if (type.equals("7"))
                    {
                        loginTypeNames.add("黄金交易");
                    }
                    else if (type.equals("8"))
                    {
                        loginTypeNames.add("期货交易");
                    }
                    else if (type.equals("9"))
                    {
                        loginTypeNames.add("外盘交易");
                    }
                    //现货交易
                    else if (type.equals("10"))
                    {
                        loginTypeNames.add("现货交易");
                    }

                }

                // The incoming index is applied to the labels list, so it refers to a display
                // position; it is 0 when the extra is absent.
                int selectIndex = intent.getIntExtra("CurrentLoginTypeIndex", 0);

                typeAdapter = new TradeTypeAdapter(this, loginTypeNames);
                typeListView.setAdapter(typeAdapter);
                typeAdapter.setSelectedIndex(selectIndex);
                typeListView.setOnItemClickListener(this);

            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == cancelView.getId())
        {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent();
        Bundle bundles = new Bundle();

        typeAdapter.setSelectedIndex(position);
        typeAdapter.notifyDataSetChanged();

        // The returned value is the row position in loginTypeNames, which equals the position in
        // the caller's code list only when every code was recognised.
        bundles.putInt("LoginTypeIndex", position);
        intent.putExtras(bundles);

        this.setResult(11, intent);

        finish();
    }
}
