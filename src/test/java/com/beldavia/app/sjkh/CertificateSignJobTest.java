/*
 * Drives the certificate calls in a set order. Signing fails until a password is set, and the
 * certificate installed is the request text the password step returned.
 */
package com.beldavia.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the certificate steps of the page answer with the codes its APP_cert callbacks expect: signing before a
 * password is set -3; 设置证书密码 gives the certificate request; 安装证书 and 检查证书 0; 签署开户协议 0 with the
 * key store's signature.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateSignJobTest {

    private static final String SIGN = "{\"type\":\"8\",\"sn\":\"SN1000\",\"text\":\"本人已阅读并同意开户协议 1000\"}";

    @Test
    public void certificateIsMadeInstalledAndSigns() throws Exception {
        MainActivity page = AccountOpening.open();
        AccountOpening.callMessage(page, SIGN);
        assertEquals("javascript:APP_cert.certSignCallBack('-3','-101');", AccountOpening.script(page, "certSignCallBack", 3000));

        AccountOpening.callMessage(page, "{\"type\":\"6\",\"pass\":\"246810\"}");
        String request = AccountOpening.script(page, "setPassCallBack", 5000);
        // The argument may contain neither a quote nor '-', so a negative error code in place of
        // the request fails here.
        assertTrue(request, request.matches("javascript:APP_cert\\.setPassCallBack\\('[^'-]+'\\);"));
        // Takes the text between the first and last quote as the certificate request.
        String cert = request.substring(request.indexOf('\'') + 1, request.lastIndexOf('\''));

        AccountOpening.callMessage(page, "{\"type\":\"7\",\"sn\":\"SN1000\",\"cert\":\"" + cert + "\"}");
        assertEquals("javascript:APP_cert.saveCertCallBack();", AccountOpening.script(page, "saveCertCallBack", 3000));
        AccountOpening.callMessage(page, "{\"type\":\"9\",\"sn\":\"SN1000\",\"callback\":\"APP_cert.checkSnCallBack\"}");
        assertEquals("javascript:APP_cert.checkSnCallBack('0');", AccountOpening.script(page, "checkSnCallBack", 3000));

        AccountOpening.callMessage(page, SIGN);
        // Waits for the '0' answer because the last loaded script is still the earlier -3 answer.
        // The expected signature is computed by certHandle from the same serial and text, so the
        // test relies on signing being repeatable.
        assertEquals("javascript:APP_cert.certSignCallBack('0','" + page.certHandle.sign("SN1000", "本人已阅读并同意开户协议 1000") + "');",
                AccountOpening.script(page, "certSignCallBack('0'", 3000));
    }
}
