/*
 * Declares one HTTP or HTTPS request call and setters that install replacement hostname and
 * certificate checks.
 */
package com.galrero.h5browser.engine.interfaces.ws;

public interface WSInterface {

    int httpOrHttpsRequest(String url, String method, String parames, int contentType);

    void setNameVerifierIntercepter(PbHostnameVerifierInterceptor verifier);

    void setTrustManagerIntercepter(PbTrustManagerInterceptor trustManager);
}
