/*
 * Sends a JSON body by POST on the calling thread and returns the whole reply as UTF-8 text. It
 * blocks, so callers must not run it on the main thread.
 */
package com.galrero.commutils.https;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import com.galrero.commutils.fileutils.PbLog;

/**
 * 同步 POST (JSON body); returns the reply body, or "-1" on failure.
 */
public class PbHttpsPost {
	public static String doHttpsPost(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// A null body is sent as an empty one.
			out.write((body == null ? "" : body).getBytes(Charset.forName("UTF-8")));
			out.close();
			// Only status 200 counts as success; other 2xx codes such as 204, and every failure,
			// give -1, so a reply body of exactly -1 cannot be told apart from a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "-1";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				data.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return data.toString("UTF-8");
		} catch (Exception e) {
			// Connection failures, ten-second timeouts, malformed URLs and I/O errors all end
			// here.
			PbLog.e("PbHttpsPost", url + ": " + e);
			return "-1";
		}
	}
}
