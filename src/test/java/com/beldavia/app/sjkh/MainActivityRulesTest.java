/*
 * Drives MainActivity through the AccountOpening helpers and checks how it refuses bad requests.
 * setUp opens the screen with a brokerId extra, then each test posts a JSON message whose "type"
 * picks the action. The test then checks the javascript callback string, the latest toast, the
 * next started intent or progressDialog. Permission prompts appear as started intents and are
 * answered by passing a result back through receiveResult. pump runs queued main-looper work
 * between steps, so the order of message, dialog tap, pump and result matters.
 */
package com.beldavia.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Rules of the account-opening screen: what it refuses and the codes it answers the page with. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRulesTest {

    private MainActivity page;

    @Before
    public void setUp() {
        // Storage is marked mounted before the activity is built, so every test starts with a
        // mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("brokerId", "1000")).setup().get();
    }

    @Test
    public void withoutBrokerTheScreenCloses() {
        // With no brokerId extra, the screen is already finishing once setup returns.
        assertTrue(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void signingWithoutInstalledCertificateAnswersMinus2() {
        // The password is set with type 6 first, so the sign request (type 8) fails only on the
        // missing certificate for SN1; the expected reply is the pair '-2','-102'.
        AccountOpening.callMessage(page, "{\"type\":\"6\",\"pass\":\"246810\"}");
        AccountOpening.callMessage(page, "{\"type\":\"8\",\"sn\":\"SN1\",\"text\":\"协议\"}");
        assertEquals("javascript:APP_cert.certSignCallBack('-2','-102');", AccountOpening.script(page, "certSignCallBack", 3000));
    }

    @Test
    public void emptyCertificatePasswordAnswersMinus1() {
        // An empty pass is answered with '-1' through setPassCallBack.
        AccountOpening.callMessage(page, "{\"type\":\"6\",\"pass\":\"\"}");
        assertEquals("javascript:APP_cert.setPassCallBack('-1');", AccountOpening.script(page, "setPassCallBack", 3000));
    }

    @Test
    public void cameraRefusedTakesNoPhoto() {
        AccountOpening.callMessage(page, "{\"type\":\"1\",\"picType\":\"0\",\"uploadArg\":\"brokerId=1000\",\"cookie\":\"\"}");
        // Item 0 of the source dialog leads to a permission request, which shows up as the next
        // started intent.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AccountOpening.pump();
        Intent request = shadowOf(page).getNextStartedActivity();
        // The request is answered with its own permission names and PERMISSION_DENIED in both
        // result slots, as the platform would report a refusal.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        AccountOpening.pump();
        assertEquals("SD卡或相机未授权", ShadowToast.getTextOfLatestToast());
        // The permission request was already taken from the queue, so null here means no camera
        // intent was started after the refusal.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void galleryPictureOtherThanJpgIsRefused() throws Exception {
        AccountOpening.callMessage(page, "{\"type\":\"1\",\"picType\":\"1\",\"uploadArg\":\"brokerId=1000\",\"cookie\":\"\"}");
        // Item 1 asks for the gallery; allow grants the permissions so the gallery intent can be
        // started.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AccountOpening.pump();
        AccountOpening.allow(page);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        File png = new File(Environment.getExternalStorageDirectory(), "card.png");
        FileOutputStream out = new FileOutputStream(png);
        // The file is written to external storage so Uri.fromFile gives a readable path; its first
        // bytes are a PNG signature, not JPEG.
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AccountOpening.pump();
        assertEquals("仅支持jpg格式的图片上传和识别，请重新选择", ShadowToast.getTextOfLatestToast());
        // progressDialog stays null, so the refusal comes before any upload progress is shown.
        assertNull(page.progressDialog);
    }

    @Test
    public void galleryPictureWithoutPathIsRefused() {
        AccountOpening.callMessage(page, "{\"type\":\"1\",\"picType\":\"1\",\"uploadArg\":\"brokerId=1000\",\"cookie\":\"\"}");
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AccountOpening.pump();
        AccountOpening.allow(page);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        // a picture whose file path no provider gives, e.g. one on a removable card
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AccountOpening.pump();
        assertEquals("无法读取所选图片，请重新选择", ShadowToast.getTextOfLatestToast());
        assertNull(page.progressDialog);
    }
}
