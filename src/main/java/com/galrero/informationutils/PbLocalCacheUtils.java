/*
 * Caches text on disk keyed by URL: putNewsToLocal writes the content as UTF-8 to a file named
 * after the URL's MD5 digest, and getNewsFromLocal reads the whole file back, returning null when
 * it is absent or unreadable.
 */
package com.galrero.informationutils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class PbLocalCacheUtils
{
	private File cacheDir;

	public PbLocalCacheUtils(Context context)
	{
		// 资讯缓存放在应用缓存目录下, 文件名为url的MD5
		this.cacheDir = new File(context.getCacheDir(), "news");
	}

	public String getNewsFromLocal(String url)
	{
		File file = getCacheFile(url);
		if (!file.exists()) {
			return null;
		}
		// The buffer is sized from the file length, and readFully either fills it completely or
		// throws, giving null.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void putNewsToLocal(String url, String content)
	{
		// The folder is made on first write; reads need none, since a missing file returns null.
		cacheDir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(getCacheFile(url))) {
			out.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File getCacheFile(String url)
	{
		String name;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// 32 hex digits, zero-padded so a digest with leading zero bytes keeps its full
			// length.
			name = String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Used only when the digest cannot be computed.
			name = Integer.toHexString(url.hashCode());
		}
		return new File(cacheDir, name);
	}
}
