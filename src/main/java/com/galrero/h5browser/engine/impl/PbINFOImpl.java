/*
 * Forwards information queries from web page JavaScript to the information service. Each method
 * takes a JSON string or a URL, passes it on with the engine's owner and receiver, and returns the
 * service's int result. When checkPermission fails, the method returns -1 and the service is not
 * called.
 */
package com.galrero.h5browser.engine.impl;

import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.informationservice.PbInformationService;

public class PbINFOImpl extends PbEngineModuleBase<PbInformationService> implements INFOInterface {

    private final PbInformationService infoService;

    protected PbINFOImpl(PbEngine engine) {
        super(engine);
        // Looked up by module key and cast; a module of another type registered under this key
        // makes construction fail with ClassCastException.
        infoService = (PbInformationService) PbH5Utils.queryModule("PbModuleInformation");
    }


    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.INFO;
    }

    @Override
    @JavascriptInterface
    public int infoQueryListWithJson(String json) {
        if (!checkPermission())
            return -1;

        // The returned int comes straight from the service, so a -1 from the permission check
        // cannot be told apart from a -1 the service returns.
        return infoService.inforQueryListWithJson(engine.mOwner,engine.mReceiver, json);
    }

    @Override
    @JavascriptInterface
    public int infoQueryListWithJsonRe(String json) {
        if (!checkPermission())
            return -1;

        return infoService.inforQueryListWithJsonRe(engine.mOwner,engine.mReceiver, json);
    }

    @Override
    @JavascriptInterface
    public int infoQueryDetailWithJson(String json) {
        if (!checkPermission())
            return -1;

        return infoService.inforQueryDetailWithJson(engine.mOwner,engine.mReceiver, json);
    }

    @Override
    @JavascriptInterface
    public int infoQueryListWithUrl(String url) {
        if (!checkPermission())
            return -1;

        return infoService.inforQueryListWithUrl(engine.mOwner,engine.mReceiver, url);
    }

    @Override
    @JavascriptInterface
    public int infoQueryListWithUrlRe(String url) {
        if (!checkPermission())
            return -1;

        return infoService.inforQueryListWithUrlRe(engine.mOwner,engine.mReceiver, url);
    }

    @Override
    @JavascriptInterface
    public int infoQueryDetailWithUrl(String url) {
        if (!checkPermission())
            return -1;

        return infoService.inforQueryDetailWithUrl(engine.mOwner,engine.mReceiver, url);
    }
}
