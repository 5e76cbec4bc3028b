/*
 * Scales, shifts and fades each ViewPager page by its offset from the center. Pages within one
 * page of center shrink toward 85% and dim toward half opacity, and are nudged back toward the
 * middle; pages farther out get zero alpha.
 */
package com.galrero.pbmobile.startup;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CenterScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();

        float scaleFactorMin = 0.85f;
        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 1){ // [-1,1]
            // For example, position 0.1 gives scale max(0.85, 0.9) = 0.9 and alpha 0.5 + (0.05 /
            // 0.15) * 0.5 ≈ 0.67; from |position| 0.15 onward the scale stays 0.85 and the alpha
            // stays 0.5.
            float scaleFactor = Math.max(scaleFactorMin, 1 - Math.abs(position));

            float verticalMargin = height * (1 - scaleFactor) / 2;
            float horizontalMargin = width * (1 - scaleFactor) / 2;

            // A left-hand page moves right and a right-hand page moves left, pulling both toward
            // the center by their shrink margin less half the vertical margin.
            if (position < 0) {
                page.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                page.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            page.setAlpha(0.5f + (scaleFactor - scaleFactorMin)/(1 - scaleFactorMin) * 0.5f);
        } else {
            page.setAlpha(0);
        }
    }
}
