package com.beldavia.app.sjkh;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldavia.app.sjkh.ui.VideoActivity;
import com.galrero.pbmobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the page's 开始视频见证 asks for storage, camera and microphone and, once they are allowed, opens the video
 * witness with the page's session (server, port, room, customer, agent); 挂断 ends the call.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWitnessJobTest {

    @Test
    public void videoWitnessRunsUntilHangUp() throws Exception {
        MainActivity page = AccountOpening.open();
        AccountOpening.callMessage(page, "{\"type\":\"3\",\"userId\":\"1001\",\"empNo\":\"8001\",\"videoServer\":\"127.0.0.1\","
                + "\"videoPort\":\"8906\",\"roomId\":\"1\",\"pwd\":\"123456\"}");
        AccountOpening.allow(page);
        Activity video = AppDriver.next(page, 3000);
        assertTrue(String.valueOf(video), video instanceof VideoActivity);
        String texts;
        long end = System.currentTimeMillis() + 5000;
        while (!(texts = AppDriver.texts(video.getWindow().getDecorView())).contains("视频见证中") && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        assertTrue(texts, texts.contains("视频服务器 127.0.0.1:8906  房间 1\n客户 1001  坐席 8001") && texts.contains("视频见证中 1 秒"));
        AccountOpening.click(video, "挂断");
        assertTrue(video.isFinishing());
    }
}
