/*
 * Lazily creates one shared instance whose getModuleState always answers STATE_RUNNING; it has no
 * other state and no start or stop.
 */
package com.galrero.informationmodule;

/**
 * 资讯模块(生命周期). 资讯每次请求单独走HTTP (PbInformationService), 没有常连接要维护,
 * 所以模块一经建立就处于运行状态.
 */
public class PbInformationModule
{
	public static final int STATE_RUNNING = 0;

	private static PbInformationModule sInstance = null;

	public static synchronized PbInformationModule getInstance()
	{
		if (sInstance == null) {
			sInstance = new PbInformationModule();
		}
		return sInstance;
	}

	public int getModuleState()
	{
		return STATE_RUNNING;
	}
}
