/*
 * Performs application startup. Every process sets up preferences and shared global data and
 * configures the Baidu mobile statistics SDK when a key is present. Only the process whose name
 * equals the package name then starts the UI manager loop, prepares version data and copies the
 * pbres.zip resource configuration. That process also points the platform controller at a per-ID
 * conf folder, starts its modules and registers numeric page codes with their activity or dialog
 * classes. getProcessName finds the current process name, which init uses to choose between the
 * short shared setup and the full one, and the singleton's initialized flag turns later calls into
 * no-ops once the full setup has finished.
 */
package com.galrero.pbmobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.StockOrderDialog;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.hq.PbHQPaiXuActivity;
import com.galrero.pbmobile.hq.PbQHQQSaiXuanActivity;
import com.galrero.pbmobile.hq.PbQQSaiXuanActivity;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.stockdetail.PbNewsDetailActivity;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.settings.PbMimaModifyActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.settings.PbSystemAddressActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.pbmobile.settings.PbUserCenterActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.PbQqBdsdActivity;
import com.galrero.pbmobile.trade.PbRZRQTradeXQHQActivity;
import com.galrero.pbmobile.trade.PbTradeJSDActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivity;
import com.galrero.pbmobile.trade.PbTradeLoginOtherActivity;
import com.galrero.pbmobile.trade.PbTradeMoreActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbTradeSgsgActivity;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.PbTradeXgsgActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.update.VersionUpdateManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Iterator;
import java.util.List;

/**
 * Holds one lazily created instance and the flag that guards init; it keeps no other state.
 */
public class AppInitializer {

