package com.sysania.musicbeatsmaker;

import android.view.View;

public class CommonUtility {

    /** Disables the view for one second so a quick second tap does not act twice. */
    public static void disableDoubleClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }
}
