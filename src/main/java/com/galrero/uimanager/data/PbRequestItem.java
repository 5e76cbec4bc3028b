/*
 * Pairs a request number with the login type it was sent under. The constructor sets both, and
 * both stay public.
 */
package com.galrero.uimanager.data;

/**
 * A sent trade request: its request number and the login type it went out under.
 */
public class PbRequestItem {

	public int mReqNo;
	public String mLoginType;

	public PbRequestItem(int reqNo, String loginType) {
		mReqNo = reqNo;
		mLoginType = loginType;
	}
}
