/*
 * Smoothing and spread routines that rewrite a chart series in place. Entries at count and beyond
 * are left untouched. Every result is truncated toward zero by integer division or by a cast.
 */
package com.galrero.uimanager.data.format;

/**
 * Indicator arithmetic of the K-line chart. Every method works in place on the first count
 * values of data.
 */
public class PbBaseImpl {

	/**
	 * 简单移动平均 MA(N): data[i] becomes the mean of data[i-N+1..i] (of data[0..i] while fewer
	 * than N values exist).
	 */
	public static void movingAverage(int[] data, int count, int para) {
		long sum = 0;
		// The running sum subtracts src[i - para] after data[i] has already been overwritten, so
		// the window reads from a copy. For example, {2,4,6,8} with para 2 gives {2,3,5,7}.
		int[] src = data.clone();
		for (int i = 0; i < count; i++) {
			sum += src[i];
			if (i >= para) sum -= src[i - para];
			// para must be at least 1 because it caps the divisor. The long sum keeps large int
			// prices from overflowing.
			data[i] = (int) (sum / Math.min(i + 1, para));
		}
	}

	public static void movingAverage(long[] data, int count, int para) {
		long sum = 0;
		long[] src = data.clone();
		for (int i = 0; i < count; i++) {
			sum += src[i];
			if (i >= para) sum -= src[i - para];
			data[i] = sum / Math.min(i + 1, para);
		}
	}

	/**
	 * 指数移动平均 EMA(N): Y = (2 * X + (N - 1) * Y') / (N + 1), starting from the first value.
	 */
	public static void exponentialAverage(int[] data, int count, int para) {
		if (count <= 0) return;
		long last = data[0];
		for (int i = 1; i < count; i++) {
			// For example, with para 3 and data {10, 20}: (2*20 + 2*10) / 4 = 15.
			last = (2L * data[i] + (para - 1) * last) / (para + 1);
			data[i] = (int) last;
		}
	}

	/**
	 * 平滑移动平均 SMA(N, M): Y = (M * X + (N - M) * Y') / N, starting from the first value.
	 */
	public static void movingAverageStep(long[] data, int count, int para, int weight) {
		if (count <= 0) return;
		long last = data[0];
		for (int i = 1; i < count; i++) {
			last = (weight * data[i] + (para - weight) * last) / para;
			data[i] = last;
		}
	}

	/**
	 * 标准差: data[i] becomes the standard deviation of data[i-N+1..i] around average[i].
	 */
	public static void movingStdDev(long[] data, long[] average, int count, int para) {
		long[] src = data.clone();
		for (int i = 0; i < count; i++) {
			int n = Math.min(i + 1, para);
			double sum = 0;
			for (int j = i - n + 1; j <= i; j++) {
				// average[i] must be filled for every i below count. For example, values {1,3}
				// with average {1,2} and para 2 give {0,1}: the second window's squared deviations
				// sum to 2, and 2 / 2 = 1, whose square root is 1.
				double d = src[j] - average[i];
				sum += d * d;
			}
			data[i] = (long) Math.sqrt(sum / n);
		}
	}
}
