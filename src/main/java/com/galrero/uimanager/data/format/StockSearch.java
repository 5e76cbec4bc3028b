/*
 * Runs stock lookups on a background thread for one shared searcher. search() records the item
 * list and activity and hands the key to enqueue(), which keeps only the newest key on the deque.
 * A worker thread takes that key and scans the items under searchLock, filling five shared result
 * buckets. postResults() then merges the buckets and passes them to the listener on the UI thread.
 * Keys starting with a letter are ranked by match position from the front, and keys starting with
 * a digit by distance from the end. The listener must be set before results arrive, and cancel()
 * stops the worker through a sentinel key.
 */
package com.galrero.uimanager.data.format;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingDeque;

public class StockSearch {

    /**
     * Created eagerly, so every caller shares one queue, worker and set of result buckets.
     */
    private static final StockSearch instance = new StockSearch();

    public static StockSearch getInstance() {
        return instance;
    }

    /**
     * Called on the UI thread with the merged results, and only when no newer key is waiting.
     */
    public interface ResultListener {
        void onResultsReady(ArrayList<PbStockSearchDataItem> list);
    }

    // Sentinel put on the queue to stop the worker thread
    private final static String EXIT_SEARCH = "--!@#--";

    /**
     * Replaced on every search() call and read by the worker thread during its scan.
     */
    private ArrayList<PbStockSearchDataItem> items;

    /**
     * Volatile because startWorker() swaps in a new deque, and the UI-thread runnable and cancel()
     * must see the current one.
     */
    private volatile LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<>();

    private final Object searchLock = new Object();

    private ResultListener listener;

    private Activity activity;

    private boolean running = false;

    /**
     * The four lists below are filled in priority order: an item lands in the first bucket whose
     * test it passes, and postResults() adds them in this order.
     */
    private ArrayList<PbStockSearchDataItem> exactCodeMatches;
    private ArrayList<PbStockSearchDataItem> exactJianpinMatches;
    private ArrayList<PbStockSearchDataItem> codeWordMatches;
    private ArrayList<PbStockSearchDataItem> jianpinWordMatches;
    // Remaining matches ordered by ascending score
    private TreeMap<Double, ArrayList<PbStockSearchDataItem>> scoredMatches;

    private ArrayList<Short> marketLevels;

    /**
     * Result is cached after the first successful read; if the file is missing or empty, null is
     * returned and the next call tries again.
     */
    public ArrayList<Short> loadMarketLevels(Context context) throws Exception {
        if (marketLevels == null) {
            String jgid = PbGlobalData.getInstance().getJGID();
            // A JGID that reads as 1000 uses the shared "public" config folder instead of its own.
            if (PbSTD.StringToInt(jgid) == 1000) {
                jgid = "public";
            }
            String filePath = "pbres/" + jgid + "/conf/" + "PbSearchMarketLevel.json";
            PbFileService fileService = new PbFileService(context);
            String marketLevelString = fileService.readFileWithPath(filePath);
            if (marketLevelString == null || marketLevelString.isEmpty()) {
                return marketLevels;
            }
            // Expects an array of objects, each with a "MarketId" array of numeric strings; all
            // ids are flattened into one list in file order.
            JSONArray configList = (JSONArray) JSONValue.parse(marketLevelString);
            marketLevels = new ArrayList<>();
            for (int i = 0; i < configList.size(); i++) {
                JSONObject t = (JSONObject) configList.get(i);
                JSONArray list = (JSONArray) t.get("MarketId");
                for (int j = 0; j < list.size(); j++) {
                    String ids = (String) list.get(j);
                    marketLevels.add((short) PbSTD.StringToInt(ids));
                }
            }
        }

        return marketLevels;
    }

    public void search(ArrayList<PbStockSearchDataItem> list, String key, Activity activity) throws InterruptedException {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.activity = activity;
        this.items = list;
        // A key starting with neither a letter nor a digit is ignored; both branches enqueue the
        // same way, and the worker checks the first character again to choose the scan.
        char c = key.charAt(0);
        if (isLetter(c)) {
            queueCodeSearch(key);
        } else if (isDigit(c)) {
            queueNameSearch(key);
        }
    }

    private void queueCodeSearch(String key) throws InterruptedException {
        enqueue(key);
    }

    private void queueNameSearch(String key) throws InterruptedException {
        enqueue(key);
    }

    private void enqueue(String key) throws InterruptedException {
        // A second worker is started only when none is running; after cancel() the next
        // enqueue starts a fresh one with its own queue.
        if (!running && !TextUtils.isEmpty(key)) {
            startWorker();
        }
        // Pending keys are dropped so the worker only ever searches the latest key typed.
        if (queue.size() > 0) {
            queue.clear();
        }
        if (!TextUtils.isEmpty(key)) {
            queue.putFirst(key);
        }
    }

