/*
 * Shows a list of PbUser entries as rows. Each row has the server name, an account-type label, the
 * account, a login-type label with a matching background, a check box, a back button and a logout
 * button. The caller's list is held by reference, so the rows follow its current contents when the
 * list view redraws. One selected index decides which row's check box is ticked: the caller sets
 * it through setSelectedPosition, and either button clears it when pressed on that row. Button
 * presses reach the caller's Handler as messages whose arg1 is the row position.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbUser;

import java.util.List;

public class AlreadyLoginAdapter extends BaseAdapter
{
    /**
     * Not copied: getCount, getUser and getView read this list directly, so it must be non-null
     * and must stay in step with what the list view was last told.
     */
    private List<PbUser> users;
    private Context context;
    private Handler handler;
    /**选中项下标*/
    private int selectedPosition = -1;
    /**
     * When false, every bound row hides its back button with GONE, so it takes no space. Only the
     * four-argument constructor can set it to true.
     */
    private boolean showBackButton = false;

    /**
     * Leaves showBackButton false, so no row shows a back button.
     */
    public AlreadyLoginAdapter(List<PbUser> users, Context context, Handler handler)
    {
        this.users = users;
        this.context = context;
        this.handler = handler;
    }

    public AlreadyLoginAdapter(List<PbUser> users, Context context, Handler handler, boolean showBackButton) {
        this.users = users;
        this.context = context;
        this.handler = handler;
        this.showBackButton = showBackButton;
    }

    /**
     * Does not redraw. The check boxes change only on the next getView, so callers follow this
     * with notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount()
    {
        return users.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getUser(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1, as List.get does.
     */
    public PbUser getUser(int position)
    {
        return users.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, which saves repeating the
        // findViewById lookups for every bind.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.pb_trade_login_alreay_account_listview_item, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.llayout_login_already_item);
            holder.serverNameText = (TextView) convertView.findViewById(R.id.tv_already_login_quanshang);
            holder.accountTypeText = (TextView) convertView.findViewById(R.id.tv_already_login_account_type);
            holder.accountText = (TextView) convertView.findViewById(R.id.tv_already_login_account);
            holder.loginTypeText = (TextView) convertView.findViewById(R.id.tv_already_login_type);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_alreay_login_account_choose);
            holder.backButton = (Button)convertView.findViewById(R.id.btn_already_acc_back_to_index);
            holder.logoutButton = (Button)convertView.findViewById(R.id.btn_already_acc_logout);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // accountType and loginType must be non-null, because equals is called on them below; a
        // null value throws NullPointerException.
        PbUser u = users.get(position);
        String serverName = u.getTradeServerName();
        String accountType = u.getAccountType();
        String account = u.getAccount();
        String loginType = u.getLoginType();
        String accountTypeName = "";//账号类型字段值转换成文本
        String loginTypeName = "";//登录类型字段值转换成文本
        holder.serverNameText.setText(serverName);
        accountTypeName = getAccountTypeName(accountType);
        holder.accountTypeText.setText(accountTypeName);
        holder.accountText.setText(account);

        // Each known code picks one background selector and one label string. For "9" or any code
        // not listed, the label stays empty and no background is set, so a recycled row keeps the
        // background its view had before.
        if(loginType.equals("0"))
        {
            holder.layout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_zq);
            loginTypeName = context.getResources().getString(R.string.IDS_Login_ZQ);
        }
        else if(loginType.equals("6"))
        {
            holder.layout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_qq);
            loginTypeName = context.getResources().getString(R.string.IDS_Login_QQ);
        }
        else if(loginType.equals("8"))
        {
            holder.layout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_qh);
            loginTypeName = context.getResources().getString(R.string.IDS_Login_QH);
        }
        else if(loginType.equals("9"))
        {
            // 该类型不设置背景和名称
        }
        else if(loginType.equals("7"))
        {
            holder.layout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_gjs);
            loginTypeName = context.getResources().getString(R.string.IDS_Login_HJ);
        }
        else if(loginType.equals("5"))
        {
            holder.layout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_rzrq);
            loginTypeName = context.getResources().getString(R.string.IDS_Login_XY);
        }
        else if(loginType.equals("10"))
        {
            holder.layout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_xh);
            loginTypeName = context.getResources().getString(R.string.IDS_Login_XH);
        }

        holder.loginTypeText.setText(loginTypeName);

        // Both branches set the check state, because a recycled view may still be ticked from
        // another position.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        if (showBackButton) {
            holder.backButton.setVisibility(View.VISIBLE);
        } else {
            holder.backButton.setVisibility(View.GONE);
        }

        // New listeners are made on every bind to capture the current position. They replace the
        // listeners the recycled view carried for its previous row.
        holder.backButton.setOnClickListener(new BackToIndexListener(position));
        holder.logoutButton.setOnClickListener(new LogoutListener(position));

        return convertView;
    }

    /**
     * Gives a fixed label for "0" and for "a", and an empty string for any other value; a null
     * argument throws NullPointerException.
     */
    private String getAccountTypeName(String accountType){
        String accountTypeName = "";
        if (accountType.equals("0")) {
            accountTypeName = "资金账号";
        } else if (accountType.equals("a")) {
            accountTypeName = "客户号";
        }
        return accountTypeName;
    }

    class ViewHolder
    {
        LinearLayout layout;
        TextView serverNameText;
        TextView accountTypeText;
        TextView accountText;
        TextView loginTypeText;
        CheckBox checkBox;
        Button backButton;
        Button logoutButton;
    }

    /**
     * Clears the selection if it was this row, then posts what 100031 with arg1 set to the
     * position. The change to selectedPosition is not followed by a redraw here. No message is
     * sent when handler is null.
     */
    class BackToIndexListener implements View.OnClickListener {
        private int position;

        public BackToIndexListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (selectedPosition == position) {
                selectedPosition = -1;
            }
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 100031;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }


        }
    }

    /**
     * Works like BackToIndexListener but posts what 100030, so the handler can tell a logout from
     * a back press on the same row.
     */
    class LogoutListener implements View.OnClickListener {
        private int position;

        public LogoutListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (selectedPosition == position) {
                selectedPosition = -1;
            }
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 100030;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }

        }
    }
}
