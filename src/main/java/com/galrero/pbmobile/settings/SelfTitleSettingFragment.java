/*
 * Lets the user pick and order the titles of the self-selected list by dragging rows or tapping
 * add and delete buttons. initPage builds one list from PbGlobalData: current non-fixed titles
 * checked, then a placeholder row with an empty id, then every unused title unchecked. The
 * adapter's fixedCount counts the checked rows, so the placeholder sits at index fixedCount; drops
 * and button taps keep that layout and refuse to leave fewer than three checked. On pause, the
 * checked rows are written in display order on a background thread, at most once per showing.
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

public class SelfTitleSettingFragment extends BaseFragment
{
	/**
	 * Name of the placeholder row; drop finds that row by comparing names with this value.
	 */
	private static String addTitleLabel = "\u53ef\u6dfb\u52a0\u62ac\u5934";
	
	private View contentView;
	private ArrayList<PbMyTitleSetting> titleSettings;
	private ArrayList<PbMyTitleSetting> visibleTitles;
	private ArrayList<PbMyTitleSetting> adapterItems;
	private ArrayList<PbMyTitleSetting> allTitles;
	private PbDragSortListView dragListView;
	private SelfTitleAdapter adapter;
	
	/**
	 * Set when a save starts and cleared by initPage and onResumePage.
	 */
	public boolean isSaving = false;
	@Override
	public View createView()
	{
		contentView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_title_setting_qh, null);
		return contentView;
	}

	@Override
	public void initPage()
	{
		isSaving = false;
		titleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
		allTitles = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ_ALL();
		visibleTitles = new ArrayList<PbMyTitleSetting>();
		adapterItems = new ArrayList<PbMyTitleSetting>();
		for(int i = 0;i < titleSettings.size();i++)
		{
			PbMyTitleSetting o = titleSettings.get(i);
			// Fixed titles get no row, so they cannot be moved or removed on this page.
			if(!o.isFixed)
			{
				o.isChecked = true;
				visibleTitles.add(o);
				adapterItems.add(o);
			}
		}
		
		PbMyTitleSetting addItem = new PbMyTitleSetting();
		addItem.name = addTitleLabel;
		addItem.id = "";
		adapterItems.add(addItem);
		
		for(int i=0;i<allTitles.size();i++)
		{
			PbMyTitleSetting o = allTitles.get(i);
			// exist stays true only when no entry of titleSettings, fixed ones included, has the
			// same id and subID. Example: 4 chosen and 3 unused titles give rows 0-3 checked, row
			// 4 the placeholder and rows 5-7 unchecked.
			boolean exist = true;
			for(int j = 0;j<titleSettings.size();j++)
			{
				PbMyTitleSetting p = titleSettings.get(j);
				if(p.id.equals(o.id) && p.subID.equals(o.subID))
				{
					exist = false;
					break;
				}
			}
			if(exist)
			{
				o.isChecked = false;
				adapterItems.add(o);
			}
		}
		
		initListView();
	}
	
	private void initListView()
	{
		dragListView = (PbDragSortListView) contentView.findViewById(R.id.dslvList);
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		// The adapter gets adapterItems itself, so its edits change the fragment's list. Its
		// fixedCount is the number of checked rows, which is also the placeholder's index.
		adapter = new SelfTitleAdapter(hostActivity, adapterItems, visibleTitles.size());
		dragListView.setAdapter(adapter);
		dragListView.setDragEnabled(true);
		dragListView.setClickable(false);
	}
	
	private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				PbMyTitleSetting ms = (PbMyTitleSetting) adapter.getItem(from);
				if(ms.name.equals(addTitleLabel))
					return;
				// A checked row dropped at or past the placeholder is unchecked, and an unchecked
				// row dropped at or above it is checked; fixedCount follows so that the
				// placeholder index stays right. Example: with fixedCount 4, dropping row 6 at 2
				// gives fixedCount 5, checked rows 0-4 and the placeholder at 5.
				if (to >= adapter.fixedCount && ms.isChecked)
				{
					// fixedCount - 1 <= 2 means unchecking would leave fewer than three checked
					// rows, so the drop is refused with a toast.
					if(adapter.fixedCount-1<=2)
					{
						Toast.makeText(hostActivity, "\u8bf7\u81f3\u5c11\u4fdd\u7559\u4e09\u4e2a\u62ac\u5934\uff01", Toast.LENGTH_LONG).show();
						return;
					}
					ms.isChecked = false;
					adapter.fixedCount--;
				}
				else if (to <= adapter.fixedCount && !ms.isChecked)
				{
					ms.isChecked = true;
					adapter.fixedCount++;
				}
				else if (from == adapter.fixedCount)
				{
					return;
				}
				
				// Removing first and then inserting at to leaves the row at index to of the new
				// list.
				adapter.removeItem(from);
				adapter.insertItem(ms, to);
			}
		}
	};
	
	private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener()
	{
		@Override
		public void remove(int which)
		{
			adapter.removeItem(which);
		}
	};
	
	public class SelfTitleAdapter extends BaseAdapter
	{
		ArrayList<PbMyTitleSetting> items;
		public int fixedCount;
		private Context context;

		public SelfTitleAdapter(Context context, ArrayList<PbMyTitleSetting> objects, int fixedCount)
		{
			this.context = context;
			this.items = objects;
			this.fixedCount = fixedCount;
		}

		public int getCount()
		{
			return items.size();
		}

		public Object getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public void removeItem(int which)
		{
			items.remove(which);
			notifyDataSetChanged();
		}

		public void insertItem(PbMyTitleSetting object, int at)
		{
				// An index outside 0 to size makes add throw; the exception is swallowed and
				// nothing is inserted.
				try {
					items.add(at, object);
					notifyDataSetChanged();
				} catch (Exception e) {
				}
		}

		class ViewHolder
		{
			TextView titleText;
			ImageView deleteButton;
			ImageView dragHandle;
			ImageView addButton;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);

			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.click_delete);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				holder.addButton = (ImageView) convertView.findViewById(R.id.click_add);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(item.name);

			// An empty id marks the placeholder, which shows no buttons and no drag handle.
			if(item.id.isEmpty())
			{//不可添加
				holder.deleteButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
			}
			else
			{
				if(item.isChecked)
				{//已经添加
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.dragHandle.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.GONE);
				}
				else
				{//可以添加
					holder.deleteButton.setVisibility(View.GONE);
					holder.dragHandle.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.VISIBLE);
				}
			}
			
			// Listeners are made anew on each bind because a recycled view may now show another
			// position.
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
		        	if(items!=null && position<getCount())
					{
						PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
						item.isChecked = true;
						// Putting the row at fixedCount, the placeholder's index, pushes the
						// placeholder down one, and then fixedCount grows. Example: with
						// fixedCount 4, a tap on row 6 puts the title at 4 and the placeholder at
						// 5.
						adapter.removeItem(position);
						adapter.insertItem(item, fixedCount);
						fixedCount++;
					}
		        }
		        else if(v == holder.deleteButton)
		        {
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
						// After the removal and the decrement, the placeholder is at fixedCount,
						// so fixedCount + 1 is the first available row. Example: with fixedCount
						// 5, a tap on row 1 leaves the placeholder at 4 and the title at 5.
						adapter.insertItem(item, fixedCount+1);
					}
		        }
			}
	    }
	}

	@Override
	public void onVisibilityChanged(boolean hidden)
	{
		if (!hidden)
		{
			// Each showing rebuilds the lists and adapter from PbGlobalData and clears isSaving.
			initPage();
		}
		super.onVisibilityChanged(hidden);
	}

	TradeLoginHandler messageHandler = new TradeLoginHandler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			
			Bundle bundle = msg.getData();
			if (bundle == null)
			{
				return;
			}
			if (!preHandleMessage(msg))
			{
				return;
			}

			int reservID = bundle.getInt("reservId");
			int iFunctionNO = bundle.getInt("functionNO");
			JSONObject json = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what) 
			{
			case 1002:
				// Only functionNO 56005 is passed, with jData and reservId, to the host activity's
				// processPopWindow.
				if(iFunctionNO == 56005)
					((PbBaseActivity) hostActivity).processPopWindow(json, reservID);
				break;
			}
				
		}

	};
	
	@Override
	public void saveOnPause()
	{
		super.saveOnPause();
		// isSaving stops a second save when saveTitleSettings has already run for this showing.
		if(!isSaving)
			saveTitleSettings();
	}

	/**
	 * 页面保存逻辑
	 */
	public void saveTitleSettings()
	{
		if (!isSaving)
		{
			//保存数据
			Thread thr = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ArrayList<PbMyTitleSetting> upArray = new ArrayList<PbMyTitleSetting>();
					for(int i = 0;i < adapter.getCount();i++)
					{
						PbMyTitleSetting title = (PbMyTitleSetting) adapter.getItem(i);
						// Only checked rows with a real id are kept, in display order, so the
						// placeholder and unchecked titles are never saved.
						if(title.isChecked && !title.id.isEmpty())
							upArray.add(title);
					}
					PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbSelfTitleSetting.xml",upArray);
				}
			});
			// The write runs off the UI thread, and isSaving is set just after start, so further
			// calls do nothing until the next resume or initPage.
			thr.start();
			//保存页面切换标识
			isSaving = true;
		}
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		// Clearing the flag lets the next pause save again.
		isSaving = false;
	}
}
