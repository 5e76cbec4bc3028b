/*
 * Builds the upload URL and the cookie header on the calling thread, runs the multipart POST on a
 * new thread, and posts the outcome back through the activity's cwjHandler. The progress dialog is
 * shown before the thread starts and is dismissed only in the posted runnable, so success and
 * failure both close it.
 */
package com.beldavia.app.sjkh.util;

import android.net.Uri;
import android.widget.Toast;

import com.beldavia.app.sjkh.MainActivity;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Uploads a picture of the account-opening flow to the account-opening server (multipart POST to
 * /uploadImage with the fields picType and file, the page's upload arguments as the query and its cookies),
 * then hands the server's reply to the page: uploadImageCallBack(picType, reply), reply "-1" on failure.
 */
public class ImageUploader {

	private static final String UPLOAD_PATH = "/uploadImage";

	private final MainActivity activity;

	public ImageUploader(MainActivity activity) {
		this.activity = activity;
	}

	public void upload(final File target, final String picType, CookieStore cookies, String uploadArg) {
		String url = serverUrl() + UPLOAD_PATH;
		// uploadArg is appended as it stands, so it must already be URL-encoded; a null or empty
		// value gives the bare path.
		if (uploadArg != null && uploadArg.length() > 0) {
			url += "?" + uploadArg;
		}
		final String uploadUrl = url;
		final String cookieHeader = cookieHeader(cookies);
		activity.showProgressDialog("正在上传...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = post(uploadUrl, target, picType, cookieHeader);
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O error and a non-2xx reply both end as null, which the posted step
					// turns into the failure toast and the reply -1.
					reply = null;
				}
				final String result = reply;
				activity.cwjHandler.post(new Runnable() {
					@Override
					public void run() {
						activity.dismissProgressDialog();
						if (result == null) {
							Toast.makeText(activity, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
						}
						activity.callJSFunc("uploadImageCallBack(" + JsUtil.quote(picType) + ","
								+ JsUtil.quote(result == null ? "-1" : result) + ");");
					}
				});
			}
		}).start();
	}

	private String serverUrl() {
		String domain = ResourceUtil.getString(activity, "R.string.crh_server_domain");
		String port = ResourceUtil.getString(activity, "R.string.crh_server_port");
		String https = ResourceUtil.getString(activity, "R.string.crh_video_ishttps");
		String url = "1".equals(https) ? "https://" : "http://";
		url += domain;
		if (port.trim().length() > 0) {
			url += ":" + port.trim();
		}
		return url;
	}

	/**
	 * Joins the cookies as name=value pairs separated by '; ', so two cookies give a=1; b=2.
	 * Expired cookies are first removed from the store itself, and a null store gives an empty
	 * header.
	 */
	private static String cookieHeader(CookieStore cookies) {
		StringBuilder sb = new StringBuilder();
		if (cookies != null) {
			cookies.clearExpired(new Date());
			for (Cookie c : cookies.getCookies()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(c.getName().trim()).append('=').append(c.getValue());
			}
		}
		return sb.toString();
	}

	/** The reply body, null when the server did not answer 2xx. */
	private static String post(String url, File file, String picType, String cookieHeader) throws IOException {
		String boundary = "----sjkh" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// An empty cookie header is not sent at all.
			if (cookieHeader.length() > 0) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}
			OutputStream out = conn.getOutputStream();
			// The picType part comes first, then the file part typed image/jpeg with the
			// URL-encoded file name, then the closing boundary; each part header ends with a blank
			// line before its content.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picType\"\r\n\r\n"
					+ picType + "\r\n").getBytes("UTF-8"));
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ Uri.encode(file.getName()) + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Reading the response code finishes the request and waits for the reply; only 2xx
			// replies have their body read.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream replyIn = conn.getInputStream();
			try {
				copy(replyIn, body);
			} finally {
				replyIn.close();
			}
			return body.toString("UTF-8");
		} finally {
			// Disconnects on every path, including the early null return and exceptions.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies until read returns -1, because for a nonempty buffer read blocks rather than
		// returning 0.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
