/*
 * Base for the engine modules that pages call: it keeps the owning PbEngine and exposes its
 * current URL, owner, receiver and handler. It gates calls through the PbConfManager singleton by
 * the module each subclass names.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;

abstract class PbEngineModuleBase<T> {

    PbEngine engine;

    String getCurrentUrl() {
        return engine.getCurrentUrl();
    }
    private final PbConfManager confManager ;

    PbEngineModuleBase(PbEngine engine) {
        this.engine = engine;
        confManager = PbConfManager.getInstance();
    }
    /**
     * Reads the URL anew on each call, so the answer follows the page now loaded.
     */
    boolean checkPermission() {
        return confManager.queryPermission(engine.getCurrentUrl(),getCurrentModuleEnum());
    }

    public int getmReceiver() {
        return engine.mReceiver;
    }

    public int getmOwner() {
        return engine.mOwner;
    }

    protected Handler getHandler() {
        return engine.mHandler;
    }

    protected abstract PbMODULE_NAME getCurrentModuleEnum();

}
