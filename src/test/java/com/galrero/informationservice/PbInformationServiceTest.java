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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbInformationServiceTest {

    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private final List<String> replies = new CopyOnWriteArrayList<String>();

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
    public void newsListRequestBuiltFromConfigurationAndCached() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.add(exchange.getRequestURI().toString());
                byte[] body = "[{\"title\":\"n1\"}]".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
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
            for (int i = 0; i < 500 && replies.isEmpty(); i++) {
                Thread.sleep(10);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("/list?gcount=2&group1=101&group2=102&count=20", asked.get(0));
            assertEquals("7,8,[{\"title\":\"n1\"}]", replies.get(0));

            // the cached-only form answers from the cache without asking the server again
            service.inforQueryListWithJsonRe(7, 9, query);
            assertEquals("7,9,[{\"title\":\"n1\"}]", replies.get(1));
            assertEquals(1, asked.size());
        } finally {
            server.stop(0);
        }
    }
}
