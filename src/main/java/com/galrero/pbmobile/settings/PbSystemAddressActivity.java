/*
 * Builds a screen with two lists of server addresses, each with one row marked as selected. On
 * creation it binds the header and both list views. It then fills the HQ list from the connection
 * info JSON returned by the PbModuleHQ module, and the JY list from the server config that the
 * PbModuleTradeSpeed module reads from file. Each list is loaded before its adapter is built,
 * because each adapter takes the filled list and the computed selected index. The JY rows are kept
 * as parallel name and address:port lists, and the selected JY row is the one whose address
 * matches the current user's trade server IP. A message handler passes one kind of trade message
 * to processPopWindow.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.TradeServerAdapter;
import com.galrero.pbmobile.settings.adapter.JyAddressAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import java.util.ArrayList;
import java.util.List;

public class PbSystemAddressActivity extends PbBaseActivity implements View.OnClickListener {
    
    private ImageView backButton;
    private TextView titleText;
    private ListView hqListView;
    private ListView jyListView;
    
    private ArrayList<String> hqAddresses;
    /**
     * Parallel to jyAddresses: entry i holds the NodeName of the node that produced address i, so
     * the two lists are always appended together.
     */
    private ArrayList<String> jyNames;
    private ArrayList<String> jyAddresses;
    
    private TradeServerAdapter hqAdapter;
    private JyAddressAdapter jyAdapter;
    
    /**
     * Set by loadHqServers from a group's Connected value, and it can be negative when that parsed
     * value is negative; it stays 0 when no group has servers.
     */
    private int hqSelectedIndex = 0;
    /**
     * Stays 0 when there is no current user; otherwise it holds the matched row or -1.
     */
    private int jySelectedIndex = 0;

    /**
     * Filled by loadJyServers before readServerConfig runs, because that method takes its service
     * object from this field's mModuleObj.
     */
    private PbModuleObject tradeSpeedModule;
    private String serverConfigText;
    private JSONObject loginConfig;
    /**
     * Kept as a field so the second half of parseJyServers can use it; it stays null until a
     * parsed config supplies a LoginType array.
     */
    private JSONArray loginTypes;
    
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_system_address_activity);

        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();
        
        // The layout must be set before views are looked up, and updatePageName must run before
        // initData, which sets adapters on the list views that updatePageName finds.
        updatePageName();
        initData();
    }
    
    private void updatePageName(){
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_XiTongDiZhi);
        titleText.setVisibility(View.VISIBLE);
        
        hqListView = (ListView) findViewById(R.id.lv_system_hq_address);
        jyListView = (ListView) findViewById(R.id.lv_system_jy_address);
    }
    
    private void initData() {
        loadHqServers();
        setupHqAdapter();
        
        loadJyServers();
        setupJyAdapter();
    }
    
    private void setupHqAdapter(){
        hqAdapter = new TradeServerAdapter(this, hqAddresses);
        hqAdapter.setSelectedIndex(hqSelectedIndex);
        hqListView.setAdapter(hqAdapter);
    }
    
    private void setupJyAdapter(){
        jyAdapter = new JyAddressAdapter(this, jyNames, jyAddresses);
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        // Without a current user, setSelectedIndex is never called, so the adapter keeps whatever
        // selection it starts with.
        if (currentUser!=null) {
            String tradeServerIP = currentUser.getTradeServerIP();
            // Reset to -1 so that a user whose server matches no row gets -1 rather than an
            // earlier index.
            jySelectedIndex = -1;
            // The loop does not stop at a match, so if an address appears twice the later row
            // wins. The compare ignores case and runs against the address:port strings built by
            // parseJyServers, so the user's IP must have that same form to match.
            for (int i = 0; i < jyAddresses.size(); i++) {
                if (tradeServerIP.equalsIgnoreCase(jyAddresses.get(i))) {
                    jySelectedIndex = i;
                }
            }
            jyAdapter.setSelectedIndex(jySelectedIndex);
        }
        
        jyListView.setAdapter(jyAdapter);
    }
    
    // 加载行情服务器列表
    private void loadHqServers(){
        // An existing list is reused, so each call adds its servers after the entries already
        // present.
        if (hqAddresses==null) {
            hqAddresses = new ArrayList<String>();
        }
        
        int length = 0;
        byte[] b = null;
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module);
        PbHQService obj = (PbHQService)module.mModuleObj;
        // The first call passes no buffer, and its return is taken as the data length; the second
        // call fills a buffer one byte longer than that.
        length = obj.HQGetConnectionInfo(null, 1024);
        
        // A negative length skips all parsing, so the list and hqSelectedIndex keep their earlier
        // values.
        if (length >= 0) {
            b = new byte[length+1];
            obj.HQGetConnectionInfo(b, length+1);
            
            // Walks back from the last byte past trailing zero bytes; for example, a 6-byte buffer
            // ending in two zeros gives nEnd 3 and a 4-byte string.
            int nEnd = (b.length - 1);
            for (; nEnd >= 0; nEnd--) {
                if (b[nEnd] != 0) {
                    break;
                }
            }
            // an all-zero buffer still yields one character
            if (nEnd < 0) {
                nEnd = 0;
            }
            
            // Decoded with the platform default charset.
            String strReturn = new String(b, 0, (nEnd+1));
            PbLog.i("PbSystemAddressActivity", strReturn);
            
            JSONArray configList = null;
            // Expects an object whose List array holds groups; each group has a Servers array of
            // objects carrying IP, plus a Connected value on the group itself.
            JSONObject jsonObject = (JSONObject)JSONValue.parse(strReturn);
            configList = (JSONArray) jsonObject.get("List");
            
            if (configList != null && configList.size() != 0) {
                JSONObject item = null;
                StringBuilder nameBuilder = new StringBuilder();
                
                for(int i=0; i < configList.size(); i++){
                    item = (JSONObject)configList.get(i);
                    JSONArray childConfigList = (JSONArray)item.get("Servers");
                    
                    if (childConfigList != null && childConfigList.size() != 0) {
                        // Recorded before this group's servers are added, so it is the flat-list
                        // position of the group's first server.
                        int groupStart = hqAddresses.size();
                        for(int j=0; j< childConfigList.size(); j++){
                            JSONObject serverItem = (JSONObject)childConfigList.get(j);
                            String ip = serverItem.getAsString("IP");
                            
                            for(String key : serverItem.keySet()){
                                if (key.startsWith("Port")) {
                                    serverItem.getAsString(key);
                                } else if (key.startsWith("PushPort")) {
                                    serverItem.getAsString(key);
                                }
                            }
                            
                            // The builder is cleared for each server, and only the IP goes into
                            // the list.
                            nameBuilder.delete(0, nameBuilder.length());
                            nameBuilder.append(ip);
                            
                            hqAddresses.add(nameBuilder.toString());
                        }
                        
                        String strConnect = "Connected";
                        String strConnected = item.getAsString(strConnect);
                        // Taken from "Connected", and overwritten by every group that has servers,
                        // so the last such group decides the selection. The index counts into that
                        // group and is offset by where that group starts in the flat list.
                        int connectedIndex = PbSTD.StringToInt(strConnected);
                        // Example: groups of 3 and 2 servers with Connected 1 on the second give
                        // groupStart 3 and an index of 4. A negative parsed value is kept as is.
                        hqSelectedIndex = connectedIndex < 0 ? connectedIndex : groupStart + connectedIndex;
                    }
                }
            }
            
        }
    }
    
    // 加载交易服务器列表
    private void loadJyServers(){
        // Unlike the HQ list, both JY lists are replaced on each call.
        jyNames = new ArrayList<String>();
        jyAddresses = new ArrayList<String>();
        
        tradeSpeedModule= new PbModuleObject();
        // The module must be queried into the field here, before readServerConfig reads its
        // service object from it.
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed",0,tradeSpeedModule);
        serverConfigText = readServerConfig();
        if (serverConfigText!=null) {
            parseJyServers(serverConfigText);
        }
    }
    
    private String readServerConfig() {
        byte[] byteResult = new byte[1024];
        PbTradeSpeedService tradeSpeedHandler = (PbTradeSpeedService)tradeSpeedModule.mModuleObj;
        // Probes with a 1024-byte buffer. A positive length triggers a second read into a buffer
        // of length+1 bytes; otherwise the first 1024-byte buffer is decoded as read.
        int length = tradeSpeedHandler.TSP_GetServerFromFile(1024, byteResult);
        if (length>0) {
            byteResult = new byte[length+1];
            tradeSpeedHandler = (PbTradeSpeedService)tradeSpeedModule.mModuleObj;
            tradeSpeedHandler.TSP_GetServerFromFile(length+1, byteResult);
        }
        
        if (byteResult!=null && byteResult.length!=0) {
            // Same trailing-zero trim as in loadHqServers, so only the bytes up to the last
            // non-zero one are decoded.
            int nEnd = (byteResult.length - 1);
            for (; nEnd >= 0; nEnd--) {
                if (byteResult[nEnd] != 0) {
                    break;
                }
            }
            // an all-zero buffer still yields one character
            if (nEnd < 0) {
                nEnd = 0;
            }
            
            String strServerConfig = new String(byteResult, 0, (nEnd+1));
            return strServerConfig;
        }else{
            return null;
        }
    }
    
    private void parseJyServers(String serverConfigText) {
        // If parsing yields null, loginTypes keeps its earlier value, which is null on the first
        // load, and the method returns at the check below.
        loginConfig = (JSONObject)JSONValue.parse(serverConfigText);
        if (loginConfig!=null) {
            loginTypes = (JSONArray)loginConfig.get("LoginType");
            
            List<Integer> notSupportTypes = new ArrayList<Integer>();
            String typeName = null;
            // Collects the positions of login types that PbGlobalData reports as unsupported.
            for (int i = 0; loginTypes != null && i < loginTypes.size(); i++) {
                typeName = (String)loginTypes.get(i);
                if (!PbGlobalData.getInstance().isTradeSupport(typeName)) {
                    notSupportTypes.add(i);
                }
            }
            
            for (int i=0; i< notSupportTypes.size();i++) {
                loginTypes.remove(notSupportTypes.get(i));
            }
        }
        
        if (loginTypes==null) {
            return;
        }
        JSONObject jsonItem = null;
        String nodeName = null;
        String strKey;
        Integer nodecount;
        int addresscount;
        int port;
        
        int nLineType = loginTypes.size();
        if (nLineType <= 0) {
            return;
        }
        
        StringBuilder serverBuilder = new StringBuilder();
        
        for (int i = 0; i < nLineType; i++) {
            String typeName = (String) loginTypes.get(i);
            // Support is checked again here, so only types that isTradeSupport accepts produce
            // rows.
            if (PbGlobalData.getInstance().isTradeSupport(typeName)) {
                // Each type's settings sit under LoginType_ followed by its name, so type X is
                // under LoginType_X. Inside it, nodes are named Node1 to NodeN, where N is
                // NodeCount.
                strKey = "LoginType_" + typeName;
                
                jsonItem = (JSONObject)loginConfig.get(strKey);
                
                if (jsonItem!=null) {
                    // The cast needs NodeCount to be present and parsed as an Integer.
                    nodecount = (Integer)jsonItem.get("NodeCount");
                    JSONObject nodeItem=null;
                    for(int j=0;j<nodecount;j++){
                        strKey = "Node"+(j+1);
                        nodeItem = (JSONObject)jsonItem.get(strKey);
                        String addressTmp;
                        if (nodeItem!=null) {
                            nodeName = nodeItem.getAsString("NodeName");
                            addresscount = nodeItem.getAsNumber("AddressCount").intValue();
                            // Each node adds one row per address, and all of those rows share its
                            // NodeName. For example, AddressCount 2 with Port1 8080 and Port2 8081
                            // gives rows ending in :8080 and :8081, both under that node's name.
                            for (int k = 0; k < addresscount; k++) {
                                addressTmp = String.format("Address%d", (k+1));
                                String address = nodeItem.getAsString(addressTmp);
                                
                                strKey = String.format("Port%d",(k+1));
                                // Every AddressN needs a matching numeric PortN.
                                port = nodeItem.getAsNumber(strKey).intValue();
                                
                                serverBuilder.delete(0, serverBuilder.length());
                                serverBuilder.append(address).append(":").append(port);
                                
                                // Both lists grow together here, which keeps index i of each list
                                // aligned.
                                jyNames.add(nodeName);
                                jyAddresses.add(serverBuilder.toString());
                            }
                        }
                    }
                }
            }// end if
            
        }// end for
    }
    

    @Override
    public void onClick(View v) {
        // Only the header back button is registered with this listener, and it closes the screen.
        if (v.getId()==R.id.img_public_head_left_back) {
            finish();
        }
    }

    /**
     * Acts only when the message has a data bundle and preHandleMessage accepts it. For what 1002
     * with functionNO 56005 it hands jData and reservId to processPopWindow, and it ignores every
     * other message.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            if (bundle != null && preHandleMessage(msg)) {
                int reservId = bundle.getInt("reservId");
                int functionNO = bundle.getInt("functionNO");
                JSONObject jsonValue = (JSONObject) bundle.getSerializable("jData");
                
                switch(msg.what)
                {
                    case 1002:
                        if (functionNO == 56005) {
                            PbSystemAddressActivity.this.processPopWindow(jsonValue, reservId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
