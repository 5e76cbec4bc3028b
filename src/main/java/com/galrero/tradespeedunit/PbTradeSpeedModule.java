/*
 * Wraps a native trade-speed module object behind a lazily created shared instance. The static
 * block loads two native libraries before any constructor runs. Lifecycle calls such as init,
 * modifyParam, reStart, start and stop go straight to the native object. start first obtains the
 * trade-speed service singleton and initializes it once, then starts the native side.
 * getNativeServicePtr also obtains the service lazily, so either call makes getTradeSpeedService
 * non-null.
 */
package com.galrero.tradespeedunit;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.tradespeedunit.jni.NativeTradeSpeedModule;

public class PbTradeSpeedModule {
	private static PbTradeSpeedModule instance = null;
	private NativeTradeSpeedModule nativeModule = null;

	private PbTradeSpeedService tradeSpeedService = null;
	private boolean tradeSpeedServiceInited = false;
	private PbAPIManagerInterface apiManager;
	private PbModuleCallbackInterface moduleCallback;

	static {
		// Both libraries are loaded when the class is first initialized, in the order listed, so
		// every later native call finds them already in place.
		System.loadLibrary("PoboTradeSpeed");
		System.loadLibrary("PoboTradeSpeedJNI");
	}

	public PbTradeSpeedModule() {
		if (nativeModule == null) {
			nativeModule = new NativeTradeSpeedModule();
		}
	}

	public static PbTradeSpeedModule getInstance() {
		if (instance == null) {
			instance = new PbTradeSpeedModule();
		}
		return instance;
	}
	
	public int getNativeServicePtr(){
		if(null==tradeSpeedService)
		{
			tradeSpeedService=PbTradeSpeedService.getInstance();
		}
		
		return tradeSpeedService.getNativeServicePtr();
		
	}
	
	public PbTradeSpeedService getTradeSpeedService()
	{
		// Returns null until start or getNativeServicePtr has stored the service reference.
		return tradeSpeedService;
	}

	public int init(String pMoudlePath, int iMode, PbAPIManagerInterface pAPIManager,
					PbModuleCallbackInterface pModuleCb, String pModuleParam) {
		apiManager = pAPIManager;
		moduleCallback = pModuleCb;
		// Passes the static instance rather than this, so the listener receives null when the
		// object was created with the public constructor and getInstance was never called.
		nativeModule.setAPIManagerListener(instance, apiManager);
		return nativeModule.Init(pMoudlePath, iMode, apiManager, moduleCallback, pModuleParam);
	}

	public int modifyParam(String pModuleParam) {
		return nativeModule.ModifyParam(pModuleParam);
	}

	public int reStart() {
		return nativeModule.ReStart();
	}

	public int start() {
		
		if(null==tradeSpeedService)
		{
			tradeSpeedService=PbTradeSpeedService.getInstance();
		}
		// The flag makes the service's Init run at most once per module object, however many times
		// start is called.
		if(!tradeSpeedServiceInited)
		{
			tradeSpeedService.Init();
			tradeSpeedServiceInited=true;
		}
		
		
		return nativeModule.Start();
	}

	public int stop() {
		return nativeModule.Stop();
	}
}
