/*
 * Shows a list of choices in a popup next to an anchor view as soon as it is constructed, and
 * reports the tapped row's position through an ItemClickListener. The popup that is actually shown
 * is the inner popupWindow built in the constructor, not this object itself. setAdapter fills that
 * popup's list afterwards.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.MinutePeriodAdapter;

public class KlinePopupWindow extends PopupWindow {
	private ListView listView;
	private PopupWindow popupWindow;
	private  Context context;
	private ItemClickListener listener;
	/**
	 * Receives the zero-based position of the tapped row, just before the popup closes.
	 */
	public interface ItemClickListener{
		public void onItemSelected(int selectedIndex);
	}
	public void setItemClickListener(ItemClickListener listener) {
			this.listener = listener;
		}
		/**
		 * isRight picks the placement. False opens the popup below the anchor at the anchor's full
		 * width. True opens it above the anchor at 80% of that width, shifted 50 px to the right.
		 */
		public KlinePopupWindow(Context mcontext,View v,boolean isRight) {
			this.context = mcontext;
			popupWindow = new PopupWindow(context);
			// 获取弹出列表布局的视图
			View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.pb_hq_detail_pop_more_kline_listview, null);
			popupWindow.setContentView(popupWindow_view);
			int popupWidth = v.getWidth();
			
			if (!isRight) {
				popupWindow.setWidth(popupWidth);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				// The multiplication happens before the integer division, so an anchor 305 px wide
				// gives 8*305/10 = 244.
				int needpop = 8 * popupWidth / 10;
				popupWindow.setWidth(needpop);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pb_color15)));
			popupWindow.setFocusable(true);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int left = location[0];
			v.getLocationOnScreen(location);
			int top = location[1];
			
			if (!isRight) {
				// The screen coordinates from getLocationOnScreen put the popup's top-left corner
				// at the anchor's bottom-left corner.
				popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP,left, top + v.getHeight());
			} else {
				// The popup's height is not known yet, so its bottom edge is placed at the
				// top of the anchor.
				popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, left + 50, v.getRootView().getHeight() - top);
			}
			listView = (ListView) popupWindow_view.findViewById(R.id.lv_pb_detail_pop_kline);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// setItemClickListener must be called before any row is tapped. The listener
					// is told the position before the popup is dismissed.
					listener.onItemSelected(position);
					popupWindow.dismiss();
				}
			});
		}
		
		public void setAdapter(MinutePeriodAdapter adapter){
			listView.setAdapter(adapter);
			
		}
}
