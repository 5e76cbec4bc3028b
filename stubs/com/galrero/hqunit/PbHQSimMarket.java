/*
 * Stand-in for the market data kept by the quote server behind PbModuleHQ (used only by PbHQService, the
 * quote-module stand-in). Markets, groups and contracts come from market.txt; each contract has one price
 * path: about a year of daily bars before today, minute bars of every earlier day derived from its daily bar,
 * and today's minute bars and ticks that grow on every step(). Indexes and plates that list members follow
 * the average rise of their members.
 */
package com.galrero.hqunit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class PbHQSimMarket {
	static final int DAYS = 300;
	static final int MAX_TICKS = 3000;

	static class Market {
		int id;
		String code, name;
		List<Group> groups = new ArrayList<Group>();
		List<Contract> contracts = new ArrayList<Contract>();
	}

	static class Group {
		String code, name;
		int flag;
		int[] start, end;
		int[] minutes; // trading minutes (HHMM) in session order (a night session last)
	}

	static class Bar {
		int date, time, open, high, low, close;
		double vol, amount, oi, outer;
	}

	static class Tick {
		int date, time, price, dir;
		double cumVol, oi;
	}

	static class Contract {
		Market market;
		Group group;
		int groupIdx, decimals, volUnit, multiplier, rate;
		String code, exchCode, name;
		double base;
		// option
		int uMarket;
		String uCode;
		boolean put;
		double strike;
		int expiry;
		List<Contract> members = new ArrayList<Contract>();
		String memberSpec;
		// history, index DAYS-1 is the last trading day before today
		int[] dDate = new int[DAYS], dOpen = new int[DAYS], dHigh = new int[DAYS], dLow = new int[DAYS], dClose = new int[DAYS];
		double[] dVol = new double[DAYS], dAmount = new double[DAYS], dOi = new double[DAYS];
		// today
		int lastClose, open, high, low, last, upper, lower, dir, updTime, tickCount;
		double vol, amount, oi, curVol, outer;
		List<Bar> bars = new ArrayList<Bar>();
		List<Tick> ticks = new ArrayList<Tick>();
		int[] bidP = new int[5], askP = new int[5];
		double[] bidV = new double[5], askV = new double[5];
		Random rnd;

		boolean isIndexLike() {
			return group.flag == 1 || group.flag == 11 || group.flag == 12;
		}

		boolean isStockLike() {
			return group.flag == 0 || group.flag == 2;
		}

		boolean hasOi() {
			return group.flag >= 4 && group.flag <= 10;
		}

		double riseRate() {
			return lastClose == 0 || last == 0 ? 0 : (last - lastClose) * 100.0 / lastClose;
		}
	}

	final Map<Integer, Market> markets = new LinkedHashMap<Integer, Market>();
	double riskFreeRate = 1.5;
	int today;
	final List<Integer> history = new ArrayList<Integer>(); // the DAYS trading dates before today

	private static PbHQSimMarket instance;

	static synchronized PbHQSimMarket get() {
		if (instance == null) {
			instance = new PbHQSimMarket();
		}
		return instance;
	}

	private PbHQSimMarket() {
		Calendar cal = Calendar.getInstance();
		today = date(cal);
		while (history.size() < DAYS) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
			int wd = cal.get(Calendar.DAY_OF_WEEK);
			if (wd != Calendar.SATURDAY && wd != Calendar.SUNDAY) {
				history.add(0, date(cal));
			}
		}
		load();
		List<Contract> derived = new ArrayList<Contract>();
		for (Market m : markets.values()) {
			for (Contract c : m.contracts) {
				if (c.memberSpec != null && c.memberSpec.length() > 0) {
					for (String s : c.memberSpec.split(";")) {
						String[] mc = s.split(":");
						Contract member = mc.length == 2 ? find(Integer.parseInt(mc[0].trim()), mc[1].trim()) : null;
						if (member != null) {
							c.members.add(member);
						}
					}
				}
				if (c.members.isEmpty()) {
					initLeaf(c);
				} else {
					derived.add(c);
				}
			}
		}
		for (Contract c : derived) {
			initDerived(c);
		}
	}

	static int date(Calendar cal) {
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	private void load() {
		InputStream in = PbHQSimMarket.class.getResourceAsStream("market.txt");
		try {
			if (in == null) {
				in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/com/galrero/hqunit/market.txt"));
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = PbHQService.monthEnd(line).split("\\|", -1);
				if (line.startsWith("M|")) {
					Market m = new Market();
					m.id = Integer.parseInt(f[1]);
					m.code = f[2];
					m.name = f[3];
					markets.put(m.id, m);
				} else if (line.startsWith("G|")) {
					Group g = new Group();
					g.code = f[2];
					g.name = f[3];
					g.flag = Integer.parseInt(f[4]);
					String[] spans = f[5].split(",");
					g.start = new int[spans.length];
					g.end = new int[spans.length];
					List<Integer> minutes = new ArrayList<Integer>();
					for (int i = 0; i < spans.length; i++) {
						String[] se = spans[i].split("-");
						g.start[i] = Integer.parseInt(se[0]);
						g.end[i] = Integer.parseInt(se[1]);
						int t = g.start[i] / 100 * 60 + g.start[i] % 100;
						int e = g.end[i] / 100 * 60 + g.end[i] % 100;
						if (e <= t) {
							e += 1440;
						}
						for (; t < e; t++) {
							minutes.add(t % 1440 / 60 * 100 + t % 60);
						}
					}
					g.minutes = new int[minutes.size()];
					for (int i = 0; i < g.minutes.length; i++) {
						g.minutes[i] = minutes.get(i);
					}
					markets.get(Integer.parseInt(f[1])).groups.add(g);
				} else if (line.startsWith("C|")) {
					Market m = markets.get(Integer.parseInt(f[1]));
					Contract c = new Contract();
					c.market = m;
					c.code = f[2];
					c.exchCode = f[3];
					c.name = f[4];
					for (int i = 0; i < m.groups.size(); i++) {
						if (m.groups.get(i).code.equals(f[5])) {
							c.groupIdx = i;
							c.group = m.groups.get(i);
						}
					}
					c.decimals = Integer.parseInt(f[6]);
					c.volUnit = Integer.parseInt(f[7]);
					c.multiplier = Integer.parseInt(f[8]);
					c.base = Double.parseDouble(f[9]);
					c.rate = (int) Math.pow(10, c.decimals);
					if (f[10].indexOf(';') >= 0 || (f[10].length() > 0 && f[10].split(":").length == 2)) {
						c.memberSpec = f[10];
					} else if (f[10].length() > 0) {
						String[] o = f[10].split(":");
						c.uMarket = Integer.parseInt(o[0]);
						c.uCode = o[1];
						c.put = "P".equals(o[2]);
						c.strike = Double.parseDouble(o[3]);
						c.expiry = Integer.parseInt(o[4]);
					}
					c.rnd = new Random(seed(c, 0));
					m.contracts.add(c);
				} else if (line.startsWith("P|riskfree|")) {
					riskFreeRate = Double.parseDouble(f[2]);
				}
			}
			reader.close();
		} catch (Exception e) {
			// without market.txt the market stays empty
			System.err.println("PbHQSimMarket: market.txt cannot be read: " + e);
		}
	}

	static long seed(Contract c, int day) {
		return (c.market.id * 1000003L + c.code.hashCode()) * 31L + day;
	}

	Contract find(int market, String code) {
		Market m = markets.get(market);
		if (m != null && code != null) {
			for (Contract c : m.contracts) {
				if (c.code.equals(code)) {
					return c;
				}
			}
		}
		return null;
	}

	private double dailySigma(Contract c) {
		return c.group.flag == 4 || c.group.flag == 6 ? 0.06 : c.isIndexLike() ? 0.012 : 0.018;
	}

	private double lot(Contract c) {
		return c.isStockLike() ? 100 : 1;
	}

	/** Daily history walked back from the base price, then today's minutes up to now. */
	private void initLeaf(Contract c) {
		Random r = new Random(seed(c, 1));
		double close = c.base;
		double sigma = dailySigma(c);
		double oi = c.hasOi() ? 20000 + r.nextInt(80000) : 0;
		for (int i = DAYS - 1; i >= 0; i--) {
			double open = close * (1 + r.nextGaussian() * sigma / 3);
			double hi = Math.max(open, close) * (1 + Math.abs(r.nextGaussian()) * sigma / 2);
			double lo = Math.min(open, close) * (1 - Math.abs(r.nextGaussian()) * sigma / 2);
			c.dDate[i] = history.get(i);
			c.dOpen[i] = toInt(c, open);
			c.dHigh[i] = toInt(c, hi);
			c.dLow[i] = toInt(c, lo);
			c.dClose[i] = toInt(c, close);
			c.dVol[i] = (5000 + r.nextInt(50000)) * lot(c);
			c.dAmount[i] = c.dVol[i] * (open + close) / 2 * c.multiplier;
			c.dOi[i] = oi;
			oi = Math.max(0, oi + r.nextGaussian() * 500);
			close = close / (1 + r.nextGaussian() * sigma);
		}
		c.lastClose = c.dClose[DAYS - 1];
		limits(c);
		c.open = clamp(c, toInt(c, c.base * (1 + c.rnd.nextGaussian() * sigma / 4)));
		c.last = c.high = c.low = c.open;
		c.oi = c.dOi[DAYS - 1];
		int elapsed = elapsedMinutes(c.group);
		for (int i = 0; i < elapsed; i++) {
			for (int k = 0; k < 4; k++) {
				move(c, sigma / Math.sqrt(c.group.minutes.length * 4.0), i);
			}
		}
	}

	private void initDerived(Contract c) {
		for (int i = 0; i < DAYS; i++) {
			double o = 0, h = 0, l = 0, cl = 0, v = 0, a = 0;
			for (Contract m : c.members) {
				double ref = m.lastClose;
				o += m.dOpen[i] / ref;
				h += m.dHigh[i] / ref;
				l += m.dLow[i] / ref;
				cl += m.dClose[i] / ref;
				v += m.dVol[i];
				a += m.dAmount[i];
			}
			int n = c.members.size();
			c.dDate[i] = history.get(i);
			c.dOpen[i] = toInt(c, c.base * o / n);
			c.dHigh[i] = toInt(c, c.base * h / n);
			c.dLow[i] = toInt(c, c.base * l / n);
			c.dClose[i] = toInt(c, c.base * cl / n);
			c.dVol[i] = v;
			c.dAmount[i] = a;
		}
		c.lastClose = c.dClose[DAYS - 1];
		c.upper = c.lower = 0;
		int n = c.members.get(0).bars.size();
		for (Contract m : c.members) {
			n = Math.min(n, m.bars.size());
		}
		c.open = derivedPrice(c, -1, true);
		c.high = c.low = c.open;
		for (int i = 0; i < n; i++) {
			updateDerived(c, i);
		}
		if (n == 0) {
			c.last = c.open;
		}
	}

	/** Price of a derived contract from its members' prices (bar i close, or the live last when i < 0). */
	private int derivedPrice(Contract c, int barIdx, boolean open) {
		double sum = 0;
		for (Contract m : c.members) {
			int p = open ? m.open : barIdx < 0 ? m.last : m.bars.get(barIdx).close;
			sum += p / (double) m.lastClose;
		}
		return toInt(c, c.lastClose / (double) c.rate * sum / c.members.size());
	}

	private void updateDerived(Contract c, int barIdx) {
		int p = derivedPrice(c, barIdx, false);
		double v = 0, a = 0;
		for (Contract m : c.members) {
			v += barIdx < 0 ? m.vol : m.bars.get(barIdx).vol;
			a += barIdx < 0 ? m.amount : m.bars.get(barIdx).amount;
		}
		if (barIdx < 0) {
			v -= c.vol;
			a -= c.amount;
		}
		trade(c, p, v, a, barIdx < 0 ? currentBar(c) : barIdx);
	}

	static int toInt(Contract c, double price) {
		return (int) Math.round(price * c.rate);
	}

	private void limits(Contract c) {
		double pct = c.isStockLike() ? 0.10 : c.group.flag == 4 || c.group.flag == 6 ? 0 : c.isIndexLike() ? 0 : 0.08;
		c.upper = pct == 0 ? 0 : (int) Math.round(c.lastClose * (1 + pct));
		c.lower = pct == 0 ? 0 : (int) Math.round(c.lastClose * (1 - pct));
	}

	private static int clamp(Contract c, int p) {
		if (c.upper > 0 && p > c.upper) {
			p = c.upper;
		}
		if (c.lower > 0 && p < c.lower) {
			p = c.lower;
		}
		return Math.max(p, 1);
	}

	/** Index of the trading minute that now falls in (session order; a night session comes last). */
	static int elapsedMinutes(Group g) {
		Calendar cal = Calendar.getInstance();
		int now = order(g, cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE));
		int n = 0;
		while (n < g.minutes.length && order(g, g.minutes[n]) <= now) {
			n++;
		}
		return Math.max(n, 1);
	}

	/** Whether now is inside one of the group's trading minutes. */
	static boolean inSession(Group g) {
		Calendar cal = Calendar.getInstance();
		int now = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
		for (int m : g.minutes) {
			if (m == now) {
				return true;
			}
		}
		return false;
	}

	/** Minutes since 00:00 of the session day: a time after midnight that the last session reaches (End above 2400) comes after it. */
	static int order(Group g, int hhmm) {
		int m = hhmm / 100 * 60 + hhmm % 100;
		int last = g.end[g.end.length - 1];
		return last > 2400 && hhmm + 2400 <= last ? m + 1440 : m;
	}

	private int currentBar(Contract c) {
		return Math.min(elapsedMinutes(c.group), c.group.minutes.length) - 1;
	}

	/** One random trade of a leaf contract in minute bar barIdx. */
	private void move(Contract c, double sigma, int barIdx) {
		int step = (int) Math.round(c.last * sigma * c.rnd.nextGaussian());
		int p = clamp(c, c.last + step);
		double v = (1 + c.rnd.nextInt(20)) * lot(c);
		trade(c, p, v, v * p / (double) c.rate * c.multiplier, barIdx);
		if (c.hasOi()) {
			c.oi = Math.max(0, c.oi + Math.round(c.rnd.nextGaussian() * v / 2));
		}
	}

	private void trade(Contract c, int p, double v, double amount, int barIdx) {
		c.dir = p > c.last ? 1 : p < c.last ? 2 : c.dir == 0 ? 1 : c.dir;
		c.last = p;
		c.high = Math.max(c.high, p);
		c.low = Math.min(c.low, p);
		c.curVol = v;
		c.vol += v;
		c.amount += amount;
		if (c.dir == 1) {
			c.outer += v;
		}
		c.tickCount++;
		while (c.bars.size() <= barIdx) {
			Bar b = new Bar();
			b.date = today;
			b.time = c.group.minutes[c.bars.size()];
			b.open = b.high = b.low = b.close = p;
			c.bars.add(b);
		}
		Bar b = c.bars.get(barIdx);
		b.close = p;
		b.high = Math.max(b.high, p);
		b.low = Math.min(b.low, p);
		b.vol += v;
		b.amount += amount;
		b.oi = c.oi;
		if (c.dir == 1) {
			b.outer += v;
		}
		Calendar cal = Calendar.getInstance();
		int sec = cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);
		c.updTime = barIdx == currentBar(c) ? sec : b.time * 100 + c.tickCount % 60;
		Tick t = new Tick();
		t.date = today;
		t.time = c.updTime;
		t.price = p;
		t.dir = c.dir;
		t.cumVol = c.vol;
		t.oi = c.oi;
		c.ticks.add(t);
		if (c.ticks.size() > MAX_TICKS) {
			c.ticks.remove(0);
		}
		book(c);
	}

	private void book(Contract c) {
		int tick = Math.max(1, c.last / 2000);
		for (int i = 0; i < 5; i++) {
			c.bidP[i] = Math.max(1, c.last - (i + 1) * tick);
			c.askP[i] = c.last + (i + 1) * tick;
			c.bidV[i] = (1 + c.rnd.nextInt(300)) * lot(c);
			c.askV[i] = (1 + c.rnd.nextInt(300)) * lot(c);
		}
		if (c.upper > 0) {
			for (int i = 0; i < 5; i++) {
				if (c.askP[i] > c.upper) {
					c.askP[i] = 0;
					c.askV[i] = 0;
				}
			}
		}
	}

	/** Moves every contract by one tick; returns the contracts that changed. */
	synchronized List<Contract> step() {
		List<Contract> changed = new ArrayList<Contract>();
		for (Market m : markets.values()) {
			for (Contract c : m.contracts) {
				if (c.members.isEmpty() && c.rnd.nextInt(3) > 0) {
					move(c, 0.0015, currentBar(c));
					changed.add(c);
				}
			}
		}
		for (Market m : markets.values()) {
			for (Contract c : m.contracts) {
				if (!c.members.isEmpty()) {
					updateDerived(c, -1);
					changed.add(c);
				}
			}
		}
		return changed;
	}

	/** Minute bars of the day dayBack trading days before today (0 = today's live bars). */
	synchronized List<Bar> minuteBars(Contract c, int dayBack) {
		if (dayBack <= 0) {
			return new ArrayList<Bar>(c.bars);
		}
		int i = DAYS - dayBack;
		List<Bar> list = new ArrayList<Bar>();
		if (i < 0) {
			return list;
		}
		Random r = new Random(seed(c, 100 + i));
		int n = c.group.minutes.length;
		double p = c.dOpen[i];
		double oi = c.dOi[i];
		for (int k = 0; k < n; k++) {
			Bar b = new Bar();
			b.date = c.dDate[i];
			b.time = c.group.minutes[k];
			b.open = (int) Math.round(p);
			// bridge from the day's open to its close
			double target = c.dClose[i];
			p += (target - p) / (n - k) + r.nextGaussian() * c.dClose[i] * 0.0012;
			if (k == n - 1) {
				p = target;
			}
			b.close = (int) Math.round(p);
			b.high = Math.max(b.open, b.close) + r.nextInt(2);
			b.low = Math.max(1, Math.min(b.open, b.close) - r.nextInt(2));
			b.vol = Math.round(c.dVol[i] / n / lot(c) * (0.5 + r.nextDouble())) * lot(c);
			b.amount = b.vol * b.close / (double) c.rate * c.multiplier;
			b.oi = oi;
			b.outer = Math.round(b.vol / 2);
			list.add(b);
		}
		return list;
	}

	/** Daily bars before today plus today's bar, oldest first. */
	synchronized List<Bar> dailyBars(Contract c) {
		List<Bar> list = new ArrayList<Bar>();
		for (int i = 0; i < DAYS; i++) {
			Bar b = new Bar();
			b.date = c.dDate[i];
			b.open = c.dOpen[i];
			b.high = c.dHigh[i];
			b.low = c.dLow[i];
			b.close = c.dClose[i];
			b.vol = c.dVol[i];
			b.amount = c.dAmount[i];
			b.oi = c.dOi[i];
			b.outer = Math.round(b.vol / 2);
			list.add(b);
		}
		Bar b = new Bar();
		b.date = today;
		b.open = c.open;
		b.high = c.high;
		b.low = c.low;
		b.close = c.last;
		b.vol = c.vol;
		b.amount = c.amount;
		b.oi = c.oi;
		b.outer = c.outer;
		list.add(b);
		return list;
	}

	/** Merges bars in groups: by week (5), by month (6), or every n bars. */
	static List<Bar> merge(List<Bar> in, int mode, int n) {
		List<Bar> out = new ArrayList<Bar>();
		Bar cur = null;
		long key = -1;
		int idx = 0, lastDate = -1;
		Calendar cal = Calendar.getInstance();
		for (Bar b : in) {
			long k;
			if (mode == 5) {
				cal.set(b.date / 10000, b.date / 100 % 100 - 1, b.date % 100);
				k = cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.WEEK_OF_YEAR);
			} else if (mode == 6) {
				k = b.date / 100;
			} else {
				if (b.date != lastDate) {
					idx = 0;
					lastDate = b.date;
				}
				k = b.date * 10000L + idx++ / n;
			}
			if (cur == null || k != key) {
				cur = new Bar();
				cur.date = b.date;
				cur.open = b.open;
				cur.high = b.high;
				cur.low = b.low;
				out.add(cur);
				key = k;
			}
			cur.date = b.date;
			cur.time = b.time;
			cur.close = b.close;
			cur.high = Math.max(cur.high, b.high);
			cur.low = Math.min(cur.low, b.low);
			cur.vol += b.vol;
			cur.amount += b.amount;
			cur.oi = b.oi;
			cur.outer += b.outer;
		}
		return out;
	}

	/** Historical volatility (yearly, as a fraction) from the last 20 daily closes. */
	double histVol(Contract c) {
		double s = 0, s2 = 0;
		int n = 20;
		for (int i = DAYS - n; i < DAYS; i++) {
			double r = Math.log(c.dClose[i] / (double) c.dClose[i - 1]);
			s += r;
			s2 += r * r;
		}
		double var = (s2 - s * s / n) / (n - 1);
		return Math.sqrt(var * 250);
	}
}
