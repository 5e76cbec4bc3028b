/*
 * Stand-in for the quote module PbModuleHQ (module id 90000) and the quote server behind it: the maker's
 * native quote module cannot be had here. While the system property hqunit.refuse is true the server is down and
 * refuses every connection (status 2, then 1 with an error). It keeps a small market in memory, read from market.txt next to
 * this file (classpath resource com/galrero/hqunit/market.txt, or the file stubs/com/galrero/hqunit/market.txt
 * under the working directory), moves one price path per contract and answers every request from that state.
 *
 * Market ids (quote market -> trade market as in PbTradeData.GetTradeMarketFromHQMarket):
 *   1000  SH     上海证券        stocks (group A, Flag 0), indexes (ZS, Flag 1), funds/ETF (JJ, Flag 2)       -> SHSE-A
 *   1001  SZ     深圳证券        stocks (A, Flag 0), indexes (ZS, Flag 1)                                     -> SZSE-A
 *   1090  SHQQ   上海股票期权    stock options on 510050 (Flag 4)                                              -> SHQQ-A
 *   2000  SHFE   上海期货交易所  futures (Flag 5)                                                              -> SHFE
 *   2100  DCE    大连商品交易所  futures (Flag 5)                                                              -> DCE
 *   2200  CZCE   郑州商品交易所  futures (Flag 5)                                                              -> CZCE
 *   2300  CFFEX  中国金融期货    index futures (Flag 5)                                                        -> CFFEX
 *   21002 DCEQQ  大商所期权      futures options on m2709 (Flag 6)                                             -> DCE
 *   3000  SGE    上海黄金交易所  gold: spot (XH, Flag 7), deferred T+D (TD, Flag 8)                            -> G
 *   31004 BOCE   渤海商品交易所  spot commodities (Flag 9)                                                     -> BOCE
 *   8000  COMEX  纽约商品交易所  foreign futures (Flag 10)                                                     -> (none)
 *   9000  GJZS   全球指数        foreign indexes (Flag 12)                                                     -> (none)
 *   20000 BK     板块            plates, groups DIYU / HANGYE / ZHUTI (Flag 11), index records (TID 16, lead stock "6004" as code.SHSE / code.SZSE) -> (none)
 * Group Flag is the "Flag" of the market info group (PbMarketGroupInfo.Flag, i.e. GroupFlag of records).
 * Prices are ints = real price x PriceRate, PriceRate = 10^decimals (name table "16"), decimals in "14".
 * Trading status "7" is the ASCII code of 'T' (in a trading session) or 'C' (outside), for PbHQConfig.ini [OptionTradeStatus].
 * Sort fields (HQQueryGeneralData 30 "3", title XML sortType): 29 last, 26 open, 27 high, 28 low, 23 last close,
 * 35 volume, 36 amount, 39 open interest, 47 current volume, 64 5-minute rise, 62 rise rate, 63 change, 65 amplitude.
 * HQQueryContractRank: range 81 SH stocks, 83 SZ stocks, 87 SZ 00xxxx, 90 SZ 3xxxxx, a market id = that market,
 * else all A stocks; sortId % 100: 3 amplitude, any other rise rate; >= 100 ascending.
 * HQQueryConfigFile writes 1000.ini ([主力合约] n=market,code, largest open interest per futures group) and, for
 * "*.ini", <code>.ini (n=market,code members) for each index and plate listed with members in market.txt.
 *
 * For the trade stand-in: getPriceInfo(market, code) gives {last, lastClose, upperLimit, lowerLimit, priceRate, bid1, ask1, multiplier}
 * (limits 0 = none) or null. Their code may be a trade code: parentheses are dropped as the app does (Au(T+D) -> AuT+D).
 * monthEnd(line) writes each {pattern} of a data line as the last day of the current month (market.txt and accounts.txt
 * use it for the option that expires this month).
 * Times: quote "22" HHMMSSmmm, tick "22" HHMMSS, trend "22" HHMM, minute K-line "22" HHMMSS (a minute is stamped
 * with its end); trend points follow the sessions of market.txt (day sessions first, a night session last, its End
 * above 2400 past midnight).
 */
