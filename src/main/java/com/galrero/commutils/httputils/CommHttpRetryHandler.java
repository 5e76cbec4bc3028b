/*
 * Decides whether the Apache HTTP client should re-send a request that failed with an IOException.
 * retryRequest checks, in order, the attempt limit, a set of exception types that must not be
 * retried, and a set that may be retried. Anything that passes is allowed through, but only if the
 * request is not a POST. Both sets are static and are filled once when the class loads, so every
 * instance shares them. A retry blocks the calling thread for 1.5 seconds before the client tries
 * again.
 */
package com.galrero.commutils.httputils;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class CommHttpRetryHandler implements HttpRequestRetryHandler {
    /**
     * Matching goes by isInstance, so subclasses count too; ConnectException, for example, is a
     * SocketException and is retried.
     */
    private static HashSet<Class<?>> retryOnExceptions = new HashSet();
    private static HashSet<Class<?>> noRetryExceptions = new HashSet();
    private final int maxRetries;

    static {
        retryOnExceptions.add(NoHttpResponseException.class);
        retryOnExceptions.add(UnknownHostException.class);
        retryOnExceptions.add(SocketException.class);
        // The no-retry set is checked before the retry set, so it wins when an exception matches
        // both. Timeouts such as SocketTimeoutException extend InterruptedIOException and
        // therefore stop retrying.
        noRetryExceptions.add(InterruptedIOException.class);
        noRetryExceptions.add(SSLException.class);
    }


    /**
     * @param maxRetries 最大重试次数
     */
    public CommHttpRetryHandler(final int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * The client passes executionCount, which counts the attempts made so far.
     */
    public boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {
        boolean retry = false;
        final Boolean b = (Boolean) context.getAttribute("http.request_sent");
        final boolean sent = b != null && b;
        // With maxRetries 3, attempts 1 to 3 may be retried and attempt 4 gives up, so the request
        // is sent at most four times.
        if (executionCount > this.maxRetries) {
            retry = false;
        } else if (this.isExceptionIn(CommHttpRetryHandler.noRetryExceptions, exception)) {
            retry = false;
        } else if (this.isExceptionIn(CommHttpRetryHandler.retryOnExceptions, exception)) {
            retry = true;
        } else if (!sent) {
            retry = true;
        } else {
            retry = true;
        }
        // Every exception that passed the two earlier checks reaches this point with retry true,
        // whether or not the request was sent. The method check below is the last filter.
        if (retry) {
            // POST requests are never retried
            final HttpUriRequest retry_ = (HttpUriRequest) context.getAttribute("http.request");
            // The method name is compared case-sensitively against "POST".
            retry = !retry_.getMethod().equals("POST");
        }
        if (retry) {
            // The pause blocks the calling thread, so this handler must not run on the UI thread.
            SystemClock.sleep(1500L);
        } else {
            exception.printStackTrace();
        }
        return retry;
    }

    /**
     * Returns true as soon as any class in the set accepts the exception as an instance. An empty
     * set always gives false.
     */
    protected boolean isExceptionIn(HashSet<Class<?>> exceptions, final Throwable exception) {
        boolean isIn = false;
        final Iterator<Class<?>> iterator = exceptions.iterator();
        while (iterator.hasNext()) {
            final Class c = iterator.next();
            if (c.isInstance(exception)) {
                final boolean res = true;

                isIn = res;
                break;
            }
        }
        return isIn;
    }
}
