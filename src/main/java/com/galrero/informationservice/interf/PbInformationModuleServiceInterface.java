/*
 * Declares the information service: version, run status and module name as strings, plus list and
 * detail queries by JSON or URL, each taking a session id, a callback id and the data text and
 * returning an int.
 */
package com.galrero.informationservice.interf;

public interface PbInformationModuleServiceInterface
{
	String getInformationVersion();

	String getInformationRunStatus();

	String getInformationModuleName();

	int inforQueryListWithJson(int iSessionID, int iCallBackID, String data);

	int inforQueryListWithJsonRe(int iSessionID, int iCallBackID, String data);

	int inforQueryListWithUrl(int iSessionID, int iCallBackID, String data);

	int inforQueryListWithUrlRe(int iSessionID, int iCallBackID, String data);

	int inforQueryDetailWithJson(int iSessionID, int iCallBackID, String data);

	int inforQueryDetailWithUrl(int iSessionID, int iCallBackID, String data);
}
