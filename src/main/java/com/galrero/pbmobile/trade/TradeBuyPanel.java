/*
 * A PbGpOrderFragment subclass with no overrides, using the inherited order panel as it is.
 */
package com.galrero.pbmobile.trade;

public class TradeBuyPanel extends PbGpOrderFragment {
}
