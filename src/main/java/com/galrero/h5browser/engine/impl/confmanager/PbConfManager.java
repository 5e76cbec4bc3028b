package com.galrero.h5browser.engine.impl.confmanager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.PbMODULE_NAME;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 资源管理：跳转配置与权限配置
 */
public class PbConfManager {

    private volatile static PbConfManager instance;

    private PbConfManager() {
        // Field initializers, including jgid = "-1" and baseUrl, have already run at this point,
        // so this overwrites the default and the redirect file path is built from the global jgid.
        jgid = PbGlobalData.getInstance().getJGID();
        loadRedirect();
        loadPermission();
    }

    public void setJGID(String jgid) {
        this.jgid = jgid;
    }

    public String getJGID() {
        return jgid;
    }

    /**
     * 默认公共化经纪
     */
    private String jgid = "-1";

    /**
     * 跳转配置json
     */
    private JSONObject redirectConfig;

    /**
     * 跳转层级
     */
    private int step;

    /**
     * 跳转配置
     */
    private JSONObject redirectData;

    /**
     * Each entry holds an address (a URL prefix) and a module array of modules allowed there; the
     * list is null when there is no permission file or key, which queryPermission treats as empty.
     */
    private JSONArray whitelist;

    /**
     * Each entry holds a local path prefix, relative to pbres, and a module array of modules
     * denied under that path.
     */
    private JSONArray blacklist;

    /**
     * instance is volatile so the double-checked lock publishes a fully built object; the first
     * call reads both config files on the calling thread.
     */
    public static PbConfManager getInstance() {
        if (null == instance) {
            synchronized (PbConfManager.class) {
                if (null == instance) {
                    instance = new PbConfManager();
                }
            }
        }
        return instance;
    }

    public void restoreJGID() {
        this.jgid = PbGlobalData.getInstance().getJGID();
    }

    /**
     * h5根据配置判断有无权限
     */
    public boolean queryPermission(String url, PbMODULE_NAME moduleName) {
        // An empty URL or a null module is allowed without consulting either list.
        if (TextUtils.isEmpty(url) || null == moduleName) {
            return true;
        }
        String module = moduleName.getName();
        String qUrl = getValidUrl(url);
        // 非本地路径
        if (qUrl.startsWith("http")) {
            if (null != whitelist && whitelist.size() > 0) {
                for (Object wObj : whitelist) {
                    JSONObject obj = (JSONObject) wObj;
                    if (matchesAddress(qUrl, obj.getAsString("address"))) { // 配置了这个域名
                        JSONArray mList = (JSONArray) obj.get("module");
                        for (Object mObg : mList) {
                            if (module.equalsIgnoreCase((String) mObg)) { // 有权限
                                return true;
                            }
                        }
                    }
                }
            }
            // Reached when no whitelist entry lists the module; only WT is denied here, so the
            // whitelist can change the result for WT alone.
            return moduleName != PbMODULE_NAME.WT; // 排除wt
        } else { // 本地
            String tmpUrl = qUrl.substring(qUrl.indexOf("pbres/") + "pbres/".length() - 1);
            if (null == blacklist || blacklist.size() <= 0) { // 没有配置
                return true;
            } else {
                for (Object bObj : blacklist) {
                    JSONObject obj = (JSONObject) bObj;
                    // This is a plain prefix match, so the address /public/view also matches
                    // /public/viewer/a.html.
                    if (tmpUrl.startsWith(obj.getAsString("address"))) { // 配置了这个路径
                        JSONArray mList = (JSONArray) obj.get("module");
                        for (Object mObg : mList) {
                            String t = (String) mObg;
                            if (module.equalsIgnoreCase(t)) { // 模块匹配
                                return false; // 配置黑名单，禁用
                            }
                        }
                    }
                }
                return true;
            }
        }
    }

    /**
     * 网络地址匹配：前缀之后须为地址边界（路径、查询、片段或端口）
     */
    private static boolean matchesAddress(String url, String address) {
        if (!url.startsWith(address)) {
            return false;
        }
        int end = address.length();
        // An address that ends in a slash already marks a boundary by itself.
        if (url.length() == end || address.endsWith("/")) {
            return true;
        }
        char next = url.charAt(end);
        if (next == '/' || next == '?' || next == '#') {
            return true;
        }
        if (next == ':') {
            int i = end + 1;
            while (i < url.length() && Character.isDigit(url.charAt(i))) {
                i++;
            }
            // The port needs at least one digit and must be followed by the end of the URL or by
            // /, ? or #.
            return i > end + 1 && (i == url.length() || "/?#".indexOf(url.charAt(i)) >= 0);
        }
        return false;
    }

