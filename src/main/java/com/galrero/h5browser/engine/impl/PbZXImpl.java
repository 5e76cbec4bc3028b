/*
 * Exposes one call to page JavaScript as module ZX: behind the permission check, it reads the
 * saved stock list from PbLocalDataAccess.
 */
package com.galrero.h5browser.engine.impl;

import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.zx.ZXInterface;
import com.galrero.uimanager.data.PbLocalDataAccess;

public class PbZXImpl extends PbEngineModuleBase implements ZXInterface {
    PbZXImpl(PbEngine engine){
        super(engine);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.ZX;
    }

    @JavascriptInterface
    @Override
    public String getSelfStock(int nAttrib) {
        // On refusal the page receives an empty string.
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getSelfStock(nAttrib);
    }
}
