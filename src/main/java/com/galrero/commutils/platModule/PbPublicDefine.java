/*
 * Holds the fixed name strings used to identify the platform's functional modules, such as quotes,
 * information, trade and upgrade, so callers share one spelling for each.
 */
package com.galrero.commutils.platModule;

public class PbPublicDefine {
    public static final String PBMODULENAME_HQ = "PbModuleHQ";
    public static final String PBMODULENAME_INFORMATION = "PbModuleInformation";
    public static final String PBMODULENAME_YUNTZ = "PbModuleYunTZ";
    public static final String PBMODULENAME_SELFSTOCK = "PbModuleSelfStock";
    public static final String PBMODULENAME_TRADE = "PbModuleTrade";
    public static final String PBMODULENAME_UPGRADE = "PbModuleUpgrade";
    public static final String PBMODULENAME_HQSPEED = "PbModuleSpeed";
    public static final String PBMODULENAME_TRADESPEED = "PbModuleTradeSpeed";
}
