/*
 * Stand-in for the maker's native trade module PbModuleTrade (module id 90002) and the trade server behind it, which
 * cannot be had here. The accounts (login types 0 stock, 5 margin, 6 stock options, 7 gold, 8 futures, 10 spot), their
 * shareholder accounts, opening positions, margin debts, tradable contracts and the day's new shares are read from accounts.txt
 * next to this file (classpath resource com/galrero/tradeModule/accounts.txt, or the file
 * stubs/com/galrero/tradeModule/accounts.txt under the working directory); orders, deals and money then change in
 * memory as the app trades (rules and fills in PbTradeAccount, prices from the quote stand-in PbHQService).
 *
 * Every request returns at once (WTLogin: the connection id cid; the others: a request number) and is answered later
 * on the server thread through the module callback: DataAllReturn(90002, cid, owner, recver, reqNo, fn, result, 1,
 * len, {"1":result,"2":message,"data":[records]}), fn as in reference/platform.md §4.2. Changes are pushed with
 * DataPush(90002, cid, fn, ...): 56005 order, 56006 deal, 56004 ("223" 1 orders, 3 deals, 5 positions), 6012 money,
 * 6018 contract list. The 6018 list (with 56004/6012) is pushed after WTLoginOverBat or the first holdings query of
 * a connection, i.e. once the app has registered the login. The WT*Re getters read the live caches of the same
 * replies: 0 = written with a NUL, n > 0 = bytes needed, < 0 = nothing for that cid. No status is ever sent.
 * WTEncrypt/WTDecrypt: hex of the text XOR the connection's session key (WTGetEncryptPwd: the password XOR the key
 * given by WTSetPubKey). The SMS check (6403-6405) tells its code in the reply message: no phone can be reached.
 */
package com.galrero.tradeModule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.tradeModule.PbTradeAccount.Contract;
import com.galrero.tradeModule.PbTradeAccount.Order;
import com.galrero.tradeModule.PbTradeAccount.Pos;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.galrero.tradeModule.PbTradeAccount.num;
import static com.galrero.tradeModule.PbTradeAccount.str;

public class PbTradeRequestService {

	private static final int MODULE_ID = 90002;
	private static final AtomicInteger REQ = new AtomicInteger(20000000);
	private static final int ORDERS = 1, DEALS = 2, POSITIONS = 4, MONEY = 8;

	private static class Conn {
		int cid;
		volatile PbTradeAccount acct;
		String loginReply, smsAccount, smsPhone;
		JSONObject node; // the trade-speed node the login went to
		boolean batch;
		byte[] key, pubKey;
		final Map<Integer, String> cache = new ConcurrentHashMap<>();
	}

