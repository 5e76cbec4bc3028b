/*
 * Edits five moving-average periods stored as one comma-separated string under "set_ma" in the
 * application preferences, with "5,10,20,60,250" as the default. initData splits the string into
 * five entries for AverageLineAdapter and keeps separate copies of the loaded values. On the
 * header back button or the back key, saveSettings joins the adapter's current periods and saves
 * them, using the loaded value for any entry left blank. The handler shows a pop window only for
 * what 1002 with function 56005 after preHandleMessage passes the message.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.settings.adapter.AverageLineAdapter;

import java.util.ArrayList;

public class PbMyAverageLineSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ListView listView;
    private ArrayList<TitleSettingEntry> items;
    /**
     * Separate copies of the loaded entries, so edits made through the adapter to items do not
     * change them; saveSettings uses them as fallbacks.
     */
    private ArrayList<TitleSettingEntry> originalItems;
    private AverageLineAdapter adapter;
    private String maString;
    private String[] maValues;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_average_line_setting_activity);
        new ActivityHelper(this).init();
        updatePageName();
        initData();
    }

    private void updatePageName() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView titleName = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(getResources().getString(R.string.IDS_AverageLine_Setting));
        listView = (ListView) findViewById(R.id.listview);
    }

    // 直接使用的回调接口
    TradeLoginHandler handler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // 统一处理消息
            Bundle data = msg.getData();
            if (null == data) {
                return;
            }
            // 如果需要经过统一消息处理中心
            if (preHandleMessage(msg)) {// 分发消息
                int reservId = data.getInt("reservId");
                int functionNO = data.getInt("functionNO");
                JSONObject o = (JSONObject) data.getSerializable("jData");
                // 获取各种类型的消息

                switch (msg.what) {
                    case 1002:
                        if (functionNO == 56005) {
                            processPopWindow(o, reservId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };

    private void initData() {
        items = new ArrayList<TitleSettingEntry>();
        originalItems = new ArrayList<TitleSettingEntry>();
        maString = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application",
                "set_ma", "5,10,20,60,250");
        // Always builds exactly five entries; with fewer stored values the rest are blank, and
        // extra values are ignored. For example, "5,10" gives 5, 10 and three blanks.
        maValues = maString.split(",");
        for (int i = 0; i < 5; i++) {
            TitleSettingEntry entry = new TitleSettingEntry();
            entry.setFirst("第" + (i + 1) + "条 均线");
            entry.setSecond(i < maValues.length ? maValues[i] : "");
            entry.setThird("周期");
            items.add(entry);

            // A new object rather than a shared reference, so later edits to entry leave this copy
            // unchanged.
            TitleSettingEntry originalEntry = new TitleSettingEntry(entry.getFirst(), entry.getSecond(),
                    entry.getThird());
            originalItems.add(originalEntry);
        }

        adapter = new AverageLineAdapter(this, items);
        listView.setAdapter(adapter);
    }

    private void saveSettings() {
        // 保存到Preference
        StringBuilder newMaValues = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            String period = ((TitleSettingEntry) adapter.getItem(i)).getSecond();
            // Only null or empty periods fall back to the loaded value. For example, with the
            // second period cleared and an original of 10, the saved string is "5,10,20,60,250"; a
            // blank whose loaded value was also blank stays blank, as in "5,10,,,".
            if (period == null || period.isEmpty()) {
                period = originalItems.get(i).getSecond();
            }
            newMaValues.append(period);
            // A comma goes between values but not after the last one.
            if (i < adapter.getCount() - 1) {
                newMaValues.append(",");
            }
        }
        PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application",
                "set_ma", newMaValues.toString());
    }

    @Override
    public void onClick(View v) {
        // Settings are saved before finish, so leaving through the header button keeps the edits.
        if (v.getId() == backButton.getId()) {
            saveSettings();
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves and then lets the default handling run, so the back key also keeps the edits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSettings();
        }
        return super.onKeyDown(keyCode, event);
    }
}
