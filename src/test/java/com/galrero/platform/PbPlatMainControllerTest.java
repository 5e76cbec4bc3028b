/*
 * Exercises the platform controller singleton from registration to reply. A UI callback is
 * registered, the controller is initialized, its conf path is set and modules are started.
 * queryModule then hands out a module object by name, and that module's reply reaches the callback
 * carrying the routing numbers of the request. A second test checks that copyPbresConf unpacks the
 * asset zip into the files directory. It also checks how the two version arguments and the force
 * flag decide whether to unpack again.
 */
package com.galrero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.pbselfstock.service.PbSelfStockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbPlatMainControllerTest {

    private final List<String> replies = new ArrayList<String>();

    private final PbUICallbackInterface recorder = new PbUICallbackInterface() {
        public boolean DataAllReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, long errorCode, int isLastPack, int size, String json) {
            // Each reply is flattened to moduleId,reservId,owner,recver,reqNo,funcNo|json, so one
            // string check covers all the routing numbers.
            replies.add(moduleId + "," + reservId + "," + owner + "," + recver + "," + reqNo + "," + funcNo + "|" + json);
            return true;
        }
        public boolean DataRepReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, int allFrame, int curFrame, int size, String json) { return true; }
        public boolean DataPush(int moduleId, int reservId, int funcNo, int size, String json) { return true; }
        public boolean DataTimeOut(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo) { return true; }
        public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) { return true; }
    };

    @Test
    public void deliversModuleReplyToRegisteredCallback() {
        PbPlatMainController platform = PbPlatMainController.getInstance();
        // The callback is registered before the module is called. The size check right after
        // sycSelfStock shows the reply arrives within that call.
        platform.registerDataCallBack(recorder);
        platform.initialize(RuntimeEnvironment.getApplication());
        platform.setModuleConfPath("pbres/public/conf");
        platform.startModule();

        PbModuleObject module = new PbModuleObject();
        // queryModule fills the holder it is given. Its mModuleObj is the service instance, which
        // is cast and called directly.
        platform.queryModule("PbModuleSelfStock", 0, module);
        int reqNo = ((PbSelfStockService) module.mModuleObj).sycSelfStock(801109, 803000);
        assertEquals(1, replies.size());
        // The reply carries module id 90005 and reservId 1, the owner and receiver passed to
        // sycSelfStock, the request number it returned, and funcNo 5.
        assertTrue(replies.get(0), replies.get(0).startsWith("90005,1,801109,803000," + reqNo + ",5|"));

        // An unknown name leaves mModuleObj null even though the same holder held a service just
        // before, so each query resets the holder.
        platform.queryModule("PbModuleNone", 0, module);
        assertNull(module.mModuleObj);
    }

    @Test
    public void copyPbresConfUnpacksTheAssetZip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PbPlatMainController platform = PbPlatMainController.getInstance();
        platform.initialize(context);
        // Takes the name of the first regular file in the zip, skipping directory entries. It is
        // used afterwards to check that unpacking put this file under the files directory.
        String firstFile = null;
        ZipInputStream zip = new ZipInputStream(context.getAssets().open("pbres.zip"));
        for (ZipEntry e = zip.getNextEntry(); firstFile == null && e != null; e = zip.getNextEntry()) {
            firstFile = e.isDirectory() ? null : e.getName();
        }
        zip.close();

        // nothing unpacked yet: copied even though the versions match
        assertTrue(platform.copyPbresConf("1.0", "1.0", "pbres.zip", false));
        assertTrue(new File(context.getFilesDir(), firstFile).isFile());
        // Once the files exist, matching versions return false and nothing is copied. A differing
        // first version (1.1 against 1.0) copies again. A null second version with the flag true
        // copies as well.
        assertFalse(platform.copyPbresConf("1.0", "1.0", "pbres.zip", false));
        assertTrue(platform.copyPbresConf("1.1", "1.0", "pbres.zip", false));
        assertTrue(platform.copyPbresConf("1.0", null, "pbres.zip", true));
    }
}
