/*
 * Holds one trade account's login details. The constructor fills every field except cid and xwlb.
 * setCid later stores the connection id, setXwlb stores the seat category, and setTradeServerIP
 * can replace the server address after construction.
 */
package com.galrero.uimanager.data;

/**
 * A trade account: login type, account type and number, trade server, node and its connection id
 * once logged in.
 */
public class PbUser {

	/**
	 * Starts at -1 until setCid stores a connection id. Because it is an Integer, compare it with
	 * equals: == on boxed values outside -128 to 127 compares references.
	 */
	public Integer cid = -1;
	public String loginType;
	public String accountNO;
	public String homeNO;			// 账户类型, as PbJYDataManager.resetCurrentCid matches it with getAccountType()
	private String nodeId;			// 营业部(节点)代码
	private String tradeServerName;
	private String tradeServerIP;
	private String xwlb;			// 席位类别

	public PbUser(String loginType, String accountType, String account, String tradeServerName,
			String tradeServerIP, String nodeId) {
		this.loginType = loginType;
		this.homeNO = accountType;
		this.accountNO = account;
		this.tradeServerName = tradeServerName;
		this.tradeServerIP = tradeServerIP;
		this.nodeId = nodeId;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getAccountType() {
		return homeNO;
	}

	public String getAccount() {
		return accountNO;
	}

	public String getNodeId() {
		return nodeId;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getTradeServerName() {
		return tradeServerName;
	}

	public String getTradeServerIP() {
		return tradeServerIP;
	}

	public void setTradeServerIP(String tradeServerIP) {
		this.tradeServerIP = tradeServerIP;
	}

	public String getXwlb() {
		return xwlb;
	}

	public void setXwlb(String xwlb) {
		this.xwlb = xwlb;
	}
}
