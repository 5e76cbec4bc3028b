/*
 * Lets the user choose and order a set of titles in a drag-sortable list and stores the choice
 * when the page pauses. initPage reads two title lists from PbGlobalData and builds one adapter
 * list: checked titles first, then a label row with an empty id, then unchecked titles not yet in
 * the current set. TitleAdapter.checkedCount marks the boundary between the two groups, and the
 * drop listener and the add and delete buttons update it as they move items across.
 * saveTitleSettings writes the checked rows in list order on a background thread, guarded by the
 * saving flag that initPage and onResume clear.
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

public class TitleSettingFragment extends BaseFragment {
	/**
	 * Text of the separator row; the drop listener finds that row by this name, while getView and
	 * the save loop find it by its empty id.
	 */
	private static String ADD_TITLE_LABEL = "可添加抬头";
	
	private View rootView;
	private TitleAdapter adapter;
	private PbDragSortListView dragListView;
	
	private ArrayList<PbMyTitleSetting> allTitles;
	private ArrayList<PbMyTitleSetting> fixedTitles;
	private ArrayList<PbMyTitleSetting> adapterItems;
	private ArrayList<PbMyTitleSetting> allTitleSettings;
	
	/**
	 * Set once a save has started, so onPause starts no second one until initPage or onResume
	 * clears it.
	 */
	public boolean saving = false;
	
	
	/**
	 * Acts only on messages that pass preHandleMessage with what 1002 and functionNO 56005,
	 * passing the JSON payload and reservId to the host activity's processPopWindow.
	 */
	TradeLoginHandler messageHandler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data != null && preHandleMessage(msg)) {
				int reservId = data.getInt("reservId");
				int FunctionNo = data.getInt("functionNO");
				JSONObject jData = (JSONObject) data.getSerializable("jData");
				switch (msg.what) {
				case 1002:
					if (FunctionNo == 56005) {
						((PbBaseActivity)hostActivity).processPopWindow(jData, reservId);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	  public View createView() {
		rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_title_setting_qh, null);
		return rootView;
	}

	@Override
	public void initPage() {
		saving = false;
		
		//抬头
		allTitles = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
		allTitleSettings = PbGlobalData.getInstance().getQQTitleSettingArray_DZ_ALL();
		fixedTitles = new ArrayList<PbMyTitleSetting>();
		adapterItems = new ArrayList<PbMyTitleSetting>();
		// Titles whose isFixed is false are marked checked and placed at the top; their count
		// becomes the adapter's starting checkedCount, which is also the label row's index.
		for (int i = 0; i < allTitles.size(); i++) {
			PbMyTitleSetting title = allTitles.get(i);
			if (!title.isFixed) {
				title.isChecked = true;
				fixedTitles.add(title);
				adapterItems.add(title);
			}
		}
		PbMyTitleSetting addItem = new PbMyTitleSetting();
		addItem.name = ADD_TITLE_LABEL;
		addItem.id = "";
		adapterItems.add(addItem);
		// Each title from the full set whose id matches nothing in allTitles goes below the label,
		// unchecked; the id check scans allTitles once per title.
		for (int i = 0; i < allTitleSettings.size(); i++) {
			PbMyTitleSetting title = allTitleSettings.get(i);
			boolean addFlag = true;
			for (int j = 0; j < allTitles.size(); j++) {
				if (allTitles.get(j).id.equals(title.id)) {
					addFlag = false;
					break;
				}
			}
			if (addFlag) {
				title.isChecked = false;
				adapterItems.add(title);
			}
		}
		
		initListView();
	}
	
	private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				//拖入已选抬头区域则选中，拖出已选抬头区域则取消选中
				PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(from);
				// The label row cannot be dragged, so the boundary row never moves on its own.
				if (item.name.equals(ADD_TITLE_LABEL)) {
					return;
				}
				else {
					// A checked item dropped at or below the boundary becomes unchecked unless
					// fewer than four would remain: with checkedCount 4, 4 - 1 = 3 <= 3, so a
					// toast shows and nothing moves.
					if ((to >= adapter.checkedCount) && (item.isChecked)) {
							if (adapter.checkedCount - 1 <= 3) {
								Toast.makeText(hostActivity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
								return;
							}
						item.isChecked = false;
						adapter.checkedCount--;
					} 
					else if ((to <= adapter.checkedCount) && (!item.isChecked)) {
							item.isChecked = true;
							adapter.checkedCount++;
					}
					else if (from == adapter.checkedCount) {
						return;
					}
					
					// The item is removed before it is inserted, so to indexes the shortened list.
					adapter.removeItem(from);
					adapter.insertItem(item, to);
				}
			}
		}
	};
	
	/**
	 * Drops the row from the list without changing checkedCount.
	 */
	private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.removeItem(which);
		}
	};
	
	private void initListView() {
		dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		// The adapter keeps adapterItems itself, so its edits change that list.
		adapter = new TitleAdapter(hostActivity, adapterItems, fixedTitles.size());
		dragListView.setAdapter(adapter);
		dragListView.setDragEnabled(true);
		dragListView.setClickable(false);
	}
	
	/**
	 * checkedCount is public because the fragment's drop listener edits it directly.
	 */
	public class TitleAdapter extends BaseAdapter {
		private Context context;
		ArrayList<PbMyTitleSetting> items;
		public int checkedCount;
		public TitleAdapter(Context context, ArrayList<PbMyTitleSetting> items, int count) {
			super();
			this.context = context;
			this.items = items;
			this.checkedCount = count;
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
			return position;
		}
		
		public void removeItem(int position) {
			items.remove(position);
		    notifyDataSetChanged();
		}
		
		/**
		 * An exception from add, such as an out-of-range index, is caught and the list is left
		 * unchanged with no refresh.
		 */
		public void insertItem(PbMyTitleSetting title, int position) {
			try {
				items.add(position, title);
		    notifyDataSetChanged();
			} catch (Exception e) {
				
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PbMyTitleSetting item =  (PbMyTitleSetting) getItem(position);
			
			final ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of looking up the views
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.click_delete);
				holder.dragIcon = (ImageView) convertView.findViewById(R.id.drag_handle);
				holder.addIcon = (ImageView) convertView.findViewById(R.id.click_add);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titleText.setText(item.name);
			// The label row shows no icons, so it cannot be added, deleted or dragged by its
			// handle.
			if (item.id.isEmpty()) {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.dragIcon.setVisibility(View.GONE);
				holder.addIcon.setVisibility(View.GONE);
			}
			else {
				if (item.isChecked) {
					holder.deleteIcon.setVisibility(View.VISIBLE);
					holder.dragIcon.setVisibility(View.VISIBLE);
					holder.addIcon.setVisibility(View.GONE);
				}
				else {
					holder.deleteIcon.setVisibility(View.GONE);
					holder.dragIcon.setVisibility(View.VISIBLE);
					holder.addIcon.setVisibility(View.VISIBLE);
				}
			}
			
			// New listeners are made on each bind so they hold this row's current position after
			// items move.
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
				// Moves the row to the boundary index, just above the label: with checkedCount 5
				// and the item at 8, it is inserted at 5, the label shifts to 6, and checkedCount
				// becomes 6.
				if(v == holder.addIcon){
					if(items != null){
						int count = getCount();
						if(position < count){
							PbMyTitleSetting item = (PbMyTitleSetting)getItem(position);
							item.isChecked = true;
							
							adapter.removeItem(position);
							adapter.insertItem(item, checkedCount);
							checkedCount++;
						}
					}
				}
				else if (v == holder.deleteIcon) {
					// Deleting needs at least four checked rows left; otherwise the row is moved
					// just below the label: with checkedCount 6 and the item at 2, the label
					// shifts to 5, checkedCount becomes 5, and the item is inserted at 6.
					if (checkedCount - 1 < 4) {
						Toast.makeText(hostActivity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
					}
					else if(items != null){
						int count = getCount();
						if(position < count){
							PbMyTitleSetting item = (PbMyTitleSetting)getItem(position);
							item.isChecked = false;
							
							adapter.removeItem(position);
							checkedCount--;
							
							adapter.insertItem(item, checkedCount+1);
							
						}
					}
				}
			}
		}
		
	}
	public void saveTitleSettings() {
		if (!saving) {

			// The background thread walks the adapter's list as it stands when the thread runs and
			// keeps checked rows with a non-empty id, in display order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<PbMyTitleSetting> titles = new ArrayList<PbMyTitleSetting>();
					for (int i = 0; i < adapter.getCount(); i++) {
						PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(i);
						if (item.isChecked && !item.id.isEmpty()) {
							titles.add(item);
						}
					}
					PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbQQTitleSetting.xml", titles);
				}
			}).start();
			// The flag is set as soon as the thread starts, not when the write ends.
			saving = true;	
		}
	}
	
	@Override
	public void onVisibilityChanged(boolean hidden) {
		// A shown page is rebuilt from PbGlobalData, so its rows match the stored settings again.
		if (!hidden) {
			initPage();
		}
		super.onVisibilityChanged(hidden);
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		// Leaving the page saves the current selection unless a save has already started.
		if (!saving) {
			saveTitleSettings();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag lets the next pause save again.
		saving = false;
	}
	
}