    private void startWorker() {
        running = true;
        // Each worker takes keys from its own queue, so one left over from before cancel() never
        // takes keys meant for the new one.
        final LinkedBlockingDeque<String> workerQueue = new LinkedBlockingDeque<>();
        queue = workerQueue;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    String key = null;
                    try {
                        // Blocks until a key or the exit sentinel arrives.
                        key = workerQueue.takeFirst();
                        if (EXIT_SEARCH.equals(key)) {
                            break;
                        }
                        char c = key.charAt(0);
                        // The result lists are shared, so only one worker searches at a time.
                        synchronized (searchLock) {
                            if (isLetter(c)) {
                                searchPrefix(key);
                            } else if (isDigit(c)) {
                                searchSuffix(key);
                            }
                            // cancel() may clear running during a search, or a newer worker may
                            // have replaced this one; in that case the results are not posted and
                            // the thread ends.
                            if (running && workerQueue == queue) {
                                postResults();
                            } else {
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop then checks running again and
                        // keeps waiting.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The four priority lists are added whole, and scored matches only fill the room left below
     * 100, taken in ascending score and, within one score, in scan order.
     */
    private void postResults() {
        int max = 100;
        final ArrayList<PbStockSearchDataItem> list = new ArrayList<>(max);
        list.addAll(exactCodeMatches);
        list.addAll(exactJianpinMatches);
        list.addAll(codeWordMatches);
        list.addAll(jianpinWordMatches);
        if (list.size() < max) {
            Set<Map.Entry<Double, ArrayList<PbStockSearchDataItem>>> entries = scoredMatches.entrySet();
            int count = list.size();
            for (Map.Entry<Double, ArrayList<PbStockSearchDataItem>> entry : entries) {
                ArrayList<PbStockSearchDataItem> value = entry.getValue();
                // Stops between buckets once the limit is reached; the inner check stops within a
                // bucket.
                if (count >= max) {
                    break;
                }
                for (int i = 0; i < value.size(); i++) {
                    list.add(value.get(i));
                    if (++count >= max) {
                        break;
                    }
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a newer key was queued meanwhile, this stale list is dropped, and the newer
                // search will post its own.
                if (queue.isEmpty()) {
                    listener.onResultsReady(list);
                }
            }
        });
    }

    /**
     * Ranks letter-led keys, ignoring case: exact code, exact jianpin, code prefix, jianpin
     * prefix, then any substring hit scored by its position.
     */
    private void searchPrefix(String key) {
        resetResults();
        for (int i = 0; i < items.size(); i++) {
            PbStockSearchDataItem item = items.get(i);
            String key_ = key.toUpperCase(), code_ = item.compareCode.toUpperCase(), jianpin_ = item.jianpin.toUpperCase();
            int codeIdx = -1, jiapinIdx = -1;
            if (isCodeEqual(key, item)) {
                exactCodeMatches.add(item);
            } else if (isJianpinEqual(key, item)) {
                exactJianpinMatches.add(item);
            } else if (isCodePrefixMatch(key, item)) {
                codeWordMatches.add(item);
            } else if (isJianpinPrefixMatch(key, item)) {
                jianpinWordMatches.add(item);
            } else {
                // Substring hits are scored by index, so earlier matches sort first; jianpin hits
                // get +0.1 so a code hit at the same index comes first. E.g. key "BC" in code
                // "ABC1" scores 1.0.
                codeIdx = code_.indexOf(key_);
                jiapinIdx = jianpin_.indexOf(key_);
                if (codeIdx != -1) {
                    addScored(item, codeIdx);
                }
                // When both hits fall at the same index, the item is stored once under the code
                // score.
                if (jiapinIdx != -1 && codeIdx != jiapinIdx) {
                    addScored(item, jiapinIdx + 0.1);
                }
            }

            // Scanning stops once the exact lists and the code-prefix list together hold 100
            // items; jianpin-prefix and scored matches do not count toward this.
            if (exactCodeMatches.size() + exactJianpinMatches.size() + codeWordMatches.size() >= 100) {
                break;
            }
        }
    }

    /**
     * Ranks digit-led keys, case-sensitively, using the last occurrence of the key so that matches
     * near the end of the code rank best.
     */
    private void searchSuffix(String key) {
        resetResults();
        for (int i = 0; i < items.size(); i++) {
            PbStockSearchDataItem item = items.get(i);
            int codeIdx = -1, jiapinIdx = -1;
            if (isCodeEqual(key, item)) {
                exactCodeMatches.add(item);
            } else if (isJianpinEqual(key, item)) {
                exactJianpinMatches.add(item);
            } else {
                codeIdx = item.compareCode.lastIndexOf(key);
                jiapinIdx = item.jianpin.lastIndexOf(key);
                if (codeIdx != -1) {
                    double distance;
                    // Code score: 0 when the code ends with the key, 0.2 when it only starts with
                    // it, else the characters left after the match. E.g. key "12" in "91234":
                    // index 1, so 5-1-2 = 2.0; in "5012" the score is 0.
                    if (codeIdx == item.compareCode.length() - key.length()) {
                        distance = 0;
                    } else if (codeIdx == 0) {
                        distance = 0.2;
                    } else {
                        distance = item.compareCode.length() - codeIdx - key.length();
                    }
                    addScored(item, distance);
                }
                if (jiapinIdx != -1 && (jiapinIdx != codeIdx)) {
                    double distance;
                    // Jianpin scores mirror the code ones but sit just after them: 0.1 for a
                    // suffix, 0.3 for a prefix, else trailing characters + 0.5.
                    if (jiapinIdx == item.jianpin.length() - key.length()) {
                        distance = 0.1;
                    } else if (jiapinIdx == 0) {
                        distance = 0.3;
                    } else {
                        distance = item.jianpin.length() - key.length() - jiapinIdx + 0.5;
                    }
                    addScored(item, distance);
                }
            }
            if (exactCodeMatches.size() + exactJianpinMatches.size() + codeWordMatches.size() >= 100) {
                break;
            }
        }
    }

    /**
     * Groups items that share a score into one list in scan order; the TreeMap keeps the groups
     * sorted by score.
     */
    private void addScored(PbStockSearchDataItem item, double score) {
        ArrayList<PbStockSearchDataItem> scores = scoredMatches.get(score);
        if (scores == null) {
            scores = new ArrayList<>();
            scores.add(item);
            scoredMatches.put(score, scores);
        } else {
            scores.add(item);
            scoredMatches.put(score, scores);
        }
    }

    /**
     * Buckets are created on first use and cleared afterwards, so the same instances are reused
     * across searches.
     */
    private void resetResults() {
        if (scoredMatches == null) {
            exactCodeMatches = new ArrayList<>();
            exactJianpinMatches = new ArrayList<>();
            codeWordMatches = new ArrayList<>();
            jianpinWordMatches = new ArrayList<>();
            scoredMatches = new TreeMap<>(new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareDoubles((Double) o1, (Double) o2);
                }

                public int compareDoubles(Double d1, Double d2) {
                    // Compares by the sign of the difference, so equal scores map to the same key
                    // and share a bucket.
                    double d = d1 - d2;
                    if (d > 0) {
                        return 1;
                    } else if (d < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } else {
            exactCodeMatches.clear();
            exactJianpinMatches.clear();
            codeWordMatches.clear();
            jianpinWordMatches.clear();
            scoredMatches.clear();
        }
    }

    private boolean isCodeEqual(String key, PbStockSearchDataItem item) {
        return key.equalsIgnoreCase(item.compareCode);
    }

    private boolean isJianpinEqual(String key, PbStockSearchDataItem item) {
        return key.equalsIgnoreCase(item.jianpin);
    }

    public boolean isJianpinPrefixMatch(String keyword, PbStockSearchDataItem item) {
        boolean result = false;
        char c = keyword.charAt(0);
        if (isLetter(c)) {
            String jianpin_ = item.jianpin.toUpperCase();
            keyword = keyword.toUpperCase();
            if (jianpin_.contains(keyword)) {
                int nextCharIdx = jianpin_.indexOf(keyword) + keyword.length();
                // True only when the upper-cased jianpin starts with the keyword and the next
                // character is a digit. E.g. "ab" against "AB12": next index 2 holds '1', so true.
                if (jianpin_.startsWith(keyword) && isDigit(jianpin_.charAt(nextCharIdx))) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isCodePrefixMatch(String keyword, PbStockSearchDataItem item) {
        boolean result = false;
        char c = keyword.charAt(0);
        if (isLetter(c)) {
            String code = item.compareCode;
            keyword = keyword.toUpperCase();
            code = code.toUpperCase();
            if (code.contains(keyword)) {
                int nextCharIdx = code.indexOf(keyword) + keyword.length();
                // Same rule as for jianpin: the code must start with the keyword and continue with
                // a digit, e.g. "ab" against "AB12".
                if (code.startsWith(keyword) && isDigit(code.charAt(nextCharIdx))) {
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }

    private boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * The sentinel wakes a worker blocked in takeFirst() so its thread can exit; a later enqueue()
     * then starts a new worker.
     */
    public void cancel() {
        running = false;
        queue.clear();
        queue.addFirst(EXIT_SEARCH);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

}
