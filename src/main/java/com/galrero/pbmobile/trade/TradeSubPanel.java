/*
 * A TradeWebFragment2 subclass with no members, so it behaves exactly like its parent.
 */
package com.galrero.pbmobile.trade;

public class TradeSubPanel extends TradeWebFragment2 {

}
