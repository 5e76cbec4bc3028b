/*
 * Runs HTTP and HTTPS GET or POST requests for a web page through a JavaScript bridge and reports
 * each result through an Android Handler rather than a return value. The public entry validates
 * the request, wraps it in a RequestTask with the current interceptors and queues it on one
 * process-wide single-thread executor. The task opens the connection, writes any body, reads the
 * whole response as UTF-8 text and posts a message with code 3001 and the text, or code 3002 on
 * any exception. For HTTPS, TrustManagerProxy and HostnameVerifierProxy hand certificate and
 * hostname checks to the installed interceptors and otherwise to the platform defaults.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.ws.PbHostnameVerifierInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.PbTrustManagerInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PbWSImpl extends PbEngineModuleBase implements WSInterface {
    private final String tag = "PbWebService";
    /**
     * Static, so every instance shares it; being single-threaded, all requests from all instances
     * run one at a time in submission order.
     */
    private static volatile ExecutorService executor;
    /**
     * Both interceptors are copied into each task when it is submitted, so setting one later does
     * not change tasks already queued.
     */
    private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;
    private PbTrustManagerInterceptor trustManagerInterceptor;

    /**
     * Double-checked locking on the class creates the shared executor only once; the volatile
     * field makes the created executor visible to constructors running on other threads.
     */
    public PbWSImpl(PbEngine engine) {
        super(engine);
        if (executor == null) {
            synchronized (PbWSImpl.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.WS;
    }

    /**
     * Returns 0 when the request was queued and -1 when it was refused; the response itself
     * arrives later as a Handler message.
     */
    @Override
    @JavascriptInterface
    public int httpOrHttpsRequest(String url, String method, String parames, int contentType) {
        int code = -1;
        // Only contentType 0 or 1 is accepted, so in the task 1 means a form body and anything
        // else means JSON. A null method fails both equalsIgnoreCase checks, so it returns -1
        // before the task uppercases it.
        if (checkPermission() && (contentType == 0 || contentType == 1)) {
            if ("get".equalsIgnoreCase(method) || "post".equalsIgnoreCase(method)) {
                RequestTask requestTask = new RequestTask(url, method, parames, contentType, getHandler());
                if (hostnameVerifierInterceptor != null) {
                    requestTask.setHostnameVerifierInterceptor(hostnameVerifierInterceptor);
                }
                if (trustManagerInterceptor != null) {
                    requestTask.setTrustManagerInterceptor(trustManagerInterceptor);
                }
                // Once queued, the page cannot cancel the task or wait on it.
                executor.execute(requestTask);
                code = 0;
            }
        }
        return code;
    }

    /**
     * A null argument is ignored, so an installed verifier cannot be cleared by passing null.
     */
    @Override
    public void setNameVerifierIntercepter(PbHostnameVerifierInterceptor verifier) {
        if (verifier != null) {
            this.hostnameVerifierInterceptor = verifier;
        }
    }

    /**
     * As with the verifier, null is ignored and the earlier trust manager interceptor stays in
     * force.
     */
    @Override
    public void setTrustManagerIntercepter(PbTrustManagerInterceptor trustManager) {
        if (trustManager != null) {
            this.trustManagerInterceptor = trustManager;
        }
    }

    /**
     * Runs one request on the executor thread. The scheme prefix picks the HTTP or HTTPS branch,
     * then the method picks the POST or GET block within it.
     */
    private static class RequestTask implements Runnable {
        private final String url;
        private final String method;
        private final String body;
        private final int contentType;
        private final Handler handler;
        private PbTrustManagerInterceptor trustManagerInterceptor;
        private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;

        public RequestTask(String url, String method, String body, int contentType, Handler handler) {
            this.url = url;
            // Uppercasing here gives setRequestMethod the form it expects, for example "post"
            // becomes "POST".
            this.method = method.toUpperCase();
            this.body = body;
            this.handler = handler;
            this.contentType = contentType;
        }

        @Override
        public void run() {
            if (url.startsWith("http://")) {
                //post方式请求http
                HttpURLConnection urlConnection = null;
                BufferedOutputStream os = null;
                BufferedReader br = null;
                if (method.equalsIgnoreCase("post")) {
                    try {
                        // The HTTP branch installs no socket factory or verifier; the interceptors
                        // only affect the HTTPS branch below.
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        // Connecting and each wait for response data are limited to 10 seconds.
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                        urlConnection.setRequestMethod(method);
                        // setDoOutput must be set before connect so that getOutputStream can be
                        // used to send the body afterwards.
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);//重定向
                        // contentType 1 sends a form header and any other value sends JSON; the
                        // body is sent as the page built it.
                        urlConnection.setRequestProperty("Content-Type", contentType == 1 ? "application/x-www-form-urlencoded" : "application/json");
                        urlConnection.connect();//开始连接
                        os = new BufferedOutputStream(urlConnection.getOutputStream());
                        // A null body throws here, and the catch below turns that into a 3002
                        // message like any network failure.
                        os.write(body.getBytes("utf-8"));
                        os.flush();
                        // Reading the input stream completes the exchange; an error status usually
                        // makes getInputStream throw, which also ends in 3002.
                        br = getReader(urlConnection);
                        StringBuilder builder = new StringBuilder();
                        // Reads one decoded char at a time until read returns -1 at end of stream,
                        // so the builder holds the full body; an empty response yields an empty
                        // builder.
                        int ch = br.read();
                        while (ch != -1) {
                            char c = (char) ch;
                            builder.append(c);
                            ch = br.read();
                        }
                        // obtainMessage binds the message to this handler, and sendToTarget
                        // delivers it on the handler's own thread, so the caller sees results
                        // there rather than on the executor thread.
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        // Runs on success and failure alike, so the connection and both streams
                        // are released whichever way the block ends.
                        PbH5Utils.closeConnection(urlConnection);
                        PbH5Utils.closeStream(os, br);
                    }

                }
                //get方式请求http
                if (method.equalsIgnoreCase("get")) {
                    try {
                        // GET sets no output, content type or redirect flag, so it sends no body
                        // and uses the connection's default settings.
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                        urlConnection.setRequestMethod(method);
                        urlConnection.connect();//开始连接
                        br = getReader(urlConnection);
                        StringBuilder builder = new StringBuilder();
                        int ch = br.read();
                        while (ch != -1) {
                            char c = (char) ch;
                            builder.append(c);
                            ch = br.read();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(urlConnection);
                        PbH5Utils.closeStream(br);
                    }

                }


            }
            if (url.startsWith("https://")) {
                // New proxies are built for each request, so the default trust manager cached
                // inside one is looked up again on every HTTPS call.
                TrustManagerProxy trustManager = new TrustManagerProxy();
                HostnameVerifierProxy verifier = new HostnameVerifierProxy();
                if (hostnameVerifierInterceptor != null) {
                    verifier.setInterceptor(hostnameVerifierInterceptor);
                }
                if (trustManagerInterceptor != null) {
                    trustManager.setInterceptor(trustManagerInterceptor);
                }
                //post方式请求https
                HttpsURLConnection urlConnection = null;
                BufferedOutputStream os = null;
                BufferedReader br = null;
                if (method.equalsIgnoreCase("post")) {
                    try {
                        // The TLS context gets no key managers (null) and trust only through the
                        // proxy, so server certificates are judged by the interceptor or, without
                        // one, by the system store.
                        TrustManager[] tm = {trustManager};
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, tm, new SecureRandom());
                        SSLSocketFactory mySSLSocketFactory = sslContext.getSocketFactory();
                        urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                        urlConnection.setRequestMethod(method);
                        // The socket factory and verifier must be set before connect, since the
                        // handshake runs during connect and uses both.
                        urlConnection.setSSLSocketFactory(mySSLSocketFactory);
                        urlConnection.setHostnameVerifier(verifier);
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setUseCaches(false);
                        // Same content type choice as the HTTP POST above.
                        urlConnection.setRequestProperty("Content-Type", contentType == 1 ? "application/x-www-form-urlencoded" : "application/json");
                        urlConnection.connect();//开始连接
                        os = new BufferedOutputStream(urlConnection.getOutputStream());
                        os.write(body.getBytes("utf-8"));
                        os.flush();
                        br = getReader(urlConnection);
                        StringBuilder builder = new StringBuilder();
                        int ch = br.read();
                        while (ch != -1) {
                            char c = (char) ch;
                            builder.append(c);
                            ch = br.read();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(urlConnection);
                        PbH5Utils.closeStream(br, os);
                    }
                }
                //get方式请求https
                if (method.equalsIgnoreCase("get")) {
                    try {
                        TrustManager[] tm = {trustManager};
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, tm, new SecureRandom());
                        SSLSocketFactory mySSLSocketFactory = sslContext.getSocketFactory();
                        urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                        urlConnection.setSSLSocketFactory(mySSLSocketFactory);
                        urlConnection.setHostnameVerifier(verifier);
                        urlConnection.setRequestMethod(method);
                        urlConnection.connect();//开始连接
                        br = getReader(urlConnection);
                        StringBuilder builder = new StringBuilder();
                        int ch = br.read();
                        while (ch != -1) {
                            char c = (char) ch;
                            builder.append(c);
                            ch = br.read();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(urlConnection);
                        PbH5Utils.closeStream(br);
                    }
                }


            }


        }

        /**
         * Decodes the response as UTF-8 whatever charset the server declares.
         */
        private BufferedReader getReader(HttpURLConnection urlConnection) throws IOException {
            return new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
        }

        /**
         * Called only before the task is queued; the field is read once, at the start of the HTTPS
         * branch.
         */
        public void setTrustManagerInterceptor(PbTrustManagerInterceptor trustManagerInterceptor) {
            this.trustManagerInterceptor = trustManagerInterceptor;
        }

        public void setHostnameVerifierInterceptor(PbHostnameVerifierInterceptor hostnameVerifier) {
            this.hostnameVerifierInterceptor = hostnameVerifier;
        }
    }


    /**
     * Puts a custom certificate check in front of the platform trust manager: each check goes to
     * the interceptor when one is set, otherwise to the default manager.
     */
    private static class TrustManagerProxy implements X509TrustManager {
        private PbTrustManagerInterceptor interceptor;
        private X509TrustManager defaultTrustManager;


        /**
         * Throwing CertificateException here or in the next method makes the handshake fail, which
         * the task reports as 3002.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (interceptor != null) {
                interceptor.checkClientTrusted(chain, authType);
            } else {
                getDefaultTrustManager().checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (interceptor != null) {
                interceptor.checkServerTrusted(chain, authType);
            } else {
                getDefaultTrustManager().checkServerTrusted(chain, authType);
            }
        }

        /**
         * Without a default manager, an empty array is returned instead of an exception, because
         * this method cannot throw checked exceptions.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (interceptor != null) {
                return interceptor.getAcceptedIssuers();
            }
            try {
                return getDefaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

        /**
         * Null is ignored, so the proxy falls back to the default manager only when no interceptor
         * was ever supplied.
         */
        public void setInterceptor(PbTrustManagerInterceptor interceptor) {
            if (interceptor != null) {
                this.interceptor = interceptor;
            }
        }

        // Without an interceptor, certificates are checked against the system trust store
        private X509TrustManager getDefaultTrustManager() throws CertificateException {
            // Looked up at most once per proxy and cached for later checks within the same
            // request.
            if (defaultTrustManager == null) {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the platform's default trusted
                    // certificates.
                    factory.init((KeyStore) null);
                    // The first X509TrustManager the factory returns is taken; any other kind is
                    // skipped.
                    for (TrustManager manager : factory.getTrustManagers()) {
                        if (manager instanceof X509TrustManager) {
                            defaultTrustManager = (X509TrustManager) manager;
                            break;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    // Wrapping the lookup error in CertificateException lets it pass through the
                    // check methods' declared exception, so the check fails rather than being
                    // skipped.
                    throw new CertificateException(e);
                }
                // If the factory returned no X509 manager, the check fails with an exception.
                if (defaultTrustManager == null) {
                    throw new CertificateException("No default X509TrustManager");
                }
            }
            return defaultTrustManager;
        }
    }

    /**
     * Hostname counterpart of TrustManagerProxy: verification goes to the interceptor if set,
     * otherwise to the platform default verifier.
     */
    private static class HostnameVerifierProxy implements HostnameVerifier {
        PbHostnameVerifierInterceptor interceptor;

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The interceptor's answer replaces the default check outright; the two results are
            // never combined.
            return interceptor == null
                    ? HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                    : interceptor.verify(hostname, session);
        }

        /**
         * Null is ignored, matching TrustManagerProxy.setInterceptor.
         */
        public void setInterceptor(PbHostnameVerifierInterceptor interceptor) {
            if (interceptor != null) {
                this.interceptor = interceptor;
            }
        }
    }
}
