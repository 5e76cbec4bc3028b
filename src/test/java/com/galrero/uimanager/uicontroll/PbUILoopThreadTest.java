/*
 * Checks PbUILoopThread, which opens the activity registered for a command's page id once the
 * command reaches its queue. run() enqueues a command, then polls the Robolectric main looper for
 * a started activity. Each check therefore sees the intent the loop thread produced, or null when
 * none came within about two seconds.
 */
package com.galrero.uimanager.uicontroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbUILoopThreadTest {

    /** queues the command and lets the loop thread hand it to the main thread */
    private Intent run(PbUILoopQueue queue, Activity from, PbUICommand command) throws InterruptedException {
        queue.enqueue(command);
        ShadowActivity shadow = shadowOf(from);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadow.peekNextStartedActivity();
            if (started != null) {
                // peek leaves the intent queued, and get removes it so the next run() on this
                // activity does not see it again.
                return shadow.getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void opensRegisteredActivityForPageId() throws Exception {
        PbUILoopQueue queue = new PbUILoopQueue();
        PbUILoopThread loop = new PbUILoopThread(queue);
        loop.addMap(802002, ListActivity.class);
        // A class that is not an Activity is registered on purpose, to check that it is refused
        // later.
        loop.addMap(802400, String.class);
        loop.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        Intent intent = run(queue, from, new PbUICommand(802002, from, new Intent(), true));
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        // The command's page id is added to the intent as the pageId extra.
        assertEquals(802002, intent.getIntExtra("pageId", 0));
        // true as the last argument finishes the calling activity.
        assertTrue(from.isFinishing());

        // a page id the caller already set stays; the caller stays open
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Intent sub = new Intent().putExtra("pageId", 802301);
        // The caller's pageId 802301 is kept rather than replaced by the command's 802002.
        assertEquals(802301, run(queue, other, new PbUICommand(802002, other, sub, false)).getIntExtra("pageId", 0));
        // false leaves the caller open.
        assertFalse(other.isFinishing());

        // a class that is not an Activity, or an unregistered page, opens nothing
        assertNull(run(queue, other, new PbUICommand(802400, other, new Intent(), false)));
        // Ends the loop thread started above so it does not outlive the test.
        loop.stop();
    }
}
