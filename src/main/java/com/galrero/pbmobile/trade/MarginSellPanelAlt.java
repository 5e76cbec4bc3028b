/*
 * An RzrqSellPanel subclass with no members, inheriting its sell setup unchanged.
 */
package com.galrero.pbmobile.trade;

public class MarginSellPanelAlt extends RzrqSellPanel {
}
