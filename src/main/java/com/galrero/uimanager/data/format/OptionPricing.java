/*
 * Prices European options with the Black-Scholes model and derives the Greeks, implied volatility
 * and a range probability from the same d1 and normal distribution helpers. The pricing methods
 * first check their inputs and return a fallback instead of computing when spot, volatility or
 * time (and strike where used) is zero or less. calcImpliedVolatility calls calcTheoreticalPrice
 * repeatedly, so the two must stay consistent. The date helpers turn calendar dates into the day
 * and year counts used as t.
 */
package com.galrero.uimanager.data.format;

import java.util.Calendar;

/**
 * Black-Scholes pricing of European options for the option quote fields: theoretical price,
 * Greeks, implied volatility and the probability of the underlying ending in a price range.
 * optionCP is 0 for a call and 1 for a put; volatility is a fraction (0.25 = 25%), the rate r a
 * yearly fraction and t the time to expiry in years. The market flag (2 for Hong Kong options, 0
 * otherwise) selects no other formula.
 */
public class OptionPricing {

	/**
	 * Used both to turn days into years and to turn the yearly theta into a daily one.
	 */
	private static final double DAYS_PER_YEAR = 365.0;

	public static int daysBetween(int year1, int month1, int day1, int year2, int month2, int day2) {
		Calendar from = Calendar.getInstance();
		// clear() drops the current time of day, so both dates fall at midnight, and the rounding
		// absorbs a daylight-saving hour. Months come in 1-based and Calendar wants them 0-based.
		// The 1st to the 28th of one month gives 27, and a second date before the first gives a
		// negative count.
		from.clear();
		from.set(year1, month1 - 1, day1);
		Calendar to = Calendar.getInstance();
		to.clear();
		to.set(year2, month2 - 1, day2);
		return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
	}

	public static double yearsBetween(int year1, int month1, int day1, int year2, int month2, int day2) {
		return daysBetween(year1, month1, day1, year2, month2, day2) / DAYS_PER_YEAR;
	}

	/**
	 * 标准正态分布函数 (Zelen and Severo, error below 1e-7)
	 */
	static double cnd(double x) {
		double k = 1.0 / (1.0 + 0.2316419 * Math.abs(x));
		double poly = k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
		double value = 1.0 - pdf(x) * poly;
		// Uses N(-x) = 1 - N(x) for negative x, since the polynomial is fitted for x >= 0.
		return x >= 0 ? value : 1.0 - value;
	}

	private static double pdf(double x) {
		return Math.exp(-x * x / 2.0) / Math.sqrt(2.0 * Math.PI);
	}

	private static double d1(double s, double k, double vol, double r, double t) {
		return (Math.log(s / k) + (r + vol * vol / 2.0) * t) / (vol * Math.sqrt(t));
	}

	private static boolean invalid(double s, double k, double vol, double t) {
		return s <= 0 || k <= 0 || vol <= 0 || t <= 0;
	}

	public static double calcTheoreticalPrice(int optionCP, int flag, double s, double k, double vol, double r, double t) {
		if (invalid(s, k, vol, t)) {
			// Degenerate input gives the intrinsic value: a call with s 3.2 and k 3.0 gives 0.2,
			// and a put gives 0. The Greeks return 0 in the same case.
			return Math.max(0, optionCP == 0 ? s - k : k - s);
		}
		double d1 = d1(s, k, vol, r, t);
		double d2 = d1 - vol * Math.sqrt(t);
		double discount = k * Math.exp(-r * t);
		return optionCP == 0 ? s * cnd(d1) - discount * cnd(d2) : discount * cnd(-d2) - s * cnd(-d1);
	}

	public static double calcDelta(int optionCP, int flag, double s, double k, double vol, double r, double t) {
		if (invalid(s, k, vol, t)) return 0;
		double n = cnd(d1(s, k, vol, r, t));
		// A call delta lies in 0 to 1, and a put delta, N(d1) - 1, lies in -1 to 0.
		return optionCP == 0 ? n : n - 1.0;
	}

	public static double calcGamma(int optionCP, int flag, double s, double k, double vol, double r, double t) {
		if (invalid(s, k, vol, t)) return 0;
		return pdf(d1(s, k, vol, r, t)) / (s * vol * Math.sqrt(t));
	}

	/**
	 * @return 每日时间价值变化
	 */
	public static double calcTheta(int optionCP, int flag, double s, double k, double vol, double r, double t) {
		if (invalid(s, k, vol, t)) return 0;
		double d1 = d1(s, k, vol, r, t);
		double d2 = d1 - vol * Math.sqrt(t);
		double decay = -s * pdf(d1) * vol / (2.0 * Math.sqrt(t));
		double carry = r * k * Math.exp(-r * t);
		double theta = optionCP == 0 ? decay - carry * cnd(d2) : decay + carry * cnd(-d2);
		return theta / DAYS_PER_YEAR;
	}

	/**
	 * @return 波动率变化1%的价格变化
	 */
	public static double calcVega(int optionCP, int flag, double s, double k, double vol, double r, double t) {
		if (invalid(s, k, vol, t)) return 0;
		return s * pdf(d1(s, k, vol, r, t)) * Math.sqrt(t) / 100.0;
	}

	/**
	 * @return 利率变化1%的价格变化
	 */
	public static double calcRho(int optionCP, int flag, double s, double k, double vol, double r, double t) {
		if (invalid(s, k, vol, t)) return 0;
		double d2 = d1(s, k, vol, r, t) - vol * Math.sqrt(t);
		double value = k * t * Math.exp(-r * t);
		return (optionCP == 0 ? value * cnd(d2) : -value * cnd(-d2)) / 100.0;
	}

	/**
	 * The volatility at which the theoretical price equals price, by bisection between 0.1% and
	 * 500%; the given volatility is returned when price lies outside that range.
	 */
	public static double calcImpliedVolatility(int optionCP, int flag, double s, double k, double vol, double r,
			double t, double price) {
		double low = 0.001;
		double high = 5.0;
		if (invalid(s, k, vol, t) || price <= calcTheoreticalPrice(optionCP, flag, s, k, low, r, t)
				|| price >= calcTheoreticalPrice(optionCP, flag, s, k, high, r, t)) {
			return vol;
		}
		// Each step halves the interval, relying on the price rising with volatility. From a width
		// of 5, about 23 halvings reach 1e-6, well under the 100-step cap.
		for (int i = 0; i < 100 && high - low > 1e-6; i++) {
			double mid = (low + high) / 2.0;
			if (calcTheoreticalPrice(optionCP, flag, s, k, mid, r, t) < price) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return (low + high) / 2.0;
	}

	/**
	 * @return 标的价格到期时落在[low, high]之间的概率 (lognormal with drift r)
	 */
	public static double probabilityInRange(int flag, double s, double high, double low, double vol, double r, double t) {
		if (s <= 0 || vol <= 0 || t <= 0) {
			// Without spread or time the underlying stays at s, so the probability is 1 inside the
			// range and 0 outside; note that high is passed before low.
			return s >= low && s <= high ? 1.0 : 0.0;
		}
		// P(S_T > low) minus P(S_T > high).
		return above(s, low, vol, r, t) - above(s, high, vol, r, t);
	}

	private static double above(double s, double price, double vol, double r, double t) {
		// A zero or negative bound is always exceeded, so low 0 leaves only the upper tail test.
		if (price <= 0) {
			return 1.0;
		}
		// N(d2) with drift r - vol²/2, the risk-neutral probability of ending above price.
		return cnd((Math.log(s / price) + (r - vol * vol / 2.0) * t) / (vol * Math.sqrt(t)));
	}
}