    /**
     * 加载保存在本地的权限配置
     */
    private void loadPermission() {
        String appRoot = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
        String path = "pbres/conf/permission.json";
        File configFile = new File(appRoot.concat("/").concat(path));
        // An absent or empty file leaves both lists null, so every local page is allowed.
        if (configFile.exists() && configFile.length() > 0) {
            JSONObject pObj = null;
            try {
                pObj = readJson(path, JSONObject.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A null result, from a missing or unparsable file, is ignored by applyPermission.
            applyPermission(pObj);
        }
    }

    /**
     * h5中权限的处理
     * `whitelist`:网络地址及允许的模块
     * `blacklist`:本地文件路径及禁止的模块
     */
    private void applyPermission(JSONObject pbObj) {
        if (null == pbObj) {
            return;
        }
        // A missing key yields null, which queryPermission treats as no configuration.
        whitelist = (JSONArray) pbObj.get("whitelist");
        blacklist = (JSONArray) pbObj.get("blacklist");
    }

    /**
     * 加载跳转配置
     */
    private void loadRedirect() {
        String path = "pbres/".concat(jgid).concat("/conf/redirect.json");
        // 1000的配置走public
        path = path.replace("1000/", "public/");
        String appRoot = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
        File configFile = new File(appRoot.concat("/").concat(path));

        // 是否存在跳转配置文件
        if (configFile.exists() && configFile.length() > 0) {
            // 读取为Json
            try {
                redirectConfig = readJson(path, JSONObject.class);
            } catch (Exception ex) {
                redirectConfig = null;
                ex.printStackTrace();
            }
            if (null != redirectConfig) {
                Number s = redirectConfig.getAsNumber("step");
                // step must be a positive number, otherwise -1 disables redirecting; if the file
                // is missing, step keeps its default of 0, which redirectRecursive also treats as
                // disabled.
                if (null != s && s.intValue() > 0) { // 有效
                    step = s.intValue();
                    loadRedirectData();
                } else {
                    step = -1;
                }
            } else {
                step = -1;
            }
        }
    }

    /**
     * 加载跳转规则
     */
    private void loadRedirectData() {
        if (null != redirectConfig) {
            // data maps a module key to the folder name that replaces /jgid/module/ in a URL.
            redirectData = (JSONObject) redirectConfig.get("data");
        }
    }

    /**
     * 解析json文件
     *
     * @param relativePath 相对路径
     * @param tClass       type class
     * @return t型
     */
    private <T> T readJson(String relativePath, Class<T> tClass) {
        FileInputStream is = null;
        T t = null;
        try {
            Context context = PbGlobalData.getInstance().getContext();
            File yourFile = new File(context.getFilesDir().getAbsolutePath()
                + "/" + relativePath);
            // A missing file, or a read or parse error, makes this return null; the stream is
            // closed in finally.
            if (yourFile.exists()) {
                is = new FileInputStream(yourFile);
                t = JSONValue.parse(is, tClass);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            PbH5Utils.closeStream(is);
        }

        return t;
    }

    /**
     * 跳转处理
     */
    public String redirectToUrl(String oUrl) {
        // A fresh list per call records each rewritten URL, and its size counts the passes made
        // against step.
        List<StringBuilder> redCache = new LinkedList<>();
        StringBuilder originUrl = new StringBuilder(oUrl);

        return redirectRecursive(originUrl, redCache);
    }

    private String redirectRecursive(StringBuilder oUrl, List<StringBuilder> redCache) {
        if (TextUtils.isEmpty(oUrl)) {
            return "";
        }
        // A step of 0 or -1 means the redirect file is missing or invalid, so the URL is returned
        // unchanged.
        if (step <= 0) {
            return oUrl.toString();
        }
        // Once step rewrites are done, the last one is returned. This bounds chains of rules that
        // feed into each other: with step 2, they stop after two rewrites.
        if (redCache.size() == step) {
            return redCache.get(redCache.size() - 1).toString();
        }
        StringBuilder originUrl = oUrl;
        String m;
        try {
            originUrl = new StringBuilder(oUrl.toString());
            // If the module cannot be taken from the URL, the URL is returned as it is.
            m = PbH5Utils.getModuleFromUri(originUrl.toString());
        } catch (Exception e) {
            return originUrl.toString();
        }
        String n = redirectData.getAsString(m);

        if (!TextUtils.isEmpty(n)) {
            StringBuilder curUrl = new StringBuilder(originUrl.toString().replace(
                "/" + jgid + "/" + m + "/", "/" + n + "/"));
            redCache.add(curUrl);

            return redirectRecursive(curUrl, redCache);
        } else {
            return originUrl.toString();
        }
    }

    /**
     * Built when the singleton is created, before the constructor body runs, so PbGlobalData's
     * context must already be available.
     */
    private final String baseUrl = "file://".concat(
            PbGlobalData
                    .getInstance().getContext().getFilesDir()
                    .getAbsolutePath()).concat("/pbres/");

    public String getValidUrl(String relativeUrl) {
        // Empty input yields the current jgid's err.html, with 1000 mapped to public; a URL
        // starting with http only goes through the redirect rules.
        return TextUtils.isEmpty(relativeUrl)
            ? baseUrl.concat(jgid).concat("/err.html").replace("/1000/", "/public/")
            : (relativeUrl.startsWith("http") || relativeUrl.startsWith("https"))
                ? redirectToUrl(relativeUrl)
                :

                // 先处理jgid
                baseUrl.concat(redirectToUrl("/".concat(jgid).concat("/").concat(relativeUrl)
                        .replaceAll("/{2,}", "/"))
                        .replace("/1000/", "/public/").replaceAll("/+", "/"))
                        .replaceAll("pbres//", "pbres/");
    }
}
