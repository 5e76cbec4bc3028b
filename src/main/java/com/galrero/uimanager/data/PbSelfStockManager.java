/*
 * Keeps a shared list of the user's self-selected stocks and forwards changes to them to a
 * PbSelfStockService. That service is obtained from PbPlatMainController under the name
 * "PbModuleSelfStock". Each forwarding method looks the module up again while it is missing,
 * encodes market/code pairs as JSON text and returns the service's result. It returns -1 when no
 * module is available and -2 when required input is missing. The local list changes only in
 * parseSelfStock, which rebuilds it from a JSON reply and asks the service to delete entries that
 * fail validation. Reads of the list are synchronized; the forwarding methods are not.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.platform.PbPlatMainController;

import java.util.ArrayList;

public class PbSelfStockManager {
    private ArrayList<PbCodeInfo> selfStockList;
    private PbModuleObject moduleObject;
    /**
     * getInstance hands out this shared instance, but the public constructor still lets other
     * instances exist, each with its own list and module handle.
     */
    private static PbSelfStockManager instance;

    public static final synchronized PbSelfStockManager getInstance()
    {
        if (instance == null)
        {
            // The method is synchronized, so concurrent first calls cannot create two shared
            // instances.
            instance = new PbSelfStockManager();
        }
        return instance;
    }

    public PbSelfStockManager()
    {
        selfStockList = new ArrayList<PbCodeInfo>();
        moduleObject = new PbModuleObject();
        // moduleObject was just created, so only mModuleObj can be null here. If the query leaves
        // it null, every later forwarding call repeats the lookup.
        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
    }

    /**
     * Returns the live list, so callers use it outside this lock and see the changes
     * parseSelfStock makes.
     */
    public synchronized ArrayList<PbCodeInfo> getSelfStockList()
    {
        return selfStockList;
    }

    public synchronized int getSelfStockNum()
    {
        if (selfStockList != null) return selfStockList.size();
        else return 0;
    }

    public synchronized PbCodeInfo getSelfStockByIndex(int index)
    {
        PbCodeInfo pbCodeInfo = null;
        // getSelfStockNum takes the same lock again, which Java allows for the thread that already
        // holds it.
        if (index>=0 && index<getSelfStockNum())
        {
            pbCodeInfo = selfStockList.get(index);
        }
        return pbCodeInfo;
    }

    /**
     * Sends the service a JSON object with "token", "userid" and "localonly", where "localonly" is
     * the text "true" or "false". A null token is sent as "". Nothing is sent if the module cannot
     * be found.
     */
    public synchronized void modifySelfStockParam(boolean isLocalMode, String strToken, long nUserID)
    {
        if (moduleObject == null)
            moduleObject = new PbModuleObject();

        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject != null && moduleObject.mModuleObj != null)
        {
            if(strToken == null) strToken = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", strToken);
            jsonObject.put("userid", PbSTD.LongtoString(nUserID));

            if (isLocalMode)
                jsonObject.put("localonly", "true");
            else
                jsonObject.put("localonly", "false");

            String inParam = jsonObject.toJSONString();
            ((PbSelfStockService)moduleObject.mModuleObj).modifySelfStockParam(inParam);
        }
    }

    /**
     * The code comparison is case-sensitive and the market must match exactly; only the cached
     * list is searched, not the service.
     */
    public synchronized boolean isStockExist(String strCode, int marketId)
    {
        boolean bExist = false;
        int selfNum = getSelfStockNum();
        for(int i=0; i<selfNum; i++)
        {
            if(selfStockList.get(i).ContractID.compareTo(strCode) == 0 && selfStockList.get(i).MarketID == marketId)
            {
                bExist = true;
                break;
            }
        }
        return  bExist;
    }

    /**
     * Returns -1 without a module and -2 for a null or empty list. Otherwise it sends a JSON array
     * with one {"market","code"} object per stock, where the market is the numeric id turned into
     * text. Two stocks give a two-element array. The local list is not changed here.
     */
    public int addSelfStock(int groupId, int sortListId, String token, ArrayList<PbCodeInfo> stockList)
    {
        if(moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if(moduleObject == null || moduleObject.mModuleObj == null)
        {
            return -1;
        }

        if(stockList == null || stockList.size() <=0)
        {
            return -2;
        }

        int iCodeNum = stockList.size();
        String szInParam = "";
        JSONArray config = new JSONArray();
        for (int i = 0; i< iCodeNum; ++i)
        {
            PbCodeInfo codeInfo = stockList.get(i);

            JSONObject jobj = new JSONObject();
            jobj.put("market",  PbSTD.IntToString(codeInfo.MarketID));
            jobj.put("code",  codeInfo.ContractID);

            config.add(jobj);
        }
        szInParam = config.toJSONString();

        PbSelfStockService ss = (PbSelfStockService)moduleObject.mModuleObj;
        return ss.addSelfStock(groupId, sortListId, token, szInParam);
    }

    /**
     * Sends a single JSON object, not an array, for one stock, and returns -2 when pbcodeInfo is
     * null.
     */
    public int delSelfStock(int groupId, int sortListId, String token, PbCodeInfo pbcodeInfo)
    {
        if(moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if(moduleObject == null || moduleObject.mModuleObj == null)
        {
            return -1;
        }

        if(pbcodeInfo == null)
        {
            return -2;
        }

        String szInParam = "";
        JSONObject jobj = new JSONObject();
        jobj.put("market",  PbSTD.IntToString(pbcodeInfo.MarketID));
        jobj.put("code",  pbcodeInfo.ContractID);

        szInParam = jobj.toJSONString();
        PbSelfStockService ss = (PbSelfStockService)moduleObject.mModuleObj;
        return ss.delSelfStock(groupId, sortListId, token, szInParam);
    }

    /**
     * The market text is sent exactly as given, with no numeric conversion. This lets
     * parseSelfStock delete entries whose market did not yield a usable id.
     */
    public int delSelfStock(int groupId, int sortListId, String token, String marketCode, String stockCode)
    {
        if(moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject == null || moduleObject.mModuleObj == null)
        {
            return -1;
        }

        if (marketCode == null || stockCode == null)
        {
            return -2;
        }

        String szInParam = "";
        JSONObject jobj = new JSONObject();
        jobj.put("market",  marketCode);
        jobj.put("code",  stockCode);

        szInParam = jobj.toJSONString();
        PbSelfStockService ss = (PbSelfStockService) moduleObject.mModuleObj;
        return ss.delSelfStock(groupId, sortListId, token, szInParam);
    }

    /**
     * A null list is sent as an empty string, while an empty list is sent as "[]", so the service
     * receives different text for the two cases. This method has no -2 result.
     */
    public int updateSelfStock(int groupId, int sortListId, String token, ArrayList<PbNameTableItem> addStocks, ArrayList<PbNameTableItem> deleteStocks)
    {
        if(moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if(moduleObject == null || moduleObject.mModuleObj == null)
        {
            return -1;
        }
        String szAddInParam = "";
        if(addStocks != null)
        {
            int iCodeNum = addStocks.size();
            JSONArray config = new JSONArray();
            for (int i = 0; i< iCodeNum; ++i)
            {
                PbNameTableItem codeInfo = addStocks.get(i);
                JSONObject jobj = new JSONObject();
                jobj.put("market",  PbSTD.IntToString(codeInfo.MarketID));
                jobj.put("code",  codeInfo.ContractID);
                config.add(jobj);
            }
            szAddInParam = config.toJSONString();
        }

        String szDelInParam = "";
        if(deleteStocks != null)
        {
            int iCodeNum = deleteStocks.size();
            JSONArray config = new JSONArray();
            for (int i = 0; i< iCodeNum; ++i)
            {
                PbNameTableItem codeInfo = deleteStocks.get(i);
                JSONObject jobj = new JSONObject();
                jobj.put("market",  PbSTD.IntToString(codeInfo.MarketID));
                jobj.put("code",  codeInfo.ContractID);
                config.add(jobj);
            }
            szDelInParam = config.toJSONString();
        }

        PbSelfStockService ss = (PbSelfStockService)moduleObject.mModuleObj;
        return ss.updateSelfStock(groupId, sortListId, token, szAddInParam,szDelInParam);
    }

    public int updateLocaltoCloud(int groupId, int sortListId, String token)
    {
        if(moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if(moduleObject == null || moduleObject.mModuleObj == null)
        {
            return -1;
        }

        PbSelfStockService ss = (PbSelfStockService)moduleObject.mModuleObj;
        return ss.updateLocaltoCloud(groupId, sortListId, token);
    }

    /**
     * Only forwards the group and sort-list ids to the service's sycSelfStock and returns its
     * result, or -1 without a module.
     */
    public int sycSelfStock(int groupId, int sortListId)
    {
        if(moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject != null && moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if(moduleObject == null || moduleObject.mModuleObj == null)
        {
            return -1;
        }
        PbSelfStockService ss = (PbSelfStockService)moduleObject.mModuleObj;
        return ss.sycSelfStock(groupId, sortListId);
    }

    /**
     * Expects a reply of the form {"data":[{"market":..,"code":..},..]}, and each element must be
     * a JSON object or the cast throws. It returns false only for a null reply. When "data" is
     * absent the current list is kept and true is still returned.
     */
    public synchronized boolean parseSelfStock(JSONObject jobj)
    {
        if (jobj == null) return false;
        // The plate id is read, but the value is not used.
        jobj.getAsString("plateid");
        JSONArray cfg = (JSONArray)jobj.get("data");

        if(cfg != null)
        {
            int recordCount = cfg.size();
            // The list is emptied before the rebuild, so an entry that is missing from or rejected
            // in this reply disappears locally.
            selfStockList.clear();
            for (int i = 0; i < recordCount; i++)
            {
                JSONObject jobjItem = (JSONObject) cfg.get(i);
                if (jobjItem != null)
                {
                    PbCodeInfo pbCodeInfo = new PbCodeInfo();
                    String strMarketID = jobjItem.getAsString("market");
                    String strContractCode = jobjItem.getAsString("code");
                    pbCodeInfo.MarketID = (short) PbSTD.StringToInt(strMarketID);
                    pbCodeInfo.ContractID = strContractCode;

                    // Entries whose market id comes out as zero or negative are not kept. The
                    // service is asked to delete them using the raw market text, group and sort
                    // list -1 and token "3". These deletions run while this object's lock is held.
                    if(pbCodeInfo.MarketID <= 0 )
                    {
                        delSelfStock(-1, -1, "3", strMarketID, strContractCode);
                    }
                    else
                    {
                        boolean isExist = false;
                        PbNameTable codeTable = null;
                        codeTable = PbHQDataManager.getInstance().getNameTable(pbCodeInfo.MarketID);

                        // A market whose name table is not loaded yet cannot be checked, so its
                        // stocks are kept.
                        if(codeTable != null)
                        {
                            PbNameTableItem item = new PbNameTableItem();
                            isExist = codeTable.getItemData(item, pbCodeInfo.MarketID, pbCodeInfo.ContractID);
                        }
                        else
                        {
                            isExist = true;
                        }
                        if(isExist)
                        {
                            selfStockList.add(pbCodeInfo);
                        }
                        else
                        {
                            // A contract absent from a loaded name table is dropped and its
                            // deletion is sent to the service with the same -1, -1, "3" arguments.
                            delSelfStock(-1, -1, "3", pbCodeInfo);
                        }
                    }
                }
            }
        }

        PbLog.e("PbSelfStockManager","End parseOptionInfoData,nRecordCount="+0);

        return true;
    }

}
