/*
 * Serves as an out-parameter: the caller creates an empty holder, passes it to queryModule and
 * reads the module object from it afterwards.
 */
package com.galrero.commutils.platModule;

/**
 * 模块句柄: PbPlatMainController.queryModule(name, 0, holder) 把模块对象放进 mModuleObj.
 *
 * Module contract (the platform side is PbPlatMainController):
 * - A module service class (PbHQService, PbTradeRequestService, PbUpdateService, PbYunTZRequestService) has a public
 *   no-argument constructor that needs no Context; the platform creates one of each in its own constructor, before
 *   initialize(), and queryModule hands that object out.
 * - startModule() then calls, once per module:
 *     int Init(String modulePath, int mode, PbAPIManagerInterface apiManager, PbModuleCallbackInterface callback, String param)
 *     int Start()
 *   modulePath = absolute module configuration folder (getFilesDir() + "/" + setModuleConfPath's value, e.g.
 *   ".../files/pbres/public/conf"), mode = 0, apiManager = the platform, param = "".
 * - A module reports through callback with its own fixed module id (HQ 90000, Information 90001, Trade 90002,
 *   TradeSpeed 90003, YunTZ 90004, SelfStock 90005, Upgrade 90006), parameters in PbModuleCallbackInterface's order,
 *   and always after the request call has returned (another thread or a delay).
 */
public class PbModuleObject {
	/**
	 * Typed as Object, so the reader casts it to the service class it asked for; null until
	 * filled.
	 */
	public Object mModuleObj;
}
