/*
 * Keeps one process-wide map of string keys to string values, built lazily through a holder class.
 * Reads never return null: a missing key or a stored null value comes back as an empty string.
 */
package com.galrero.h5browser.data;

import java.util.HashMap;

public class PbEWebStoreData {
    /**
     * The map is a plain HashMap with no locking, so callers on several threads must coordinate
     * among themselves.
     */
    private HashMap<String, String> store = new HashMap();

    public static PbEWebStoreData getInstance() {
        return PbEWebStoreData.InstanceHolder.INSTANCE;
    }

    private PbEWebStoreData() {
    }

    /**
     * This always returns true, and a later put with the same key replaces the old value.
     */
    public boolean put(String key, String value) {
        if(this.store == null) {
            this.store = new HashMap();
        }

        this.store.put(key, value);
        return true;
    }

    public String get(String key) {
        String result = "";
        if(this.store == null) {
            result = "";
        } else {
            result = this.store.get(key);
            if(result == null) {
                result = "";
            }
        }

        return result;
    }

    public void clear() {
        this.store.clear();
    }

    public void clearWithKey(String key) {
        this.store.remove(key);
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization makes that
     * creation happen only once.
     */
    private static class InstanceHolder {
        private static final PbEWebStoreData INSTANCE = new PbEWebStoreData();
    }
}
