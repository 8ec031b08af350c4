package com.sysania.musicbeatsmaker.gallery.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** Sizes views given in the 1080 x 1920 design units of the layouts. */
public class MyHelper {

    /**
     * Sets the view to w x h design units; with sameRatio the height is scaled by the width
     * factor too, so a 375 x 375 cell stays square.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = dm.widthPixels * w / 1080;
        lp.height = sameRatio ? dm.widthPixels * h / 1080 : dm.heightPixels * h / 1920;
        view.setLayoutParams(lp);
    }

    /** Sets the margins in pixels as given. */
    public static void setMargin(View view, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(l, t, r, b);
        view.setLayoutParams(lp);
    }
}