    /**
     * Shared instance, null until getInstance first runs; package visibility lets code in the same
     * package read or replace it directly.
     */
    static AppInitializer instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller sees one initialized flag.
     */
    static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer() {};
        }
        return instance;
    }
    /**
     * Set to true only at the very end of the main-process branch. Calls made in any other
     * process, or while the process name is null, leave it false, so a later call there repeats
     * the shared steps.
     */
    private boolean initialized = false;

    public void init(Application application) {
        // Returns before any work once a full main-process setup has completed.
        if (initialized) {
            return;
        }
        // Looked up first so the process check below has a value; it is null when no running
        // process has this pid.
        String processName = getProcessName(application.getApplicationContext(), android.os.Process.myPid());
        // The preference engine is initialised before anything else because later steps read and
        // write preference values through it.
        PbPreferenceEngine.getInstance().init(application);
        // Gives the shared global data the application and its version-info string resource before
        // the statistics setup reads values from that object.
        PbGlobalData.getInstance().initAppComm(application, application.getResources().getString(R.string.IDS_APP_VERSION_INFO));

        // Runs in every process, main or not, before the process check.
        initBaiduStat(application);
        // Only the main process runs the full setup
        if (processName != null && processName.equals(application.getPackageName())) {
            // The UI manager loop is started before any page codes are registered further down.
            PbUIManager.getInstance().startLoop();
            // The version manager receives the application context before loadLocalVersion is
            // called. The platform controller is initialised in between, so both are ready before
            // the copy step.
            VersionUpdateManager.getInstance().init(application.getApplicationContext());

            PbPlatMainController.getInstance().initialize(application.getApplicationContext());
            // Loads the local version so that getAppVersion returns it; the server version is read
            // alongside and passed to the normal copy path.
            VersionUpdateManager.getInstance().loadLocalVersion();
            String strLocalVersion = VersionUpdateManager.getInstance().getAppVersion();
            String strServerVersion = VersionUpdateManager.getInstance().getServerAppVersion();
            boolean changed;
            // One-shot reset flag stored in preferences, read as false when absent.
            boolean bReset = PbPreferenceEngine.getInstance().getBoolean("com.luzhengqihuo.preference.application",
                    "testreset", false);
            // Reset path: copies with a null server version and true as the last argument, then
            // clears the flag so the next start takes the normal path. The normal path passes both
            // versions with false. Either way the boolean result decides whether the stored
            // resource version is rewritten.
            if (bReset) {
                changed = PbPlatMainController.getInstance().copyPbresConf(strLocalVersion, null, "pbres.zip", true);
                PbPreferenceEngine.getInstance().saveBoolean("com.luzhengqihuo.preference.application",
                        "testreset", false);
            } else {
                changed = PbPlatMainController.getInstance().copyPbresConf(strLocalVersion, strServerVersion, "pbres.zip", false);
            }

            // When the copy reports a change, the local version with ".0" appended is stored under
            // appresver. For example, local version 3.2 is saved as 3.2.0. A null or empty local
            // version saves an empty string instead.
            if (changed) {
                String data = "";
                if (strLocalVersion != null && !strLocalVersion.isEmpty()) {
                    data = strLocalVersion + ".0";
                }
                PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application",
                        "appresver", data);

            }
            // The ID selects the conf folder under pbres.
            String strJGID = PbGlobalData.getInstance().getJGID();

            // An ID that converts to 1000 is replaced by the word public, so ID 1000 gives
            // pbres/public/conf while ID 1234 gives pbres/1234/conf.
            if (PbSTD.StringToInt(strJGID) == 1000) {
                strJGID = "public";
            }

            String strDataPath = "pbres/"+strJGID+"/conf";
            // The conf path is set before startModule so the modules start with it, and
            // initAppPrivate runs only after the modules have started.
            PbPlatMainController.getInstance().setModuleConfPath(strDataPath);
            PbPlatMainController.getInstance().startModule();
            PbGlobalData.getInstance().initAppPrivate(application.getApplicationContext());

            // Each call below maps a numeric page code to the activity or dialog class shown for
            // it, with an empty listener. Several codes share one class. New pages must be
            // registered inside this main-process branch, since other processes register none.
            PbUIManager.getInstance().regUIListener(800000, PbStartupActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(900000, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(900001, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(803001, PbSelfStockEditActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802006, PbTradeSmsVerificationActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801003, PbStockSearchActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802004, PbTradePwdChangeActivity.class, new PbUIListener() {});
            // Trade detail and trade more pages take codes from several groups such as 8021xx,
            // 9021xx, 8025xx and 9025xx, so one activity class serves many codes.
            PbUIManager.getInstance().regUIListener(802101, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802102, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902103, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902104, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902106, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902105, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902107, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802501, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802502, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802503, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802504, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802505, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802506, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802507, PbRZRQTradeXQHQActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902508, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902509, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902510, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902512, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902511, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902513, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802150, PbTradeXgsgActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802151, PbTradeSgsgActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802201, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902203, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902202, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902206, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802204, PbTradeOtherActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902205, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802207, PbQQTradeOptionSelectActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802208, PbQqBdsdActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802301, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902302, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902303, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902305, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902306, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902307, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902308, PbTradeMoreActivity.class, new PbUIListener() {});
            // Codes 801310 and 802311 sit among the 8023xx and 9023xx trade codes but open the
            // main activity and the quick search page.
            PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802311, PbQuickSearchActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802310, PbTradeOtherActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802601, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902602, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902603, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902604, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902605, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902606, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902607, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902608, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902609, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902613, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902610, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902611, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902612, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802701, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902702, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902703, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902704, PbTradeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902705, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902706, PbTradeMoreActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(902707, PbTradeMoreActivity.class, new PbUIListener() {});
            // Further codes in the 8013xx and 8011xx ranges again open the main activity.
            PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class, new PbUIListener() {});
            // Codes of the form 802N00, for N of 1, 2, 3, 5, 6 and 7, all open the main activity.
            PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener() {});
            // 802400, the one 802N00 code left out above, opens a dialog class rather than an
            // activity.
            PbUIManager.getInstance().regUIListener(802400, StockOrderDialog.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(904000, PbNewsActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(904001, PbNewsActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(904002, PbNewsDetailActivity.class, new PbUIListener() {});
            // Market detail codes pair with landscape detail codes one higher. For example, 801001
            // opens market detail and 801002 the landscape page, and 801109 and 801110 follow the
            // same step. 801313 is the only market code here without a landscape partner.
            PbUIManager.getInstance().regUIListener(801001, PbMarketDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801203, PbMarketDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801306, PbMarketDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801702, PbMarketDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801402, PbMarketDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801109, PbMarketDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801502, PbMarketDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801313, PbMarketDetailActivity.class, new PbUIListener() {});

            PbUIManager.getInstance().regUIListener(801002, PbLandscapeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801204, PbLandscapeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801307, PbLandscapeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801703, PbLandscapeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801403, PbLandscapeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801110, PbLandscapeDetailActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801503, PbLandscapeDetailActivity.class, new PbUIListener() {});
            // Three sorting and filtering pages each take a single code in the 8011xx, 8012xx and
            // 8013xx ranges.
            PbUIManager.getInstance().regUIListener(801107, PbHQPaiXuActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801201, PbQQSaiXuanActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801311, PbQHQQSaiXuanActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class, new PbUIListener() {});

            // Settings and user-centre pages use codes in the 905xxx and 805xxx ranges.
            PbUIManager.getInstance().regUIListener(905002, PbUserCenterActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(905010, PbMimaModifyActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(905003, PbMsgCenterActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(805006, PbMyTradeSettingActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(805007, PbSystemSettingActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(805008, PbSystemAddressActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(805009, PbSettingAboutActivity.class, new PbUIListener() {});
            // Two web view variants, one with a native title and one without; 800001 also opens
            // the variant without a title.
            PbUIManager.getInstance().regUIListener(900004, PbWebViewWithNativeTitleActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(900005, PbWebViewNoNativeTitleActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(800001, PbWebViewNoNativeTitleActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802312, PbTradeJSDActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802309, PbTradeJSDWebActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(801003, PbStockSearchActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(808000, PbYTZDialogManagementActivity.class, new PbUIListener() {});
            PbUIManager.getInstance().regUIListener(802005, PbTradeLoginOtherActivity.class, new PbUIListener() {});

            // Marks setup done only after every registration above; an exception earlier in this
            // branch leaves the flag false.
            initialized = true;
        }
    }

    /**
     * Configures the statistics SDK only when the global data supplies a non-empty app key;
     * otherwise nothing is set. The channel, session timeout and Wi-Fi-only flag all come from
     * PbGlobalData.
     */
    private void initBaiduStat(Application application){
        String baidu_sdkKey = PbGlobalData.getInstance().getBaiduSdkAppKey();
        if (!TextUtils.isEmpty(baidu_sdkKey)) {
            String channalName = PbGlobalData.getInstance().getBaiduMobAdChannel();
            int SessionResumeInterval = PbGlobalData.getInstance().sessionResumeInterval;
            boolean sentWifiOnly = PbGlobalData.getInstance().logSentWifiOnly;
            // Debug output is turned off before the key and channel are applied.
            StatService.setDebugOn(false);
            StatService.setAppKey(baidu_sdkKey);
            StatService.setAppChannel(application, channalName, true);
            // The session timeout uses the sessionResumeInterval field exactly as stored, with no
            // range check here.
            StatService.setSessionTimeOut(SessionResumeInterval);
            // Logs are sent on app start, with 1 as the interval argument and the Wi-Fi-only flag
            // from global data.
            StatService.setSendLogStrategy(application, SendStrategyEnum.APP_START, 1, sentWifiOnly);
        }
    }

    /**
     * Scans the running app processes for the entry whose pid matches and returns its process
     * name. It returns null when the list is null or no entry matches, and init then skips the
     * main-process setup.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, so the loop runs only on a non-null list.
        if (runningApps != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningApps.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
                // The first entry with an equal pid wins, and the scan stops there.
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }
}
