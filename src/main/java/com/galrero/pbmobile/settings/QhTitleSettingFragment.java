/*
 * Lets the user edit a second set of title settings through the same drag-sortable list, backed by
 * its own global arrays. The rows are the non-fixed current titles, a marker row with an empty id,
 * and the remaining titles from the full list, matched by id. Clicks and drags move rows across
 * the marker, toggle isChecked and adjust adapter.checkedCount, and they refuse any change that
 * would leave fewer than three selected. On pause, checked rows with non-empty ids are handed to
 * updateAllDZMyTitleSettings for "PbQHTitleSetting.xml" on a new thread, guarded by the
 * per-instance saveScheduled flag.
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

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

public class QhTitleSettingFragment extends BaseFragment {

    private View rootView;

    /**
     * Current selection from global data, including fixed titles, which are hidden but still
     * exclude matching ids from the addable rows.
     */
    private ArrayList<PbMyTitleSetting> dzTitles;
    private ArrayList<PbMyTitleSetting> allTitleSettings;
    private ArrayList<PbMyTitleSetting> checkedTitles;
    /**
     * Shared with the adapter by reference; adapter edits change this list.
     */
    private ArrayList<PbMyTitleSetting> adapterItems;
    private PbDragSortListView dragListView;
    private QhTitleAdapter adapter;

    // Marker row separating the selected titles from the addable ones
    private static String addHeaderLabel = "可添加抬头";

    /**
     * Instance field: true once a save thread has started since the last resume or rebuild.
     */
    public boolean saveScheduled = false;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    @Override
    public void initPage() {
        // Reset so the rebuilt list can be saved on the next pause.
        saveScheduled = false;
        dzTitles = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        allTitleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ_ALL();
        checkedTitles = new ArrayList<PbMyTitleSetting>();
        adapterItems = new ArrayList<PbMyTitleSetting>();
        // Non-fixed selected titles go above the marker in their stored order, each flagged
        // checked.
        for (int i = 0; i < dzTitles.size(); ++i) {
            PbMyTitleSetting myTitleSetting = dzTitles.get(i);
            if (!myTitleSetting.isFixed) {
                myTitleSetting.isChecked = true;
                checkedTitles.add(myTitleSetting);
                adapterItems.add(myTitleSetting);
            }
        }

        // The empty id identifies this row for getView and for the save loop; drop identifies it
        // by name.
        PbMyTitleSetting addTitleTab = new PbMyTitleSetting();
        addTitleTab.name = addHeaderLabel;
        addTitleTab.id = "";
        adapterItems.add(addTitleTab);

        // Append every title not yet selected below the marker row
        boolean needAdd;
        for (int i = 0; i < allTitleSettings.size(); i++) {
            needAdd = true;
            PbMyTitleSetting myTitleSetting = allTitleSettings.get(i);
            // An entry is skipped if any id in dzTitles matches, so fixed and already-selected
            // titles are not offered again.
            for (int j = 0; j < dzTitles.size(); ++j) {
                PbMyTitleSetting checkedTitleSetting = dzTitles.get(j);
                if (checkedTitleSetting.id.equals(myTitleSetting.id)) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd){
                myTitleSetting.isChecked = false;
                adapterItems.add(myTitleSetting);
            }
        }
        initListView();
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if(bundle == null){
                return;
            }
            // Nothing further happens when preHandleMessage returns false.
            if (!preHandleMessage(msg)){
                return;
            }
            int reservId = bundle.getInt("reservId");
            int functionNo = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                // Only this message type and function number are handled: the host activity gets
                // the JSON payload and reservId.
                case 1002:
                    switch (functionNo) {
                        case 56005:
                            ((PbBaseActivity)hostActivity).processPopWindow(jData, reservId);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    private void initListView()
    {
        dragListView = (PbDragSortListView)rootView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);

        // The starting count equals the rows placed above the marker, keeping the marker at index
        // checkedCount.
        adapter = new QhTitleAdapter(hostActivity, adapterItems, checkedTitles.size());
        dragListView.setAdapter(adapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    public void saveTitleSettings() {
        // Guard so repeated calls before the flag resets start only one writer thread.
        if (!saveScheduled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();
                    // The thread reads the adapter's current list when it runs. Taking checked
                    // rows with non-empty ids in order skips the marker and keeps the on-screen
                    // order.
                    for(int i=0;i< adapter.getCount(); ++i) {
                        PbMyTitleSetting myTitleSetting = (PbMyTitleSetting) adapter.getItem(i);
                        if (myTitleSetting.isChecked && !myTitleSetting.id.isEmpty()) {
                            array.add(myTitleSetting);
                        }
                    }
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbQHTitleSetting.xml", array);
                }
            }).start();
            // Set right after the thread is started, not when the write finishes.
            saveScheduled = true;
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        // Showing the page again rebuilds everything from global data, and edits not yet saved
        // are dropped.
        if (!hidden) {
            initPage();
        }
        super.onVisibilityChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Redundant with the check inside saveTitleSettings, but harmless.
        if (!saveScheduled) {
            saveTitleSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms saving for the next pause.
        saveScheduled = false;
    }

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // No move, no change.
            if (from == to){
                return;
            }
            PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(from);
            // The marker row cannot be dragged.
            if (item.name.equals(addHeaderLabel)){
                return;
            }
            // A checked row dropped at index checkedCount or later is unselected. With count 4,
            // dragging index 0 to 5 leaves count 3, with the marker at index 3 and the row at 5.
            if (to >= adapter.checkedCount && item.isChecked){
                // Blocks a drop that would leave under three selected, with a toast, and makes no
                // change.
                if (adapter.checkedCount - 1 <= 2) {
                    Toast.makeText(hostActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                    return;
                }else {
                    item.isChecked = false;
                    adapter.checkedCount = adapter.checkedCount - 1;
                }
            }else if (to <= adapter.checkedCount && !item.isChecked) {
                item.isChecked = true;
                adapter.checkedCount = adapter.checkedCount + 1;
            }else if (from == adapter.checkedCount){
                return;
            }
            // Removal happens before insertion, so the row ends at index to of the resulting list.
            adapter.removeItem(from);
            adapter.insertItem(item, to);
        }

    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener()
    {
        @Override
        public void remove(int which)
        {
            // Removes the row only; the selected count and the row's flag stay as they were.
            adapter.removeItem(which);
        }
    };

    public class QhTitleAdapter extends BaseAdapter {
        ArrayList<PbMyTitleSetting> items;
        private Context context;
        // Number of selected titles; the marker row follows them
        public int checkedCount;

        public QhTitleAdapter(Context context, ArrayList<PbMyTitleSetting> strings, int num) {
            this.context = context;
            this.items = strings;
            this.checkedCount = num;
        }

        /**
         * Position is captured at bind time; the list is rebound after each change, so the
         * listener is replaced as well.
         */
        class ItemButtonListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public ItemButtonListener( int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if(v == holder.addButton) {
                    if (items != null) {
                        int count = getCount();
                        if (position < count) {
                            PbMyTitleSetting adapterClickModels = (PbMyTitleSetting) getItem(position);
                            adapterClickModels.isChecked = true;
                            // Re-inserts at the old checkedCount, just above the marker, then
                            // grows the count. With count 4, adding index 6 lands it at 4 and
                            // pushes the marker to 5.
                            adapter.removeItem(position);
                            adapter.insertItem(adapterClickModels, checkedCount);
                            checkedCount = checkedCount + 1;
                        }
                    }
                }else if (v == holder.deleteButton) {
                    // Needs at least three selected after the delete, the same floor as drop.
                    if (checkedCount - 1 < 3){
                        Toast.makeText(hostActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                    }else{
                        if (items != null) {
                            int count = getCount();
                            if (position < count) {
                                PbMyTitleSetting adapterClickModels = (PbMyTitleSetting) getItem(position);
                                adapterClickModels.isChecked = false;
                                // Lowering the count first makes checkedCount + 1 the first slot
                                // after the marker. With count 4, deleting index 2 leaves count 3,
                                // the marker at 3 and the row at 4.
                                adapter.removeItem(position);
                                checkedCount = checkedCount - 1;
                                adapter.insertItem(adapterClickModels, checkedCount + 1);                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void removeItem(int position) {
            items.remove(position);
            notifyDataSetChanged();
        }

        public void insertItem(PbMyTitleSetting myTitleSetting, int position) {
            try {
                // Exceptions from the insert, for example a position beyond the end, are swallowed
                // without a refresh.
                items.add(position, myTitleSetting);
                notifyDataSetChanged();
            }catch (Exception ignored) {

            }
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            PbMyTitleSetting adapterClickModels = (PbMyTitleSetting)getItem(position);
            // Recycled views carry their holder in the tag, so each bind must set all visibilities
            // again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.titleText = (TextView)convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addButton = (ImageView)convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.titleText.setText(adapterClickModels.name);
            // The marker row shows only its text; all three controls are hidden.
            if (adapterClickModels.id.isEmpty()) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
            }else {
                // Selected rows show delete and drag; unselected rows show add and drag.
                if (adapterClickModels.isChecked) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            }
            // New listeners on every bind tie the buttons to this row's current position.
            holder.addButton.setOnClickListener(new ItemButtonListener(position, holder));
            holder.deleteButton.setOnClickListener(new ItemButtonListener(position, holder));
            return convertView;
        }
        class ViewHolder {
            TextView titleText;
            ImageView deleteButton;
            ImageView dragHandle;
            ImageView addButton;

        }
    }
}
