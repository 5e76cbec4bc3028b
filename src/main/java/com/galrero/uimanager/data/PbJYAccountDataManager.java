/*
 * Keeps one process-wide list of remembered trade accounts and mirrors it to a JSON array file in
 * the app's files directory. initHistoryAccountData must run first, because it sets the file and
 * loads the list. Until then save() writes nothing, so adds and removes stay in memory only. After
 * that, every add or remove rewrites the whole file from the list.
 */
package com.galrero.uimanager.data;

import android.content.Context;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The trade accounts the user chose to remember on the login page, newest first, kept in
 * filesDir/tradeaccount.dat.
 */
public class PbJYAccountDataManager {

	private static final String FILE_NAME = "tradeaccount.dat";

	private static PbJYAccountDataManager instance;

	/**
	 * In-memory list shared by all callers. Index 0 is position 0 for AddToMyTradeAccount.
	 */
	private ArrayList<PbUser> accounts = new ArrayList<PbUser>();
	private File file;

	public static synchronized PbJYAccountDataManager getInstance() {
		if (instance == null) {
			instance = new PbJYAccountDataManager();
		}
		return instance;
	}

	/**
	 * 读取保存的历史账号
	 */
	public void initHistoryAccountData(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
		// Clearing before the read means a missing or unreadable file leaves an empty list instead
		// of stale entries.
		accounts.clear();
		if (!file.exists()) {
			return;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				// read() may return fewer bytes than asked for, so the loop keeps reading until
				// the buffer is full or the stream ends.
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) break;
					read += n;
				}
			} finally {
				in.close();
			}
			Object parsed = JSONValue.parse(new String(data, "UTF-8"));
			// Anything other than a JSON array is ignored. An element that is not an object throws
			// ClassCastException, which the catch logs; the accounts read before that element are
			// kept.
			if (parsed instanceof JSONArray) {
				for (Object item : (JSONArray) parsed) {
					JSONObject json = (JSONObject) item;
					accounts.add(new PbUser(json.getAsString("loginType"), json.getAsString("accountType"),
							json.getAsString("account"), json.getAsString("serverName"),
							json.getAsString("serverIP"), json.getAsString("nodeId")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<PbUser> getAccountListByLoginType(String loginType) {
		ArrayList<PbUser> result = new ArrayList<PbUser>();
		for (PbUser user : accounts) {
			if (user.getLoginType() != null && user.getLoginType().equals(loginType)) {
				result.add(user);
			}
		}
		return result;
	}

	/**
	 * 保存账号到position位置(0为最前), 已有的同一账号先移除
	 */
	public void AddToMyTradeAccount(PbUser user, int position) {
		// Removing first keeps one entry per account. This also means the file is written twice,
		// once by the remove and once below.
		RemoveFromMyTradeAccount(user);
		// The position is clamped to 0..size, so -1 inserts at the front and 99 on a three-entry
		// list appends at index 3.
		accounts.add(Math.max(0, Math.min(position, accounts.size())), user);
		save();
	}

	public void RemoveFromMyTradeAccount(PbUser user) {
		// Walking backwards keeps the indexes valid while removing. Every entry whose loginType,
		// account and accountType all match is removed, with null matching null. Server fields are
		// not compared.
		for (int i = accounts.size() - 1; i >= 0; i--) {
			PbUser saved = accounts.get(i);
			if (same(saved.getLoginType(), user.getLoginType()) && same(saved.getAccount(), user.getAccount())
					&& same(saved.getAccountType(), user.getAccountType())) {
				accounts.remove(i);
			}
		}
		save();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private void save() {
		if (file == null) {
			return;
		}
		JSONArray array = new JSONArray();
		// Accounts are written in list order, so the next load restores the same order.
		for (PbUser user : accounts) {
			JSONObject json = new JSONObject();
			json.put("loginType", user.getLoginType());
			json.put("accountType", user.getAccountType());
			json.put("account", user.getAccount());
			json.put("serverName", user.getTradeServerName());
			json.put("serverIP", user.getTradeServerIP());
			json.put("nodeId", user.getNodeId());
			array.add(json);
		}
		try {
			// Opening the stream truncates the file, so it holds only the newest list.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(array.toJSONString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
