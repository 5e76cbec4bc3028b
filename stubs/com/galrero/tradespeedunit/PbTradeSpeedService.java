/*
 * Stand-in for the trade-speed service of PbModuleTradeSpeed (module id 90003): the maker's native service
 * cannot be had here. It reads the trade server list (the JSON TSP_GetServerFromFile hands out) from
 * PbTradeSpeed.json in the module configuration folder (the path given to NativeTradeSpeedModule.Init, else
 * <filesDir>/pbres/<jgid|public>/conf/, where the app unpacks pbres/public/conf/PbTradeSpeed.json). The current
 * node per login type is kept in memory and, when remembered, in PbTradeSpeedNode.json in the same folder.
 * For the trade stand-in: getCurrentNode(loginType) gives the node JSON its next WTLogin uses (or null).
 */
package com.galrero.tradespeedunit;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class PbTradeSpeedService {
	static final String CONFIG_FILE = "PbTradeSpeed.json";
	static final String NODE_FILE = "PbTradeSpeedNode.json";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static PbTradeSpeedService instance;
	private static String modulePath;

	private final Map<String, Integer> currentNodes = new HashMap<String, Integer>();

	public static synchronized PbTradeSpeedService getInstance() {
		if (instance == null) {
			instance = new PbTradeSpeedService();
		}
		return instance;
	}

	/** The module configuration folder, from NativeTradeSpeedModule.Init. */
	public static void setModulePath(String path) {
		modulePath = path;
	}

	public synchronized void Init() {
		JSONObject saved = parse(read(new File(confDir(), NODE_FILE)));
		if (saved != null) {
			for (Map.Entry<String, Object> e : saved.entrySet()) {
				currentNodes.put(e.getKey(), Integer.valueOf(e.getValue().toString()));
			}
		}
	}

	/** The service handle the native module would pass around; here the identity of this object. */
	public int getNativeServicePtr() {
		return System.identityHashCode(this);
	}

	/** -1 no file, -3 not a JSON object, else the UTF-8 length n; buf gets text + NUL only when len > n. */
	public int TSP_GetServerFromFile(int len, byte[] buf) {
		String text = configText();
		if (text == null) {
			return -1;
		}
		if (parse(text) == null) {
			return -3;
		}
		byte[] b = text.getBytes(UTF8);
		if (buf != null && len > b.length && buf.length > b.length) {
			System.arraycopy(b, 0, buf, 0, b.length);
			buf[b.length] = 0;
		}
		return b.length;
	}

	public int TSP_SetCurrentNode(String loginType, int node) {
		return TSP_SetCurrentNode(loginType, node, false);
	}

	/** node is 1-based ("Node<n>" of "LoginType_<loginType>"); -1 when that node does not exist. */
	public synchronized int TSP_SetCurrentNode(String loginType, int node, boolean remember) {
		if (nodeOf(parse(configText()), loginType, node) == null) {
			return -1;
		}
		currentNodes.put(loginType, node);
		if (remember) {
			JSONObject o = new JSONObject();
			o.putAll(currentNodes);
			try {
				FileOutputStream out = new FileOutputStream(new File(confDir(), NODE_FILE));
				out.write(o.toJSONString().getBytes(UTF8));
				out.close();
			} catch (Exception e) {
				return -1;
			}
		}
		return 0;
	}

	/** The node the next login of this type uses: the one set last, else Node1; null when there is none. */
	public static JSONObject getCurrentNode(String loginType) {
		PbTradeSpeedService s = getInstance();
		synchronized (s) {
			Integer n = s.currentNodes.get(loginType);
			return nodeOf(parse(s.configText()), loginType, n == null ? 1 : n);
		}
	}

	private static JSONObject nodeOf(JSONObject config, String loginType, int node) {
		Object type = config == null ? null : config.get("LoginType_" + loginType);
		Object n = type instanceof JSONObject ? ((JSONObject) type).get("Node" + node) : null;
		return n instanceof JSONObject ? (JSONObject) n : null;
	}

	private String configText() {
		return read(new File(confDir(), CONFIG_FILE));
	}

	private static File confDir() {
		if (modulePath != null) {
			return new File(modulePath);
		}
		try {
			PbGlobalData data = PbGlobalData.getInstance();
			return new File(data.getContext().getFilesDir(), data.getPbresConfPathWithFileName(""));
		} catch (Exception e) {
			return new File(".");
		}
	}

	private static JSONObject parse(String text) {
		try {
			Object o = text == null ? null : JSONValue.parseWithException(text);
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String read(File f) {
		try {
			return f.isFile() ? read(new FileInputStream(f)) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), UTF8);
		} catch (Exception e) {
			return null;
		}
	}
}
