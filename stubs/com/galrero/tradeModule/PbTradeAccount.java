/*
 * Part of the stand-in for the trade server behind the module PbModuleTrade (see PbTradeRequestService): one client
 * account of that server with its cash, positions, orders and deals, non-trade orders (option exercise, covered
 * lock) and new-share subscriptions, and the server's order rules. An order is refused for an unknown contract, a
 * bad quantity or lot, a price off the tick or outside the price limits (both as the quote stand-in has them), too
 * little money, or too few shares or positions to sell or close; an accepted order fills whole at the quote
 * stand-in's current price (PbHQService.getPriceInfo) as soon as its limit price allows.
 * Stocks (SHSE-A, SZSE-A) are paid in full and bought shares are sellable the next day; everything else is traded
 * on margin (marginRate) with open/close, SHFE-style markets keeping today's and older positions apart ("503").
 */
package com.galrero.tradeModule;

import com.galrero.hqunit.PbHQService;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PbTradeAccount {

	/** 合约 (line C of accounts.txt) */
	static class Contract {
		String market, code, name;
		int hqMarket, lot, mult = 1, dec = 2;
		double tick = 0.01, rate;

		/** tick, decimals and multiplier as the quote stand-in has them */
		void init() {
			int[] i = PbHQService.getPriceInfo(hqMarket, code);
			if (i != null && i[4] > 0) {
				tick = 1.0 / i[4];
				dec = String.valueOf(i[4]).length() - 1;
				mult = Math.max(1, i[7]);
			}
		}

		boolean isStock() {
			return market.equals("SHSE-A") || market.equals("SZSE-A");
		}

		boolean pingJin() {
			return !isStock() && PbTradeData.IsTradeMarketSupportPingJin(market);
		}

		String fmt(double v) {
			return String.format(Locale.US, "%." + dec + "f", v);
		}
	}

	/** 持仓 */
	static class Pos {
		Contract c;
		int dir;
		boolean today;
		long qty, todayQty, frozen, locked;
		double cost, margin;
	}

	/** 委托 */
	static class Order {
		Contract c;
		JSONObject rec, deal;
		Pos pos;
		int bs, oc;
		long qty;
		double price, frozen;
		boolean mkt;
		char status = '1';
		String date;
	}

	static int orderSeq = 100000, dealSeq = 500000;

	String type, account, password, name, riskLevel, riskDate, idExpire;
	double cash, startCash;
	boolean riskConfirmed;
	final List<Contract> contracts = new ArrayList<>();
	final Map<String, String[]> holders = new LinkedHashMap<>();
	final Map<String, Pos> positions = new LinkedHashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<JSONObject> others = new ArrayList<>();
	final List<JSONObject> subs = new ArrayList<>();
	/** 融券负债 (6063): securities the margin account has borrowed and still owes */
	final List<JSONObject> debts = new ArrayList<>();
	Order last;

	static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
	}

	static String str(JSONObject o, String k) {
		Object v = o.get(k);
		return v == null ? "" : v.toString().trim();
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** current price from the quote stand-in, 0 when it has none */
	static double quote(Contract c) {
		int[] i = PbHQService.getPriceInfo(c.hqMarket, c.code);
		return i == null || i[0] <= 0 || i[4] <= 0 ? 0 : i[0] / (double) i[4];
	}

	Contract find(String market, String code) {
		for (Contract c : contracts) {
			if (c.market.equalsIgnoreCase(market) && c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	String gdzh(String market) {
		String[] h = holders.get(market);
		return h == null ? "" : h[0];
	}

	Pos pos(Contract c, int dir, boolean today, boolean create) {
		String key = c.market + "|" + c.code + "|" + dir + "|" + today;
		Pos p = positions.get(key);
		if (p == null && create) {
			p = new Pos();
			p.c = c;
			p.dir = dir;
			p.today = today;
			positions.put(key, p);
		}
		return p;
	}

	Pos stockPos(String code) {
		for (Pos p : positions.values()) {
			if (p.c.isStock() && p.c.code.equals(code)) {
				return p;
			}
		}
		return null;
	}

	static long sellable(Pos p) {
		return p == null ? 0 : p.c.isStock() ? p.qty - p.todayQty - p.frozen - p.locked : p.qty - p.frozen;
	}

	private void drop(Pos p) {
		if (p.qty <= 0 && p.locked <= 0) {
			positions.values().remove(p);
		}
	}

	/** {frozen, margin, float P&L of margin positions, float P&L of stocks, market value of stocks} */
	private double[] sums() {
		double[] s = new double[5];
		for (Order o : orders) {
			if (o.status == '1') {
				s[0] += o.frozen;
			}
		}
		for (Pos p : positions.values()) {
			double cur = quote(p.c);
			if (cur <= 0) {
				cur = p.cost;
			}
			if (p.c.isStock()) {
				s[3] += (cur - p.cost) * p.qty;
				s[4] += cur * p.qty;
			} else {
				s[1] += p.margin;
				s[2] += (cur - p.cost) * p.qty * p.c.mult * (p.dir == 0 ? 1 : -1);
			}
		}
		return s;
	}

	double available() {
		double[] s = sums();
		return cash + s[2] - s[1] - s[0];
	}

	/** 资金 (6012) */
	JSONObject money() {
		double[] s = sums();
		double equity = cash + s[2];
		JSONObject r = new JSONObject();
		r.put("51", account);
		r.put("56", "0");
		r.put("93", money(s[0]));
		r.put("94", money(startCash));
		r.put("97", money(equity - s[1] - s[0]));
		r.put("98", money(equity + s[4]));
		r.put("102", money(s[2] + s[3]));
		r.put("111", money(s[0]));
		r.put("152", money(s[1]));
		r.put("345", money(equity > 0 ? s[1] * 100 / equity : 0));
		return r;
	}

	/** 持仓 (6014), all or one contract */
	JSONArray holdings(String market, String code) {
		JSONArray a = new JSONArray();
		for (Pos p : positions.values()) {
			if (!market.isEmpty() && !code.isEmpty() && !(p.c.market.equalsIgnoreCase(market) && p.c.code.equals(code))) {
				continue;
			}
			JSONObject r = new JSONObject();
			r.put("54", p.c.market);
			r.put("63", p.c.code);
			r.put("64", p.c.name);
			r.put("52", gdzh(p.c.market));
			r.put("112", String.valueOf(p.dir));
			r.put("125", "0"); // 备兑标志: this server opens no covered positions
			r.put("135", String.valueOf(p.qty));
			r.put("137", String.valueOf(Math.max(0, sellable(p))));
			r.put("136", p.c.fmt(p.cost));
			r.put("152", money(p.margin));
			if (p.c.pingJin()) {
				r.put("503", p.today ? "1" : "2");
			}
			a.add(r);
		}
		return a;
	}

	/** 委托 (6019) or 成交 (6013) of the days from..to (yyyyMMdd; empty = today) */
	JSONArray orderList(boolean deals, String from, String to) {
		if (from.isEmpty()) {
			from = today();
		}
		if (to.isEmpty()) {
			to = today();
		}
		JSONArray a = new JSONArray();
		for (Order o : orders) {
			if (o.date.compareTo(from) >= 0 && o.date.compareTo(to) <= 0 && (!deals || o.deal != null)) {
				a.add(deals ? o.deal : o.rec);
			}
		}
		return a;
	}

	Order findOrder(String no) {
		for (Order o : orders) {
			if (str(o.rec, "65").equals(no)) {
				return o;
			}
		}
		return null;
	}

	/** 委托: null when accepted (the order is in last), else the refusal */
	String entrust(JSONObject req) {
		Contract c = find(str(req, "54"), str(req, "63"));
		if (c == null) {
			return "证券代码不存在或不允许交易";
		}
		Order o = new Order();
		o.c = c;
		o.qty = (long) num(str(req, "130"));
		if (o.qty <= 0) {
			return "委托数量错误";
		}
		o.bs = "1".equals(str(req, "112")) ? 1 : 0;
		o.oc = c.isStock() ? o.bs : (int) num(str(req, "117"));
		double cur = quote(c);
		if (cur <= 0) {
			return "该合约暂无行情，不能委托";
		}
		String pt = str(req, "127");
		o.mkt = num(str(req, "129")) <= 0 || !pt.isEmpty() && !pt.equals("0");
		o.price = o.mkt ? cur : num(str(req, "129"));
		if (!o.mkt) {
			int[] i = PbHQService.getPriceInfo(c.hqMarket, c.code);
			double up = i[2] / (double) i[4], down = i[3] / (double) i[4];
			if (i[2] > 0 && o.price > up + 1e-9 || i[3] > 0 && o.price < down - 1e-9) {
				return "委托价格超出涨跌停范围(" + c.fmt(down) + "-" + c.fmt(up) + ")";
			}
			double k = o.price / c.tick;
			if (Math.abs(k - Math.rint(k)) > 1e-6) {
				return "委托价格必须是最小变动价位" + c.fmt(c.tick) + "的整数倍";
			}
		}
		if (o.oc == 0) {
			if (o.qty % c.lot != 0) {
				return "委托数量必须是" + c.lot + "的整数倍";
			}
			o.frozen = o.price * o.qty * c.mult * (c.isStock() ? 1 : c.rate);
			if (o.frozen > available() + 1e-6) {
				return "可用资金不足";
			}
		} else {
			Pos p = pos(c, c.isStock() || o.bs == 1 ? 0 : 1, c.pingJin() && o.oc == 2, false);
			if (o.qty > sellable(p)) {
				return c.isStock() ? "可卖数量不足" : "可平仓数量不足";
			}
			p.frozen += o.qty;
			o.pos = p;
		}
		o.date = today();
		o.rec = new JSONObject(req);
		o.rec.put("65", String.valueOf(++orderSeq));
		o.rec.put("64", c.name);
		if (str(req, "52").isEmpty()) {
			o.rec.put("52", gdzh(c.market));
		}
		o.rec.put("129", o.mkt ? str(req, "129") : c.fmt(o.price));
		o.rec.put("130", String.valueOf(o.qty));
		o.rec.put("113", "0");
		o.rec.put("114", "0");
		o.rec.put("156", "1");
		o.rec.put("157", "已报");
		o.rec.put("159", now());
		orders.add(o);
		last = o;
		return null;
	}

	/** fills an open order whole at the current price when its price allows it */
	boolean fill(Order o) {
		double cur = o.status == '1' ? quote(o.c) : 0;
		if (cur <= 0 || !o.mkt && (o.bs == 0 ? o.price < cur : o.price > cur)) {
			return false;
		}
		Contract c = o.c;
		long q = o.qty;
		if (o.oc == 0) {
			Pos p = pos(c, c.isStock() ? 0 : o.bs, c.pingJin(), true);
			p.cost = (p.cost * p.qty + cur * q) / (p.qty + q);
			p.qty += q;
			if (c.isStock()) {
				cash -= cur * q;
				p.todayQty += q;
			} else {
				p.margin += cur * q * c.mult * c.rate;
			}
		} else {
			Pos p = o.pos;
			if (c.isStock()) {
				cash += cur * q;
			} else {
				cash += (cur - p.cost) * q * c.mult * (p.dir == 0 ? 1 : -1);
				p.margin -= p.margin * q / p.qty;
			}
			p.frozen -= q;
			p.qty -= q;
			drop(p);
		}
		o.status = '3';
		o.rec.put("113", String.valueOf(q));
		o.rec.put("114", c.fmt(cur));
		o.rec.put("156", "3");
		o.rec.put("157", "已成");
		JSONObject d = new JSONObject();
		d.put("66", String.valueOf(++dealSeq));
		for (String k : new String[]{"65", "54", "63", "64", "52", "112", "117", "119", "130"}) {
			d.put(k, str(o.rec, k));
		}
		d.put("113", String.valueOf(q));
		d.put("114", c.fmt(cur));
		d.put("116", now());
		o.deal = d;
		return true;
	}

	boolean cancel(Order o) {
		if (o == null || o.status != '1') {
			return false;
		}
		o.status = '4';
		if (o.pos != null) {
			o.pos.frozen -= o.qty;
		}
		o.rec.put("156", "4");
		o.rec.put("157", "已撤");
		return true;
	}

	/** 可行权数量: long option position not yet frozen or under a pending exercise */
	long exercisable(Contract c) {
		long n = sellable(pos(c, 0, false, false));
		for (JSONObject r : others) {
			if ("1".equals(str(r, "261")) && "1".equals(str(r, "156")) && c.code.equals(str(r, "63"))) {
				n -= (long) num(str(r, "130"));
			}
		}
		return Math.max(0, n);
	}

	/** records a non-trade order (exercise, abandon, lock, unlock) */
	JSONObject other(JSONObject req, String name, long qty, boolean done) {
		JSONObject r = new JSONObject(req);
		r.put("65", String.valueOf(++orderSeq));
		r.put("64", name);
		r.put("130", String.valueOf(qty));
		r.put("156", done ? "3" : "1");
		r.put("157", done ? "已成" : "已报");
		r.put("159", now());
		r.put("133", today());
		others.add(r);
		return r;
	}

	/** 标的持仓 for covered locking (6106) */
	JSONArray lockable() {
		JSONArray a = new JSONArray();
		for (Pos p : positions.values()) {
			if (p.c.isStock()) {
				JSONObject r = new JSONObject();
				r.put("54", p.c.market);
				r.put("63", p.c.code);
				r.put("64", p.c.name);
				r.put("135", String.valueOf(p.qty));
				r.put("267", String.valueOf(Math.max(0, sellable(p))));
				r.put("268", String.valueOf(p.locked));
				a.add(r);
			}
		}
		return a;
	}

	/** 新股申购额度: SH 1000 shares per 10000 of SH market value, SZ 500 per 5000 */
	long ipoQuota(String market) {
		double mv = 0;
		for (Pos p : positions.values()) {
			if (p.c.market.equals(market)) {
				double cur = quote(p.c);
				mv += (cur > 0 ? cur : p.cost) * p.qty;
			}
		}
		return market.equals("SHSE-A") ? (long) (mv / 10000) * 1000 : (long) (mv / 5000) * 500;
	}

	/** lines of the settlement statement for the days from..to */
	JSONArray statement(String from, String to) {
		List<String> l = new ArrayList<>();
		l.add("交易结算单 " + from + "-" + to + "\n");
		l.add("客户号：" + account + "  客户名称：" + name + "\n");
		JSONObject m = money();
		l.add("期初结存：" + money(startCash) + "  当前权益：" + m.get("98") + "  可用资金：" + m.get("97") + "\n");
		l.add("保证金占用：" + m.get("152") + "  浮动盈亏：" + m.get("102") + "  风险度：" + m.get("345") + "%\n");
		l.add("成交记录：\n");
		for (Object d : orderList(true, from, to)) {
			JSONObject r = (JSONObject) d;
			l.add(str(r, "116") + " " + str(r, "63") + " " + str(r, "64") + ("0".equals(str(r, "112")) ? " 买" : " 卖")
					+ " " + str(r, "113") + "@" + str(r, "114") + "\n");
		}
		l.add("持仓：\n");
		for (Object h : holdings("", "")) {
			JSONObject r = (JSONObject) h;
			l.add(str(r, "63") + " " + str(r, "64") + ("0".equals(str(r, "112")) ? " 多 " : " 空 ") + str(r, "135")
					+ " 成本 " + str(r, "136") + "\n");
		}
		JSONArray a = new JSONArray();
		for (String s : l) {
			JSONObject r = new JSONObject();
			r.put("360", s);
			a.add(r);
		}
		return a;
	}
}
