/*
 * Reads ini text from assets or from the app's files directory into a map of sections, each a map
 * from trimmed keys to trimmed values, and answers lookups with fallback defaults. Load errors are
 * only logged, so a missing file leaves the sections empty and every read returns its default.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * ini 配置文件: [section] and key=value lines (UTF-8), ';' or '#' comments.
 * Keys before the first section belong to section "". A missing file or key reads as the default.
 */
public class PbIniFile {
	private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

	public PbIniFile() {
	}

	/** 读取 assets 中的文件 */
	public PbIniFile(Context context, String assetName) {
		try {
			load(context.getAssets().open(assetName));
		} catch (IOException e) {
			PbLog.e("PbIniFile", "asset " + assetName + ": " + e.getMessage());
		}
	}

	/** 读取 files 目录下的文件 */
	public void setFilePath(Context context, String fileName) {
		setFilePathAndName(context, fileName);
	}

	/** 读取 files 目录下的相对路径, 如 pbres/public/conf/PbCommConfig.ini */
	public void setFilePathAndName(Context context, String relPath) {
		// Clearing first means a later load replaces earlier sections instead of merging with
		// them; a failed load leaves the object empty.
		sections.clear();
		try {
			load(new FileInputStream(new File(context.getFilesDir(), relPath)));
		} catch (IOException e) {
			PbLog.e("PbIniFile", relPath + ": " + e.getMessage());
		}
	}

	private void load(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		String text = out.toString("UTF-8");
		// A leading byte-order mark would otherwise become part of the first key or section name.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		HashMap<String, String> current = section("");
		// Accepts \n, \r\n and lone \r line endings.
		for (String line : text.split("\r?\n|\r")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			// A bracketed line switches the current section, and repeating a name reopens the same
			// map, so [a] x=1 followed later by [a] x=2 leaves x=2.
			if (line.startsWith("[") && line.endsWith("]")) {
				current = section(line.substring(1, line.length() - 1).trim());
				continue;
			}
			int eq = line.indexOf('=');
			// A line with no = or beginning with = is ignored; only the first = splits, so k=a=b
			// gives key k and value a=b.
			if (eq > 0) {
				current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	private HashMap<String, String> section(String name) {
		HashMap<String, String> map = sections.get(name);
		if (map == null) {
			map = new HashMap<String, String>();
			sections.put(name, map);
		}
		return map;
	}

	public String ReadString(String section, String key, String def) {
		HashMap<String, String> map = sections.get(section);
		String value = map == null ? null : map.get(key);
		if (value != null) {
			return value;
		}
		// A null default comes back as an empty string, so this never returns null.
		return def == null ? "" : def;
	}

	public String ReadString(String key, String def) {
		return ReadString("", key, def);
	}

	public int ReadInt(String section, String key, int def) {
		String value = ReadString(section, key, "");
		try {
			// A missing key reads as empty text, which fails to parse and yields def; values like
			// 1.5 or numbers that overflow int do the same.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
