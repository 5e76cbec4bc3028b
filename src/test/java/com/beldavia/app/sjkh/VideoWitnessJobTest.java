/*
 * Checks that a type 3 message, once permissions are allowed, starts VideoActivity. The page's
 * session fields must be carried over as intent extras.
 */
package com.beldavia.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldavia.app.sjkh.ui.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the page's 开始视频见证 asks for storage, camera and microphone and, once they are allowed, opens the video
 * witness with the page's session (server, port, room, customer, agent, password).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWitnessJobTest {

    @Test
    public void videoWitnessGetsThePagesSession() throws Exception {
        MainActivity page = AccountOpening.open();
        // Numeric fields arrive as JSON strings; the test expects userId, empNo, videoPort and
        // roomId as int extras, with empNo stored under the key "empId".
        AccountOpening.callMessage(page, "{\"type\":\"3\",\"userId\":\"1001\",\"empNo\":\"8001\",\"videoServer\":\"127.0.0.1\","
                + "\"videoPort\":\"8906\",\"roomId\":\"1\",\"pwd\":\"123456\"}");
        // The video screen is started only after allow grants the requested permissions; before
        // that the next started intent is the permission request.
        AccountOpening.allow(page);
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1001, video.getIntExtra("userId", 0));
        assertEquals(8001, video.getIntExtra("empId", 0));
        assertEquals("127.0.0.1", video.getStringExtra("videoServer"));
        assertEquals(8906, video.getIntExtra("videoPort", 0));
        assertEquals(1, video.getIntExtra("roomId", 0));
        assertEquals("123456", video.getStringExtra("pwd"));
    }
}
