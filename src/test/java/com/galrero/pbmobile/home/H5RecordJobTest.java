package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbSYSImpl;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a page records through the bridge (pbESYS startRecord, stopRecord, cancelRecord) to a WAV file, reads it back and removes it. */
@RunWith(RobolectricTestRunner.class)
public class H5RecordJobTest {

    @Test
    public void recordsAWavFileAndCancelsOne() throws Exception {
        PbFirstMainActivity main = AppDriver.startToMain();
        WebView home = (WebView) main.findViewById(R.id.pbwv_home_fragment);
        PbSYSImpl sys = (PbSYSImpl) shadowOf(home).getJavascriptInterface("pbESYS");
        assertEquals(0, sys.startRecord());
        Thread.sleep(200);
        assertEquals(0, sys.stopRecord());
        File wav = new File(sys.getTheLastRecordPath());
        byte[] head = Files.readAllBytes(wav.toPath());
        assertTrue(head.length > 44);
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));

        assertEquals(0, sys.startRecord());
        assertEquals(0, sys.cancelRecord());
        assertEquals(wav.getPath(), sys.getTheLastRecordPath());
        assertEquals(-1, sys.stopRecord());
        // the cancelled recording's file is gone; the kept one stays
        assertEquals(1, wav.getParentFile().list((d, n) -> n.endsWith(".wav")).length);

        // the page reads and removes its recordings; another file of the app is neither handed out nor removed
        File conf = new File(main.getFilesDir(), "pbres/public/conf/PbCommConfig.ini");
        assertTrue(conf.exists());
        assertNull(sys.getRecordBase64String(conf.getPath()));
        sys.removeRecord(conf.getPath());
        assertTrue(conf.exists());
        sys.removeRecord(wav.getPath());
        assertFalse(wav.exists());
        assertEquals(0, sys.startRecord());
        assertEquals(0, sys.stopRecord());
        assertTrue(sys.getRecordBase64String(sys.getTheLastRecordPath()).startsWith("UklGR")); // "RIFF" in Base64
    }
}
