/*
 * Keeps itself as a static instance, installs the crash handler only when StartupFlags.enabled,
 * then runs AppInitializer. getInstance returns null before onCreate.
 */
package com.galrero.pbmobile;

import android.app.Application;

import com.galrero.pbmobile.config.StartupFlags;

public class PbMobileApplication extends Application
{
	private static PbMobileApplication instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		instance = this;
		if (StartupFlags.enabled)
		{
			CrashHandler.getInstance().init(getApplicationContext());
		}

		AppInitializer.getInstance().init(instance);
	}
	
	public static PbMobileApplication getInstance()
	{
		return instance;
	}
}
