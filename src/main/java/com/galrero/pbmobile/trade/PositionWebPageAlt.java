/*
 * A TradePositionWebPage subclass with no members, so it behaves exactly like its parent.
 */
package com.galrero.pbmobile.trade;

public class PositionWebPageAlt extends TradePositionWebPage {
}
