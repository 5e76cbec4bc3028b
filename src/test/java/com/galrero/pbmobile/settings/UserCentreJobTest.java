/*
 * Signs in to the cloud, then opens the user centre page from the me page. Through the page's
 * pbESYS interface it checks that the signed-in name is reported. It then follows the page's
 * password-change link and expects the password screen to open.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbSYSImpl;
import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: after a cloud login on the me page, the user centre shows the account and leads on to the password change. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobTest {

    @Test
    public void showsTheAccountAndOpensPasswordChange() {
        PbLocalServer.start();
        Activity main = AppDriver.startToMain();
        MePage.cloudLogin(main, "13800138000", "123456");
        Activity centre = MePage.openLink(main, "pobo:pageId=905002&url=user/center.html");
        assertTrue(String.valueOf(centre), centre instanceof PbUserCenterActivity);
        WebView page = (WebView) centre.findViewById(R.id.pbwv);
        // Checks that the web page itself loaded, not only that the activity opened.
        assertTrue(page.getUrl(), page.getUrl().endsWith("user/center.html"));
        // the page's script: pbESYS.getAppCertifyInfo('PbKey_H5_Home_Auth_LoginName')
        assertEquals("13800138000", ((PbSYSImpl) shadowOf(page).getJavascriptInterface("pbESYS")).getAppCertifyInfo("PbKey_H5_Home_Auth_LoginName"));

        // Following the link from the page starts a new screen from the user centre.
        // AppDriver.next waits up to 3 seconds for it.
        MePage.follow(page, "pobo:pageId=905010&url=user/pwd.html");
        Activity pwd = AppDriver.next(centre, 3000);
        assertTrue(String.valueOf(pwd), pwd instanceof PbMimaModifyActivity);
    }
}
