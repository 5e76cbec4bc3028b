/*
 * Holds string keys, twelve directory names and two notification limits as statics; the private
 * constructor blocks instances.
 */
package com.galrero.h5browser.engine.impl.confmanager;

public class PbH5Const {
    public static final String CURR_REDI_COUNT = "CURR_REDI_COUNT";
    public static final String REDI_TO = "REDIRECT_TO";

    public static final String[] JG_CATALOGUE = new String[]{
        "view",
        "stock",
        "res",
        "reg",
        "message",
        "main",
        "js",
        "info",
        "images",
        "future",
        "css",
        "conf"
    };

    /**
     * These are not final, so any code may change the limits at run time.
     */
    public static int PB_MAX_NOTIFICATION_LIMIT = 5;
    public static int PB_MAX_NOTIFICATION_POPUP_WINDOW = 10;

    private PbH5Const() {
    }
}
