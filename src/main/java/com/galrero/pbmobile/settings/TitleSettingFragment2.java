/*
 * Lets the user pick and order the non-fixed titles in a draggable list, and writes the picked
 * ones back through PbGlobalData. initPage builds a single list: the current non-fixed titles
 * first, then a placeholder row with an empty id, then titles from the full list that are absent
 * from the current one, unchecked. The adapter's checkedCount is kept equal to the placeholder's
 * index, and dragging or the row add and delete icons move an entry across it while flipping its
 * isChecked flag. Saving runs on a background thread when the page is paused or hidden, and the
 * saved flag keeps it to one save per visit.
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

public class TitleSettingFragment2 extends BaseFragment {

    private View rootView;
    /**
     * Used as the placeholder row's name, and the drop listener matches this text to recognise
     * that row.
     */
    private static String addItemLabel = "可添加抬头";
    private PbDragSortListView dragListView;
    private ArrayList<PbMyTitleSetting> allTitles;
    private ArrayList<PbMyTitleSetting> selectedTitles;
    private ArrayList<PbMyTitleSetting> displayTitles;
    private ArrayList<PbMyTitleSetting> availableTitles;
    private TitleAdapter adapter;
    /**
     * Reset by initPage and onResume, and set once a save has been started.
     */
    public boolean saved = false;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_title_setting_qh, null);

        return rootView;
    }

    @Override
    public void initPage()    {
        // Each call rebuilds every list from global data, so edits not yet saved are thrown away.
        saved = false;
        allTitles = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();

        availableTitles = PbGlobalData.getInstance().getXHTitleSettingArray_DZ_ALL();
        if (availableTitles == null) {
            availableTitles = new ArrayList<>();
        }
        // selectedTitles only serves to count the non-fixed entries, and that count becomes the
        // adapter's first checkedCount.
        selectedTitles = new ArrayList<>();
        displayTitles = new ArrayList<>();

        // 先把allTitles中没有固定的按顺序依次排列进入selectedTitles
        for (int i = 0; i < allTitles.size(); i++)      {
            PbMyTitleSetting titleSetting = allTitles.get(i);
            // Fixed entries never enter displayTitles, so they are neither shown nor part of the
            // list that is saved.
            if (titleSetting.isFixed == false)      {
                selectedTitles.add(titleSetting);
                displayTitles.add(titleSetting);
            }
        }

        // 增加一个空short id的数据
        PbMyTitleSetting addItem = new PbMyTitleSetting();
        addItem.name = addItemLabel;
        addItem.id = "";
        // Added straight after the current titles, so its index equals selectedTitles.size(),
        // which is the starting checkedCount.
        displayTitles.add(addItem);

        // 将不在allTitles里的数据项加入displayTitles
        for(int i=0;i<availableTitles.size();++i)
        {
            PbMyTitleSetting setting = availableTitles.get(i);
            boolean notInAll = true;
            for(int j=0;j<allTitles.size();++j)
            {
                PbMyTitleSetting allSetting = allTitles.get(j);
                if(allSetting.id.equals(setting.id))
                {
                    notInAll = false;
                    break;
                }
            }
            if(notInAll)
            {
                // Entries below the placeholder start unchecked, which the adapter shows as a drag
                // handle plus an add icon.
                setting.isChecked = false;
                displayTitles.add(setting);
            }
        }

        initDragList();
    }

    private void initDragList() {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        // 注册拖放监听器
        dragListView.setDropListener(dropListener);
        // 注册移除监听器
        dragListView.setRemoveListener(removeListener);
        // The adapter keeps a reference to displayTitles, so its moves rewrite that same list.
        adapter = new TitleAdapter(hostActivity, displayTitles, selectedTitles.size());
        dragListView.setAdapter(adapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    public void saveTitleSettings() {
        if (saved == false) {
            // 最后返回时缓存起来
            final TitleAdapter adapter = this.adapter;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads the adapter's list at the time the thread runs; the placeholder is
                    // dropped by the empty-id check.
                    ArrayList<PbMyTitleSetting> finalArray = new ArrayList<>();
                    // save to xml
                    for (int i = 0; i < adapter.getCount(); i++)   {
                        PbMyTitleSetting titleSetting = (PbMyTitleSetting) adapter.getItem(i);
                        if (titleSetting.isChecked && !titleSetting.id.isEmpty())    {
                            finalArray.add(titleSetting);
                        }
                    }

                    // The list order, which is the on-screen order of the checked rows, is passed
                    // on as it stands.
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbCashTitleSetting.xml", finalArray);
                }
            }).start();
            // This is set before the thread has finished, so a second pause or hide does not start
            // a second save until the page resumes or is shown again.
            saved = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            saveTitleSettings();
        } else {
            // The page is rebuilt from global data each time it is shown again; edits were saved
            // when it was hidden.
            initPage();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        saved = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page writes the list out.
        saveTitleSettings();
    }

    /**
     * Acts only when preHandleMessage accepts the message; for what 1002 with function 56005 it
     * hands the payload and reservId to the host activity's processPopWindow, and every other case
     * is ignored.
     */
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
            int iReservId = bundle.getInt("reservId");
            int iFunctionNo = bundle.getInt("functionNO");
            JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1002:
                    switch (iFunctionNo) {

                        case 56005:
                            // 处理弹窗函数
                            ((PbBaseActivity) hostActivity).processPopWindow(jsonData, iReservId);
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from == to) {
                return;
            }

            PbMyTitleSetting pbMyTitleSetting = (PbMyTitleSetting) adapter.getItem(from);

            if (pbMyTitleSetting.name.equals(addItemLabel)) {    // 不能移动加号
                return;
            }

            // Moving a checked row to or past the placeholder unchecks it, but not when only three
            // or fewer are checked. Example: checkedCount 5, drag from 1 to 7: count becomes 4,
            // removing index 1 shifts the placeholder to 4, and the row is inserted at 7, below
            // it.
            if (to >= adapter.checkedCount && pbMyTitleSetting.isChecked) {
                int count = adapter.checkedCount - 1;
                if (count <= 2) {
                    Toast.makeText(hostActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                    return;
                }

                pbMyTitleSetting.isChecked = false;
                adapter.checkedCount--;
            } else if (to <= adapter.checkedCount && !pbMyTitleSetting.isChecked) {
                pbMyTitleSetting.isChecked = true;
                adapter.checkedCount++;
            } else if (from == adapter.checkedCount) {
                return;
            }

            adapter.removeItem(from);
            adapter.addItem(pbMyTitleSetting, to);
        }
    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.removeItem(which);
        }
    };


    /**
     * Adapter
     */
    public class TitleAdapter extends BaseAdapter {
        ArrayList<PbMyTitleSetting> items;
        private Context context;

        public int checkedCount;

        /**
         * checkedCount must equal the placeholder's index in items; every move below keeps that
         * relation.
         */
        public TitleAdapter(Context context, ArrayList<PbMyTitleSetting> items, int checkedCount) {
            this.context = context;
            this.items = items;
            this.checkedCount = checkedCount;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows move.
            return position;
        }

        public void removeItem(int which) {
            items.remove(which);
            notifyDataSetChanged();
        }

        /**
         * Any exception from the insert, such as an index past the end, is caught and ignored; the
         * item then stays out of the list and no refresh is sent.
         */
        public void addItem(PbMyTitleSetting title, int to) {
            try {
                this.items.add(to, title);
                notifyDataSetChanged();
            }catch (Exception e) {

            }
        }

        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragIcon = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(item.name);

            // Three row kinds: the placeholder shows only text, a checked row shows delete and
            // drag, and an unchecked row shows add and drag.
            if (item.id.isEmpty())     {  // empty id means it's the +
                holder.deleteIcon.setVisibility(View.GONE);
                holder.dragIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.GONE);
            }
            else if (item.isChecked) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.dragIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.GONE);
            }
            else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.dragIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.VISIBLE);
            }

            // New listeners are bound on every call because recycled views may now show a
            // different position.
            holder.addIcon.setOnClickListener(new ItemClickListener(position, holder));
            holder.deleteIcon.setOnClickListener(new ItemClickListener(position, holder));

            return convertView;
        }

        class ViewHolder {
            TextView titleText;
            ImageView deleteIcon;
            ImageView dragIcon;
            ImageView addIcon;
        }

        class ItemClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public ItemClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if (v == holder.addIcon) {  // 点击+，添加
                    if (items != null) {
                        // The row is taken out from below the placeholder, so the placeholder's
                        // index stays checkedCount, and the row is inserted there, pushing the
                        // placeholder down one. Example: count 5, add at 7: inserted at 5,
                        // placeholder to 6, count 6.
                        int count = getCount();
                        if (position < count) {
                            PbMyTitleSetting titleSetting = (PbMyTitleSetting) getItem(position);
                            titleSetting.isChecked = true;
                            adapter.removeItem(position);
                            adapter.addItem(titleSetting, checkedCount);
                            checkedCount++;
                        }
                    }
                } else if (v == holder.deleteIcon) {  // 点击删除
                    // The same minimum of three checked titles as the drop listener.
                    int count = checkedCount - 1;
                    if (count < 3) {
                        Toast.makeText(hostActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    } else if (items != null) {
                        // Removing a row above the placeholder moves the placeholder up to the new
                        // checkedCount, and inserting at checkedCount + 1 puts the row just below
                        // it. Example: count 5, delete at 1: count 4, placeholder at 4, row at 5.
                        count = getCount();
                        if (position < count) {
                            PbMyTitleSetting titleSetting = (PbMyTitleSetting) getItem(position);
                            titleSetting.isChecked = false;
                            adapter.removeItem(position);
                            checkedCount--;
                            adapter.addItem(titleSetting, checkedCount + 1);
                        }
                    }
                }
            }
        }
    }
}
