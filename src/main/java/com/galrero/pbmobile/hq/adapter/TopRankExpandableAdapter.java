/*
 * Feeds an expandable list in which each group header names a ranking and each child shows one
 * contract's name, code, last price and ranking value. Children are not stored per group position:
 * they are looked up in childrenByGroupId by the group's id, so a group whose id has no entry
 * shows no children. Child rows take the contract name and price decimals from the market's name
 * table in PbHQDataManager. Tapping a header's more icon sends a jump request for that ranking to
 * the TradeLoginHandler as a JSON string inside a Message bundle.
 */
package com.galrero.pbmobile.hq.adapter;

import net.minidev.json.JSONObject;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class TopRankExpandableAdapter extends BaseExpandableListAdapter {

    private Context                             context;
    private ArrayList<PbTopRankData>            groups;
    /**
     * Child lists keyed by PbTopRankData.id of their group, not by group position, so reordering
     * groups needs no change here.
     */
    private HashMap<Short, ArrayList<PbTopRankData>> childrenByGroupId;
    /**
     * Holds only the header built by the most recent getGroupView call.
     */
    private TextView                            groupTitle;
    private ImageView                           groupMoreIcon;
    /**
     * Receives the jump message built when a header's more icon is clicked.
     */
    private TradeLoginHandler                   handler;

    public TopRankExpandableAdapter(Context context, ArrayList<PbTopRankData> groups, HashMap<Short, ArrayList<PbTopRankData>> childrenByGroupId, TradeLoginHandler handler) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroupId = childrenByGroupId;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return null == this.groups ? 0 : this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        // Empty or missing groups and positions out of range all count as zero children.
        if ((null == this.groups) || (0 == this.getGroupCount()) || (null == this.getGroupItem(groupPosition))) { return size; }

        short key = this.getGroupItem(groupPosition).id;
        // A group id missing from the map yields zero children rather than an error.
        if (null != this.childrenByGroupId.get(key)) {
            size = this.childrenByGroupId.get(key).size();
        }

        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a fresh header on every call, so the fields set below
        // always refer to the newest header.
        convertView = View.inflate(this.context, R.layout.pb_hq_expand_group_item, null);
        this.groupMoreIcon = (ImageView) convertView.findViewById(R.id.group_more);
        // The listener captures this header's position. getGroupItem turns it back into the group
        // when clicked.
        this.groupMoreIcon.setOnClickListener(new RankGroupClickListener(groupPosition));
        this.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
        // Expanded groups show the pb_hq_delete icon left of the title, and collapsed groups show
        // pb_hq_add.
        if (isExpanded) {
            this.groupTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_delete, 0, 0, 0);
        } else {
            this.groupTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_add, 0, 0, 0);
        }

        if (null == this.getGroupItem(groupPosition)) {
            this.groupTitle.setText("--");
        } else {
            this.groupTitle.setText(this.getGroupItem(groupPosition).name);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RankChildViewHolder holder;
        if (null == convertView) {
            holder = new RankChildViewHolder();
            convertView = View.inflate(this.context, R.layout.pb_hq_expand_child_item, null);
            holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_child_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_child_code);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_child_price);
            holder.changeText = (TextView) convertView.findViewById(R.id.tv_child_zdf);
            convertView.setTag(holder);
        } else {
            holder = (RankChildViewHolder) convertView.getTag();
        }

        // May be null for a missing group entry or an out-of-range child. In that case all four
        // texts show "--" and the ranking value stays 0.
        PbTopRankData key = this.getChildItem(groupPosition, childPosition);

        float topRankValue = 0.0f;
        if (null != key) {
            short market = key.market;
            String code = key.code;
            topRankValue = key.fSortValue;
            String name = "";
            String lastPriceStr = "";

            // The contract is looked up in its market's name table. The filled item supplies the
            // display name plus the decimals and rate used for formatting.
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market);
            PbNameTableItem itemData = new PbNameTableItem();
            nameTable.getItemData(itemData, market, code);
            name = itemData.ContractName;

            // Passes the last price twice to formatPrice, using the contract's price decimals and
            // rate.
            lastPriceStr = QuoteFormatter.formatPrice(key.nLastPrice, key.nLastPrice, itemData.PriceDecimal, itemData.PriceRate);

            holder.nameText.setText(name);
            holder.codeText.setText(key.code);
            holder.priceText.setText(lastPriceStr);
            // Price colour follows the sign of the move from nLastClear when that is non-zero,
            // otherwise from nLastClose. For example, with clear 0, last 1050 and close 1000, the
            // difference is +50 and the price takes the rising colour.
            if (key.nLastClear != 0) {
                holder.priceText.setTextColor(QuoteFormatter.getColorForSignInt(key.nLastPrice - key.nLastClear));
            } else {
                holder.priceText.setTextColor(QuoteFormatter.getColorForSignInt(key.nLastPrice - key.nLastClose));
            }
            // The ranking value is formatted with the contract's price decimals.
            String strSortValue = QuoteFormatter.formatFloatDecimals(topRankValue, 0, itemData != null ? (int) itemData.PriceDecimal : 2);
            String strSignUnit = "";
            // The group whose id is 6 never gets a plus sign. Every other group prefixes "+" to a
            // positive value, so 3.25 becomes "+3.25%" there and "3.25%" in group 6. Zero and
            // negative values only get the "%" suffix.
            if (this.getGroupItem(groupPosition).id == 6) {
                strSignUnit = "";
            } else {
                strSignUnit = "+";
            }
            if (topRankValue > 0) {
                strSortValue = strSignUnit + strSortValue + "%";
            } else {
                strSortValue += "%";
            }
            holder.changeText.setText(strSortValue);
        } else {
            holder.nameText.setText("--");
            holder.codeText.setText("--");
            holder.priceText.setText("--");
            holder.changeText.setText("--");
        }

        // Group 6 shows its value in a fixed grey (81, 81, 81). Other groups colour it by the sign
        // of the value, which is 0 for a placeholder row.
        if (this.getGroupItem(groupPosition).id == 6) {
            holder.changeText.setTextColor(Color.rgb(81, 81, 81));
        } else {
            holder.changeText.setTextColor(QuoteFormatter.getColorForSignFloat(topRankValue));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public PbTopRankData getGroupItem(int groupPosition) {
        PbTopRankData item = null;
        // Returns null for any position outside the group list instead of throwing.
        if ((groupPosition >= 0 && groupPosition < getGroupCount())) {
            item = this.groups.get(groupPosition);
        }
        return item;
    }

    public PbTopRankData getChildItem(int groupPosition, int childPosition) {
        PbTopRankData childItem = null;
        if (null == this.getGroupItem(groupPosition)) { return childItem; }
        short key = this.getGroupItem(groupPosition).id;
        // Returns null when the group or its child list is missing. The bounds check below handles
        // positions past the end.
        if (null == this.childrenByGroupId.get(key)) { return childItem; }

        if ((childPosition >= 0 && childPosition < getChildrenCount(groupPosition))) {
            childItem = this.childrenByGroupId.get(key).get(childPosition);
        }

        return childItem;
    }

    class RankChildViewHolder {
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView changeText;
    }

    class RankGroupClickListener implements OnClickListener {
        private int groupIndex;

        public RankGroupClickListener(int index) {
            this.groupIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Builds the jump request from the clicked group's id, name, sort field and range,
            // with JUMPPAGERID set to "112233".
            PbTopRankData key = getGroupItem(this.groupIndex);
            JSONObject jumpParams = new JSONObject();
            jumpParams.put("JUMPPAGERID", "112233");
            jumpParams.put("TOP_FIELD_ID", key.id);
            jumpParams.put("TOP_FIELD_NAME", key.name);
            jumpParams.put("TOP_FIELD_SORTFIELED", key.sortField);
            jumpParams.put("TOP_FIELD_RANG", key.range);

            // The message is taken from the handler, so sendToTarget delivers the bundle to that
            // same handler.
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("PBKEY_NATIVE_JUMPTOPAGE", jumpParams.toString());
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
}