	private final ScheduledExecutorService server = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "PbTradeServer");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, PbTradeAccount> accounts = new LinkedHashMap<>();
	private final List<JSONObject> ipos = new ArrayList<>();
	private final Map<Integer, Conn> conns = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Integer> lotSeq = new HashMap<>();
	private final AtomicInteger nextCid = new AtomicInteger();
	private final Random random = new Random();
	private volatile PbModuleCallbackInterface callback;
	// work of the request being handled: pushes to send and what changed
	private final List<Object[]> pushes = new ArrayList<>();
	private int changes;

	public PbTradeRequestService() {
		load();
	}

	public int Init(String modulePath, int mode, PbAPIManagerInterface apiManager, PbModuleCallbackInterface cb, String param) {
		callback = cb;
		return 0;
	}

	public int Start() {
		server.scheduleWithFixedDelay(this::match, 1, 1, TimeUnit.SECONDS);
		return 0;
	}

	/* ------------------------------------------------ data file ------------------------------------------------ */

	private void load() {
		List<String[]> lines = new ArrayList<>();
		try {
			InputStream in = PbTradeRequestService.class.getResourceAsStream("accounts.txt");
			if (in == null) {
				in = new FileInputStream("stubs/com/galrero/tradeModule/accounts.txt");
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String l; (l = r.readLine()) != null; ) {
				if (!l.startsWith("#") && l.contains("|")) {
					lines.add(PbHQService.monthEnd(l.trim()).split("\\|", -1));
				}
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (String pass : new String[]{"A", "C", "S", "P", "D", "I"}) {
			for (String[] f : lines) {
				if (f[0].equals(pass)) {
					loadLine(f);
				}
			}
		}
	}

	private void loadLine(String[] f) {
		if (f[0].equals("A")) {
			PbTradeAccount a = new PbTradeAccount();
			a.type = f[1];
			a.account = f[2];
			a.password = f[3];
			a.name = f[4];
			a.cash = a.startCash = num(f[5]);
			a.riskLevel = f[6];
			a.riskDate = f[7];
			a.idExpire = f[8];
			accounts.put(a.account, a);
		} else if (f[0].equals("C")) {
			Contract c = new Contract();
			c.hqMarket = (int) num(f[2]);
			c.market = PbTradeData.GetTradeMarketFromHQMarket(c.hqMarket, 0);
			c.code = f[3];
			c.name = f[4];
			c.lot = (int) num(f[5]);
			c.rate = num(f[6]);
			c.init();
			for (PbTradeAccount a : accounts.values()) {
				if (("," + f[1] + ",").contains("," + a.type + ",")) {
					a.contracts.add(c);
				}
			}
		} else if (f[0].equals("S")) {
			accounts.get(f[1]).holders.put(f[2], new String[]{f[3], f[4]});
		} else if (f[0].equals("P")) {
			PbTradeAccount a = accounts.get(f[1]);
			Contract c = a.find(f[2], f[3]);
			Pos p = a.pos(c, (int) num(f[4]), false, true);
			p.qty = (long) num(f[5]);
			p.cost = num(f[6]);
			p.margin = c.isStock() ? 0 : p.cost * p.qty * c.mult * c.rate;
		} else if (f[0].equals("D")) {
			PbTradeAccount a = accounts.get(f[1]);
			JSONObject r = new JSONObject();
			r.put("54", f[2]);
			r.put("512", f[3]);
			r.put("513", a.find(f[2], f[3]).name);
			r.put("602", f[4]);
			a.debts.add(r);
		} else if (f[0].equals("I")) {
			JSONObject r = new JSONObject();
			r.put("54", f[1]);
			r.put("512", f[2]);
			r.put("513", f[3]);
			r.put("562", f[4]);
			r.put("563", f[5]);
			ipos.add(r);
		}
	}

	/* ------------------------------------------------ plumbing ------------------------------------------------- */

	private static String text(byte[] b) {
		if (b == null) {
			return "";
		}
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8).trim();
	}

	private static JSONObject parse(String body) {
		try {
			Object o = body == null ? null : JSONValue.parse(body);
			if (o instanceof JSONObject) {
				return (JSONObject) o;
			}
		} catch (Exception e) {
			// plain-text bodies (e.g. 6071 "248:yyyyMMdd") carry no fields
		}
		return new JSONObject();
	}

	private static JSONObject answer(int result, String msg, List<?> data) {
		JSONObject r = new JSONObject();
		r.put("1", String.valueOf(result));
		r.put("2", msg);
		JSONArray a = new JSONArray();
		if (data != null) {
			a.addAll(data);
		}
		r.put("data", a);
		return r;
	}

	private static JSONArray one(String k1, String v1, String k2, String v2) {
		JSONObject r = new JSONObject();
		r.put(k1, v1);
		if (k2 != null) {
			r.put(k2, v2);
		}
		JSONArray a = new JSONArray();
		a.add(r);
		return a;
	}

	/** §2.5: 0 = written (NUL-terminated), n = bytes needed, -1 = nothing */
	private static int write(String s, int len, byte[] buf) {
		if (s == null) {
			return -1;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		if (buf == null || Math.min(len, buf.length) < b.length + 1) {
			return b.length + 1;
		}
		System.arraycopy(b, 0, buf, 0, b.length);
		buf[b.length] = 0;
		return 0;
	}

	private void reply(int cid, int owner, int recver, int reqNo, int fn, JSONObject ans) {
		PbModuleCallbackInterface cb = callback;
		String s = ans.toJSONString();
		if (cb != null) {
			cb.DataAllReturn(MODULE_ID, cid, owner, recver, reqNo, fn, (long) num(str(ans, "1")), 1,
					s.getBytes(StandardCharsets.UTF_8).length, s);
		}
	}

	private void push(int cid, int fn, String s) {
		PbModuleCallbackInterface cb = callback;
		if (cb != null) {
			cb.DataPush(MODULE_ID, cid, fn, s.getBytes(StandardCharsets.UTF_8).length, s);
		}
	}

	private Conn online(int cid) {
		Conn c = conns.get(cid);
		return c != null && c.acct != null ? c : null;
	}

	/** the replies the WT*Re getters read, kept current for every connection of the account */
	private void refresh(PbTradeAccount a) {
		for (Conn c : conns.values()) {
			if (c.acct == a) {
				c.cache.put(6012, listAnswer(Collections.singletonList(a.money())));
				c.cache.put(6013, listAnswer(a.orderList(true, "", "")));
				c.cache.put(6014, listAnswer(a.holdings("", "")));
				c.cache.put(6019, listAnswer(a.orderList(false, "", "")));
				c.cache.put(6103, listAnswer(a.others));
				c.cache.put(6106, listAnswer(a.lockable()));
			}
		}
	}

	private static String listAnswer(List<?> data) {
		return answer(0, "", data).toJSONString();
	}

	/** sends the queued pushes and the change notices to every connection of the account */
	private void flush(PbTradeAccount a) {
		if (changes != 0 || !pushes.isEmpty()) {
			refresh(a);
			for (Conn c : conns.values()) {
				if (c.acct != a) {
					continue;
				}
				for (Object[] p : pushes) {
					push(c.cid, (Integer) p[0], (String) p[1]);
				}
				for (int kind : new int[]{ORDERS, DEALS, POSITIONS}) {
					if ((changes & kind) != 0) {
						push(c.cid, 56004, "{\"1\":\"0\",\"2\":\"\",\"223\":\"" + (kind == ORDERS ? 1 : kind == DEALS ? 3 : 5) + "\"}");
					}
				}
				if ((changes & MONEY) != 0) {
					push(c.cid, 6012, c.cache.get(6012));
				}
			}
		}
		pushes.clear();
		changes = 0;
	}

	/** the contract list and the state of a connection, once the app has registered its login */
	private void batch(Conn c) {
		c.batch = true;
		push(c.cid, 6018, c.cache.get(6018));
		changes |= ORDERS | DEALS | POSITIONS | MONEY;
		flush(c.acct);
	}

	/** fills the open orders whose price the market has reached */
	private void match() {
		try {
			for (PbTradeAccount a : accounts.values()) {
				for (Order o : new ArrayList<>(a.orders)) {
					if (o.status == '1' && a.fill(o)) {
						filled(o);
					}
				}
				flush(a);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void filled(Order o) {
		pushes.add(new Object[]{56005, answer(0, "", Collections.singletonList(o.rec)).toJSONString()});
		pushes.add(new Object[]{56006, answer(0, "", Collections.singletonList(o.deal)).toJSONString()});
		changes |= ORDERS | DEALS | POSITIONS | MONEY;
	}

	/** runs a task on the server thread a little after the request call has returned (tasks keep their order) */
	private void later(Runnable task) {
		server.schedule(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 20, TimeUnit.MILLISECONDS);
	}

	/** runs a request of a logged-in connection on the server thread and answers it */
	private int request(final int owner, final int recver, final int cid, final int fn, final String body) {
		final int reqNo = REQ.incrementAndGet();
		later(() -> {
			Conn c = online(cid);
			JSONObject ans = c == null ? answer(-1, "未登录或连接已断开", null) : handle(c, fn, parse(body));
			if (c != null && fn != 6014) {
				c.cache.put(fn, ans.toJSONString());
			}
			reply(cid, owner, recver, reqNo, fn, ans);
			if (c != null) {
				flush(c.acct);
				if (!c.batch && fn == 6014) {
					batch(c);
				}
			}
		});
		return reqNo;
	}

	/* ------------------------------------------------ the server ----------------------------------------------- */

	private JSONObject handle(Conn conn, int fn, JSONObject req) {
		PbTradeAccount a = conn.acct;
		switch (fn) {
			case 6012:
				return answer(0, "", Collections.singletonList(a.money()));
			case 6013:
				return answer(0, "", a.orderList(true, "", ""));
			case 6014:
				return answer(0, "", a.holdings(str(req, "54"), str(req, "63")));
			case 6019:
				return answer(0, "", a.orderList(false, "", ""));
			case 6052:
			case 6053:
				return answer(0, "", a.orderList(fn == 6053, str(req, "171"), str(req, "172")));
			case 6018:
			case 6040:
				return new JSONObject(parse(conn.cache.get(fn)));
			case 6021: {
				String err = a.entrust(req);
				if (err != null) {
					return answer(-1, err, null);
				}
				Order o = a.last;
				pushes.add(new Object[]{56005, answer(0, "", Collections.singletonList(o.rec)).toJSONString()});
				changes |= ORDERS | MONEY | (o.pos != null ? POSITIONS : 0);
				if (a.fill(o)) {
					filled(o);
				} else if (!o.c.isStock() && "1".equals(str(req, "41")) && a.cancel(o)) {
					// immediate execution (FAK, FOK): what cannot fill at once is cancelled; a stock's 41 is its credit flag
					pushes.add(new Object[]{56005, answer(0, "", Collections.singletonList(o.rec)).toJSONString()});
				}
				return answer(0, "委托已提交", one("65", str(o.rec, "65"), null, null));
			}
			case 6022: {
				Order o = a.findOrder(str(req, "65"));
				if (o == null) {
					return answer(-1, "委托不存在", null);
				}
				if (!a.cancel(o)) {
					return answer(-1, "该委托已成交或已撤单，不能撤单", null);
				}
				pushes.add(new Object[]{56005, answer(0, "", Collections.singletonList(o.rec)).toJSONString()});
				changes |= ORDERS | MONEY | (o.pos != null ? POSITIONS : 0);
				return answer(0, "撤单请求已提交", one("65", str(o.rec, "65"), null, null));
			}
			case 6044:
				return maxQty(a, req);
			case 6023: {
				String old = decrypt(conn, str(req, "253")), pwd = decrypt(conn, str(req, "166"));
				if (!a.password.equals(old)) {
					return answer(-1, "原密码错误", null);
				}
				if (pwd.isEmpty()) {
					return answer(-2, "新密码不能为空", null);
				}
				a.password = pwd;
				return answer(0, "密码修改成功", null);
			}
			case 6026: {
				JSONObject r = new JSONObject();
				r.put("444", "PB");
				r.put("490", a.account);
				r.put("491", hex(conn.key));
				r.put("492", hex(xor(a.password.getBytes(StandardCharsets.UTF_8), conn.key)));
				return answer(0, "", Collections.singletonList(r));
			}
			case 6063:
				return answer(0, "", a.debts);
			case 6071:
				return answer(0, "结算单已确认", null);
			case 6072:
				return answer(0, "", a.statement(str(req, "171"), str(req, "172")));
			case 6075:
				return a.find(str(req, "54"), str(req, "63")) == null ? answer(-1, "证券代码不存在", null) : answer(0, "询价请求已发送", null);
			default:
				return option(conn, fn, req);
		}
	}

	private JSONObject maxQty(PbTradeAccount a, JSONObject req) {
		Contract c = a.find(str(req, "54"), str(req, "63"));
		if (c == null) {
			return answer(-1, "证券代码不存在或不允许交易", null);
		}
		int bs = "1".equals(str(req, "112")) ? 1 : 0;
		int oc = c.isStock() ? bs : (int) num(str(req, "117"));
		double price = num(str(req, "129")) > 0 ? num(str(req, "129")) : PbTradeAccount.quote(c);
		long n;
		if (oc == 0) {
			n = price <= 0 ? 0 : (long) (Math.max(0, a.available()) / (price * c.mult * (c.isStock() ? 1 : c.rate)));
			n -= n % c.lot;
		} else {
			n = Math.max(0, PbTradeAccount.sellable(a.pos(c, c.isStock() || bs == 1 ? 0 : 1, c.pingJin() && oc == 2, false)));
		}
		return answer(0, "", one("250", String.valueOf(n), "63", c.code));
	}

	/** option exercise and covered lock (61xx), new shares (91xx), risk notices */
	private JSONObject option(Conn conn, int fn, JSONObject req) {
		PbTradeAccount a = conn.acct;
		switch (fn) {
			case 6100: {
				Contract c = a.find(str(req, "54"), str(req, "63"));
				long qty = (long) num(str(req, "230"));
				boolean exercise = "1".equals(str(req, "261"));
				if (c == null || c.isStock()) {
					return answer(-1, "期权合约不存在", null);
				}
				// DCE: an exercise request of quantity 0 cancels the automatic exercise, i.e. abandons the whole holding
				boolean cancelAuto = exercise && qty == 0 && "DCE".equals(c.market) && a.exercisable(c) > 0;
				if (exercise && !cancelAuto && (qty <= 0 || qty > a.exercisable(c))) {
					return answer(-1, "可行权数量不足", null);
				}
				JSONObject r = a.other(req, c.name, cancelAuto ? a.exercisable(c) : qty, false);
				if (cancelAuto) {
					r.put("261", "2");
				}
				pushes.add(new Object[]{56005, answer(0, "", Collections.singletonList(r)).toJSONString()});
				return answer(0, "行权委托已提交", one("65", str(r, "65"), null, null));
			}
			case 6101:
				for (JSONObject r : a.others) {
					if (str(r, "65").equals(str(req, "65")) && "1".equals(str(r, "156"))) {
						r.put("156", "4");
						r.put("157", "已撤");
						pushes.add(new Object[]{56005, answer(0, "", Collections.singletonList(r)).toJSONString()});
						return answer(0, "撤单请求已提交", null);
					}
				}
				return answer(-1, "该委托不能撤单", null);
			case 6102: {
				Contract c = a.find(str(req, "54"), str(req, "63"));
				return c == null ? answer(-1, "期权合约不存在", null) : answer(0, "", one("262", String.valueOf(a.exercisable(c)), "63", c.code));
			}
			case 6103:
				return answer(0, "", a.others);
			case 6107:
			case 6108: {
				List<JSONObject> l = new ArrayList<>();
				String from = fn == 6107 ? PbTradeAccount.today() : str(req, "171"), to = fn == 6107 ? from : str(req, "172");
				for (JSONObject r : a.others) {
					if ("1".equals(str(r, "261")) && str(r, "133").compareTo(from) >= 0 && str(r, "133").compareTo(to) <= 0) {
						l.add(r);
					}
				}
				return answer(0, "", l);
			}
			case 6104: {
				Pos p = a.stockPos(str(req, "63"));
				boolean lock = !"4".equals(str(req, "252"));
				JSONObject ans = answer(0, "", one("250", String.valueOf(p == null ? 0 : lock ? Math.max(0, PbTradeAccount.sellable(p)) : p.locked), "63", str(req, "63")));
				ans.put("252", str(req, "252"));
				return ans;
			}
			case 6105: {
				Pos p = a.stockPos(str(req, "63"));
				long qty = (long) num(str(req, "130"));
				boolean lock = !"4".equals(str(req, "252"));
				if (p == null || qty <= 0 || qty > (lock ? PbTradeAccount.sellable(p) : p.locked)) {
					return answer(-1, lock ? "可锁定数量不足" : "可解锁数量不足", null);
				}
				p.locked += lock ? qty : -qty;
				JSONObject r = a.other(req, p.c.name, qty, true);
				r.put("261", lock ? "3" : "4"); // 非交易业务类别: 锁定, 解锁
				changes |= POSITIONS;
				return answer(0, lock ? "锁定成功" : "解锁成功", one("65", str(r, "65"), null, null));
			}
			case 6106:
				return answer(0, "", a.lockable());
			default:
				return ipo(conn, fn, req);
		}
	}

	private JSONObject ipo(Conn conn, int fn, JSONObject req) {
		PbTradeAccount a = conn.acct;
		switch (fn) {
			case 9112:
				return answer(0, "", a.holders.containsKey("SHSE-A") || a.holders.containsKey("SZSE-A") ? ipos : null);
			case 9118: {
				JSONArray l = new JSONArray();
				for (String m : new String[]{"SHSE-A", "SZSE-A"}) {
					if (a.holders.containsKey(m)) {
						l.addAll(one("54", m, "559", String.valueOf(a.ipoQuota(m))));
					}
				}
				return answer(0, "", l);
			}
			case 9117: {
				JSONObject i = null;
				for (JSONObject r : ipos) {
					if (str(r, "512").equals(str(req, "63")) && str(r, "54").equals(str(req, "54"))) {
						i = r;
					}
				}
				long qty = (long) num(str(req, "130")), unit = "SHSE-A".equals(str(req, "54")) ? 1000 : 500;
				if (i == null || !a.holders.containsKey(str(i, "54"))) {
					return answer(-1, "无此新股申购代码", null);
				}
				for (JSONObject s : a.subs) {
					if (str(s, "512").equals(str(i, "512"))) {
						return answer(-1, "该新股已申购，不能重复申购", null);
					}
				}
				if (qty <= 0 || qty % unit != 0) {
					return answer(-1, "申购数量必须是" + unit + "的整数倍", null);
				}
				if (qty > Math.min((long) num(str(i, "563")), a.ipoQuota(str(i, "54")))) {
					return answer(-1, "申购数量超过可申购额度", null);
				}
				int start = lotSeq.containsKey(str(i, "512")) ? lotSeq.get(str(i, "512")) : 10000001;
				lotSeq.put(str(i, "512"), start + (int) (qty / unit));
				JSONObject s = new JSONObject(i);
				s.put("65", String.valueOf(++PbTradeAccount.orderSeq));
				s.put("52", a.gdzh(str(i, "54")));
				s.put("130", String.valueOf(qty));
				s.put("560", String.valueOf(start));
				s.put("561", String.valueOf(qty / unit));
				s.put("133", PbTradeAccount.today());
				a.subs.add(s);
				return answer(0, "申购委托已提交", one("65", str(s, "65"), null, null));
			}
			case 9113:
			case 9115: {
				List<JSONObject> l = new ArrayList<>();
				for (JSONObject s : a.subs) {
					String d = str(s, "133");
					if (d.compareTo(str(req, "171")) < 0 || !str(req, "172").isEmpty() && d.compareTo(str(req, "172")) > 0) {
						continue;
					}
					// a lot wins when its last three digits are those of the share code
					long start = (long) num(str(s, "560")), n = (long) num(str(s, "561")), won = 0;
					for (long k = start; k < start + n; k++) {
						won += k % 1000 == (long) num(str(s, "512")) % 1000 ? 1 : 0;
					}
					if (fn == 9113 || won > 0) {
						JSONObject r = new JSONObject(s);
						r.put("508", str(s, "562"));
						r.put("487", String.valueOf(won * ("SHSE-A".equals(str(s, "54")) ? 1000 : 500)));
						l.add(r);
					}
				}
				return answer(0, "", l);
			}
			case 20001: {
				boolean low = num(a.riskLevel) <= 1;
				JSONObject r = new JSONObject();
				r.put("572", low ? "1" : "0");
				r.put("672", a.riskLevel);
				r.put("574", a.riskDate);
				r.put("935", "0");
				r.put("937", low && !a.riskConfirmed ? "1" : "0");
				r.put("938", a.account);
				r.put("957", "");
				return answer(0, "", Collections.singletonList(r));
			}
			case 20004:
				a.riskConfirmed = "1".equals(str(req, "362"));
				return answer(0, "", null);
			case 6406: {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, 30);
				boolean soon = a.idExpire.compareTo(new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime())) <= 0;
				return answer(0, "", one("814", soon ? "1" : "0", "481", soon ? "您的身份证将于" + a.idExpire + "到期，请及时更新" : ""));
			}
			default:
				return answer(-1, "不支持的功能号" + fn, null);
		}
	}

	/* ------------------------------------------------ login ---------------------------------------------------- */

	/**
	 * Native screen: (loginType, accountType, account, password, 0, device json); H5 bridge: (remark, account, password,
	 * version, level, yunUserId). Returns the new cid; 6011 answers later.
	 */
	public int WTLogin(final int owner, final int recver, byte[] a, byte[] b, byte[] c, byte[] d, int n, String s) {
		final Conn conn = new Conn();
		conn.cid = nextCid.incrementAndGet();
		conns.put(conn.cid, conn);
		final String type = text(a), second = text(b), account = text(c), pwd = text(d);
		final int reqNo = REQ.incrementAndGet();
		later(() -> login(conn, owner, recver, reqNo, type, second, account, pwd));
		return conn.cid;
	}

	private void login(Conn conn, int owner, int recver, int reqNo, String type, String second, String account, String pwd) {
		PbTradeAccount a = accounts.get(account);
		if ((a == null || !a.type.equals(type)) && accounts.containsKey(second)) {
			a = accounts.get(second);
			pwd = account;
			type = a.type;
		}
		JSONObject ans;
		if (a == null || !a.type.equals(type)) {
			ans = answer(-1, "资金账号不存在", null);
		} else if (!a.password.equals(pwd)) {
			ans = answer(-2, "交易密码错误", null);
		} else {
			conn.key = new byte[8];
			random.nextBytes(conn.key);
			Calendar cal = Calendar.getInstance();
			do {
				cal.add(Calendar.DAY_OF_MONTH, -1);
			} while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
			JSONObject r = new JSONObject();
			r.put("51", a.account);
			r.put("4", hex(conn.key));
			r.put("74", a.name);
			r.put("75", PbTradeAccount.today());
			r.put("76", new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime()));
			r.put("688", "0");
			ans = answer(0, "登录成功", Collections.singletonList(r));
			conn.loginReply = ans.toJSONString();
			conn.node = PbTradeSpeedService.getCurrentNode(type);
			JSONArray h = new JSONArray();
			for (Map.Entry<String, String[]> e : a.holders.entrySet()) {
				JSONObject g = new JSONObject();
				g.put("54", e.getKey());
				g.put("52", e.getValue()[0]);
				g.put("161", e.getValue()[1]);
				g.put("51", a.account);
				h.add(g);
			}
			conn.cache.put(6040, answer(0, "", h).toJSONString());
			JSONArray l = new JSONArray();
			for (Contract k : a.contracts) {
				JSONObject g = new JSONObject();
				g.put("54", k.market);
				g.put("63", k.code);
				g.put("64", k.name);
				g.put("244", String.valueOf(k.lot));
				g.put("245", k.fmt(k.tick));
				g.put("280", String.valueOf(k.mult));
				l.add(g);
			}
			conn.cache.put(6018, answer(0, "", l).toJSONString());
			conn.acct = a;
			refresh(a);
		}
		if (conn.acct == null) {
			conns.remove(conn.cid);
		}
		reply(conn.cid, owner, recver, reqNo, 6011, ans);
	}

	public int WTLoginOut(int owner, int recver, int cid) {
		return conns.remove(cid) != null ? 0 : -1;
	}

	public int WTReconnect(final int owner, final int recver, final int cid, String reserve) {
		final int reqNo = REQ.incrementAndGet();
		later(() -> {
			Conn c = online(cid);
			reply(cid, owner, recver, reqNo, 6011, c == null ? answer(-1, "连接不存在，请重新登录", null) : parse(c.loginReply));
		});
		return reqNo;
	}

	public int WTLoginOverBat(final int cid, int reserv, String json) {
		later(() -> {
			Conn c = online(cid);
			if (c != null) {
				batch(c);
			}
		});
		return 0;
	}

	public int WTSynFlash(final int cid, int reserv, String json) {
		later(() -> {
			Conn c = online(cid);
			if (c != null) {
				changes |= ORDERS | DEALS | POSITIONS | MONEY;
				flush(c.acct);
			}
		});
		return 0;
	}

	public int WTCheckActive(int owner, int recver, int delay) {
		return 0;
	}

	public int WTCleanReq(int cid) {
		Conn c = conns.get(cid);
		return c == null ? -1 : 0;
	}

	/* ------------------------------------------------ requests ------------------------------------------------- */

	public int WTEntrust(int owner, int recver, int cid, String body) {
		return request(owner, recver, cid, 6021, body);
	}

	public int WTCancel(int owner, int recver, int cid, String body) {
		return request(owner, recver, cid, 6022, body);
	}

	public int WTQuMoney(int owner, int recver, int cid, String body) {
		return request(owner, recver, cid, 6012, body);
	}

	public int WTQuStock(int owner, int recver, int cid, String body) {
		return request(owner, recver, cid, 6014, body);
	}

	public int WTQuEntrust(int owner, int recver, int cid, String body) {
		return request(owner, recver, cid, 6019, body);
	}

	public int WTQuBargain(int owner, int recver, int cid, String body) {
		return request(owner, recver, cid, 6013, body);
	}

	public int WTQuStockBuy(int owner, int recver, int cid, String body) {
		return request(owner, recver, cid, 6044, body);
	}

	public int WTRequest(int owner, int recver, int cid, int funcNo, String body) {
		return request(owner, recver, cid, funcNo, body);
	}

	/** SMS check without a login: 6403 sends a code to the phone for an account or a login type (the SMS screen before
	 * login knows only the type), 6404 checks it on that connection, 6405 checks it for the account */
	public int WTConnectWithFunction(final int owner, final int recver, byte[] account, final String body, final int funcNo) {
		final Conn conn = new Conn();
		conn.cid = nextCid.incrementAndGet();
		conn.smsAccount = text(account);
		conns.put(conn.cid, conn);
		later(() -> reply(conn.cid, owner, recver, conn.cid, funcNo, sms(conn, funcNo, parse(body))));
		return conn.cid;
	}

	public int WTConnectedRequest(final int owner, final int recver, final int cid, final int funcNo, final String body, int handle) {
		final int reqNo = REQ.incrementAndGet();
		later(() -> {
			Conn c = conns.get(cid);
			reply(cid, owner, recver, reqNo, funcNo, c == null ? answer(-1, "连接不存在", null) : sms(c, funcNo, parse(body)));
		});
		return reqNo;
	}

	private JSONObject sms(Conn c, int fn, JSONObject req) {
		if (fn == 6403) {
			if (!accounts.containsKey(c.smsAccount) && accounts.values().stream().noneMatch(a -> a.type.equals(c.smsAccount))
					|| str(req, "281").isEmpty()) {
				return answer(-1, "账号或手机号码错误", null);
			}
			String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
			smsCodes.put(c.smsAccount, code);
			c.smsPhone = str(req, "281");
			return answer(0, "验证码已发送至" + c.smsPhone + "（模拟短信：" + code + "）", one("281", c.smsPhone, null, null));
		}
		String code = smsCodes.get(c.smsAccount);
		if (code == null || !code.equals(str(req, "357"))) {
			return answer(-1, "短信验证码错误", null);
		}
		smsCodes.remove(c.smsAccount);
		return answer(0, "验证成功", one("281", c.smsPhone == null ? str(req, "281") : c.smsPhone, "357", code));
	}

	/* ------------------------------------------------ synchronous ---------------------------------------------- */

	private int cached(int cid, int fn, int len, byte[] buf) {
		Conn c = online(cid);
		return write(c == null ? null : c.cache.get(fn), len, buf);
	}

	public int WTQuMoneytRe(int cid, int len, byte[] buf) {
		return cached(cid, 6012, len, buf);
	}

	public int WTQuStockRe(int cid, int len, byte[] buf) {
		return cached(cid, 6014, len, buf);
	}

	public int WTQuEntrustRe(int cid, int len, byte[] buf) {
		return cached(cid, 6019, len, buf);
	}

	public int WTQuBargainRe(int cid, int len, byte[] buf) {
		return cached(cid, 6013, len, buf);
	}

	public int WTQuStockBuyRe(int cid, int len, byte[] buf) {
		return cached(cid, 6044, len, buf);
	}

	public int WTQuStockAccRe(int cid, int len, byte[] buf) {
		return cached(cid, 6040, len, buf);
	}

	public int WTRequestRe(int cid, int funcNo, int len, byte[] buf) {
		return cached(cid, funcNo, len, buf);
	}

	public int WTLoginRe(int cid, int len, byte[] buf) {
		Conn c = conns.get(cid);
		return write(c == null ? null : c.loginReply, len, buf);
	}

	private JSONObject loginInfo(Conn c) {
		JSONObject r = new JSONObject();
		r.put("CID", c.cid);
		r.put("LoginType", c.acct.type);
		r.put("Account", c.acct.account);
		r.put("ServiceIP", c.node == null ? "127.0.0.1" : c.node.getAsString("Address1"));
		r.put("Port", c.node == null ? "0" : c.node.getAsString("Port1"));
		return r;
	}

	public int WTGetLoginList(int len, byte[] buf) {
		JSONArray l = new JSONArray();
		for (Conn c : conns.values()) {
			if (c.acct != null) {
				l.add(loginInfo(c));
			}
		}
		JSONObject r = new JSONObject();
		r.put("Count", l.size());
		r.put("Accinfo", l);
		return write(r.toJSONString(), len, buf);
	}

	public int WTGetLoginDetailInfo(int cid, int len, byte[] buf) {
		Conn c = online(cid);
		return write(c == null ? null : loginInfo(c).toJSONString(), len, buf);
	}

	public int GetRunStatus(byte[] buf, int len) {
		int n = 0;
		for (Conn c : conns.values()) {
			n += c.acct != null ? 1 : 0;
		}
		return write("{\"RunStatus\":\"1\",\"Count\":\"" + n + "\"}", len, buf);
	}

	/* ------------------------------------------------ encryption ----------------------------------------------- */

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x & 0xff));
		}
		return s.toString();
	}

	private static byte[] xor(byte[] in, byte[] key) {
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = (byte) (in[i] ^ (key.length == 0 ? 0 : key[i % key.length]));
		}
		return out;
	}

	private byte[] key(int cid) {
		Conn c = conns.get(cid);
		return c != null && c.key != null ? c.key : "PbTrade".getBytes(StandardCharsets.UTF_8);
	}

	private String decrypt(Conn c, String hexText) {
		byte[] b = new byte[hexText.length() / 2];
		try {
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return "";
		}
		return new String(xor(b, c.key), StandardCharsets.UTF_8);
	}

	public int WTEncrypt(int cid, byte[] in, int inLen, byte[] out, int outLen) {
		byte[] b = new byte[Math.max(0, Math.min(inLen, in == null ? 0 : in.length))];
		System.arraycopy(in == null ? b : in, 0, b, 0, b.length);
		return write(hex(xor(b, key(cid))), outLen, out);
	}

	public int WTDecrypt(int cid, byte[] in, int inLen, byte[] out, int outLen) {
		String s = text(in);
		Conn c = new Conn();
		c.key = key(cid);
		return write(decrypt(c, s.substring(0, Math.min(s.length(), Math.max(0, inLen)))), outLen, out);
	}

	public int WTSetPubKey(int cid, byte[] key, int len) {
		Conn c = conns.get(cid);
		if (c == null || key == null) {
			return -1;
		}
		c.pubKey = new byte[Math.max(0, Math.min(len, key.length))];
		System.arraycopy(key, 0, c.pubKey, 0, c.pubKey.length);
		return 0;
	}

	public int WTGetEncryptPwd(int cid, byte[] out, int len) {
		Conn c = online(cid);
		if (c == null) {
			return -1;
		}
		return write(hex(xor(c.acct.password.getBytes(StandardCharsets.UTF_8), c.pubKey != null ? c.pubKey : c.key)), len, out);
	}
}
