/*
 * Stand-in for the native trade-speed module behind PbTradeSpeedModule (its JNI libraries cannot be had here):
 * Init hands the module configuration folder to PbTradeSpeedService, which serves the trade server list from it;
 * Start, ReStart and Stop keep the running state.
 */
package com.galrero.tradespeedunit.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.tradespeedunit.PbTradeSpeedModule;
import com.galrero.tradespeedunit.PbTradeSpeedService;

public class NativeTradeSpeedModule {
	private String modulePath;
	private boolean running = false;

	public NativeTradeSpeedModule() {
	}

	public void setAPIManagerListener(PbTradeSpeedModule module, PbAPIManagerInterface manager) {
	}

	public int Init(String path, int mode, PbAPIManagerInterface manager, PbModuleCallbackInterface cb, String moduleParam) {
		modulePath = path;
		PbTradeSpeedService.setModulePath(path);
		return 0;
	}

	public int ModifyParam(String moduleParam) {
		return 0;
	}

	public int Start() {
		running = modulePath != null;
		return running ? 0 : -1;
	}

	public int ReStart() {
		Stop();
		return Start();
	}

	public int Stop() {
		running = false;
		return 0;
	}
}
