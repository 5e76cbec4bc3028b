/*
 * Drives a search-as-you-type list: the Filter matches the typed text against a source list of
 * PbStockSearchDataItem and copies the matches into the displayed list, which getView renders as
 * name and code. displayedItems is the caller's list and is cleared and refilled in place, while
 * sourceItems is only read. performFiltering runs on a worker thread and publishResults on the UI
 * thread, as Android's Filter does. When exactly one item matches, the Handler gets message
 * 100003. The filter uses the Handler without a null check, so one must be passed in.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.format.MarketTypeUtil;

import java.util.ArrayList;

public class StockSearchAdapter2 extends BaseAdapter implements Filterable  {

    private LayoutInflater inflater;
    /**
     * The same list object the caller passed; publishResults clears and refills it, so the caller
     * sees each result.
     */
    private ArrayList<PbStockSearchDataItem> displayedItems;// 需要在搜索列表中显示的项
    private ArrayList<PbStockSearchDataItem> sourceItems;// 可供选取
    private Context context;
    private Handler handler;
    private SearchFilter filter;

    public StockSearchAdapter2( Context c,ArrayList<PbStockSearchDataItem> objects,ArrayList<PbStockSearchDataItem> sources,
                                Handler h){
        displayedItems = objects;
        sourceItems = sources;
        inflater = LayoutInflater.from(c);
        context = c;
        handler = h;
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemHolder holder;
        if(null == convertView){
            synchronized (this) {
                holder = new SearchItemHolder();
                convertView = inflater.inflate(R.layout.pb_fast_search_listview_item,
                        null);
                holder.nameText = (TextView) convertView.findViewById(R.id.zq_fast_search_item_name);
                holder.codeText = (TextView) convertView.findViewById(R.id.zq_fast_search_item_code);
                convertView.setTag(holder);
            }
        }else{
            holder = (SearchItemHolder) convertView.getTag();
        }
        // Guards against a position beyond the current list, since displayedItems can shrink when
        // a filter result is published; such a row keeps whatever text its view already had.
        if(position < displayedItems.size()) {
            PbStockSearchDataItem item = displayedItems.get(position);
            holder.nameText.setText(item.name);
            String extCode = null;
            // Markets that MarketTypeUtil reports as QQ, or as a code-only kind, category or
            // group, show code. Others show extcode, falling back to code when extcode is null or
            // empty. Example: code "600000" with an empty extcode displays "600000".
            if (MarketTypeUtil.isQQMarket(item.market) || MarketTypeUtil.isCodeOnlyKind(item.market, item.groupFlag) || MarketTypeUtil.isCodeOnlyCategory(item.market, item.groupFlag)
                    ||MarketTypeUtil.isCodeOnlyGroup(item.market, item.groupFlag)
                    ) {
                extCode = item.code;
            }else{
                if (item.extcode==null||item.extcode.isEmpty()) {
                    extCode = item.code;
                }else {
                    extCode = item.extcode;
                }

            }
            holder.codeText.setText(extCode);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once and cached, so every call returns the same filter, bound to the lists given
        // at construction.
        if(filter ==null)
            filter = new SearchFilter(displayedItems,sourceItems);
        return filter;
    }

    private class SearchFilter extends Filter {
        /**
         * A scratch list reused and refilled by each filterItems call; performFiltering copies it
         * so a later run cannot change results already handed to publishResults.
         */
        private ArrayList<PbStockSearchDataItem> matches = new ArrayList<PbStockSearchDataItem>();
        private ArrayList<PbStockSearchDataItem> sourceItems;

        /**
         * The first argument is not stored; results reach the displayed list through the outer
         * adapter's field in publishResults.
         */
        public SearchFilter(ArrayList<PbStockSearchDataItem> value,ArrayList<PbStockSearchDataItem> sourceItems){
            this.sourceItems = sourceItems;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<PbStockSearchDataItem> values;
            // A null constraint yields null values, which publishResults treats as leaving the
            // displayed list unchanged; an empty string instead goes through filterItems and
            // yields an empty list.
            if (constraint == null) {
                filterResults.values = null;
                filterResults.count = 0;
            } else {
                filterItems(constraint.toString());
                synchronized (this)  {
                    values = new ArrayList<PbStockSearchDataItem>();
                    for (int i = 0; i < matches.size(); i++) {
                        values.add(matches.get(i));
                    }
                    filterResults.values = values;
                    filterResults.count = values.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint,
                                      Filter.FilterResults results) {
            synchronized (this) {
                // Only a non-null result replaces the display; an empty result list clears it.
                if (results.values != null) {
                    ArrayList<PbStockSearchDataItem> values = (ArrayList<PbStockSearchDataItem>) results.values;
                    displayedItems.clear();
                    for (int i = 0; i < values.size(); i++) {
                        displayedItems.add(values.get(i));
                    }
                    // 如果displayedItems中只有一项，就通知handler
                    if (displayedItems.size() == 1) {
                        handler.sendEmptyMessage(100003);
                    }
                }
            }

            // An empty list invalidates the data set instead of reporting a change; this also runs
            // for a null result, based on whatever the list already holds.
            if (displayedItems.size() > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }



        /**
         * The matching rule is chosen by the first character of the query. A letter compares
         * case-insensitively: a prefix or suffix of code, else a prefix or suffix of extcode, else
         * jianpin containing the query. A digit checks code prefix or suffix exactly. Anything
         * else checks whether name contains the query. Example: "60" matches code "600000" by
         * prefix and "123460" by suffix. Each item is added at most once, in source order.
         */
        private void filterItems(String findstr){
            matches.clear();
            if(findstr.length() == 0){
                // An empty query leaves matches empty, posts a refresh to the Handler's thread and
                // returns, so the published result is an empty list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                return;
            }
            if (sourceItems != null) {
                for (int i = 0; i < sourceItems.size(); i++) {
                    PbStockSearchDataItem item = sourceItems.get(i);
                    char firstLetter = findstr.charAt(0);
                    if ((firstLetter >= 'A' && firstLetter <= 'Z') || (firstLetter >= 'a' && firstLetter <= 'z')) {
                        String code = item.code;
                        if (code.toUpperCase().startsWith(findstr.toUpperCase()) ||
                                code.toUpperCase().endsWith(findstr.toUpperCase())) {
                            matches.add(item);
                        } else {
                            String extcode = item.extcode;
                            if(extcode.toUpperCase().startsWith(findstr.toUpperCase()) || extcode.toUpperCase().endsWith(findstr.toUpperCase())){
                                matches.add(item);
                            }else{
                                if (item.jianpin.toUpperCase().contains(findstr.toUpperCase())) {
                                    matches.add(item);
                                }
                            }
                        }
                    } else if (firstLetter >= '0' && firstLetter <= '9') {
                        String code = item.code;
                        if (code.startsWith(findstr) || code.endsWith(findstr)) {
                            matches.add(item);
                        }
                    } else {
                        String itemStr = item.name;
                        if (itemStr.contains(findstr)) {
                            matches.add(item);
                        }
                    }
                }

            }
        }
    }

    class SearchItemHolder{
        TextView nameText;
        TextView codeText;
    }
}
