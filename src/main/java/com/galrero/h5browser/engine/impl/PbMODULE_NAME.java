/*
 * Seven module identifiers, each carrying a label equal to its own constant name, returned by
 * getName.
 */
package com.galrero.h5browser.engine.impl;

public enum PbMODULE_NAME {
    HQ("HQ"),
    INFO("INFO"),
    SYS("SYS"),
    WS("WS"),
    WT("WT"),
    ZX("ZX"),
    YTZ("YTZ");

    private final String label;
    public String getName() {
        return label;
    }
    PbMODULE_NAME(String name) {
        this.label = name;
    }

}
