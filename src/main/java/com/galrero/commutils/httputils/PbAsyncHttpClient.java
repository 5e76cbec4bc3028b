/*
 * Sends GET or POST requests on a new thread per call and hands the outcome to the response
 * handler as a what code with an Object array. A null body means GET and any body, even an empty
 * one, means POST, which lets get, the form post and the entity post share one sender.
 */
package com.galrero.commutils.httputils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;

/**
 * 异步 HTTP 客户端: each request runs on its own thread; the result goes to the handler.
 */
public class PbAsyncHttpClient {
	private static final int TIMEOUT = 10 * 1000;

	public void get(String url, PbAsyncHttpResponseHandler handler) {
		send(url, null, null, handler);
	}

	public void post(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
		// The params object encodes the form, which is sent as UTF-8 with the form content type;
		// null params send an empty body.
		byte[] body = (params == null ? "" : params.encode()).getBytes(Charset.forName("UTF-8"));
		send(url, body, "application/x-www-form-urlencoded", handler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler handler) {
		byte[] body = new byte[0];
		if (entity != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The entity is buffered on the calling thread; if that fails, the failure is
				// reported at once and no thread starts.
				entity.writeTo(out);
				body = out.toByteArray();
			} catch (IOException e) {
				handler.sendMessage(PbAsyncHttpResponseHandler.FAILURE_MESSAGE, new Object[]{e, null});
				return;
			}
		}
		send(url, body, contentType, handler);
	}

	private void send(final String url, final byte[] body, final String contentType, final PbAsyncHttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object[] result;
				int what;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						if (contentType != null) {
							conn.setRequestProperty("Content-Type", contentType);
						}
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int status = conn.getResponseCode();
					// Statuses of 400 and above are read from the error stream, which may be null,
					// in which case read returns an empty array.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					byte[] data = read(in);
					conn.disconnect();
					// Success carries the status, the content type with spaces removed, and the
					// body, so text/html; charset=utf-8 becomes text/html;charset=utf-8. Any other
					// status, including 3xx, fails with the body attached.
					if (status >= 200 && status < 300) {
						String type = conn.getContentType();
						what = PbAsyncHttpResponseHandler.SUCCESS_MESSAGE;
						result = new Object[]{status, type == null ? "" : type.replace(" ", ""), data};
					} else {
						what = PbAsyncHttpResponseHandler.FAILURE_MESSAGE;
						result = new Object[]{new IOException("HTTP " + status), data};
					}
				} catch (Exception e) {
					// Connection and read errors fail with a null body.
					what = PbAsyncHttpResponseHandler.FAILURE_MESSAGE;
					result = new Object[]{e, null};
				}
				// Exactly one message is sent for each request, from the worker thread.
				handler.sendMessage(what, result);
			}
		}).start();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}
}
