/*
 * Presents NewsItem entries as list rows that each show a headline and a publication time.
 * Recycled rows are reused through a ViewHolder kept in the row's tag. Before display, each title
 * loses everything up to and including its first 〗, or its first 】 when no 〗 is present.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This public list is read on every getCount and getView call, so it must be non-null, and
	 * each item's title must be non-null too.
	 */
	public List<NewsItem> newsList;;
	
	public NewsAdapter(Context context,List<NewsItem> newsList) {
		this.newsList = newsList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view arrives; otherwise the holder stored in
		// its tag gives the two text views without another lookup.
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_hq_detail_news_report_item, null);
			holder.head = ((TextView)convertView.findViewById(R.id.news_report_head));
			holder.date = ((TextView)convertView.findViewById(R.id.news_report_date));
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		NewsItem news = newsList.get(position);
		String title = news.title;
		int length = title.length();
		// Only the first occurrence counts, e.g. a title of the form 【A】B keeps B. When the
		// bracket is the last character, the substring is empty and an empty headline is shown.
		if(title.contains("〗")){
			int index = title.indexOf("〗");
			if(index+1 <= length){
				title = title.substring(index+1, length);
			}
			
		}else if(title.contains("】")){
			int index = title.indexOf("】");
			if(index+1 <= length){
				title = title.substring(index+1, length);
			}
		}
		holder.head.setText(title);
		holder.date.setText(news.getPubTime());
		return convertView;
	}
	
	public static class ViewHolder{
		TextView head;
		TextView date;
	}


}
