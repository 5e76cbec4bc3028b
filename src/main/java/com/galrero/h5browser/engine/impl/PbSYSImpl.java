/*
 * Exposes system services to page JavaScript through @JavascriptInterface methods: private and
 * public key-value storage, config files under pbres, per-module local files, record files, logs,
 * and messages to native code. Every exposed method except startLoading and stopLoading first
 * calls the inherited checkPermission and returns a neutral value ("", false, -1, -4 or nothing)
 * when it fails. Most methods then delegate to a shared singleton such as PbEWebStoreData,
 * PbLocalDataAccess, PbAudioRecorder or PbH5LogManager, so all pages served by the engine see the
 * same stored state. Module-scoped file methods use the module parsed from the current page URL.
 */
package com.galrero.h5browser.engine.impl;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.audiorecordermanager.PbAudioRecorder;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.impl.confmanager.h5Log.PbH5LogManager;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 系统相关的JS接口
 */
public class PbSYSImpl extends PbEngineModuleBase implements SYSInterface
{
	/**
	 * 构造函数
	 */
	protected PbSYSImpl(PbEngine engine)
    {
        // The engine is passed to PbEngineModuleBase, which supplies checkPermission,
        // getCurrentUrl and getHandler used below.
        super(engine);
    }

    /**
	 * 保存私有数据
	 * @param key 关键字
	 * @param value 数据值
	 */
    @Override
    @JavascriptInterface
	public boolean storePrivateData(String key, String value)
	{
        // Private data lives in the PbEWebStoreData singleton, separate from the PbLocalDataAccess
        // store used by the public-data methods.
        if (!checkPermission())
			return false;
        return PbEWebStoreData.getInstance().put(key, value);
	}

	/**
	 * 读取私有数据
	 * @param key 关键字
	 */
    @Override
    @JavascriptInterface
	public String getPrivateData(String key)
	{
        if (!checkPermission())
            return "";
        return PbEWebStoreData.getInstance().get(key);
	}

	/**
	 * 清除私有数据
	 */
    @Override
    @JavascriptInterface
	public void privateClear()
	{
        if (!checkPermission())
			return;
        PbEWebStoreData.getInstance().clear();
	}

	/**
	 * 保存公共数据
     * @param key 关键字
     * @param value 数据值
	 * @return 数据是否保存成功
	 */
    @Override
    @JavascriptInterface
	public boolean storePublicData(String key, String value)
	{
        if (!checkPermission())
			return false;
		// Public values must be non-empty and at most 1024 characters, so a 1025-character string
		// returns false without touching storage.
		if (TextUtils.isEmpty(value) || value.length() > 1024)
			return false;
        return PbLocalDataAccess.getInstance().put(key, value);
	}

	/**
	 * 读取公共数据
	 */
    @Override
    @JavascriptInterface
	public String getPublicData(String key)
	{
        if (!checkPermission())
            return "";
        return PbLocalDataAccess.getInstance().get(key);
	}

	/**
	 * 清除公共数据
	 */
    @Override
    @JavascriptInterface
	public void publicClear()
	{
        if (!checkPermission())
			return;
        PbLocalDataAccess.getInstance().clear();
	}

	/**
	 * 读取配置信息,如果有相应的分支的文件，就使用相应的分支文件
	 * @param path 文件目录以/开头
	 * @return 文件内容
	 */
    @Override
    @JavascriptInterface
	public String readConfig(String path)
	{
        String czRet = "";
        if (!checkPermission())
            return czRet;
        // The path is built in steps: with JGID "1000" and argument "/a/b.json", this gives
        // "1000//a/b.json", then passes through redirectToUrl, then every "1000/" becomes
        // "public/", giving "pbres/public//a/b.json".
        path = PbConfManager.getInstance().getJGID().concat("/").concat(path);
        path = PbConfManager.getInstance().redirectToUrl(path);
		path = "pbres/".concat(path.replace("1000/", "public/"));
		String regEx1="/{1,}";
		// Collapsing runs of slashes to one makes the ".." segment check below reliable; wrapping
		// the path in slashes before that check also catches a ".." at the very start or end.
		path = path.replaceAll(regEx1, "/");
        // 只读 pbres 目录下的文件
        if (("/" + path + "/").contains("/../"))
            return czRet;
        return PbLocalDataAccess.getInstance().readConfig(path);
	}

