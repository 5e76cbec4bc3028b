/*
 * Stand-in for the async HTTP library's persistent cookie store (obfuscated name): an Apache CookieStore that
 * keeps its cookies in memory, one per name, domain and path.
 */
package com.b.a.a;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class m implements CookieStore {

	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public m(Context context) {
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		String key = cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
		} else {
			cookies.put(key, cookie);
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext();) {
			if (it.next().isExpired(date)) {
				it.remove();
				cleared = true;
			}
		}
		return cleared;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
	}
}
