/*
 * Animates ViewPager pages so that the page entering from the right stays in place, fading and
 * shrinking to 75%, while the current page is drawn at full size.
 */
package app.helpers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            // These values are reset here because a page scaled and faded in (0,1] has to look
            // normal again when it becomes current.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) { // (0,1]
            // For example, position 0.5 gives alpha 0.5, a shift of half a page back against the
            // scroll, and a scale of 0.875.
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = 0.75f + (1 - Math.abs(position)) * 0.25f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            view.setAlpha(0);
        }
    }

}