	/**
	 * 向设备文件中写入字符串数据
	 * @param moduleName 模块名
	 * @param code 块号，1-2大于3M时，3-5大于300K时，返回-3
	 * @param writeString 写入的字符串
	 * @return 0成功，-1模块名不符，-2块号无效，-3长度超限，-4其他失败
	 */
    @Override
    @JavascriptInterface
    public int writeLocalFile(String moduleName, int code, String writeString)
    {
        if (!checkPermission())
            return -4;
        int error = -4;
        // The target module comes from the page URL rather than the caller, so a page can only
        // write under its own module's file names.
        String currentModuleName = PbH5Utils.getModuleFromUri(getCurrentUrl());
        if (currentModuleName == null)
        {
            return error;
        }
        // An empty string is logged and falls through to return -4, before the block number or
        // module name are examined.
        if (TextUtils.isEmpty(writeString))
        {
            PbLog.e("write local file failed: string is empty");
        }
        else
        {
            // Blocks 1 and 2 allow up to 3 * 1024 * 1024 = 3145728 characters. The limit counts
            // Java chars, not encoded bytes.
            if (code >=1 && code <= 2)
            {
                if (writeString.length() > 1024*1024*3)//> 3M
                {
                    PbLog.e("write local file failed: string length is out of range");
                    error = -3;
                    return error;
                }
            }
            else if (code >=3 && code <= 5)
            {
                // Blocks 3 to 5 allow up to 300 * 1024 = 307200 characters.
                if (writeString.length() > 1024*300)// > 300k
                {
                    PbLog.e("write local file failed: string length is out of range");
                    error = -3;
                    return error;
                }
            }
            else
            {
                // The block number is validated before the module name, so an out-of-range code
                // returns -2 even if the module also mismatches.
                PbLog.e("code is invalid, range: 1~5");
                error = -2;
                return error;
            }

            // The comparison ignores case, so "News" matches a URL module "news".
            if (!moduleName.equalsIgnoreCase(currentModuleName))
            {
                return -1;
            }

            String jgId = PbGlobalData.getInstance().getJGID();
            // For example, JGID "X", module "news" and code 2 give the file name "X-news-2".
            // readLocalFile and isHasLocalFile build names in the same form.
            String fileName = jgId.concat("-").concat(currentModuleName).concat("-").concat(String.valueOf(code));
            PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
            // The result of the save is not checked, so 0 is returned once the call completes
            // without throwing.
            fileService.saveFileWithPath(fileName, writeString);
            error = 0;
        }
        return error;
    }

	/**
	 * 读取设备文件中的字符串数据
	 * @param moduleName 模块名
	 * @param code 块号
	 * @return 字符串数据
	 */
    @Override
    @JavascriptInterface
	public String readLocalFile(String moduleName, int code)
	{
        String czRet = "";
        if (!checkPermission())
			return czRet;
        String currentModuleName = PbH5Utils.getModuleFromUri(getCurrentUrl());
        // Reads are refused with "" unless the requested module matches the current page's module,
        // ignoring case.
        if (currentModuleName == null || moduleName == null || !moduleName.equalsIgnoreCase(currentModuleName))
            return czRet;
        String jgId = PbConfManager.getInstance().getJGID();
        // The name uses the caller's moduleName, which equals the URL module apart from case.
        String fileName = jgId.concat("-").concat(moduleName).concat("-").concat(String.valueOf(code));
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        return fileService.readFileWithPath(fileName);
	}

