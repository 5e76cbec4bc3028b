/*
 * Turns a guide link's visible text into the screen that link starts. The guide page's HTML is
 * read from the source tree and the link's href is taken from it. That href is then handed to the
 * WebViewClient of the main screen's guide WebView, as if the link had been tapped.
 */
package com.galrero.pbmobile.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Taps a link of the trade guide page (src/main/pbres/public/<type>/index.html) by its text and builds the screen it opens. */
final class GuideLink {

    private GuideLink() {
    }

    static Activity open(PbFirstMainActivity main, String type, String text) {
        String href;
        try {
            // The path is relative, so it resolves against the directory the tests run in. A read
            // failure surfaces as an unchecked exception.
            String page = new String(Files.readAllBytes(Paths.get("src/main/pbres/public/" + type + "/index.html")), "UTF-8");
            // The text is quoted so it matches literally; only an anchor of exactly this shape,
            // with no other attributes, is found.
            Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page);
            if (!m.find()) {
                throw new AssertionError("no link " + text + " in " + type + "/index.html");
            }
            href = m.group(1).replace("&amp;", "&");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // Drains the intents Robolectric has recorded for main, so that only starts caused by this
        // link remain.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before (the login type list) are done with
        }
        WebView web = main.findViewById(R.id.pbwv_trade_guide);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
        Activity next = AppDriver.next(main, 5000);
        if (next == null) {
            throw new AssertionError(href + " opened no screen");
        }
        return next;
    }
}
