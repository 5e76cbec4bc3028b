/*
 * Runs PbInformationService against a local HTTP server. The config file's list_url points at that
 * server, and each reply body is numbered by how many requests have arrived. A query is sent
 * twice; the callback collects every DataAllReturn as "owner,recver,json", so the order of cached
 * and fresh answers can be checked as one string.
 */
package com.galrero.informationservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The news module answers a repeated list query from its cache first, then with the server's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbInformationServiceTest {

    /**
     * Both lists are CopyOnWriteArrayList because the server thread and the main looper write to
     * them while the test thread reads.
     */
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private final List<String> replies = new CopyOnWriteArrayList<String>();

    /**
     * Only DataAllReturn records anything; the other callbacks return true and are ignored.
     */
    private final PbModuleCallbackInterface callback = new PbModuleCallbackInterface() {
        public boolean DataAllReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, long errorCode, int isLastPack, int size, String json) {
            replies.add(owner + "," + recver + "," + json);
            return true;
        }
        public boolean DataRepReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, int allFrame, int curFrame, int size, String json) { return true; }
        public boolean DataPush(int moduleId, int reservId, int funcNo, int size, String json) { return true; }
        public boolean DataTimeOut(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo) { return true; }
        public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) { return true; }
    };

    @Test
    public void aRepeatedQueryAnswersFromTheCacheThenTheServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the config is
        // written.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.add(exchange.getRequestURI().toString());
                // The title carries the request count, so the first server answer is n1 and the
                // second n2; a repeated n1 can only come from the cache.
                byte[] body = ("[{\"title\":\"n" + asked.size() + "\"}]").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Preferences and global data are initialised before getPbresConfPathWithFileName is
            // asked for the config path.
            PbPreferenceEngine.getInstance().init(app);
            PbGlobalData.getInstance().initAppComm(app, "1.0");
            File conf = new File(app.getFilesDir(), PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini"));
            conf.getParentFile().mkdirs();
            FileOutputStream confOut = new FileOutputStream(conf);
            confOut.write(("[info]\nlist_url=http://127.0.0.1:" + server.getAddress().getPort() + "/list?\n").getBytes("UTF-8"));
            confOut.close();

            PbInformationService service = new PbInformationService();
            service.init(app, 90001, callback);
            String query = "{\"groupIDs\":[\"101\",\"102\"],\"count\":\"20\"}";
            service.inforQueryListWithJson(7, 8, query);
            // The first reply must arrive, and so be kept, before the same query is sent again.
            await(1);
            // the page's query again: the list kept from the first answer at once, then the server's new one
            service.inforQueryListWithJson(7, 9, query);
            await(3);
            // The expected order is the first answer to recver 8, then the cached n1 to recver 9,
            // then the server's n2 to recver 9.
            assertEquals("[7,8,[{\"title\":\"n1\"}], 7,9,[{\"title\":\"n1\"}], 7,9,[{\"title\":\"n2\"}]]", replies.toString());
        } finally {
            // The server is stopped in finally, so it is closed even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Polls every 10 ms, at most 500 times, idling the main looper so replies posted there are
     * delivered. On timeout it returns quietly and the later assertion fails.
     */
    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && replies.size() < n; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