	/**
	 * 判断对应文件是否存在
	 * @param moduleName 模块名
	 * @param code 1-5
	 * @return 文件是否存在
	 */
    @Override
    @JavascriptInterface
	public boolean isHasLocalFile(String moduleName, int code)
	{
        if (!checkPermission())
            return false;
        String jgId = PbConfManager.getInstance().getJGID();
        // Unlike the read and write methods, this check does not compare moduleName with the
        // current page's module.
        String fileName = jgId + "-" + moduleName + "-" + code;
        // Codes outside 1 to 5 return false without querying storage.
        if(code >= 1 && code <= 5) //设置块号必须在1-5之间
        {
            return PbLocalDataAccess.getInstance().isHasLocalFile(fileName);
        }
        return false;
	}

    @Override
    @JavascriptInterface
	public void startLoading()
	{

	}

    @Override
    @JavascriptInterface
	public void stopLoading()
	{

	}

	/**
	 * 与native之间的通信接口
	 * @param type 消息类型
	 * @param message 消息
	 */
    @Override
    @JavascriptInterface
	public void sendMessageToNative(String type, String message)
	{
        if (!checkPermission())
			return;
		// Message code 5000 and the module's handler are passed to PbH5Utils.sendH5Msg, which
		// carries the type and message toward native code.
		PbH5Utils.sendH5Msg(type, message, 5000, getHandler());
	}

	/**
     * 获取设备信息
     */
    @Override
    @JavascriptInterface
    public String getDeviceJsonInfo()
    {
        if (!checkPermission())
            return "";
        return PbLocalDataAccess.getInstance().getDeviceJsonInfo();
    }

    /**
     * 获取执行期货交易前是否需要弹窗安全验证
     */
    @Override
    @JavascriptInterface
    public boolean showFutureTradeConfirm() {
        if (!checkPermission())
            return false;
        return PbLocalDataAccess.getInstance().showFutureTradeConfirm();
    }

    /**
     * 显示圈子
     */
    @Override
    @JavascriptInterface
    public void showCircleView(String url, String content) {
        if (!checkPermission())
            return;
        // Both circle-view methods send message code 5001. Showing passes url and content, while
        // hiding passes content as the first argument and an empty second argument.
        PbH5Utils.sendH5Msg(url, content, 5001, getHandler());
    }

    /**
     * 隐藏圈子
     */
    @Override
    @JavascriptInterface
    public void hideCircleView(String content) {
        if (!checkPermission())
            return;
        PbH5Utils.sendH5Msg(content, "", 5001, getHandler());
    }

    /**
     * 获取执行多种授权情况
     */
    @Override
    @JavascriptInterface
    public String getAppCertifyInfo(String params) {
        if (!checkPermission())
            return "";
        return PbLocalDataAccess.getInstance().getAppCertifyInfo(params);
    }

    /**
     * 获取三个品种的合约名称和三个合约的顺序
     */
    @Override
    @JavascriptInterface
    @Deprecated
    public String getHomeThreeContracts() {
        if (!checkPermission())
            return "";
        return PbLocalDataAccess.getInstance().getThreeContracts();
    }

    /**
     * 写H5操作日志
     */
    @Override
    @JavascriptInterface
    public void writeH5Log(String str) {
        if (!checkPermission())
            return;
        PbH5LogManager.getInstance().writeLog(str);
    }

    /**
     * 读H5操作日志
     */
    @Override
    @JavascriptInterface
    public String readH5Log(String emptyStr) {
        if (!checkPermission())
            return "";
        return PbH5LogManager.getInstance().readLog();
    }

    /**
     * 清除鉴权数据
     */
    @Override
    @JavascriptInterface
    public void clearAuthData() {
        if (!checkPermission())
            return;
        PbLocalDataAccess.getInstance().clearAuthData();
    }

