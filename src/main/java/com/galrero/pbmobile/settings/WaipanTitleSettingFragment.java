/*
 * Lets the user choose and order the titles in PbGlobalData's WP title arrays by dragging rows or
 * tapping add and delete buttons. initPage lays out one list: current non-fixed titles checked,
 * then a placeholder row with an empty id, then each title from the full array whose id is not
 * already in use, unchecked. The adapter's fixedCount counts the checked rows, which puts the
 * placeholder at index fixedCount; drops and button taps keep that layout and refuse to leave
 * fewer than three checked. On pause, the checked rows are written in display order to
 * PbWaiPanTitleSetting.xml on a background thread, once per showing.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

public class WaipanTitleSettingFragment extends BaseFragment {
    /**
     * Name of the placeholder row; drop recognises that row by comparing names with this value.
     */
    private static String addTitleLabel = "\u53ef\u6dfb\u52a0\u62ac\u5934";
    private View contentView;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private ArrayList<PbMyTitleSetting> visibleTitles;
    private ArrayList<PbMyTitleSetting> adapterItems;
    private ArrayList<PbMyTitleSetting> allTitles;
    private PbDragSortListView dragListView;
    private WaipanTitleAdapter adapter;
    /**
     * Static, so the flag is shared by every instance of this fragment; it is set when a save
     * starts and cleared by initPage and onResumePage.
     */
    public static boolean isSaving = false;

    @Override
    public View createView() {
        contentView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_title_setting_qh, null);
        return contentView;
    }

    @Override
    public void initPage() {
        isSaving = false;
        titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
        allTitles = PbGlobalData.getInstance().getWPTitleSettingArray_DZ_ALL();
        // A null full list is treated as empty, which leaves only the current titles and the
        // placeholder.
        if (allTitles == null) {
            allTitles = new ArrayList<PbMyTitleSetting>();
        }
        visibleTitles = new ArrayList<PbMyTitleSetting>();
        adapterItems = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < titleSettings.size(); i++) {
            PbMyTitleSetting o = titleSettings.get(i);
            // Fixed titles get no row, so they cannot be moved, removed or saved from this list.
            if (!o.isFixed) {
                o.isChecked = true;
                visibleTitles.add(o);
                adapterItems.add(o);
            }
        }

        PbMyTitleSetting addItem = new PbMyTitleSetting();
        addItem.name = addTitleLabel;
        addItem.id = "";
        adapterItems.add(addItem);

        for (int i = 0; i < allTitles.size(); i++) {
            PbMyTitleSetting o = allTitles.get(i);
            boolean exist = true;
            // Titles match on id alone, so entries that differ only in subID count as in use.
            // Example: 4 chosen and 2 unused titles give rows 0-3 checked, row 4 the placeholder
            // and rows 5-6 unchecked.
            for (int j = 0; j < titleSettings.size(); j++) {
                PbMyTitleSetting p = titleSettings.get(j);
                if (p.id.equals(o.id)) {
                    exist = false;
                    break;
                }
            }
            if (exist) {
                o.isChecked = false;
                adapterItems.add(o);
            }
        }

        initListView();

    }

    private void initListView() {
        dragListView = (PbDragSortListView) contentView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);
        // The adapter works on adapterItems itself and starts fixedCount at the number of checked
        // rows, the placeholder's index.
        adapter = new WaipanTitleAdapter(hostActivity, adapterItems, visibleTitles.size());
        dragListView.setAdapter(adapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                PbMyTitleSetting ms = (PbMyTitleSetting) adapter.getItem(from);
                if (ms.name.equals(addTitleLabel))
                    return;
                // A checked row dropped at or past the placeholder becomes unchecked, and an
                // unchecked row dropped at or above it becomes checked; fixedCount follows each
                // change. Rows that stay on their side are only reordered. Example: with
                // fixedCount 4, dropping row 1 at 5 unchecks it, fixedCount becomes 3, the
                // placeholder moves to 3 and the row lands at 5.
                if (to >= adapter.fixedCount && ms.isChecked) {
                    // fixedCount - 1 <= 2 means fewer than three checked rows would remain, so the
                    // drop is refused with a toast and nothing moves.
                    if (adapter.fixedCount - 1 <= 2) {
                        Toast.makeText(hostActivity, "\u8bf7\u81f3\u5c11\u4fdd\u7559\u4e09\u4e2a\u62ac\u5934\uff01", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ms.isChecked = false;
                    adapter.fixedCount--;
                } else if (to <= adapter.fixedCount && !ms.isChecked) {
                    ms.isChecked = true;
                    adapter.fixedCount++;
                } else if (from == adapter.fixedCount) {
                    return;
                }

                // Removing first and then inserting at to leaves the row at index to of the new
                // list.
                adapter.removeItem(from);
                adapter.insertItem(ms, to);
            }
        }
    };
    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.removeItem(which);
        }
    };

    public class WaipanTitleAdapter extends BaseAdapter {
        ArrayList<PbMyTitleSetting> items;
        /**
         * Count of checked rows at the top of items, and so the placeholder's index; the drop
         * listener and the row buttons change it.
         */
        public int fixedCount;
        private Context context;

        public WaipanTitleAdapter(Context context, ArrayList<PbMyTitleSetting> objects, int fixedCount) {
            this.context = context;
            this.items = objects;
            this.fixedCount = fixedCount;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void removeItem(int which) {
            items.remove(which);
            notifyDataSetChanged();
        }

        public void insertItem(PbMyTitleSetting object, int at) {
            // An index outside 0 to size makes add throw; the exception is swallowed and nothing
            // is inserted or redrawn.
            try {
                items.add(at, object);
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        class ViewHolder {
            TextView titleText;
            ImageView deleteButton;
            ImageView dragHandle;
            ImageView addButton;
        }

        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);

            WaipanTitleAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new WaipanTitleAdapter.ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addButton = (ImageView) convertView.findViewById(R.id.click_add);

                convertView.setTag(holder);
            } else {
                holder = (WaipanTitleAdapter.ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(item.name);

            // An empty id marks the placeholder, which shows no buttons and no drag handle;
            // checked rows show delete and unchecked rows show add.
            if (item.id.isEmpty()) {//不可添加
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
            } else {
                if (item.isChecked) {//已经添加
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.GONE);
                } else {//可以添加
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are built on each bind with the current position because a recycled row
            // view may now show a different item.
            holder.addButton.setOnClickListener(new ItemClickListener(position,holder));
            holder.deleteButton.setOnClickListener(new ItemClickListener(position,holder));

            return convertView;
        }

        class ItemClickListener implements View.OnClickListener
        {
            private int position;
            private ViewHolder holder;
            public ItemClickListener(int position,ViewHolder holder)
            {
                this.position= position;
                this.holder = holder;
            }

            public void onClick(View v)
            {
                if(v == holder.addButton)
                {
                    // The position was captured at bind time, so it is checked against the current
                    // size before use.
                    if(items!=null && position<getCount())
                    {
                        PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                        item.isChecked = true;
                        adapter.removeItem(position);
                        // Inserting at fixedCount, the placeholder's index, pushes the placeholder
                        // down one; fixedCount then grows to match. Example: with fixedCount 4, a
                        // tap on row 6 puts the title at 4 and the placeholder at 5.
                        adapter.insertItem(item, fixedCount);
                        fixedCount++;
                    }
                }
                else if(v == holder.deleteButton)
                {
                    // (fixedCount - 1) < 3 keeps the same three-title minimum as the drop
                    // listener.
                    if ((fixedCount - 1) < 3)
                    {
                        Toast.makeText(hostActivity, "\u8bf7\u81f3\u5c11\u4fdd\u7559\u4e09\u4e2a\u62ac\u5934\uff01", Toast.LENGTH_LONG).show();
                    }
                    else if(items!=null && position<getCount())
                    {
                        PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                        item.isChecked = false;
                        adapter.removeItem(position);
                        fixedCount--;
                        // After the removal and the decrement, the placeholder sits at fixedCount,
                        // so fixedCount + 1 is the first available row. Example: with fixedCount
                        // 5, a tap on row 1 leaves the placeholder at 4 and puts the title at 5.
                        adapter.insertItem(item, fixedCount+1);
                    }
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        if (!hidden) {
            // initPage runs before the base call, so each showing rebuilds the rows and adapter
            // from PbGlobalData and clears isSaving.
            initPage();
        }
        super.onVisibilityChanged(hidden);
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }

            int reservID = bundle.getInt("reservId");
            int iFunctionNO = bundle.getInt("functionNO");
            JSONObject json = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1002:
                    // Only functionNO 56005 is passed on, with its jData and reservId, to the host
                    // activity's processPopWindow.
                    if (iFunctionNO == 56005)
                        ((PbBaseActivity) hostActivity).processPopWindow(json, reservID);
                    break;
            }

        }

    };


    @Override
    public void saveOnPause() {
        super.saveOnPause();
        if (!isSaving)
            saveTitleSettings();
    }

    /**
     * 页面保存逻辑
     */
    public void saveTitleSettings() {
        if (!isSaving) {
            //保存数据
            Thread thr = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PbMyTitleSetting> upArray = new ArrayList<PbMyTitleSetting>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Only checked rows with a real id are kept, in display order, so the
                        // placeholder and unchecked titles are left out.
                        PbMyTitleSetting title = (PbMyTitleSetting) adapter.getItem(i);
                        if (title.isChecked && !title.id.isEmpty())
                            upArray.add(title);
                    }
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbWaiPanTitleSetting.xml", upArray);
                }
            });
            // The write runs off the UI thread; isSaving is set right after start, so later pauses
            // on any instance skip saving until a resume or initPage clears it.
            thr.start();
            //保存页面切换标识
            isSaving = true;
        }
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // Clearing the shared flag lets the next pause save again.
        isSaving = false;
    }
}
