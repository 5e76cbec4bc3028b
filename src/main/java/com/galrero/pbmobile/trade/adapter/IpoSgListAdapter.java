/*
 * Shows each JSONObject in a JSONArray as a row of four text fields, each read from the object by
 * a fixed string key. The array is held by reference, so the count and contents follow it when the
 * list view redraws.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class IpoSgListAdapter extends BaseAdapter
{
	private Context context;
    private JSONArray ipoList;
    private Handler handler;
    
    public IpoSgListAdapter(Context context , JSONArray ipoList, Handler h)
    {
    	this.context = context;
    	this.ipoList = ipoList;
    	this.handler = h;
    }
	
	@Override
	public int getCount() {
		// Sizes the list from the JSONArray, so getView is only asked for positions inside it.
		return ipoList.size();
	}

	@Override
	public Object getItem(int position) {
		return ipoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Inflates and caches the four views once per row view; recycled views reuse the holder
		// kept in their tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			// 加载列表项布局
			LayoutInflater inflater = 
					(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_gg_xgsg_sgsg_listview_item, null);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_xg_name);
			holder.codeText = (TextView) convertView.findViewById(R.id.tv_xg_code);
			holder.subscribeCountText = (TextView) convertView.findViewById(R.id.tv_xg_sgsl);
			holder.maxCountText = (TextView) convertView.findViewById(R.id.tv_xg_maxsl);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}			
	
		// The cast assumes every element of ipoList is a JSONObject.
		JSONObject json = (JSONObject)ipoList.get(position);
		
		// getAsString returns null for a missing key, and TextView.setText shows null as empty
		// text. So a missing field gives a blank cell and no error.
		holder.nameText.setText(json.getAsString("513"));
		holder.codeText.setText(json.getAsString("512"));
		holder.subscribeCountText.setText(json.getAsString("563"));
		holder.maxCountText.setText(json.getAsString("563"));
		
		return convertView;
	}


	class ViewHolder{
		TextView nameText;
		TextView codeText;
		TextView subscribeCountText;
		TextView maxCountText;
	}
}
