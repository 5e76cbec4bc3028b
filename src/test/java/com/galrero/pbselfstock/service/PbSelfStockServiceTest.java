/*
 * Drives PbSelfStockService, the watch list module, through add, delete and sync calls, and reads
 * the JSON replies it hands to its module callback. Each reply is recorded as funcNo|json.
 * lastCodes checks that the newest reply has the expected function number: 1 for add, 2 for
 * delete, 5 for sync. It then returns that reply's codes in order. The list is saved across
 * instances, so a fresh service started later reads back what an earlier one left.
 */
package com.galrero.pbselfstock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbSelfStockServiceTest {

    /** Replies as the platform gets them: "funcNo|json". */
    private final List<String> replies = new ArrayList<String>();

    /**
     * Only full replies are recorded; the other callbacks accept their data and drop it. So when
     * no new entry appears, no full reply was sent.
     */
    private final PbModuleCallbackInterface callback = new PbModuleCallbackInterface() {
        public boolean DataAllReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, long errorCode, int isLastPack, int size, String json) {
            replies.add(funcNo + "|" + json);
            return true;
        }
        public boolean DataRepReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, int allFrame, int curFrame, int size, String json) { return true; }
        public boolean DataPush(int moduleId, int reservId, int funcNo, int size, String json) { return true; }
        public boolean DataTimeOut(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo) { return true; }
        public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) { return true; }
    };

    private PbSelfStockService newService() {
        PbSelfStockService service = new PbSelfStockService();
        // Each call makes a new service, but the saved list from earlier instances is still read
        // back, as the last step of the first test relies on.
        service.init(RuntimeEnvironment.getApplication(), 90005, callback, true);
        return service;
    }

    /** Codes of the list in the last reply, in order. */
    private String lastCodes(int funcNo) {
        // Throws when no reply has come yet. The prefix check stops a reply to another call from
        // being read as this one.
        String last = replies.get(replies.size() - 1);
        assertTrue(last, last.startsWith(funcNo + "|"));
        // The reply body is an object whose data array holds one object per contract. Codes are
        // joined with spaces, for example cu2501 m2501.
        JSONArray data = (JSONArray) ((JSONObject) JSONValue.parse(last.substring(last.indexOf('|') + 1))).get("data");
        StringBuilder codes = new StringBuilder();
        for (Object item : data) {
            codes.append(((JSONObject) item).getAsString("code")).append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void addDeleteAndKeepTheList() {
        PbSelfStockService service = newService();
        // With "3" as the third argument, the add is accepted: it returns a positive request
        // number and at once replies with the whole list.
        assertTrue(service.addSelfStock(1, 2, "3", "[{\"market\":\"2000\",\"code\":\"cu2501\"},{\"market\":\"2100\",\"code\":\"m2501\"}]") > 0);
        assertEquals("cu2501 m2501", lastCodes(1));

        // a contract already in the list (any case) is not added twice; new ones go to the front
        service.addSelfStock(1, 2, "3", "[{\"market\":\"2100\",\"code\":\"M2501\"},{\"market\":\"2000\",\"code\":\"rb2501\"}]");
        assertEquals("rb2501 cu2501 m2501", lastCodes(1));

        // Delete takes a single object, not an array. A second delete of the same contract returns
        // -1, because the contract is no longer in the list.
        assertTrue(service.delSelfStock(1, 2, "3", "{\"market\":\"2000\",\"code\":\"cu2501\"}") > 0);
        assertEquals("rb2501 m2501", lastCodes(2));
        assertEquals(-1, service.delSelfStock(1, 2, "3", "{\"market\":\"2000\",\"code\":\"cu2501\"}"));

        // a new start reads the saved list back
        newService().sycSelfStock(1, 2);
        assertEquals("rb2501 m2501", lastCodes(5));
    }

    @Test
    public void refusesOtherPlateAndBadInput() {
        PbSelfStockService service = newService();
        service.addSelfStock(1, 2, "3", "[{\"market\":\"2000\",\"code\":\"cu2501\"}]");
        int count = replies.size();
        // Each of these is refused. "1" in place of "3" gives -1, an empty string gives -1, and an
        // empty array gives -2. The unchanged reply count shows none of them replied.
        assertEquals(-1, service.addSelfStock(1, 2, "1", "[{\"market\":\"2000\",\"code\":\"rb2501\"}]"));
        assertEquals(-1, service.addSelfStock(1, 2, "3", ""));
        assertEquals(-2, service.addSelfStock(1, 2, "3", "[]"));
        assertEquals(count, replies.size());
    }
}
