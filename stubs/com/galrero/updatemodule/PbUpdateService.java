/*
 * Stand-in for the upgrade module PbModuleUpgrade (module id 90006) and its update server: the maker's native
 * module cannot be had here. The server's version list is versions.txt next to this file (classpath resource
 * com/galrero/updatemodule/versions.txt, or stubs/com/galrero/updatemodule/versions.txt under the working
 * directory), plus versions.txt in the module folder (Init's path) when there is one; the list is read at each
 * check. Version check, download, update and feedback answer through the module callback (fn 1..4); the update step
 * and the local resource version are kept in <RootPath>/UpdateState.json.
 */
package com.galrero.updatemodule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PbUpdateService {
	public static final int MODULE_ID = 90006;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final AtomicInteger requestNo = new AtomicInteger(6000000);

	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PbUpdateService");
			t.setDaemon(true);
			return t;
		}
	});
	private final List<String[]> versions = new ArrayList<String[]>();
	private PbModuleCallbackInterface callback;
	private String appVersion = "";
	private String resOwner = "";
	private String priCompanyId = "";
	private String rootPath = null;
	private String modulePath = null;
	private String resVersion = "1.0.0.0";
	private int updateStep = 0;
	private boolean inUpdate = false;
	private String[] pendingRes = null;

	public PbUpdateService() {
		readVersions();
	}

	/** The server's list: the shipped versions.txt, then versions.txt of the module folder when it has one (read at each check). */
	private synchronized void readVersions() {
		versions.clear();
		read(PbUpdateService.class.getResourceAsStream("versions.txt"), new File(System.getProperty("user.dir"), "stubs/com/galrero/updatemodule/versions.txt"));
		if (modulePath != null) {
			read(null, new File(modulePath, "versions.txt"));
		}
	}

	private void read(InputStream in, File file) {
		try {
			if (in == null) {
				in = new FileInputStream(file);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#") && line.indexOf('|') > 0) {
					versions.add(line.split("\\|", -1));
				}
			}
			reader.close();
		} catch (Exception e) {
			// no version list: nothing is offered
		}
	}

	public int Init(String modulePath, int mode, PbAPIManagerInterface apiManager, PbModuleCallbackInterface cb, String param) {
		callback = cb;
		this.modulePath = modulePath;
		return 0;
	}

	public int Start() {
		return 0;
	}

	/** {"ResOwner","PriCompanyID"} -> the state of the last update and the versions newer than the local ones. */
	public synchronized int GetUpdateAppInfo(byte[] out, int len, String inJson) {
		readVersions();
		JSONObject in = obj(inJson);
		if (in != null) {
			resOwner = str(in.get("ResOwner"), resOwner);
			priCompanyId = str(in.get("PriCompanyID"), priCompanyId);
		}
		JSONObject o = new JSONObject();
		o.put("AppVersion", appVersion);
		o.put("ResOwner", resOwner);
		o.put("PriCompanyID", priCompanyId);
		o.put("ResVersion", resVersion);
		o.put("VersionDate", versionDate(resVersion));
		o.put("UpdateStep", String.valueOf(updateStep));
		o.put("VerList", newer());
		byte[] b = o.toJSONString().getBytes(UTF8);
		if (out == null || len <= b.length || out.length <= b.length) {
			return -1;
		}
		System.arraycopy(b, 0, out, 0, b.length);
		out[b.length] = 0;
		return b.length;
	}

	/** mode 0 starts a fresh pass (>= 0 ok); mode 1 returns the step to resume from. */
	public synchronized int BeginUpdate(int mode, String inJson) {
		JSONObject in = obj(inJson);
		if (in == null) {
			return -1;
		}
		appVersion = str(in.get("AppVersion"), appVersion);
		resOwner = str(in.get("ResOwner"), resOwner);
		priCompanyId = str(in.get("PriCompanyID"), priCompanyId);
		if (in.get("RootPath") != null) {
			rootPath = in.get("RootPath").toString();
			loadState();
		}
		inUpdate = true;
		if (mode == 0) {
			updateStep = 0;
			saveState();
			return 0;
		}
		return updateStep;
	}

	public synchronized int EndUpdate(String param) {
		inUpdate = false;
		return 0;
	}

	public synchronized int ResetUpdateStep(String param) {
		updateStep = 0;
		pendingRes = null;
		saveState();
		return 0;
	}

	/** fn 1: {"ResOwner","PriCompanyID","LocalVer","VerList":[newer versions]} */
	public synchronized int RequestVersionCheck(int owner, int recver, String param) {
		if (!inUpdate) {
			return -1;
		}
		readVersions();
		JSONArray list = newer();
		pendingRes = null;
		for (String[] v : versions) {
			if ("1".equals(v[0]) && compare(v[1], resVersion) > 0 && (pendingRes == null || compare(v[1], pendingRes[1]) > 0)) {
				pendingRes = v;
			}
		}
		updateStep = pendingRes != null ? 1 : 0;
		saveState();
		JSONObject o = new JSONObject();
		o.put("ResOwner", resOwner);
		o.put("PriCompanyID", priCompanyId);
		o.put("LocalVer", resVersion);
		o.put("VerList", list);
		return reply(1, 0, o);
	}

	/** fn 2: the resource version found by the check is fetched (step 1 -> 3). */
	public synchronized int RequestDownloadResource(int owner, int recver, String param) {
		if (!inUpdate) {
			return -1;
		}
		JSONObject o = new JSONObject();
		if (pendingRes == null) {
			o.put("Error", "没有可下载的资源版本");
			return reply(2, -1, o);
		}
		updateStep = 3;
		saveState();
		o.put("RemoteVer", pendingRes[1]);
		return reply(2, 0, o);
	}

	/** fn 3: the downloaded version becomes the local resource version (step 3 -> 5). */
	public synchronized int RequestUpdateResource(int owner, int recver, String param) {
		if (!inUpdate) {
			return -1;
		}
		JSONObject o = new JSONObject();
		if (pendingRes == null || updateStep < 3) {
			o.put("Error", "资源尚未下载");
			return reply(3, -1, o);
		}
		resVersion = pendingRes[1];
		pendingRes = null;
		updateStep = 5;
		saveState();
		o.put("LocalVer", resVersion);
		return reply(3, 0, o);
	}

	/** fn 4: {"LocalVer"}; the pass is complete (step 6). */
	public synchronized int RequestUpdateFeedback(int owner, int recver, String param) {
		if (!inUpdate) {
			return -1;
		}
		updateStep = 6;
		saveState();
		JSONObject o = new JSONObject();
		o.put("LocalVer", resVersion);
		return reply(4, 0, o);
	}

	private JSONArray newer() {
		JSONArray list = new JSONArray();
		for (String[] v : versions) {
			String local = "0".equals(v[0]) ? appVersion : resVersion;
			if (v.length >= 6 && local.length() > 0 && compare(v[1], local) > 0) {
				JSONObject o = new JSONObject();
				o.put("Type", v[0]);
				o.put("RemoteVer", v[1]);
				o.put("Method", v[2]);
				o.put("VerDate", v[3]);
				o.put("VersionNote", v[4]);
				o.put("Info", v[5]);
				list.add(o);
			}
		}
		return list;
	}

	private String versionDate(String ver) {
		for (String[] v : versions) {
			if ("1".equals(v[0]) && v[1].equals(ver) && v.length > 3) {
				return v[3];
			}
		}
		return "";
	}

	/** Compares dotted versions number by number; an empty version is older than any other. */
	static int compare(String a, String b) {
		String[] x = a == null ? new String[0] : a.trim().split("\\.");
		String[] y = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? num(x[i]) : -1;
			long q = i < y.length ? num(y[i]) : -1;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static long num(String s) {
		try {
			return s.isEmpty() ? -1 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private int reply(final int fn, final long err, JSONObject o) {
		final int no = requestNo.incrementAndGet();
		final String json = o.toJSONString();
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.DataAllReturn(MODULE_ID, 0, 0, 0, no, fn, err, 1, json.getBytes(UTF8).length, json);
				}
			}
		}, 20, TimeUnit.MILLISECONDS);
		return no;
	}

	private void loadState() {
		try {
			File f = new File(rootPath, "UpdateState.json");
			if (f.exists()) {
				byte[] b = new byte[(int) f.length()];
				FileInputStream in = new FileInputStream(f);
				int n = in.read(b);
				in.close();
				JSONObject o = obj(new String(b, 0, Math.max(n, 0), UTF8));
				if (o != null) {
					resVersion = str(o.get("ResVersion"), resVersion);
					updateStep = Integer.parseInt(str(o.get("UpdateStep"), "0"));
				}
			}
		} catch (Exception e) {
			// a damaged state file counts as a fresh install
		}
	}

	private void saveState() {
		if (rootPath == null) {
			return;
		}
		try {
			new File(rootPath).mkdirs();
			JSONObject o = new JSONObject();
			o.put("ResVersion", resVersion);
			o.put("UpdateStep", String.valueOf(updateStep));
			FileOutputStream out = new FileOutputStream(new File(rootPath, "UpdateState.json"));
			out.write(o.toJSONString().getBytes(UTF8));
			out.close();
		} catch (Exception e) {
			// the state stays in memory
		}
	}

	private static JSONObject obj(String json) {
		try {
			Object o = json == null ? null : JSONValue.parseWithException(json);
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String str(Object o, String def) {
		return o == null ? def : o.toString();
	}
}
