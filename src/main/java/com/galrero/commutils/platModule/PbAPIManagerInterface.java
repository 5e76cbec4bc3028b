/*
 * One lookup: the module name picks the target and the holder passed in receives it.
 */
package com.galrero.commutils.platModule;

/**
 * 平台接口: handed to modules in Init; lets a module reach another module.
 */
public interface PbAPIManagerInterface {
	void queryModule(String moduleName, int reserv, PbModuleObject moduleObject);
}
