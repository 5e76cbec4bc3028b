/*
 * Shows each JSONObject in a JSONArray as a row of name, code, price, volume and a fifth value,
 * each read by a fixed string key. Any key that is absent shows as "--". It inflates the same row
 * layout as IpoZqCalcListAdapter, but the fifth cell is filled straight from key "52" with nothing
 * computed.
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

public class IpoZqListAdapter extends BaseAdapter{
	private Context context;
    /**
     * Held by reference: getCount and getView read it as it is when the list view redraws.
     */
    private JSONArray ipoList;
    private Handler handler;
    
    public IpoZqListAdapter(Context context , JSONArray ipoList, Handler h)
    {
    	this.context = context;
    	this.ipoList = ipoList;
    	this.handler = h;
    }
	
	@Override
	public int getCount() 
	{
		return ipoList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return ipoList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder=null;

		// A holder is made only for a newly inflated view; recycled views bring theirs in their
		// tag.
		if(convertView==null){
			holder = new ViewHolder();
			
			// 加载列表项布局
			LayoutInflater inflater = 
					(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_gg_xgsg_zq_listview_item, null);
	
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_xgsg_zq_name);
			holder.codeText = (TextView) convertView.findViewById(R.id.tv_qh_cj_code);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_qh_cj_price);
			holder.volumeText = (TextView) convertView.findViewById(R.id.tv_qh_xs);
			holder.openText = (TextView) convertView.findViewById(R.id.tv_qh_kp);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}			
	
		// The cast assumes every element of ipoList is a JSONObject.
		JSONObject json = (JSONObject)ipoList.get(position);
		String name = "";
		String code = "";
		String price = "";
		String volume = "";
		String open = "";
		
		// Each field falls back to "--" only when the key is missing, because getAsString then
		// returns null. An empty string is shown as it is.
		if((json.getAsString("513")) !=null)
		{
			name = json.getAsString("513");
		}
		else
		{
			name = "--";
		}
		
		if((json.getAsString("512")) != null)
		{
			code = json.getAsString("512");
		}
		else
		{
			code = "--";
		}
		if((json.getAsString("560")) != null)
		{
			price = json.getAsString("560");
		}
		else
		{
			price ="--";
		}
		
		if((json.getAsString("561")) != null)
		{
			volume = json.getAsString("561");
		}
		else
		{
			volume = "--";
		}
		
		if((json.getAsString("52")) != null)
		{
			open = json.getAsString("52");
		}
		else
		{
			open ="--";
		}
		
		// Every view is set on each bind, which overwrites any text left from the recycled row's
		// previous position.
		holder.nameText.setText(name);
		holder.codeText.setText(code);
		holder.priceText.setText(price);
		holder.volumeText.setText(volume);
		holder.openText.setText(open);

		return convertView;
	}


	class ViewHolder{
		TextView nameText;
		TextView codeText;
		TextView priceText;
		TextView volumeText;
		TextView openText;
	}
}
