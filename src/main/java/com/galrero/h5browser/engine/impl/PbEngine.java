/*
 * Bridges a PbWebView page to the native modules by exposing seven module implementations as
 * JavaScript objects. Each implementation is built with a reference back to this engine. Through
 * it they can reach the shared Handler, the owner and receiver ids, and the current URL. One
 * engine can be shared through getInstance or created per page with its own handler and ids.
 * injectJsInterface must run after construction, and it relies on jsInterfaceNames and
 * jsInterfaces being parallel arrays.
 */
package com.galrero.h5browser.engine.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;
import com.galrero.h5browser.engine.interfaces.wt.WTInterface;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.h5browser.engine.interfaces.zx.ZXInterface;
import com.galrero.h5browser.view.PbWebView;

public class PbEngine {
    private static volatile PbEngine instance = null;
    private String currentUrl;
    /**
     * Each name's position must match its implementation's position in initJsInterfaces. For
     * example, index 6 binds "pbEMSG" to msgImpl.
     */
    private final String[] jsInterfaceNames = new String[]{"pbEHQ", "pbEINFO", "pbESYS", "pbEWS", "pbEWT", "pbEZX", "pbEMSG"};
    private final PbHQImpl hqImpl = new PbHQImpl(this);
    private final PbINFOImpl infoImpl = new PbINFOImpl(this);
    private final PbSYSImpl sysImpl = new PbSYSImpl(this);
    private final PbWSImpl wsImpl = new PbWSImpl(this);
    private final PbWTImpl wtImpl = new PbWTImpl(this);
    private final PbZXImpl zxImpl = new PbZXImpl(this);
    private final PbMSGImpl msgImpl = new PbMSGImpl(this);
    public int mOwner;
    public int mReceiver;
    public Handler mHandler;
    public boolean mbPagerShow = true;
    /**
     * Field initializers run before the constructor bodies, so the impl fields are already
     * non-null when initJsInterfaces puts them into this array.
     */
    private PbEngineModuleBase[] jsInterfaces;

    /**
     * The shared instance built here has a null handler and zero owner and receiver until the
     * setters are called.
     */
    private PbEngine() {
        this.initJsInterfaces();
    }

    public PbEngine(int owner, int receiver, Handler mHandler) {
        this(owner, receiver, mHandler, (Context)null);
    }

    public PbEngine(int owner, int receiver, Handler mHandler, Context context) {
        this.mHandler = mHandler;
        this.setOwnerAndReceiver(owner, receiver);
        this.initJsInterfaces();
    }

    private void initJsInterfaces() {
        this.jsInterfaces = new PbEngineModuleBase[]{this.hqImpl, this.infoImpl, this.sysImpl, this.wsImpl, this.wtImpl, this.zxImpl, this.msgImpl};
    }

    /**
     * Uses double-checked locking: the volatile field makes a fully built engine visible to other
     * threads, and the second check inside the lock stops two threads from each creating one.
     */
    public static PbEngine getInstance() {
        PbEngine instance = PbEngine.instance;
        if(instance == null) {
            synchronized(PbEngine.class) {
                instance = PbEngine.instance;
                if(instance == null) {
                    instance = new PbEngine();
                    PbEngine.instance = instance;
                }
            }
        }

        return instance;
    }

    /**
     * A null view is ignored. The loop is bounded by the names array, so both arrays must have the
     * same length.
     */
    public void injectJsInterface(PbWebView webView) {
        if(webView != null) {
            for (int i = 0; i < this.jsInterfaceNames.length; i++) {
                webView.addJavascriptInterface(this.jsInterfaces[i], this.jsInterfaceNames[i]);
            }
        }
    }

    /**
     * A null argument leaves the current handler in place rather than clearing it.
     */
    public void setHandler(Handler mhandler) {
        if(mhandler != null) {
            this.mHandler = mhandler;
        }

    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    /**
     * Only the HQ implementation's flag changes; the engine's own mbPagerShow field is not touched
     * here.
     */
    public void setPagerShow(boolean show) {
        this.hqImpl.mbPagerShow = show;
    }

    public HQInterface HQ() {
        return this.hqImpl;
    }

    public INFOInterface INFO() {
        return this.infoImpl;
    }

    public SYSInterface SYS() {
        return this.sysImpl;
    }

    public WSInterface WS() {
        return this.wsImpl;
    }

    public WTInterface WT() {
        return this.wtImpl;
    }

    public ZXInterface ZX() {
        return this.zxImpl;
    }

    public YTZInterface MSG() {
        return this.msgImpl;
    }

    /**
     * Records the raw URL as the current one before asking PbConfManager for the URL to load.
     */
    public String parseUrl(String url) {
        this.currentUrl = url;
        PbConfManager cm = PbConfManager.getInstance();
        return cm.getValidUrl(url);
    }

    /**
     * Returns an empty string instead of null when no URL has been set.
     */
    public String getCurrentUrl() {
        return TextUtils.isEmpty(this.currentUrl)?"":this.currentUrl;
    }

    public void setOwnerAndReceiver(int owner, int receiver) {
        this.mOwner = owner;
        this.mReceiver = receiver;
    }
}
