/*
 * A WebChromeClient that adds nothing to the platform defaults; the activity passed in is not
 * kept.
 */
package com.beldavia.app.sjkh;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the account-opening page (the page's alerts and dialogs as the WebView shows them).
 */
class MainWebChromeClient extends WebChromeClient {

	MainWebChromeClient(MainActivity activity) {
	}
}
