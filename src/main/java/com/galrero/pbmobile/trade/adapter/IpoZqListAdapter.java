package com.galrero.pbmobile.trade.adapter;

import a.a.b.a_2;
import a.a.b.d_2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Adapter over a list of field-keyed records; each row shows five fields, and any missing field
 * shows "--".
 */
public class IpoZqListAdapter extends BaseAdapter{
	private Context context;
    private a_2 ipoList;
    private Handler handler;
    
    public IpoZqListAdapter(Context context , a_2 ipoList, Handler h)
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
	
		// The cast assumes every element of ipoList is a d_2 record.
		d_2 json = (d_2)ipoList.get(position);
		String name = "";
		String code = "";
		String price = "";
		String volume = "";
		String open = "";
		
		// Each field is read twice, once for the null check and once for the value; the dash
		// appears only when the field is null, and an empty string is shown as empty.
		if((json.a("513")) !=null)
		{
			name = json.a("513");
		}
		else
		{
			name = "--";
		}
		
		if((json.a("512")) != null)
		{
			code = json.a("512");
		}
		else
		{
			code = "--";
		}
		if((json.a("560")) != null)
		{
			price = json.a("560");
		}
		else
		{
			price ="--";
		}
		
		if((json.a("561")) != null)
		{
			volume = json.a("561");
		}
		else
		{
			volume = "--";
		}
		
		if((json.a("52")) != null)
		{
			open = json.a("52");
		}
		else
		{
			open ="--";
		}
		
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
