/*
 * Lets the user pick one entry from a list of type names given by the caller and returns its
 * position. initTypes reads the labels from "TypeNameArray" and the current choice from
 * "MimaTypeIndex", then binds them to a TradeTypeAdapter. Selecting a row sets result code 1 with
 * the position under "MIMA_TYPE". The cancel text finishes with no result set.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.trade.adapter.TradeTypeAdapter;

import java.util.ArrayList;

public class PbTradeMimaTypeActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private TextView titleView;
    private TextView cancelView;
    private ListView typeListView;
    private TradeTypeAdapter typeAdapter;
    private ArrayList<String> typeNames;
    /**
     * Starts at 0 and is replaced by the intent value only when a non-empty list arrives.
     */
    private int selectedIndex = 0;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);
        new ActivityHelper(this).init();
        updatePageName();
        initTypes();
    }

    private void updatePageName()
    {

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Mima_Type);
        titleView.setVisibility(View.VISIBLE);

        cancelView = (TextView) findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        typeListView = (ListView) findViewById(R.id.lv_jy_type);
    }

    private void initTypes()
    {
        typeNames = new ArrayList<String>();
        Intent intent = getIntent();

        typeNames = (ArrayList<String>) intent.getSerializableExtra("TypeNameArray");

        // A null or empty list leaves the view with no adapter or item listener, so no row can be
        // picked and only cancel exits.
        if (typeNames != null && !typeNames.isEmpty())
        {
            selectedIndex = intent.getIntExtra("MimaTypeIndex", 0);

            typeAdapter = new TradeTypeAdapter(this, typeNames);
            typeListView.setAdapter(typeAdapter);
            typeAdapter.setSelectedIndex(selectedIndex);

            typeListView.setOnItemClickListener(this);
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

        // The result holds the tapped position itself, which indexes the caller's TypeNameArray in
        // its original order.
        bundles.putInt("MIMA_TYPE", position);
        intent.putExtras(bundles);

        this.setResult(1, intent);

        finish();
    }
}
