/*
 * Declares one call returning a string for a given nAttrib.
 */
package com.galrero.h5browser.engine.interfaces.zx;

public interface ZXInterface {

    String getSelfStock(int nAttrib);
}
