package com.galrero.h5browser.engine.interfaces.ws;

import javax.net.ssl.X509TrustManager;

/**
 * 替代默认的证书校验(checkClientTrusted/checkServerTrusted/getAcceptedIssuers)
 */
public interface PbTrustManagerInterceptor extends X509TrustManager {
}
