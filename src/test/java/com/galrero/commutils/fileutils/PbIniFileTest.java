/*
 * Writes an INI file under the app's files directory, then reads it through PbIniFile. The test
 * covers a BOM, CRLF line endings, a key before any section, a ';' comment line, spaces around
 * '=', non-ASCII keys and values, and default handling for missing or unparsable entries.
 */
package com.galrero.commutils.fileutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbIniFileTest {

    @Test
    public void readsSectionsAndKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "pbres/public/conf/Test.ini");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The file starts with a UTF-8 BOM, so key "1" is found only if the BOM is stripped from
        // the first line.
        out.write(("\uFEFF1=2000,rb2501\r\n; comment\r\n[trade]\r\nwtTimeOut = 15\r\n[modify_pwd]\r\n类别1=交易密码,1\r\n[login]\r\nbad=x1\r\n").getBytes("UTF-8"));
        out.close();

        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(context, "pbres/public/conf/Test.ini");
        // The two-argument ReadString reads the key that comes before the first section header.
        assertEquals("2000,rb2501", ini.ReadString("1", ""));
        // The value is written as " 15" after "wtTimeOut ", so the key and value are trimmed
        // before 15 is parsed.
        assertEquals(15, ini.ReadInt("trade", "wtTimeOut", 10));
        assertEquals("交易密码,1", ini.ReadString("modify_pwd", "类别1", ""));
        // missing or unparsable values give the default; a missing file reads as empty, never null
        assertEquals(10, ini.ReadInt("login", "bad", 10));
        assertEquals("d", ini.ReadString("trade", "none", "d"));
        PbIniFile missing = new PbIniFile();
        // setFilePath names a file that does not exist; the expected result is "" even though the
        // default passed is null.
        missing.setFilePath(context, "none.ini");
        assertEquals("", missing.ReadString("hq", "jgid", null));
    }
}
