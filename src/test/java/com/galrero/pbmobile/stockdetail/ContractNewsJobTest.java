package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.await;
import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Job: the 新闻 tab of a contract lists its news and a tapped item opens the article. The news host the code names
 * (https://info.example) is served here as a phone on a network with a proxy would reach it: the JVM's proxy
 * setting points at a local HTTPS proxy that answers as info.example with a certificate the JVM is told to trust.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractNewsJobTest {

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void newsListAndArticle() throws Exception {
        serveNewsHost();
        Activity detail = DetailUi.openFromQuotes(AppDriver.startToMain(), "期货", "沪铜2707");
        tap(root(detail), "新闻");
        tap(root(detail), "沪铜库存连降两周");
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=cu27&doc=json"));

        Activity article = AppDriver.next(detail, 3000);
        assertTrue("the item opened " + article, article instanceof PbNewsDetailActivity);
        await(root(article), "新闻公告", 1000);
        WebView page = (WebView) article.findViewById(R.id.pb_detail_news_webView);
        assertEquals("https://news.example/HdNews2/Web/Hd_NewsDetail.aspx?newsid=7001", shadowOf(page).getLastLoadedUrl());
    }

    /** A proxy on this machine that takes CONNECT to info.example and answers the news list request over TLS. */
    private void serveNewsHost() throws Exception {
        File store = new File("target/info-example.p12");
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "info", "-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-dname", "CN=info.example", "-ext", "SAN=dns:info.example", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        final SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        final ServerSocket proxy = new ServerSocket(0);
        final Proxy local = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("info.example".equals(uri.getHost()) ? local : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
            }
        });
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = proxy.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    while (!in.readLine().isEmpty()) {
                        // the CONNECT line and its headers
                    }
                    s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    SSLSocket tls = (SSLSocket) server.getSocketFactory().createSocket(s, "info.example", 443, true);
                    tls.setUseClientMode(false);
                    BufferedReader req = new BufferedReader(new InputStreamReader(tls.getInputStream(), StandardCharsets.UTF_8));
                    requests.add(req.readLine());
                    while (!req.readLine().isEmpty()) {
                        // headers
                    }
                    byte[] body = ("{\"Indexes\":[{\"ID\":\"7001\",\"Title\":\"沪铜库存连降两周\",\"Pubtime\":\"2026-12-14 08:30\"},"
                            + "{\"ID\":\"7002\",\"Title\":\"铜价震荡上行\",\"Pubtime\":\"2026-12-13 16:00\"}]}").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = tls.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                    out.flush();
                    tls.close();
                }
            } catch (Exception e) {
                // the test ended
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