package com.galrero.hqunit;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.PbHQSimMarket.Bar;
import com.galrero.hqunit.PbHQSimMarket.Contract;
import com.galrero.hqunit.PbHQSimMarket.Group;
import com.galrero.hqunit.PbHQSimMarket.Market;
import com.galrero.hqunit.PbHQSimMarket.Tick;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PbHQService {
	public static final int MODULE_ID = 90000;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final AtomicInteger requestNo = new AtomicInteger(1000000);

	private final PbHQSimMarket market = PbHQSimMarket.get();
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PbHQService");
			t.setDaemon(true);
			return t;
		}
	});
	private PbModuleCallbackInterface callback;
	private volatile int status = 0;
	private boolean started = false;
	private List<Integer> connMarkets = new ArrayList<Integer>();
	private final Map<String, Set<Contract>> subscriptions = new HashMap<String, Set<Contract>>();
	private final Map<String, List<Future<?>>> pending = new HashMap<String, List<Future<?>>>();

	public PbHQService() {
	}

	/**
	 * Only the callback is kept. The path, mode, API manager and parameter are ignored, and 0 is
	 * always returned, since no native module is loaded here.
	 */
	public int Init(String modulePath, int mode, PbAPIManagerInterface apiManager, PbModuleCallbackInterface cb, String param) {
		callback = cb;
		return 0;
	}

	public synchronized int Start() {
		if (!started) {
			started = true;
			worker.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					tick();
				}
			}, 3, 3, TimeUnit.SECONDS);
			worker.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					if (status == 20 && callback != null) {
						callback.DataPush(MODULE_ID, 0, 0, 0, "");
					}
				}
			}, 10, 10, TimeUnit.SECONDS);
		}
		return 0;
	}

	public String GetModulName() {
		return "PbModuleHQ";
	}

	public int GetVersion() {
		return 10000;
	}

	public int GetRunStatus() {
		return status;
	}

	// ---------------------------------------------------------------- connection

	/** {"info":{..},"market":["1000",..]}; any account is accepted. Statuses 2, 3, 4, 5, 20 follow. */
	public int HQConnect(int mode, String json) {
		JSONObject req = obj(json);
		List<Integer> list = new ArrayList<Integer>();
		JSONArray markets = req == null ? null : arr(req.get("market"));
		if (markets != null) {
			for (Object o : markets) {
				int id = toInt(o);
				if (market.markets.containsKey(id) && !list.contains(id)) {
					list.add(id);
				}
			}
		} else {
			list.addAll(market.markets.keySet());
		}
		synchronized (this) {
			connMarkets = list;
		}
		Start();
		connectSequence();
		return 0;
	}

	public int HQReConnect(int flag) {
		connectSequence();
		return 0;
	}

	public int HQDisconnect(int flag) {
		status = 1;
		final String json = "{\"ErrID\":\"-1\",\"Error\":\"行情连接已断开\"}";
		post(null, new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.ModulCurStatus(MODULE_ID, 0, 1, bytes(json), json);
				}
			}
		});
		return 0;
	}

	public int HQCheckActive(int flag) {
		post(null, new Runnable() {
			@Override
			public void run() {
				if (status == 20 && callback != null) {
					callback.DataPush(MODULE_ID, 0, 0, 0, "");
				}
			}
		});
		return status == 20 ? 0 : -1;
	}

	private void connectSequence() {
		post(null, new Runnable() {
			@Override
			public void run() {
				if (callback == null || (status >= 2 && status < 20)) {
					return;
				}
				JSONObject m = new JSONObject();
				JSONArray ids = new JSONArray();
				synchronized (PbHQService.this) {
					for (Integer id : connMarkets) {
						ids.add(String.valueOf(id));
					}
				}
				m.put("Markets", ids);
				String json = m.toJSONString();
				status = 2;
				callback.ModulCurStatus(MODULE_ID, 0, 2, 0, "");
				if (Boolean.getBoolean("hqunit.refuse")) {
					// the server is down (system property hqunit.refuse=true): the connection is refused a second later
					worker.schedule(new Runnable() {
						@Override
						public void run() {
							status = 1;
							String err = "{\"ErrID\":\"-1\",\"Error\":\"行情服务器拒绝连接\"}";
							callback.ModulCurStatus(MODULE_ID, 0, 1, bytes(err), err);
						}
					}, 1, TimeUnit.SECONDS);
					return;
				}
				// No network step lies between these reports, so statuses 3, 4, 5 and 20 arrive
				// back to back. A connection here never fails part-way, as one to a real quote
				// server can.
				status = 3;
				callback.ModulCurStatus(MODULE_ID, 0, 3, 0, "");
				status = 4;
				callback.ModulCurStatus(MODULE_ID, 0, 4, bytes(json), json);
				status = 5;
				callback.ModulCurStatus(MODULE_ID, 0, 5, bytes(json), json);
				status = 20;
				callback.ModulCurStatus(MODULE_ID, 0, 20, 0, "");
			}
		});
	}

	// ---------------------------------------------------------------- synchronous data

	public int HQGetMarketInfo(byte[] buf, int len, short marketId) {
		Market m = market.markets.get((int) marketId);
		return m == null ? -1 : write(buf, len, marketInfo(m).toJSONString());
	}

	public int HQGetNameTable(byte[] buf, int len, short marketId) {
		Market m = market.markets.get((int) marketId);
		return m == null ? -1 : write(buf, len, nameTable(m).toJSONString());
	}

	public int HQGetConnectionInfo(byte[] buf, int len) {
		JSONObject server = new JSONObject();
		// A fixed local address with port 0 stands in for the servers a real module reports. Only
		// Connected follows the status.
		server.put("IP", "127.0.0.1");
		server.put("Port", "0");
		server.put("PushPort", "0");
		JSONArray servers = new JSONArray();
		servers.add(server);
		JSONObject item = new JSONObject();
		item.put("Connected", status == 20 ? "0" : "-1"); // index in Servers of the server in use, -1 for none
		item.put("Servers", servers);
		JSONArray list = new JSONArray();
		list.add(item);
		JSONObject o = new JSONObject();
		o.put("List", list);
		return write(buf, len, o.toJSONString());
	}

	public int HQGetMarketStatus(byte[] buf, int len, short marketId) {
		Market m = market.markets.get((int) marketId);
		return m == null ? -1 : write(buf, len, data(marketStatus(m)).toJSONString());
	}

	public int HQGetQuotation(byte[] buf, int len, short marketId, String code, String alias) {
		Contract c = market.find(marketId, code);
		return c == null ? -1 : write(buf, len, data(record(c)).toJSONString());
	}

	public int HQGetBaseData(byte[] buf, int len, short marketId, String code, int field, String alias) {
		Contract c = market.find(marketId, code);
		return c == null ? -1 : write(buf, len, data(baseInfo(c)).toJSONString());
	}

	public int HQGetTrend(byte[] buf, int len, short marketId, String code, String alias) {
		Contract c = market.find(marketId, code);
		return c == null ? -1 : write(buf, len, trend(c, 0).toJSONString());
	}

	public int HQGetTick(byte[] buf, int len, short marketId, String code, String alias) {
		Contract c = market.find(marketId, code);
		return c == null ? -1 : write(buf, len, ticks(c, 50).toJSONString());
	}

	public int HQGetHistory(byte[] buf, int len, short marketId, String code, int period, String alias) {
		Contract c = market.find(marketId, code);
		return c == null ? -1 : write(buf, len, history(c, period, 0, 0, 200).toJSONString());
	}

	public int HQGetContractRank(byte[] buf, int len, int rank, int begin, String sort) {
		// Here the sort string is ignored and the rank is always by rise rate. begin only
		// lengthens the list counted from the top.
		return write(buf, len, contractRank(rank, 0, Math.max(begin, 0) + 10).toJSONString());
	}

	public int HQGetGeneralData(byte[] buf, int len, int kind, String param) {
		return write(buf, len, generalData(kind, param).toJSONString());
	}

	// ---------------------------------------------------------------- asynchronous requests

	/** {"1":[{"2":market,"3":code},..]}; type 0 = push subscription of this page, 1 = snapshot only. */
	public int HQSubscribe(int owner, int recver, int type, String json) {
		List<Contract> list = new ArrayList<Contract>();
		JSONObject req = obj(json);
		if (req != null) {
			JSONArray items = arr(req.get("1"));
			if (items != null) {
				for (Object o : items) {
					Contract c = o instanceof Map ? market.find(toInt(((Map<?, ?>) o).get("2")), str(((Map<?, ?>) o).get("3"))) : null;
					if (c != null) {
						list.add(c);
					}
				}
			}
		} else if (type > 1 && market.find(type, json) != null) {
			// H5 bridge: HQSubscribe(owner, recver, MarketID, ContractID)
			list.add(market.find(type, json));
			type = 0;
		}
		if (type == 0) {
			synchronized (subscriptions) {
				subscriptions.put(owner + ":" + recver, new LinkedHashSet<Contract>(list));
			}
		}
		return reply(owner, recver, 10, quotes(list));
	}

	public int HQUnSubscribe(int owner, int recver, int marketId, String code) {
		synchronized (subscriptions) {
			Set<Contract> set = subscriptions.get(owner + ":" + recver);
			if (set != null) {
				set.remove(market.find(marketId, code));
			}
		}
		return 0;
	}

	/** {"2":[{"3":market} | {"3":market,"4":code},..]} */
	public int HQQueryQuotation(int owner, int recver, String json) {
		return reply(owner, recver, 10, quotes(select(obj(json), "2", "3", "4")));
	}

	/** kind 2 stock base data, 5 option base data; {"2":[{"3":market[,"4":code]},..]} */
	public int HQQueryBaseData(int owner, int recver, int kind, String json) {
		List<Contract> list = select(obj(json), "2", "3", "4");
		if (obj(json) == null && market.find(kind, json) != null) {
			// H5 bridge: HQQueryBaseData(owner, recver, MarketID, ContractID)
			list.add(market.find(kind, json));
			kind = 2;
		}
		JSONArray data = new JSONArray();
		for (Contract c : list) {
			if (kind == 5 && c.uCode != null) {
				data.add(optionInfo(c));
			} else if (kind != 5) {
				data.add(baseInfo(c));
			}
		}
		JSONObject o = new JSONObject();
		o.put("Data", data);
		return reply(owner, recver, kind, o);
	}

	/** today {"4":"0","5":"0"}; an earlier day {"4":tradeDate,"5":"1","8":daysBack} */
	public int HQQueryTrend(int owner, int recver, short marketId, String code, String json) {
		Contract c = market.find(marketId, code);
		JSONObject req = obj(json);
		int back = req != null && toInt(req.get("5")) == 1 ? toInt(req.get("8")) : 0;
		return c == null ? -1 : reply(owner, recver, 11, trend(c, back));
	}

	/** {"4":"-1","5":count,"6":"1"}: the last count ticks */
	public int HQQueryTick(int owner, int recver, short marketId, String code, String json) {
		Contract c = market.find(marketId, code);
		JSONObject req = obj(json);
		int count = req == null ? 50 : toInt(req.get("5"));
		return c == null ? -1 : reply(owner, recver, 12, ticks(c, count <= 0 ? 50 : count));
	}

	/** period 0 day, 5 week, 6 month, 1 1-min, 2 5-min, 3 60-min; {"7":beforeDate,"8":beforeTime,"9":count} */
	public int HQQueryHistory(int owner, int recver, short marketId, String code, int period, String json) {
		Contract c = market.find(marketId, code);
		JSONObject req = obj(json);
		int count = req == null ? 200 : toInt(req.get("9"));
		int date = req == null ? 0 : toInt(req.get("7"));
		int time = req == null ? 0 : toInt(req.get("8"));
		return c == null ? -1 : reply(owner, recver, 13, history(c, period, date, time, count <= 0 ? 200 : count));
	}

	/** range 81 SH stocks, 83 SZ stocks, 87 SZ 00xxxx, 90 SZ 3xxxxx, a market id, else all A stocks; json {"5":count} */
	public int HQQueryContractRank(int owner, int recver, int range, int sortId, String json) {
		JSONObject req = obj(json);
		int count = req == null ? 10 : toInt(req.get("5"));
		return reply(owner, recver, 30, contractRank(range, sortId, count <= 0 ? 10 : count));
	}

	/** kind 999 global parameters; kind 30 sort {"2":1 descending / 0 ascending,"3":field,"4":[{"5":market,"6":code}|{"5":market,"7":groupOffset}]} */
	public int HQQueryGeneralData(int owner, int recver, int kind, String json) {
		return reply(owner, recver, kind, generalData(kind, json));
	}

	/** Writes 1000.ini (main contracts) and, for "*.ini", one <code>.ini per index or plate into localDir. */
	public int HQQueryConfigFile(int owner, int recver, String fileSpec, String localDir, String json) {
		final int no = requestNo.incrementAndGet();
		final int o = owner, r = recver;
		final String spec = fileSpec == null ? "" : fileSpec, dir = localDir;
		post(owner + ":" + recver, new Runnable() {
			@Override
			public void run() {
				long size = 0;
				size += writeFile(dir, "1000.ini", mainContracts());
				if (spec.endsWith("*.ini")) {
					for (Market m : market.markets.values()) {
						for (Contract c : m.contracts) {
							if (!c.members.isEmpty()) {
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < c.members.size(); i++) {
									sb.append(i + 1).append('=').append(c.members.get(i).market.id).append(',').append(c.members.get(i).code).append('\n');
								}
								size += writeFile(dir, c.code + ".ini", sb.toString());
							}
						}
					}
				}
				JSONObject res = new JSONObject();
				res.put("FileSize", String.valueOf(size));
				res.put("FileDate", String.valueOf(market.today));
				res.put("FileTime", String.valueOf(now()));
				String text = res.toJSONString();
				if (callback != null) {
					callback.DataAllReturn(MODULE_ID, 0, o, r, no, 11927552, 0, 1, bytes(text), text);
				}
			}
		});
		return no;
	}

	public int HQClearQueryQueue(int owner, int recver) {
		synchronized (pending) {
			List<Future<?>> list = pending.remove(owner + ":" + recver);
			if (list != null) {
				for (Future<?> f : list) {
					f.cancel(false);
				}
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- for the trade stand-in

	/** Quote code of a trade code: without parentheses, as the app links them (PbTradeData.GetHQCodeFromTradeCode). */
	private static String hqCode(String code) {
		return code == null ? null : code.replace("(", "").replace(")", "");
	}

	/** {last, lastClose, upperLimit, lowerLimit, priceRate, bid1, ask1, multiplier}, upper/lower 0 = none; null when unknown. */
	public static int[] getPriceInfo(int marketId, String code) {
		PbHQSimMarket sim = PbHQSimMarket.get();
		synchronized (sim) {
			Contract c = sim.find(marketId, hqCode(code));
			return c == null ? null : new int[] {c.last, c.lastClose, c.upper, c.lower, c.rate, c.bidP[0], c.askP[0], c.multiplier};
		}
	}

	/** A line of market.txt or accounts.txt with each {pattern} written as the last day of this month in that SimpleDateFormat pattern. */
	public static String monthEnd(String line) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(line);
		StringBuffer s = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(s, new SimpleDateFormat(m.group(1), Locale.US).format(cal.getTime()));
		}
		return m.appendTail(s).toString();
	}

	// ---------------------------------------------------------------- replies and pushes

	private void tick() {
		// Prices move by the simulator's own step every three seconds, whether connected or not,
		// instead of by server data. Only contracts that both changed and are subscribed by some
		// page get pushed.
		List<Contract> changed = market.step();
		if (status != 20 || callback == null) {
			return;
		}
		Set<Contract> subscribed = new LinkedHashSet<Contract>();
		synchronized (subscriptions) {
			for (Set<Contract> set : subscriptions.values()) {
				subscribed.addAll(set);
			}
		}
		subscribed.retainAll(new LinkedHashSet<Contract>(changed));
		if (!subscribed.isEmpty()) {
			String json = quotes(new ArrayList<Contract>(subscribed)).toJSONString();
			callback.DataPush(MODULE_ID, 0, 10, bytes(json), json);
		}
	}

	private int reply(final int owner, final int recver, final int fn, final JSONObject result) {
		final int no = requestNo.incrementAndGet();
		final String json = result.toJSONString();
		post(owner + ":" + recver, new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.DataAllReturn(MODULE_ID, 0, owner, recver, no, fn, 0, 1, bytes(json), json);
				}
			}
		});
		return no;
	}

	private void post(String key, Runnable task) {
		Future<?> f = worker.schedule(task, 20, TimeUnit.MILLISECONDS);
		if (key != null) {
			synchronized (pending) {
				List<Future<?>> list = pending.get(key);
				if (list == null) {
					list = new ArrayList<Future<?>>();
					pending.put(key, list);
				}
				for (Iterator<Future<?>> it = list.iterator(); it.hasNext(); ) {
					if (it.next().isDone()) {
						it.remove();
					}
				}
				list.add(f);
			}
		}
	}

	// ---------------------------------------------------------------- JSON builders

	private JSONObject marketInfo(Market m) {
		JSONObject o = new JSONObject();
		o.put("ID", String.valueOf(m.id));
		o.put("Attr", "0");
		o.put("Name", m.name);
		o.put("Code", m.code);
		o.put("TimeZone", "8");
		o.put("MaxNumber", String.valueOf(Math.max(500, m.contracts.size())));
		JSONArray groups = new JSONArray();
		int start = 2400, end = 0;
		for (Group g : m.groups) {
			JSONObject go = new JSONObject();
			go.put("Code", g.code);
			go.put("Name", g.name);
			go.put("Flag", String.valueOf(g.flag));
			go.put("FlagAskBid", "0");
			JSONArray times = new JSONArray();
			for (int i = 0; i < g.start.length; i++) {
				JSONObject t = new JSONObject();
				t.put("Start", String.valueOf(g.start[i]));
				t.put("End", String.valueOf(g.end[i]));
				times.add(t);
			}
			go.put("TradeTime", times);
			groups.add(go);
			start = Math.min(start, g.start[0]);
			end = Math.max(end, g.end[g.end.length - 1]);
		}
		o.put("Start", String.valueOf(start));
		o.put("End", String.valueOf(end));
		o.put("Group", groups);
		return o;
	}

	private JSONObject nameTable(Market m) {
		JSONObject o = new JSONObject();
		o.put("11", String.valueOf(m.id));
		o.put("21", String.valueOf(market.today));
		o.put("22", "0");
		JSONArray items = new JSONArray();
		int crc = 0;
		for (Contract c : m.contracts) {
			JSONObject i = new JSONObject();
			i.put("10", c.code);
			i.put("2", c.exchCode);
			i.put("3", c.name);
			i.put("17", String.valueOf(c.groupIdx));
			i.put("14", String.valueOf(c.decimals));
			i.put("15", String.valueOf(c.volUnit));
			i.put("16", String.valueOf(c.rate));
			i.put("18", "0");
			i.put("102", "0");
			i.put("19", String.valueOf(c.multiplier));
			items.add(i);
			crc = crc * 31 + c.code.hashCode();
		}
		o.put("100", String.valueOf(crc & 0x7fffffff));
		o.put("101", "0");
		o.put("TableSize", items);
		return o;
	}

	private JSONObject marketStatus(Market m) {
		JSONObject o = new JSONObject();
		o.put("11", String.valueOf(m.id));
		o.put("20", String.valueOf(market.today));
		o.put("80", status == 20 ? "2" : "1");
		return o;
	}

	private JSONObject quotes(List<Contract> list) {
		JSONArray data = new JSONArray();
		synchronized (market) {
			for (Contract c : list) {
				data.add(record(c));
			}
		}
		JSONObject o = new JSONObject();
		o.put("Data", data);
		return o;
	}

	private JSONObject record(Contract c) {
		JSONObject r = new JSONObject();
		r.put("10", c.code);
		r.put("11", String.valueOf(c.market.id));
		r.put("20", String.valueOf(market.today));
		r.put("21", String.valueOf(market.today));
		r.put("22", String.valueOf(c.updTime * 1000)); // HHMMSSmmm (PbHQRecord.nUpdateTime)
		r.put("23", String.valueOf(c.lastClose));
		r.put("24", String.valueOf(c.hasOi() ? c.lastClose : 0));
		r.put("25", num(c.dOi[PbHQSimMarket.DAYS - 1]));
		r.put("26", String.valueOf(c.open));
		r.put("27", String.valueOf(c.high));
		r.put("28", String.valueOf(c.low));
		r.put("29", String.valueOf(c.last));
		if (c.upper > 0) {
			r.put("30", String.valueOf(c.upper));
			r.put("31", String.valueOf(c.lower));
		}
		if (c.members.isEmpty() && c.vol > 0) {
			r.put("32", String.valueOf(Math.round(c.amount / (c.vol * c.multiplier) * c.rate)));
		}
		r.put("33", "0");
		r.put("34", "0");
		r.put("35", num(c.vol));
		r.put("36", num(c.amount));
		r.put("37", num(c.outer));
		r.put("39", num(c.oi));
		r.put("44", String.valueOf(c.tickCount));
		r.put("45", String.valueOf(c.dir));
		r.put("47", num(c.curVol));
		r.put("7", String.valueOf((int) (PbHQSimMarket.inSession(c.group) ? 'T' : 'C')));
		int n = c.bars.size();
		if (n > 0) {
			int ref = c.bars.get(Math.max(0, n - 6)).close;
			r.put("64", String.format(Locale.US, "%.2f", ref == 0 ? 0 : (c.last - ref) * 100.0 / ref));
		}
		double v5 = 0;
		for (int i = PbHQSimMarket.DAYS - 5; i < PbHQSimMarket.DAYS; i++) {
			v5 += c.dVol[i] / 5;
		}
		r.put("1003", num(v5));
		JSONArray bid = new JSONArray(), ask = new JSONArray();
		for (int i = 0; i < 5; i++) {
			JSONObject b = new JSONObject(), a = new JSONObject();
			b.put("40", String.valueOf(c.bidP[i]));
			b.put("41", num(c.bidV[i]));
			a.put("42", String.valueOf(c.askP[i]));
			a.put("43", num(c.askV[i]));
			bid.add(b);
			ask.add(a);
		}
		if (!c.isIndexLike()) {
			r.put("BidSize", bid);
			r.put("AskSize", ask);
		}
		if (!c.members.isEmpty()) {
			int rise = 0, fall = 0;
			Contract lead = c.members.get(0);
			double sum = 0;
			for (Contract m : c.members) {
				rise += m.last > m.lastClose ? 1 : 0;
				fall += m.last < m.lastClose ? 1 : 0;
				sum += m.riseRate();
				lead = m.riseRate() > lead.riseRate() ? m : lead;
			}
			r.put("TID", "16");
			r.put("6001", String.valueOf(rise));
			r.put("6002", String.valueOf(fall));
			r.put("6003", String.valueOf(c.members.size()));
			r.put("6004", lead.code + (lead.market.id == 1000 ? ".SHSE" : ".SZSE"));
			r.put("6005", String.format(Locale.US, "%.2f", sum / c.members.size()));
			r.put("6006", String.valueOf(lead.last));
			r.put("6007", String.format(Locale.US, "%.2f", lead.riseRate()));
		}
		return r;
	}

	private JSONObject baseInfo(Contract c) {
		// share capital from the contract's seed; profit and assets scale with it and the price
		java.util.Random rnd = new java.util.Random(PbHQSimMarket.seed(c, 7));
		double total = (1 + rnd.nextInt(200)) * 1e8;
		double eps = c.last / (double) c.rate / (8 + rnd.nextInt(30));
		double assets = eps * total * (10 + rnd.nextInt(20));
		double v5 = 0;
		for (int i = PbHQSimMarket.DAYS - 5; i < PbHQSimMarket.DAYS; i++) {
			v5 += c.dVol[i] / 5;
		}
		JSONObject o = new JSONObject();
		o.put("10", c.code);
		o.put("11", String.valueOf(c.market.id));
		o.put("1002", "0");
		o.put("1003", num(v5));
		o.put("1010", num(total));
		o.put("1011", num(Math.round(total * 0.6)));
		o.put("1012", String.format(Locale.US, "%.4f", assets * 0.4 / total));
		o.put("1013", String.format(Locale.US, "%.4f", eps));
		o.put("1014", String.format(Locale.US, "%.4f", eps * 1.08));
		o.put("1015", num(Math.round(eps * total)));
		o.put("1016", num(Math.round(assets)));
		o.put("1017", num(Math.round(assets * 0.6)));
		return o;
	}

	private JSONObject optionInfo(Contract c) {
		Contract u = market.find(c.uMarket, c.uCode);
		double s = u == null ? c.strike : u.last / (double) u.rate;
		double price = c.last / (double) c.rate;
		double t = Math.max(yearsTo(c.expiry), 1.0 / 365);
		double r = market.riskFreeRate / 100;
		double iv = impliedVol(c.put, s, c.strike, t, r, price);
		double d1 = (Math.log(s / c.strike) + (r + iv * iv / 2) * t) / (iv * Math.sqrt(t));
		double d2 = d1 - iv * Math.sqrt(t);
		double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
		double delta = c.put ? cnd(d1) - 1 : cnd(d1);
		double gamma = pdf / (s * iv * Math.sqrt(t));
		double theta = (-s * pdf * iv / (2 * Math.sqrt(t)) - (c.put ? -1 : 1) * r * c.strike * Math.exp(-r * t) * cnd(c.put ? -d2 : d2)) / 365;
		double rho = (c.put ? -1 : 1) * c.strike * t * Math.exp(-r * t) * cnd(c.put ? -d2 : d2) / 100;
		double vega = s * pdf * Math.sqrt(t) / 100;
		JSONObject o = new JSONObject();
		o.put("10", c.code);
		o.put("11", String.valueOf(c.market.id));
		o.put("3001", c.uCode + "." + (u == null ? "" : u.market.code));
		o.put("3002", "0");
		o.put("3003", "0");
		o.put("3004", String.valueOf(c.strike));
		o.put("3005", String.valueOf(c.expiry));
		o.put("3006", String.valueOf(c.multiplier));
		o.put("3007", c.put ? "1" : "0");
		o.put("3008", String.format(Locale.US, "%.4f", iv * 100));
		o.put("3009", String.format(Locale.US, "%.4f", delta));
		o.put("3010", String.format(Locale.US, "%.4f", gamma));
		o.put("3011", String.format(Locale.US, "%.4f", rho));
		o.put("3012", String.format(Locale.US, "%.4f", theta));
		o.put("3013", String.format(Locale.US, "%.4f", vega));
		o.put("3014", "0");
		o.put("3015", String.valueOf((int) Math.ceil(t * 365)));
		o.put("3016", "0");
		o.put("3017", "0");
		o.put("3018", "0");
		o.put("6", String.format(Locale.US, "%.4f", u == null ? 0 : market.histVol(u)));
		return o;
	}

	private static double yearsTo(int yyyymmdd) {
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100, 15, 0, 0);
		return (cal.getTimeInMillis() - now) / (365.0 * 24 * 3600 * 1000);
	}

	private static double cnd(double x) {
		// Abramowitz-Stegun approximation of the normal distribution
		double k = 1 / (1 + 0.2316419 * Math.abs(x));
		double w = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
				* k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
		return x < 0 ? 1 - w : w;
	}

	private static double bs(boolean put, double s, double k, double t, double r, double v) {
		double d1 = (Math.log(s / k) + (r + v * v / 2) * t) / (v * Math.sqrt(t));
		double d2 = d1 - v * Math.sqrt(t);
		return put ? k * Math.exp(-r * t) * cnd(-d2) - s * cnd(-d1) : s * cnd(d1) - k * Math.exp(-r * t) * cnd(d2);
	}

	private static double impliedVol(boolean put, double s, double k, double t, double r, double price) {
		double lo = 0.01, hi = 3;
		for (int i = 0; i < 60; i++) {
			double mid = (lo + hi) / 2;
			// Implied volatility comes from bisection on this stub's own pricing over 0.01 to 3,
			// using simulated prices rather than market quotes.
			if (bs(put, s, k, t, r, mid) > price) {
				hi = mid;
			} else {
				lo = mid;
			}
		}
		return (lo + hi) / 2;
	}

	private JSONObject trend(Contract c, int back) {
		List<Bar> bars = market.minuteBars(c, back);
		int i = PbHQSimMarket.DAYS - back;
		int lastClose = back == 0 ? c.lastClose : i - 1 >= 0 ? c.dClose[i - 1] : 0;
		int date = back == 0 ? market.today : i >= 0 ? c.dDate[i] : 0;
		JSONArray points = new JSONArray();
		double vol = 0, amount = 0, outer = 0;
		// point 0 is the open at the first session's start, point k the minute bar k-1 stamped with its end, as the
		// app indexes a day's points (TradingTimeUtil.getTimeByMinuteIndex; 241 for a stock day); open/high/low per minute
		for (int k = bars.isEmpty() ? 0 : -1; k < bars.size(); k++) {
			Bar b = bars.get(Math.max(k, 0));
			int close = k < 0 ? b.open : b.close;
			if (k >= 0) {
				vol += b.vol;
				amount += b.amount;
				outer += b.outer;
			}
			JSONObject p = new JSONObject();
			p.put("21", String.valueOf(b.date));
			p.put("22", String.valueOf(k < 0 ? b.time : minuteEnd(b.time)));
			p.put("29", String.valueOf(close));
			p.put("39", num(b.oi));
			p.put("35", num(vol));
			p.put("36", num(amount));
			p.put("37", num(outer));
			p.put("26", String.valueOf(b.open));
			p.put("27", String.valueOf(k < 0 ? b.open : b.high));
			p.put("28", String.valueOf(k < 0 ? b.open : b.low));
			p.put("32", String.valueOf(vol > 0 && c.members.isEmpty() ? Math.round(amount / (vol * c.multiplier) * c.rate) : close));
			if (!c.members.isEmpty() && lastClose > 0) {
				p.put("6005", String.format(Locale.US, "%.2f", (close - lastClose) * 100.0 / lastClose));
			}
			points.add(p);
		}
		JSONObject d = new JSONObject();
		d.put("20", String.valueOf(date));
		d.put("23", String.valueOf(lastClose));
		d.put("24", String.valueOf(c.hasOi() ? lastClose : 0));
		d.put("TrendSize", points);
		return data(d);
	}

	/** End (HHMM) of the minute that starts at hhmm. */
	private static int minuteEnd(int hhmm) {
		int m = (hhmm / 100 * 60 + hhmm % 100 + 1) % 1440;
		return m / 60 * 100 + m % 60;
	}

	private JSONObject ticks(Contract c, int count) {
		JSONArray list = new JSONArray();
		synchronized (market) {
			int from = Math.max(0, c.ticks.size() - count);
			for (Tick t : c.ticks.subList(from, c.ticks.size())) {
				JSONObject o = new JSONObject();
				o.put("21", String.valueOf(t.date));
				o.put("22", String.valueOf(t.time));
				o.put("29", String.valueOf(t.price));
				o.put("39", num(t.oi));
				o.put("35", num(t.cumVol));
				o.put("45", String.valueOf(t.dir));
				list.add(o);
			}
		}
		JSONObject d = new JSONObject();
		d.put("TickSize", list);
		return data(d);
	}

	private JSONObject history(Contract c, int period, int beforeDate, int beforeTime, int count) {
		List<Bar> bars;
		boolean minutes = period == 1 || period == 2 || period == 3;
		if (minutes) {
			bars = new ArrayList<Bar>();
			// enough days before the page's first bar (beforeDate) for count bars
			for (int back = 0, older = 0; back < 20 && older < count * (period == 1 ? 1 : period == 2 ? 5 : 60); back++) {
				List<Bar> day = market.minuteBars(c, back);
				bars.addAll(0, day);
				older += beforeDate <= 0 || (!day.isEmpty() && day.get(0).date < beforeDate) ? day.size() : 0;
			}
			if (period != 1) {
				bars = PbHQSimMarket.merge(bars, 0, period == 2 ? 5 : 60);
			}
		} else {
			bars = market.dailyBars(c);
			if (period == 5 || period == 6) {
				bars = PbHQSimMarket.merge(bars, period, 0);
			}
		}
		List<Bar> sel = new ArrayList<Bar>();
		for (Bar b : bars) {
			boolean before = beforeDate <= 0 || b.date < beforeDate
					|| (b.date == beforeDate && beforeTime > 0 && PbHQSimMarket.order(c.group, minuteEnd(b.time)) < PbHQSimMarket.order(c.group, beforeTime / 100));
			if (before) {
				sel.add(b);
			}
		}
		sel = sel.subList(Math.max(0, sel.size() - count), sel.size());
		JSONArray list = new JSONArray();
		for (Bar b : sel) {
			JSONObject o = new JSONObject();
			o.put("21", String.valueOf(b.date));
			o.put("22", String.valueOf(minutes ? minuteEnd(b.time) * 100 : 0));
			o.put("26", String.valueOf(b.open));
			o.put("27", String.valueOf(b.high));
			o.put("28", String.valueOf(b.low));
			o.put("34", String.valueOf(b.close));
			o.put("35", num(b.vol));
			o.put("36", num(b.amount));
			o.put("39", num(b.oi));
			o.put("33", String.valueOf(c.hasOi() ? b.close : 0));
			o.put("37", num(b.outer));
			list.add(o);
		}
		JSONObject d = new JSONObject();
		d.put("KLineSize", list);
		return data(d);
	}

	/** Sort value of field: 29 last, 26 open, 27 high, 28 low, 23 last close, 35 volume, 36 amount, 39 open interest,
	 *  47 current volume, 64 5-minute rise, 62 rise rate (%), 63 change, 65 amplitude (%); any other field = rise rate. */
	private static double sortValue(Contract c, int field) {
		switch (field) {
			case 29: return c.last;
			case 26: return c.open;
			case 27: return c.high;
			case 28: return c.low;
			case 23: return c.lastClose;
			case 35: return c.vol;
			case 36: return c.amount;
			case 39: return c.oi;
			case 47: return c.curVol;
			case 63: return (c.last - c.lastClose) / (double) c.rate;
			case 65: return c.lastClose == 0 ? 0 : (c.high - c.low) * 100.0 / c.lastClose;
			case 64: {
				int n = c.bars.size();
				int ref = n == 0 ? c.last : c.bars.get(Math.max(0, n - 6)).close;
				return ref == 0 ? 0 : (c.last - ref) * 100.0 / ref;
			}
			default: return c.riseRate();
		}
	}

	private static void sort(List<Contract> list, final int field, final boolean ascending) {
		Collections.sort(list, new Comparator<Contract>() {
			@Override
			public int compare(Contract a, Contract b) {
				int r = Double.compare(sortValue(a, field), sortValue(b, field));
				return ascending ? r : -r;
			}
		});
	}

	/** sortId % 100: 3 amplitude, any other rise rate; sortId >= 100 ascending. */
	private JSONObject contractRank(int range, int sortId, int count) {
		List<Contract> list = new ArrayList<Contract>();
		for (Market m : market.markets.values()) {
			for (Contract c : m.contracts) {
				boolean stock = c.group.flag == 0;
				boolean in;
				switch (range) {
					case 81: in = stock && m.id == 1000; break;
					case 83: in = stock && m.id == 1001; break;
					case 87: in = stock && m.id == 1001 && c.code.startsWith("00"); break;
					case 90: in = stock && m.id == 1001 && c.code.startsWith("3"); break;
					default: in = market.markets.containsKey(range) ? m.id == range && !c.isIndexLike() : stock && (m.id == 1000 || m.id == 1001);
				}
				if (in) {
					list.add(c);
				}
			}
		}
		int field = sortId % 100 == 3 ? 65 : 62;
		JSONArray items = new JSONArray();
		synchronized (market) {
			sort(list, field, sortId >= 100);
			for (Contract c : list.subList(0, Math.min(count, list.size()))) {
				JSONObject o = new JSONObject();
				o.put("10", c.code);
				o.put("11", String.valueOf(c.market.id));
				o.put("802", String.format(Locale.US, "%.4f", sortValue(c, field)));
				o.put("23", String.valueOf(c.lastClose));
				o.put("24", String.valueOf(c.hasOi() ? c.lastClose : 0));
				o.put("29", String.valueOf(c.last));
				items.add(o);
			}
		}
		JSONObject d = new JSONObject();
		d.put("800", String.valueOf(range));
		d.put("801", String.valueOf(sortId));
		d.put("RankSize", items);
		return data(d);
	}

	private JSONObject generalData(int kind, String json) {
		JSONObject d = new JSONObject();
		if (kind == 999) {
			d.put("1", String.valueOf(market.riskFreeRate));
			return data(d);
		}
		JSONObject req = obj(json);
		List<Contract> list = new ArrayList<Contract>();
		JSONArray items = req == null ? null : arr(req.get("4"));
		if (items != null) {
			for (Object o : items) {
				if (!(o instanceof Map)) {
					continue;
				}
				Map<?, ?> item = (Map<?, ?>) o;
				Market m = market.markets.get(toInt(item.get("5")));
				if (m == null) {
					continue;
				}
				if (item.get("6") != null) {
					Contract c = market.find(m.id, str(item.get("6")));
					if (c != null) {
						list.add(c);
					}
				} else {
					int group = item.get("7") == null ? -1 : toInt(item.get("7"));
					for (Contract c : m.contracts) {
						if (group < 0 || c.groupIdx == group) {
							list.add(c);
						}
					}
				}
			}
		}
		JSONArray rank = new JSONArray();
		synchronized (market) {
			sort(list, req == null ? 62 : toInt(req.get("3")), req != null && toInt(req.get("2")) == 0);
			for (Contract c : list) {
				JSONObject o = new JSONObject();
				o.put("10", c.code);
				o.put("11", String.valueOf(c.market.id));
				rank.add(o);
			}
		}
		d.put("Rank", rank);
		return data(d);
	}

	/** [主力合约] n=market,code: per futures group the contract with the largest open interest. */
	private String mainContracts() {
		StringBuilder sb = new StringBuilder("[主力合约]\n");
		int n = 0;
		synchronized (market) {
			for (Market m : market.markets.values()) {
				for (Group g : m.groups) {
					Contract best = null;
					for (Contract c : m.contracts) {
						if (c.group == g && g.flag == 5 && (best == null || c.oi > best.oi)) {
							best = c;
						}
					}
					if (best != null) {
						sb.append(++n).append('=').append(m.id).append(',').append(best.code).append('\n');
					}
				}
			}
		}
		return sb.toString();
	}

	private static long writeFile(String dir, String name, String text) {
		try {
			byte[] b = text.getBytes(UTF8);
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(b);
			out.close();
			return b.length;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- helpers

	private List<Contract> select(JSONObject req, String listKey, String marketKey, String codeKey) {
		List<Contract> list = new ArrayList<Contract>();
		JSONArray items = req == null ? null : arr(req.get(listKey));
		if (items != null) {
			for (Object o : items) {
				if (!(o instanceof Map)) {
					continue;
				}
				Map<?, ?> item = (Map<?, ?>) o;
				Market m = market.markets.get(toInt(item.get(marketKey)));
				if (m == null) {
					continue;
				}
				if (item.get(codeKey) == null) {
					list.addAll(m.contracts);
				} else {
					Contract c = market.find(m.id, str(item.get(codeKey)));
					if (c != null) {
						list.add(c);
					}
				}
			}
		}
		return list;
	}

	private static JSONObject data(JSONObject item) {
		JSONArray a = new JSONArray();
		a.add(item);
		JSONObject o = new JSONObject();
		o.put("Data", a);
		return o;
	}

	private static JSONObject obj(String json) {
		if (json == null) {
			return null;
		}
		try {
			Object o = JSONValue.parseWithException(json);
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** An array given as a JSON array or as a string holding one. */
	private static JSONArray arr(Object v) {
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		if (v instanceof String) {
			try {
				Object o = JSONValue.parseWithException((String) v);
				return o instanceof JSONArray ? (JSONArray) o : null;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	private static int toInt(Object o) {
		try {
			return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
	}

	private static int now() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);
	}

	private static int bytes(String s) {
		return s == null ? 0 : s.getBytes(UTF8).length;
	}

	/** HQGet* buffer rule: returns the UTF-8 length n, and writes text + NUL only when len > n. */
	private static int write(byte[] buf, int len, String text) {
		byte[] b = text.getBytes(UTF8);
		if (buf != null && len > b.length && buf.length > b.length) {
			System.arraycopy(b, 0, buf, 0, b.length);
			buf[b.length] = 0;
		}
		return b.length;
	}
}
