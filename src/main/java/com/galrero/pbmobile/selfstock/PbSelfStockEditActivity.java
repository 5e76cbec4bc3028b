/*
 * Shows the saved stock list as a drag-sortable list whose rows can be checked, pinned to the top,
 * reordered or deleted, and writes the result back to the self-stock manager when the screen
 * closes. On creation each saved code that has a name table is copied into stockItems, with a
 * matching false entry in checkedFlags. Every reorder or removal must shift both lists in step,
 * because getView reads the check state by the same position. The adapter records removed rows in
 * removedItems and drops moved rows from it again. finish passes the final order and that list to
 * updateSelfStock. selectedCount tracks how many flags are true and drives the delete label and
 * the select-all box.
 */
package com.galrero.pbmobile.selfstock;

import net.minidev.json.JSONObject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class PbSelfStockEditActivity extends PbBaseActivity implements View.OnClickListener {
    private PbDragSortListView dragListView;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    private Button deleteButton;
    /**
     * The same list instance the adapter wraps, so adapter removals and inserts change it
     * directly.
     */
    private ArrayList<PbNameTableItem> stockItems;
    /**
     * Created lazily on the first removal and stays null if nothing is removed; it is handed to
     * updateSelfStock as it stands.
     */
    private ArrayList<PbNameTableItem> removedItems;
    /**
     * Parallel to stockItems: index i holds the check state of row i, so its size must always
     * equal the adapter's count.
     */
    private ArrayList<Boolean> checkedFlags;
    /**
     * Kept by hand in every handler rather than recounted from checkedFlags; each change is
     * followed by a refresh of the delete button text.
     */
    private int selectedCount;
    private TextView middleTitleView;
    private TextView doneView;
    private EditAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_mystock_edit_activity);

        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        updatePageName();
        initViews();
    }

    @Override
    public void finish() {
        // Saving before super.finish means the done button, which calls finish, always persists
        // the edited order and removals.
        saveSelfStocks();
        super.finish();
    }

    private void updatePageName() {
        stockItems = new ArrayList<PbNameTableItem>();
        checkedFlags = new ArrayList<Boolean>();

        // Codes with no CodeInfo or no name table for their market are skipped, so the list can be
        // shorter than the saved count.
        int count = PbSelfStockManager.getInstance().getSelfStockNum();
        for (int i = 0; i < count; i++) {
            PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
            if (codeInfo != null) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                if (nameTable != null) {
                    PbNameTableItem tableItem = new PbNameTableItem();
                    // getItemData fills the empty tableItem in place from the market's name table.
                    nameTable.getItemData(tableItem, codeInfo.MarketID, codeInfo.ContractID);
                    stockItems.add(tableItem);
                    checkedFlags.add(false);
                }
            }
        }
        // Sets the inherited page id and routes incoming messages to messageHandler.
        uiId = 803001;
        uiHandler = messageHandler;
    }

    @SuppressLint("UseSparseArrays")
    private void initViews() {
        middleTitleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        middleTitleView.setVisibility(View.VISIBLE);
        middleTitleView.setText(R.string.IDS_ZiXuanBianJi);
        doneView = (TextView) findViewById(R.id.tv_public_head_right);
        doneView.setText(R.string.IDS_KWanCheng);
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.btn_pb_mystock_edit_delete);
        // selectedCount is still 0 here, so the button first shows the delete label followed by a
        // count of 0.
        String deleteString = String.format("%s(%d)", this.getResources().getString(R.string.IDS_Delete), selectedCount);
        deleteButton.setText(deleteString);
        deleteButton.setOnClickListener(this);
        selectAllText = (TextView) findViewById(R.id.tv_pb_mystock_edit_checkbox_all);
        selectAllCheckBox = (CheckBox) findViewById(R.id.check_pb_mystock_edit_checkbox_all);

        dragListView = (PbDragSortListView) findViewById(R.id.pb_self_edit_dslvlist);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);

        adapter = new EditAdapter(this, stockItems);
        dragListView.setAdapter(adapter);

        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // The box state after the click decides the branch: checked marks every row and
                // sets the count to the list size, unchecked clears all and sets it to 0.
                if (checkBox.isChecked()) {
                    selectedCount = stockItems.size();
                    for (int i = 0; i < stockItems.size(); i++) {
                        checkedFlags.set(i, true);
                    }
                    selectAllText.setText(R.string.IDS_QuanBuXuan);
                    String deleteString = String.format("%s(%d)", PbSelfStockEditActivity.this.getResources().getString(R.string.IDS_Delete), selectedCount);
                    deleteButton.setText(deleteString);
                } else {
                    selectedCount = 0;
                    for (int i = 0; i < stockItems.size(); i++) {
                        checkedFlags.set(i, false);
                    }
                    selectAllText.setText(R.string.IDS_QuanXuan);
                    String deleteString = String.format("%s(%d)", PbSelfStockEditActivity.this.getResources().getString(R.string.IDS_Delete), selectedCount);
                    deleteButton.setText(deleteString);
                }
                // Needed so the visible row checkboxes are rebound from the new flags.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The flags between from and to are shifted one step toward from and the moved flag
            // lands at to. For example, from 1 to 3 with flags [a,b,c,d] gives [a,c,d,b], matching
            // items [A,B,C,D] becoming [A,C,D,B].
            if (from != to) {
                PbNameTableItem item = adapter.getItemAt(from);
                boolean oldChecked = checkedFlags.get(from);
                if (from > to) {
                    for (int i = from; i > to; i--) {
                        checkedFlags.set(i, checkedFlags.get(i - 1));
                    }
                } else {
                    for (int i = from; i < to; i++) {
                        checkedFlags.set(i, checkedFlags.get(i + 1));
                    }
                }
                checkedFlags.set(to, oldChecked);
                // removeAt records the item in removedItems and insertItem removes it again, so a
                // moved row is not saved as deleted.
                adapter.removeAt(from);
                adapter.insertItem(item, to);
            }
        }
    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // List.remove(int) returns the removed Boolean; true means the row was checked, so the
            // count drops by one.
            if (checkedFlags.remove(which)) {
                selectedCount--;
            }
            adapter.removeAt(which);
            String deleteString = String.format("%s(%d)", PbSelfStockEditActivity.this.getResources().getString(R.string.IDS_Delete), selectedCount);
            deleteButton.setText(deleteString);
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_pb_mystock_edit_delete:
                if (removedItems == null) {
                    removedItems = new ArrayList<PbNameTableItem>();
                }
                // The index only advances past unchecked rows, because a removal shifts the next
                // row into slot i. For example, flags [true,false,true] remove row 0, skip the new
                // row 0, then remove the new row 1, leaving [false].
                for (int i = 0; i < checkedFlags.size(); ) {
                    boolean isChecked = checkedFlags.get(i);
                    if (isChecked) {
                        checkedFlags.remove(i);
                        adapter.removeAt(i);
                        selectedCount--;
                    } else {
                        i++;
                    }
                }
                // Once no rows remain, the select-all box and its text are reset to the unselected
                // state.
                if (checkedFlags.isEmpty()) {
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setText(R.string.IDS_QuanXuan);
                }

                String deleteString = String.format("%s(%d)", PbSelfStockEditActivity.this.getResources().getString(R.string.IDS_Delete), selectedCount);
                deleteButton.setText(deleteString);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_public_head_right:
                finish();
                break;
            // The left header button is handled here but does nothing.
            case R.id.tv_public_head_left:
                break;
        }
    }

    /**
     * Adapter over the activity's stockItems; removeAt and insertItem also keep the activity's
     * removedItems in line with what is moved or dropped.
     */
    public class EditAdapter extends BaseAdapter {
        private Context context;
        ArrayList<PbNameTableItem> items;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public EditAdapter(Context context, ArrayList<PbNameTableItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public PbNameTableItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes whenever rows are moved.
            return position;
        }

        public void removeAt(int position) {
            PbNameTableItem item = getItemAt(position);

            if (item != null) {
                if (removedItems == null) {
                    removedItems = new ArrayList<PbNameTableItem>();
                }
                // contains relies on the item's equals, so an item already recorded is not added
                // twice.
                if (!removedItems.contains(item)) {
                    removedItems.add(item);
                }
            }

            items.remove(position);
            notifyDataSetChanged();
        }

        public void insertItem(PbNameTableItem item, int position) {
            // Reinserting a row removes it from removedItems, undoing the record made by the
            // preceding removeAt.
            if (removedItems != null && removedItems.contains(item)) {
                removedItems.remove(item);
            }

            items.add(position, item);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row view is inflated once and its child views are cached in a ViewHolder tag;
            // recycled views reuse that holder.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_mystock_edit_listview_item_drag, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_pb_mystock_edit_checkbox);
                holder.titleView = (PbAutoScaleTextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.codeView = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_mystock_edit_code);
                holder.pinIcon = (ImageView) convertView.findViewById(R.id.pb_mystock_edit_zhiding);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PbNameTableItem item = items.get(position);

            // The record is filled from a fresh name table lookup. If the market has no name
            // table, codeText stays an empty string.
            PbStockRecord stockRecord = new PbStockRecord();
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(item.MarketID);

            PbNameTableItem tableItem;
            String codeText = "";
            if (nameTable != null) {
                tableItem = new PbNameTableItem();
                nameTable.getItemData(tableItem, item.MarketID, item.ContractID);

                stockRecord.ContractName = tableItem.ContractName;
                stockRecord.MarketID = tableItem.MarketID;
                stockRecord.ContractID = tableItem.ContractID;
                stockRecord.ExchContractID = tableItem.ExchContractID;
                stockRecord.GroupFlag = tableItem.GroupFlag;
                codeText = QuoteFormatter.getFieldTextOf(stockRecord, 10);
            }

            String storageInfo = item.ContractName;
            // The quote source depends on the market kind: stock options, future options or
            // anything else. For both option kinds, a name that splitOptionName can split shows
            // part 0 as the title and part 1 as the code; otherwise the contract name and the
            // formatted code are shown.
            if (MarketTypeUtil.isStockOptionMarket(item.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, item.MarketID, item.ContractID, false);
                ArrayList<String> list = new ArrayList<>();
                if (MarketTypeUtil.splitOptionName(storageInfo, list)) {
                    holder.titleView.setText(list.get(0));
                    holder.codeView.setText(list.get(1));
                } else {
                    holder.titleView.setText(storageInfo);
                    holder.codeView.setText(codeText);
                }
            } else if (MarketTypeUtil.isFutureOptionMarket(item.MarketID, item.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, item.MarketID, item.ContractID, false);
                StringBuilder name = new StringBuilder();

                ArrayList<String> list = new ArrayList<>();
                if (MarketTypeUtil.splitOptionName(storageInfo, list)) {
                    holder.titleView.setText(list.get(0));
                    holder.codeView.setText(list.get(1));
                } else {
                    holder.titleView.setText(storageInfo);
                    holder.codeView.setText(codeText);
                }
            } else {
                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);

                holder.titleView.setText(storageInfo);
                holder.codeView.setText(codeText);
            }
            // The checkbox is always set from checkedFlags, because a recycled view may still
            // carry the state of another row.
            if (checkedFlags.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // New listeners are made on every bind so that each one captures the position this
            // view now shows.
            holder.checkBox.setOnClickListener(new ItemClickListener(position, holder));
            holder.pinIcon.setOnClickListener(new ItemClickListener(position, holder));
            return convertView;
        }

        /**
         * Holds the position and holder captured at bind time; clicks on the pin icon or the
         * checkbox act on that position.
         */
        class ItemClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public ItemClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if (v == holder.pinIcon) {
                    if (items != null) {
                        int count = getCount();
                        // Pinning moves the row to index 0, and row 0 itself is ignored. The flags
                        // shift down by one, so position 2 with flags [a,b,c] becomes [c,a,b].
                        if ((position < count) && (position != 0)) {
                            PbNameTableItem item = getItemAt(position);
                            boolean oldChecked = checkedFlags.get(position);
                            for (int i = position; i > 0; i--) {
                                checkedFlags.set(i, checkedFlags.get(i - 1));
                            }
                            checkedFlags.set(0, oldChecked);
                            adapter.removeAt(position);
                            adapter.insertItem(item, 0);
                        }
                    }
                } else if (v == holder.checkBox) {
                    if (items != null) {
                        // The toggle adjusts selectedCount by one according to the box's new state
                        // and stores that state in the row's flag.
                        if (position < items.size()) {
                            CheckBox checkBox = (CheckBox) v;
                            if (checkBox.isChecked()) {
                                selectedCount++;
                                checkedFlags.set(position, true);
                            } else {
                                selectedCount--;
                                checkedFlags.set(position, false);
                            }
                        }
                        // The select-all box is checked only when every remaining row is selected,
                        // so a single uncheck clears it.
                        if (selectedCount == items.size()) {
                            selectAllCheckBox.setChecked(true);
                            selectAllText.setText(R.string.IDS_QuanBuXuan);
                        } else {
                            selectAllCheckBox.setChecked(false);
                            selectAllText.setText(R.string.IDS_QuanXuan);
                        }
                        String deleteString = String.format("%s(%d)", PbSelfStockEditActivity.this.getResources().getString(R.string.IDS_Delete), selectedCount);
                        deleteButton.setText(deleteString);
                    }
                }
            }
        }

        class ViewHolder {
            CheckBox checkBox;
            PbAutoScaleTextView titleView;
            PbAutoScaleTextView codeView;
            ImageView pinIcon;
            ImageView dragHandle;
        }
    }

    /**
     * Collects the adapter's rows in their current on-screen order, which becomes the saved order.
     */
    private void saveSelfStocks() {

        ArrayList<PbNameTableItem> nameEntryList = new ArrayList<PbNameTableItem>();
        for (int i = 0; i < adapter.getCount(); i++) {
            nameEntryList.add(adapter.getItemAt(i));
        }
        // lastIndex and previousIndex are inherited values passed through unchanged; removedItems
        // may still be null here.
        PbSelfStockManager.getInstance().updateSelfStock(lastIndex, previousIndex, "3", nameEntryList, removedItems);
    }


    /**
     * Messages are acted on only when a data bundle exists and preHandleMessage accepts the
     * message.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                if (preHandleMessage(msg)) {
                    // Bundle.getInt returns 0 when the key is absent.
                    int iReservId = bundle.getInt("reservId");
                    int iFunctionId = bundle.getInt("functionNO");
                    JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");

                    switch (msg.what) {
                        case 1002:
                            // Only this message type and function number are forwarded to
                            // processPopWindow, with the JSON payload and reserve id; all other
                            // messages are ignored.
                            if (iFunctionId == 56005) {
                                PbSelfStockEditActivity.this.processPopWindow(jsonObject, iReservId);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
}
