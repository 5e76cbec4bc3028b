/*
 * Stand-in for the cloud notification module PbModuleYunTZ (module id 90004) and its message server: the
 * maker's native module cannot be had here. Messages come from messages.txt next to this file (classpath
 * resource com/galrero/yuntzmodule/messages.txt, or stubs/com/galrero/yuntzmodule/messages.txt under the working
 * directory) and are kept in memory with their read state: latest id per type, unread by types, history (fn 111),
 * message by id (fn 112), mark read.
 */
package com.galrero.yuntzmodule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PbYunTZRequestService {
	public static final int MODULE_ID = 90004;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int CUT_LENGTH = 40;
	private static final AtomicInteger requestNo = new AtomicInteger(4000000);
	private static final List<Message> store = new ArrayList<Message>();

	static class Message {
		long id;
		int type;
		boolean read;
		String time, title, content;
	}

	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PbYunTZRequestService");
			t.setDaemon(true);
			return t;
		}
	});
	private PbModuleCallbackInterface callback;
	private JSONObject params = new JSONObject();

	static {
		try {
			InputStream in = PbYunTZRequestService.class.getResourceAsStream("messages.txt");
			if (in == null) {
				in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/com/galrero/yuntzmodule/messages.txt"));
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF8));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\\|", 6);
				if (!line.startsWith("#") && f.length == 6) {
					Message m = new Message();
					m.id = Long.parseLong(f[0].trim());
					m.type = Integer.parseInt(f[1].trim());
					m.read = "1".equals(f[2].trim());
					m.time = f[3];
					m.title = f[4];
					m.content = f[5];
					store.add(m);
				}
			}
			reader.close();
		} catch (Exception e) {
			// an empty message store
		}
	}

	public PbYunTZRequestService() {
	}

	public int Init(String modulePath, int mode, PbAPIManagerInterface apiManager, PbModuleCallbackInterface cb, String param) {
		callback = cb;
		return 0;
	}

	public int Start() {
		return 0;
	}

	/** Device, user and push-token parameters ({"1":[..],"101":[..],"102":[..],"103":[..]}). */
	public synchronized int ModifyParam(String json) {
		JSONObject o = obj(json);
		if (o == null) {
			return -1;
		}
		params.putAll(o);
		return 0;
	}

	/** {"msgid":"<latest id of msgType>"}, "0" when there is none. */
	public int GetLatestMsg(byte[] buf, int len, int msgType) {
		long id = 0;
		synchronized (store) {
			for (Message m : store) {
				if (m.type == msgType && m.id > id) {
					id = m.id;
				}
			}
		}
		JSONObject o = new JSONObject();
		o.put("msgid", String.valueOf(id));
		return write(buf, len, o.toJSONString());
	}

	/** {"msgtypes":[{"<type>":"<up to msgid>",..}],"maxmsgcount":"n"} -> {"Messages":[unread, newest first]} */
	public int LoadUnReadMsgByTypes(byte[] buf, int len, String json) {
		JSONObject req = obj(json);
		JSONArray types = req == null ? null : (JSONArray) (req.get("msgtypes") instanceof JSONArray ? req.get("msgtypes") : null);
		int max = req == null ? 5 : toInt(req.get("maxmsgcount"), 5);
		JSONArray list = new JSONArray();
		synchronized (store) {
			for (int i = store.size() - 1; i >= 0 && list.size() < max; i--) {
				Message m = store.get(i);
				if (!m.read && upTo(types, m) >= m.id) {
					list.add(brief(m));
				}
			}
		}
		JSONObject o = new JSONObject();
		o.put("Messages", list);
		return write(buf, len, o.toJSONString());
	}

	/** Messages of msgType from position begin (0 = newest), at most max; reply fn 111. */
	public int HandleMsgHistoryQuery(int begin, int max, int msgType, String extra) {
		JSONArray list = new JSONArray();
		synchronized (store) {
			int n = 0;
			for (int i = store.size() - 1; i >= 0; i--) {
				Message m = store.get(i);
				if (m.type == msgType && n++ >= begin && (max <= 0 || list.size() < max)) {
					JSONObject b = brief(m);
					b.put("time", m.time);
					b.put("read", m.read ? "1" : "0");
					b.put("type", String.valueOf(m.type));
					list.add(b);
				}
			}
		}
		JSONObject o = new JSONObject();
		o.put("Messages", list);
		return reply(0, 0, 111, o);
	}

	/** Reply fn 112 {"0":112,"2":msgId,"5":full content} to owner/recver. */
	public int GetMsgInfoById(int owner, int recver, String msgId) {
		Message m = find(msgId);
		if (m == null) {
			return -1;
		}
		JSONObject o = new JSONObject();
		o.put("0", 112);
		o.put("2", String.valueOf(m.id));
		o.put("5", m.content);
		o.put("3", m.title);
		return reply(owner, recver, 112, o);
	}

	public int UpdateReaded(String msgId) {
		Message m = find(msgId);
		if (m == null) {
			return -1;
		}
		synchronized (store) {
			m.read = true;
		}
		return 0;
	}

	private static long upTo(JSONArray types, Message m) {
		if (types == null) {
			return Long.MAX_VALUE;
		}
		for (Object t : types) {
			if (t instanceof Map && ((Map<?, ?>) t).containsKey(String.valueOf(m.type))) {
				long id = toLong(((Map<?, ?>) t).get(String.valueOf(m.type)));
				return id > 0 ? id : Long.MAX_VALUE;
			}
		}
		return -1;
	}

	private static JSONObject brief(Message m) {
		boolean cut = m.content.length() > CUT_LENGTH;
		JSONObject b = new JSONObject();
		b.put("msgid", String.valueOf(m.id));
		b.put("title", m.title);
		b.put("cont", cut ? m.content.substring(0, CUT_LENGTH) : m.content);
		b.put("cut", cut ? "1" : "0");
		return b;
	}

	private static Message find(String msgId) {
		long id = toLong(msgId);
		synchronized (store) {
			for (Message m : store) {
				if (m.id == id) {
					return m;
				}
			}
		}
		return null;
	}

	private int reply(final int owner, final int recver, final int fn, JSONObject o) {
		final int no = requestNo.incrementAndGet();
		final String json = o.toJSONString();
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.DataAllReturn(MODULE_ID, 0, owner, recver, no, fn, 0, 1, json.getBytes(UTF8).length, json);
				}
			}
		}, 20, TimeUnit.MILLISECONDS);
		return no;
	}

	private static int write(byte[] buf, int len, String text) {
		byte[] b = text.getBytes(UTF8);
		if (buf != null && len > b.length && buf.length > b.length) {
			System.arraycopy(b, 0, buf, 0, b.length);
			buf[b.length] = 0;
		}
		return b.length;
	}

	private static JSONObject obj(String json) {
		try {
			Object o = json == null ? null : JSONValue.parseWithException(json);
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static int toInt(Object o, int def) {
		long v = toLong(o);
		return v < 0 ? def : (int) v;
	}

	private static long toLong(Object o) {
		try {
			return o == null ? -1 : Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
