package com.galrero.commutils.fileutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbFileServiceTest {

    @Test
    public void readsAFileIntoTheBuffer() {
        PbFileService service = new PbFileService(RuntimeEnvironment.getApplication());
        DataOutputStream out = service.openFile("history.dat", 0);
        service.writeFile(out, "0123456789".getBytes(), 10);
        service.closeFile(out);
        assertEquals(10, service.readFile("history.dat", new byte[11]));
        // a buffer shorter than the file is a read error, as a failed read is
        assertEquals(-2, service.readFile("history.dat", new byte[4]));
        assertEquals(-1, service.readFile("none.dat", new byte[4]));
        // a missing file reads as the given default
        assertEquals("def", PbFileService.readObject(RuntimeEnvironment.getApplication(), "def", "none.dat"));
    }
}
