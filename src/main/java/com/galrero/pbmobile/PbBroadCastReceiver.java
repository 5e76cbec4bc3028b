/*
 * Handles connectivity broadcasts through the activity on top of ActivityStack and does nothing
 * when none is tracked. It records whether a network is up in PbGlobalData. When the network is up
 * it calls jyReconnect; otherwise it shows a long toast on that activity's UI thread.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.galrero.uimanager.data.PbGlobalData;

public class PbBroadCastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Activity topActivity = ActivityStack.getInstance().getTopActivity();
		if (topActivity != null)  
		{
			ConnectivityManager service = (ConnectivityManager)topActivity.getSystemService(Context.CONNECTIVITY_SERVICE);  
			if(service != null)
			{
				NetworkInfo aNetworkInfo = service.getActiveNetworkInfo();  
				
				boolean bNetWorkStatus = true;
				// A missing NetworkInfo means no network. A network that is still connecting
				// counts as up.
				if ((null == aNetworkInfo) || (!aNetworkInfo.isConnectedOrConnecting())) 
				{
					bNetWorkStatus = false;
				}
				PbGlobalData.getInstance().setNetWorkStatus(bNetWorkStatus);
				
				if (bNetWorkStatus)
				{
					PbGlobalData.getInstance().jyReconnect();
				}
				else if(topActivity != null)
				{
					final Activity activity = topActivity;
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							   Toast.makeText(activity, "网络不给力", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}		
	}
}