    @Override
    @JavascriptInterface
    public int startRecord() {
        if (!checkPermission())
            return -1;
        // The recorder singleton is created with 44100 before start, and start's result is
        // returned to the page unchanged.
        PbAudioRecorder.getInstance().Create(44100);
        return PbAudioRecorder.getInstance().start();
    }

    @Override
    @JavascriptInterface
    public int stopRecord() {

        if (!checkPermission()) {
            return -1;
        }
        // Closing the recorder ends the recording; its return value goes straight back to
        // JavaScript.
        return PbAudioRecorder.getInstance().close();
    }

    @Override
    @JavascriptInterface
    public int cancelRecord() {
        if (!checkPermission())
            return -1;
        return PbAudioRecorder.getInstance().cancelRecord();
    }

    @Override
    @JavascriptInterface
    public String getTheLastRecordPath() {
        if (!checkPermission()) {
            return "";
        }
        return PbAudioRecorder.getInstance().getLastRecordPath();
    }

    @Override
    @JavascriptInterface
    public void removeRecord(String filePath) {
        // 只删除录音目录(PbAudioRecorder 的缓存目录)下的文件
        if (!checkPermission() || !PbGlobalData.getInstance().getContext().getCacheDir().equals(new File(filePath).getParentFile()))
            return;
        // Reached only when the file's parent directory equals the app cache directory exactly. A
        // file in a subdirectory of the cache, or a path written in another form, is rejected.
        PbAudioRecorder.getInstance().removeRecord(filePath);
        return;
    }

    @Override
    @JavascriptInterface
    public String getRecordBase64String(String filepath) {
        if (!checkPermission()) {
            return "";
        }
        String ret = null;
        // Returns null, not "", when the file is missing, lies outside the cache directory, is
        // empty, or cannot be read. Only a failed permission check yields "".
        File file = new File(filepath);
        // 只读录音目录(PbAudioRecorder 的缓存目录)下的文件
        if (!file.exists() || !PbGlobalData.getInstance().getContext().getCacheDir().equals(file.getParentFile())) {
            return ret;
        }

        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            outputStream = new ByteArrayOutputStream();
            // Reads one byte at a time; the buffered stream keeps this from making a system call
            // per byte.
            for (int data = inputStream.read(); data != -1; data = inputStream.read()) {
                outputStream.write(data);
            }
            byte[] dataResult = outputStream.toByteArray();
            // An empty file returns null rather than an empty Base64 string.
            if (dataResult.length == 0) {
                return ret;
            }
            // Base64.DEFAULT inserts line breaks in the output, so the page receives a multi-line
            // string.
            ret =  Base64.encodeToString(dataResult, Base64.DEFAULT);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            PbH5Utils.closeStream(inputStream, outputStream);
        }

        // Both streams are closed in the finally block before this return, including after an
        // exception.
        return ret;
    }

    /**
     * 获取是否显示期权交易安全验证的开关
     */
    @Override
    @JavascriptInterface
    public boolean showOptionTradeConfrim() {
        if (!checkPermission()) {
            return false;
        }
        return PbLocalDataAccess.getInstance().showOptionTradeConfrim();
    }

    /**
     * 获取贵金属交易前是否需要弹窗安全验证
     */
    @Override
    @JavascriptInterface
    public boolean showMetalTradeConfrim() {
        if (!checkPermission())
            return false;
        return PbLocalDataAccess.getInstance().showMetalTradeConfrim();
    }

    /**
     * 获取现货交易前是否需要弹窗安全验证
     */
    @Override
    @JavascriptInterface
    public boolean showSpotTradeConfrim() {
        if (!checkPermission())
            return false;
        return PbLocalDataAccess.getInstance().showSpotTradeConfrim();
    }

    /**
     * 获取模块名
     */
    @Override
    protected PbMODULE_NAME getCurrentModuleEnum()
    {
        // Identifies this module to the base class as SYS.
        return PbMODULE_NAME.SYS;
    }
}
