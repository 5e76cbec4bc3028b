/*
 * Reads a JSON news list over HTTP on the calling thread and turns each entry into a NewsItem
 * appended to the caller's list. Network, parse and cast errors are all caught and logged together
 * with the market and code.
 */
package com.galrero.pbmobile.stockdetail;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.informationutils.PbInfoConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking fetch of a contract's latest news list, for pages that load it on their own thread.
 * Same source and fields as the detail pages' asynchronous requests: the list of the first four
 * characters of the code, each entry of "Indexes" one NewsItem.
 */
public class NewsLoader {
	/**
	 * %s takes the code prefix built in loadNews.
	 */
	private static final String NEWS_URL = PbInfoConstant.NEWS_ROOT_URL + "/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json";

	/**
	 * Appends the items to news; on any failure news is left as it was.
	 */
	public static void loadNews(String contractId, int marketId, List<NewsItem> news) {
		// A null or empty code returns without making a request.
		if (contractId == null || contractId.isEmpty()) {
			return;
		}
		// Codes longer than four characters are cut; for example "rb2410" gives "rb24". Shorter
		// codes are used whole.
		String key = contractId.length() > 4 ? contractId.substring(0, 4) : contractId;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(String.format(NEWS_URL, key)).openConnection();
			// Both timeouts are 10 seconds, so a stalled server ends the call with an exception
			// that is caught below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until the stream reports its end, collecting every byte before decoding the
			// whole as UTF-8.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject json = (JSONObject) JSONValue.parse(out.toString("UTF-8"));
			JSONArray indexes = (JSONArray) json.get("Indexes");
			for (Object entry : indexes) {
				JSONObject obj = (JSONObject) entry;
				NewsItem item = new NewsItem();
				// String.valueOf turns a missing field into the text "null" instead of failing.
				item.setPubTime(String.valueOf(obj.get("Pubtime")));
				item.setTitle(String.valueOf(obj.get("Title")));
				item.setNewsId(String.valueOf(obj.get("ID")));
				news.add(item);
			}
		} catch (Exception e) {
			PbLog.e("NewsLoader", "news of " + marketId + "/" + contractId + ": " + e);
		} finally {
			// Disconnect runs on both success and failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
