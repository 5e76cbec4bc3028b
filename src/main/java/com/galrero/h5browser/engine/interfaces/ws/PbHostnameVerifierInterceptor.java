package com.galrero.h5browser.engine.interfaces.ws;

import javax.net.ssl.HostnameVerifier;

/**
 * 替代默认的主机名校验(verify)
 */
public interface PbHostnameVerifierInterceptor extends HostnameVerifier {
}
