package com.galrero.pbmobile.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogBuilderTest {

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void aButtonRunsItsListenerThenClosesEvenANonCancelableDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        final String[] typed = {null};
        builder.builder().setTitle("行权").setMsg("可行权数量：10").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认行权", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typed[0] = builder.getInputText();
                    }
                }).setNegativeButton("取消", null);
        builder.setInputText("10");
        builder.show();
        assertTrue(builder.isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        findButton(dialog.getWindow().getDecorView(), "确认行权").performClick();
        assertEquals("10", typed[0]);
        assertFalse(builder.isShowing());

        // After reset the same object shows a plain dialog with the default button only.
        builder.reset();
        builder.setMsg("刷新过于频繁").show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findButton(root, "取消") == null);
        findButton(root, "确定").performClick();
        assertFalse(builder.isShowing());
    }
}
