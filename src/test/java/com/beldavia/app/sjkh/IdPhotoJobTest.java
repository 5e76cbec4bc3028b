/*
 * Runs both ID-photo sources end to end. Each type 1 message, with picType 0 or 1, opens a choice
 * dialog, and a permission request is then granted. The resulting picture is delivered back to the
 * screen, which uploads it with UPLOAD_ARG and reports the server reply to uploadImageCallBack.
 */
package com.beldavia.app.sjkh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.beldavia.app.sjkh.ui.CameraActivity;
import com.galrero.pbmobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Job: the page's 身份证正面 takes a photo with the camera (拍照) and uploads it to the account-opening server;
 * 身份证反面 picks a picture from the gallery (相册) and uploads it; the page is told each server reply.
 */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoJobTest {

    /**
     * The same broker and URL-encoded channel that the account-opening URL carries.
     */
    private static final String UPLOAD_ARG = "brokerId=1000&channel=%400101%24KH8001";

    @Test
    public void photoAndGalleryPictureAreUploaded() throws Exception {
        MainActivity page = AccountOpening.open();

        AccountOpening.callMessage(page, "{\"type\":\"1\",\"picType\":\"0\",\"uploadArg\":\"" + UPLOAD_ARG + "\",\"cookie\":\"\"}");
        choose(0);
        AccountOpening.allow(page);
        Activity camera = AppDriver.next(page, 3000);
        assertTrue(camera + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), camera instanceof CameraActivity);
        AccountOpening.click(camera, "拍照");
        // Hands the camera screen's result code and intent to the page as the answer to the intent
        // that started the camera.
        shadowOf(page).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        String reply = AccountOpening.script(page, "uploadImageCallBack", 10000);
        assertTrue(reply, reply.startsWith("javascript:uploadImageCallBack('front','{") && reply.contains("\"error_no\":\"0\""));

        AccountOpening.callMessage(page, "{\"type\":\"1\",\"picType\":\"1\",\"uploadArg\":\"" + UPLOAD_ARG + "\",\"cookie\":\"\"}");
        choose(1);
        AccountOpening.allow(page);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertTrue(String.valueOf(gallery), Intent.ACTION_GET_CONTENT.equals(gallery.getAction()));
        // The camera's saved photo, named by its fileFullName extra, is reused as the gallery
        // pick.
        File picture = new File(camera.getIntent().getStringExtra("fileFullName"));
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        reply = AccountOpening.script(page, "uploadImageCallBack('back'", 10000);
        // The reported size must equal the length of the upload copy, which is kept in
        // upload_image under the parent of the photo's folder with the same file name.
        assertTrue(reply, reply.contains("\"error_no\":\"0\"") && reply.contains("\"size\":\"" + new File(picture.getParentFile().getParent(), "upload_image/" + picture.getName()).length() + "\""));
    }

    /** Taps 拍照 (0) or 相册 (1) in the page's "请选择照片" choice. */
    private static void choose(int item) {
        // The latest dialog must be the page's android.app.AlertDialog, or the cast fails.
        ShadowAlertDialog choice = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        choice.clickOnItem(item);
        AccountOpening.pump();
    }
}
