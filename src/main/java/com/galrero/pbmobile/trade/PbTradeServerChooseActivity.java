/*
 * Lists trade server node names from the "NodeList" map extra and returns the chosen position to
 * the caller. onPreCreated inflates the layout, sets the header title and cancel button, then
 * loadServerNodes reads "NodeCount" and the keys "Node1" to "NodeN", each a map holding
 * "NodeName", into the adapter, preselecting "CurrentLoginServerIndex" (default 0). Tapping a row
 * returns its position as "LoginServerIndex" with result code 21; cancel finishes without setting
 * a result.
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
import com.galrero.pbmobile.trade.adapter.TradeServerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PbTradeServerChooseActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;

    private ListView serverListView;
    private TextView cancelButton;

    private TradeServerAdapter serverAdapter;
    private ArrayList<String> serverNames;

    @Override
    public void onPreCreated(){
        super .onPreCreated();

        setContentView(R.layout.pb_trade_login_jy_server_choose_activity);

        new ActivityHelper(this).init();

        // Has to come before loadServerNodes, which uses serverListView.
        updatePageName();

        loadServerNodes();
    }

    private void updatePageName(){
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiFuWuQi);
        titleView.setVisibility(View.VISIBLE);

        cancelButton = (TextView)findViewById(R.id.tv_public_head_right);
        cancelButton.setText(R.string.IDS_QuXiao);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);

        serverListView = (ListView)findViewById(R.id.lv_jy_server);
    }

    private void loadServerNodes(){
        serverNames = new ArrayList<String>();

        Intent intent = getIntent();

        HashMap nodeList = (HashMap) intent.getSerializableExtra("NodeList");
        if(null != nodeList){
            Integer  nodeCount = (Integer) nodeList.get("NodeCount");
            // When the count is zero, no adapter or item listener is set, so the list stays empty
            // and no row can be picked.
            if (0 < nodeCount.intValue()) {
                // Keys are 1-based: a NodeCount of 3 reads Node1, Node2 and Node3; a missing node
                // is skipped, so if Node2 is absent, Node3's name lands at list position 1.
                for (int i=0; i<nodeCount.intValue(); i++) {
                    HashMap node = (HashMap) nodeList.get("Node"+(i+1));
                    if (null != node) {
                        String nodeName = (String) node.get("NodeName");
                        serverNames.add(nodeName);
                    }
                }
                int loginServerIndex = intent.getIntExtra("CurrentLoginServerIndex", 0);
                serverAdapter = new TradeServerAdapter(this, serverNames);
                serverListView.setAdapter(serverAdapter);
                serverAdapter.setSelectedIndex(loginServerIndex);
                serverListView.setOnItemClickListener(this);
            }
        } else {
            PbLog.e("mCurrentLoginTypeJO not exist.");
        }

    }

    @Override
    public void onClick(View view){
        if(view.getId() == cancelButton.getId()){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The position i indexes serverNames, not the node key number, so it is what the caller
        // receives.
        serverAdapter.setSelectedIndex(i);
        serverAdapter.notifyDataSetChanged();

        //返回选中的服务器节点
        bundle.putInt("LoginServerIndex",i);
        intent.putExtras(bundle);

        // The caller tells this result apart by code 21 and reads the position from
        // "LoginServerIndex".
        setResult(21, intent);//返回码
        finish();
    }

}
