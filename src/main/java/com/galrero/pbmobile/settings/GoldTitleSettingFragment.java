/*
 * Shows a drag-sortable list of title settings and writes the checked ones, in their on-screen
 * order, through PbGlobalData to PbGoldTitleSetting.xml. initPage fetches the current and full
 * title lists and builds adapterTitles in three parts: selected entries, a placeholder row, then
 * unselected entries. It hands that list to GoldTitleAdapter with a starting _fixedCount. The drop
 * listener and the row buttons move rows across the placeholder, flip isChecked and keep
 * _fixedCount equal to the placeholder's index. onPause saves through saveTitleSettings, guarded
 * by isSaved, and showing the page again saves synchronously and then rebuilds it.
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

public class GoldTitleSettingFragment extends BaseFragment {

    /**
     * Inflated in createView; setupListView looks up the drag list inside it, so createView must
     * have run before initPage.
     */
    private View rootView;
    /**
     * Entries from allTitles whose id matches any entry here, isFixed or not, are left out of the
     * unselected part of the list.
     */
    private ArrayList<PbMyTitleSetting> currentTitles;
    /**
     * Holds the entries of currentTitles whose isFixed is false; only its size is used afterwards,
     * as the adapter's starting _fixedCount.
     */
    private ArrayList<PbMyTitleSetting> fixedTitles;
    /**
     * The list the adapter shows and edits in place: checked rows, then the placeholder, then
     * unchecked rows.
     */
    private ArrayList<PbMyTitleSetting> adapterTitles;
    private ArrayList<PbMyTitleSetting> allTitles;

    private PbDragSortListView listView;
    private GoldTitleAdapter adapter;

    /**
     * The drop listener recognises the divider row by this name, while getView and checkedTitles
     * recognise it by its empty id.
     */
    private static String placeholderTitle = "可添加抬头";

    /**
     * Set once saveTitleSettings has started a write; initPage and onResume clear it.
     */
    public boolean isSaved = false;

    @Override
    public View createView() {
        // 初始化视图
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    @Override
    public void initPage() {
        // Rebuilding the page starts a new unsaved session, so the next pause saves again.
        isSaved = false;
        fixedTitles = new ArrayList<>();
        adapterTitles = new ArrayList<>();

        // Each call fetches both lists again, so the rebuilt list follows what PbGlobalData
        // returns rather than what the adapter last held.
        currentTitles = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
        allTitles = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ_ALL();

        // Only non-isFixed entries go above the placeholder; their isChecked is left as they carry
        // it, and the drop and click logic read it to tell the two sections apart.
        for (int i = 0; i < currentTitles.size(); i++) {
            PbMyTitleSetting setting = currentTitles.get(i);
            if (!setting.isFixed) {
                fixedTitles.add(setting);
                adapterTitles.add(setting);
            }
        }
        // The placeholder lands at index fixedTitles.size(), the same value the adapter gets as
        // _fixedCount; with three selected entries it sits at index 3.
        PbMyTitleSetting setting = new PbMyTitleSetting();
        setting.name = placeholderTitle;
        setting.id = "";
        adapterTitles.add(setting);

        // Appends, unchecked and below the placeholder, every entry of allTitles whose id matches
        // no entry of currentTitles; the inner loop is a linear id scan for each candidate.
        for (int i = 0; i < allTitles.size(); i++) {
            PbMyTitleSetting setting_temp = allTitles.get(i);
            boolean isAppend=true;
            for(int j=0;j<currentTitles.size();j++){
                PbMyTitleSetting setting_checked = currentTitles.get(j);
                if (setting_checked.id.equals(setting_temp.id)){
                    isAppend=false;
                    break;
                }
            }

            if(isAppend){
                setting_temp.isChecked=false;
                adapterTitles.add(setting_temp);
            }
        }

        setupListView();
    }

    private void setupListView() {
        listView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        // The adapter edits adapterTitles directly, and each initPage builds a new adapter, so
        // earlier adapters are simply replaced.
        adapter = new GoldTitleAdapter(hostActivity, adapterTitles, fixedTitles.size());
        listView.setAdapter(adapter);

        // Rows respond only to dragging and to their own add and delete buttons.
        listView.setDragEnabled(true);
        // listView.setClickable禁用调用item
        listView.setClickable(false);


    }

    /**
     * Moves a dragged row and sets its checked state from the side of the placeholder it lands on.
     * With _fixedCount 4, dragging a checked row from 1 to 6 unchecks it, drops _fixedCount to 3
     * and leaves the placeholder at 3; dragging an unchecked row from 6 to 2 checks it and raises
     * both to 5.
     */
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            if (from != to)
            {
                PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(from);
                // The placeholder row itself is never moved.
                if(!item.name.equals(placeholderTitle)){
                    if(to >= adapter._fixedCount && item.isChecked){
                        // Unchecking is refused while _fixedCount is 3 or less, keeping at least
                        // three checked rows; the row stays where it was.
                        if(adapter._fixedCount - 1 <= 2){
                            Toast.makeText(hostActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();

                            return;
                        }
                        item.isChecked = false;
                        adapter._fixedCount--;
                    }else if(to <= adapter._fixedCount && !item.isChecked){
                        item.isChecked = true;
                        adapter._fixedCount++;
                    }else if(from == adapter._fixedCount){
                        return;
                    }
                    // The target index is applied to the list after removal; this keeps the
                    // placeholder at _fixedCount in both drag directions.
                    adapter.removeItem(from);
                    adapter.insertItem(item, to);
                }
            }
        }
    };

    /**
     * Drops the row outright without changing isChecked or _fixedCount.
     */
    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener()
    {
        @Override
        public void remove(int which)
        {
            adapter.removeItem(which);
        }
    };


    /**
     * This saves the checked titles once per session. The list is gathered on the calling thread
     * and written from a background thread. The isSaved flag stops onPause from saving twice
     * before onResume clears it.
     */
    public  void saveTitleSettings()
    {
        if(!isSaved){
            // Built before the thread starts, so the background write iterates its own ArrayList
            // rather than the adapter's list that the UI may keep changing.
            final ArrayList<PbMyTitleSetting> gpArray = checkedTitles();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbGoldTitleSetting.xml", gpArray);
                }
            }).start();

            // Set as soon as the thread is started, not when the write finishes.
            isSaved = true;
        }
    }

    /**
     * Keeps rows below _fixedCount checked, the placeholder at index _fixedCount, and unchecked
     * rows after it.
     */
    public class GoldTitleAdapter extends BaseAdapter
    {
        private Context context;
        ArrayList<PbMyTitleSetting> items;
        /**
         * Public so the fragment's drop listener can change it; it also serves as the
         * placeholder's index.
         */
        public int _fixedCount;

        public GoldTitleAdapter(Context ctx, ArrayList<PbMyTitleSetting> apps, int fixedCount)
        {
            context = ctx;
            items = apps;
            _fixedCount = fixedCount;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are plain positions, so a row's id changes whenever rows move.
            return position;
        }

        public void removeItem(int position)
        {
            items.remove(position);
            notifyDataSetChanged();
        }

        public void insertItem(PbMyTitleSetting item, int position){
            try{
                // If position is past the end, add throws and the exception is ignored, so no
                // refresh follows.
                items.add(position, item);
                notifyDataSetChanged();
            }catch(Exception e){

            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup)
        {
            PbMyTitleSetting setting = (PbMyTitleSetting) this.getItem(i);

            ViewHolder holder;
            // A recycled row reuses the ViewHolder kept in its tag instead of repeating the
            // lookups.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.nameText = (TextView) view.findViewById(R.id.headEditActivity_text);
                holder.deleteButton = (ImageView) view.findViewById(R.id.click_delete);
                holder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
                holder.addButton = (ImageView) view.findViewById(R.id.click_add);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // 抬头名称
            holder.nameText.setText(setting.name);
            // 按条目状态显示按钮
            if(setting.id.isEmpty()){
                // An empty id marks the placeholder, which shows only its name; checked rows offer
                // delete and drag, unchecked rows offer add and drag.
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
            }else if(setting.isChecked){
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            }else{
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
            }

            // Listeners are rebound on every call so a recycled row carries its current position.
            holder.addButton.setOnClickListener(new ItemClickListener(i,holder));
            holder.deleteButton.setOnClickListener(new ItemClickListener(i,holder));


            return view;
        }

        class ViewHolder {
            TextView nameText;
            ImageView deleteButton;
            ImageView dragHandle;
            ImageView addButton;
        }

        /**
         * onClick tells the pressed button apart by comparing the clicked view with the holder's
         * buttons.
         */
        class ItemClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public ItemClickListener(int i,ViewHolder holder){
                this.position = i;
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {

                if(view == holder.addButton)
                {
                    if(items != null)
                    {
                        // The stored position is checked against the current count, since rows may
                        // have changed after this listener was bound.
                        int ccount = GoldTitleAdapter.this.getCount();
                        if(position < ccount)
                        {
                            PbMyTitleSetting item = (PbMyTitleSetting) GoldTitleAdapter.this.getItem(position);
                            item.isChecked = true;

                            // Uses the fragment's adapter field, the same instance as this
                            // adapter. With _fixedCount 4 and a tap on row 7, the row is
                            // reinserted at 4, just above the placeholder, and _fixedCount becomes
                            // 5.
                            adapter.removeItem(position);
                            adapter.insertItem(item, _fixedCount);
                            _fixedCount++;

                        }
                    }
                }
                else if(view == holder.deleteButton)
                {
                    // Same minimum as the drop listener: nothing is removed while _fixedCount is 3
                    // or less.
                    if(_fixedCount - 1 < 3){
                        Toast.makeText(hostActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                    }else{
                        if(items != null)
                        {
                            int ccount = GoldTitleAdapter.this.getCount();
                            if(position < ccount)
                            {
                                PbMyTitleSetting item = (PbMyTitleSetting) GoldTitleAdapter.this.getItem(position);
                                item.isChecked=false;
                                // Moves the row to just below the placeholder: with _fixedCount 5
                                // and row 1 deleted, the placeholder drops to 4, _fixedCount to 4,
                                // and the row is inserted at 5.
                                adapter.removeItem(position);
                                _fixedCount--;
                                adapter.insertItem(item, _fixedCount + 1);
                            }
                        }
                    }

                }

            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden)
    {
        // When the page is shown again, the current list is saved and then reloaded from
        // PbGlobalData.
        if (!hidden) {
            // Runs on the calling thread, unlike saveTitleSettings, and must come before initPage
            // because checkedTitles reads the old adapter.
            PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbGoldTitleSetting.xml", checkedTitles());
            // Also clears isSaved and builds a new adapter.
            initPage();
        }
        super.onVisibilityChanged(hidden);
    }

    /**
     * Rows are collected in on-screen order, so the saved order matches the displayed one; the
     * empty-id test keeps the placeholder out.
     */
    private ArrayList<PbMyTitleSetting> checkedTitles() {
        ArrayList<PbMyTitleSetting> gpArray = new ArrayList<>();
        for(int i=0;i<adapter.getCount();i++){
            PbMyTitleSetting setting = (PbMyTitleSetting)adapter.getItem(i);
            if(setting.isChecked && !setting.id.isEmpty()){
                gpArray.add(setting);
            }
        }
        return gpArray;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing isSaved lets the next onPause save the list again.
        isSaved = false;


    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page saves the edited list.
        if(!isSaved)
            saveTitleSettings();
    }


    /**
     * A message is ignored unless it carries a bundle and preHandleMessage accepts it.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            if (data == null || !preHandleMessage(msg))
                return;

            int reservid = data.getInt("reservId");
            int nFunctionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            // Only msg.what 1002 with functionNO 56005 is acted on, passing jData and reservId to
            // processPopWindow; this needs the host activity to be a PbBaseActivity.
            switch (msg.what)
            {
                case 1002:
                {
                    switch (nFunctionNo)
                    {
                        case 56005:
                            ((PbBaseActivity) hostActivity).processPopWindow(jData, reservid);
                            break;
                    }
                }
                break;
            }
        }
    };

}
