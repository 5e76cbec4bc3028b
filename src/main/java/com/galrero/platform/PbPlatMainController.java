/*
 * Owns the platform modules. The constructor builds them and files them by module name,
 * queryModule hands them out, and one shared module callback relays every module event to
 * whichever UI callback is registered. Calls need an order: initialize first to keep the
 * application context, then copyPbresConf to unpack configuration, then setModuleConfPath, and
 * finally startModule, which initialises and starts each module with that configuration folder.
 * Until registerDataCallBack supplies a callback, every relayed event returns false.
 */
package com.galrero.platform;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.platModule.PbPublicDefine;
import com.galrero.hqunit.PbHQService;
import com.galrero.informationservice.PbInformationService;
import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedModule;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.updatemodule.PbUpdateService;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 平台主控: owns the modules and forwards their callbacks to the registered PbUICallbackInterface.
 *
 * Module contract (also in PbModuleObject): every module object is created in the constructor (no Context),
 * so queryModule works from the first getInstance(). startModule() calls, for the stand-in modules of stubs/,
 * Init(absolute module conf dir, 0, this, module callback, "") and then Start(); PbSelfStockService and
 * PbInformationService get their init(Context, moduleId, callback, ...); PbTradeSpeedModule gets init and start
 * and, when its native libraries cannot load, PbTradeSpeedService.Init() is called directly.
 * Module ids: HQ 90000, Information 90001, Trade 90002, TradeSpeed 90003, YunTZ 90004, SelfStock 90005, Upgrade 90006.
 */
public class PbPlatMainController implements PbAPIManagerInterface {
	private static final String TAG = "PbPlatMainController";
	private static PbPlatMainController instance;

	private Context context;
	private PbUICallbackInterface uiCallback;
	private String moduleConfPath = "";
	/**
	 * Module objects by name, filled once in the constructor and afterwards only read by
	 * queryModule.
	 */
	private HashMap<String, Object> modules = new HashMap<String, Object>();
	private PbHQService hqService = new PbHQService();
	private PbTradeRequestService tradeService = new PbTradeRequestService();
	private PbUpdateService updateService = new PbUpdateService();
	private PbYunTZRequestService yunTZService = new PbYunTZRequestService();

	private PbModuleCallbackInterface moduleCallback = new PbModuleCallbackInterface() {
		@Override
		public boolean DataAllReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, long errorCode, int isLastPack, int size, String json) {
			// The field is read once into a local, so a callback cleared between the null check
			// and the call cannot cause a null dereference; each relay below does the same.
			PbUICallbackInterface cb = uiCallback;
			return cb != null && cb.DataAllReturn(moduleId, reservId, owner, recver, reqNo, funcNo, errorCode, isLastPack, size, json);
		}

