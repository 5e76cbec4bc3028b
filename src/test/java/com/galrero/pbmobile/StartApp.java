/*
 * Starts the local server, launches the app to its main screen, prints its visible texts and saves
 * a PNG. It then taps 行情 in the bottom panel and saves that screen too. show lays the window out
 * at a fixed 1080 by 1920 before drawing, so both images have the same size whatever the window's
 * own size is.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the program as a phone would and shows its main screen, then its quote tab (the README's start command; not part of the test run). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The local server is started before the launch, so the app's first requests find it
        // running.
        com.galrero.localserver.PbLocalServer.start();
        Activity main = AppDriver.startToMain();
        show(main, "target/screen.png");
        // the quote tab, with the quote stand-in's figures
        Screens.tap(main.findViewById(R.id.llayout_bottom_panel), "行情");
        // 3000 ms lets the quote screen's replies arrive before it is drawn.
        AppDriver.pump(3000);
        show(main, "target/quotes.png");
    }

    static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        System.out.print(AppDriver.texts(root));
        // Measure and layout are forced to exactly 1080 by 1920, matching the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + new File(file).getAbsolutePath());
    }
}
