/*
 * Declares the five data callbacks the UI side receives. PbPlatMainController passes each module
 * event here with the same arguments and returns this boolean result to the module.
 */
package com.galrero.platform.data;

/**
 * 界面数据回调 (PbMsgController). Values in the order PbUIManager stores them:
 * moduleId, reservId, owner, recver, reqNo, funcNo, ...
 */
public interface PbUICallbackInterface {
	boolean DataAllReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, long errorCode, int isLastPack, int size, String json);

	boolean DataRepReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, int allFrame, int curFrame, int size, String json);

	boolean DataPush(int moduleId, int reservId, int funcNo, int size, String json);

	boolean DataTimeOut(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo);

	boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json);
}