		@Override
		public boolean DataRepReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, int allFrame, int curFrame, int size, String json) {
			PbUICallbackInterface cb = uiCallback;
			return cb != null && cb.DataRepReturn(moduleId, reservId, owner, recver, reqNo, funcNo, allFrame, curFrame, size, json);
		}

		@Override
		public boolean DataPush(int moduleId, int reservId, int funcNo, int size, String json) {
			PbUICallbackInterface cb = uiCallback;
			return cb != null && cb.DataPush(moduleId, reservId, funcNo, size, json);
		}

		@Override
		public boolean DataTimeOut(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo) {
			PbUICallbackInterface cb = uiCallback;
			return cb != null && cb.DataTimeOut(moduleId, reservId, owner, recver, reqNo, funcNo);
		}

		@Override
		public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) {
			PbUICallbackInterface cb = uiCallback;
			return cb != null && cb.ModulCurStatus(moduleId, reservId, status, size, json);
		}
	};

	private PbPlatMainController() {
		modules.put(PbPublicDefine.PBMODULENAME_HQ, hqService);
		modules.put(PbPublicDefine.PBMODULENAME_TRADE, tradeService);
		modules.put(PbPublicDefine.PBMODULENAME_UPGRADE, updateService);
		modules.put(PbPublicDefine.PBMODULENAME_YUNTZ, yunTZService);
		modules.put(PbPublicDefine.PBMODULENAME_SELFSTOCK, PbSelfStockService.getInstance());
		modules.put(PbPublicDefine.PBMODULENAME_INFORMATION, PbInformationService.getInstance());
		modules.put(PbPublicDefine.PBMODULENAME_TRADESPEED, PbTradeSpeedService.getInstance());
	}

	/**
	 * Synchronized so concurrent first calls still build only one controller.
	 */
	public static synchronized PbPlatMainController getInstance() {
		if (instance == null) {
			instance = new PbPlatMainController();
		}
		return instance;
	}

	public void initialize(Context context) {
		// Keeps the application context rather than the caller's, so an activity passed in is not
		// held for the controller's whole life.
		this.context = context.getApplicationContext();
	}

	public void registerDataCallBack(PbUICallbackInterface callback) {
		// Replaces any earlier callback; passing null makes every relayed event return false.
		uiCallback = callback;
	}

	@Override
	public void queryModule(String moduleName, int reserv, PbModuleObject moduleObject) {
		// An unknown or null name leaves mModuleObj null, so callers must check it.
		moduleObject.mModuleObj = moduleName == null ? null : modules.get(moduleName);
	}

	/**
	 * 解压 assets 中的配置包 (entries under pbres/) into the files folder when forced, when there is no
	 * pbres folder yet, or when the app version differs from the one the unpacked files carry.
	 */
	public boolean copyPbresConf(String localAppVer, String serverAppVer, String assetZip, boolean force) {
		File filesDir = context.getFilesDir();
		// With force false, a pbres folder present and both versions equal, nothing is unpacked
		// and false is returned; a null server version always unpacks.
		boolean need = force || !new File(filesDir, "pbres").isDirectory() || serverAppVer == null
				|| !serverAppVer.equals(localAppVer);
		if (!need) {
			return false;
		}
		try {
			ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetZip));
			try {
				byte[] buf = new byte[8192];
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					// Each entry is written under the files folder at its own relative name,
					// overwriting any file already there.
					File out = new File(filesDir, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// Parent folders are created here in case no directory entry for them came
					// earlier in the archive.
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					int n;
					while ((n = zip.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
					os.close();
				}
			} finally {
				zip.close();
			}
			// True only after every entry was written; an IOException is logged and gives false,
			// and files written before it stay on disk.
			return true;
		} catch (IOException e) {
			PbLog.e(TAG, "copyPbresConf " + assetZip + ": " + e);
			return false;
		}
	}

	public void setModuleConfPath(String relPath) {
		moduleConfPath = relPath;
	}

	public void startModule() {
		// The configuration folder is relative to the files folder; with the default empty path it
		// is the files folder itself.
		String path = new File(context.getFilesDir(), moduleConfPath).getAbsolutePath();
		// These two modules receive the stored application context, so initialize must have run
		// first.
		PbSelfStockService.getInstance().init(context, 90005, moduleCallback, false);
		PbInformationService.getInstance().init(context, 90001, moduleCallback);
		// Catching LinkageError, which includes UnsatisfiedLinkError, lets startup go on to
		// initialise the remaining modules.
		try {
			PbTradeSpeedModule.getInstance().init(path, 0, this, moduleCallback, "");
			PbTradeSpeedModule.getInstance().start();
		} catch (LinkageError e) {
			// native libraries absent: the service works without them
			PbLog.e(TAG, "PbTradeSpeedModule: " + e);
			PbTradeSpeedService.getInstance().Init();
		}
		// All four remaining modules are initialised before any of them is started.
		hqService.Init(path, 0, this, moduleCallback, "");
		tradeService.Init(path, 0, this, moduleCallback, "");
		updateService.Init(path, 0, this, moduleCallback, "");
		yunTZService.Init(path, 0, this, moduleCallback, "");
		hqService.Start();
		tradeService.Start();
		updateService.Start();
		yunTZService.Start();
	}
}
