/*
 * Callback that receives the tapped tab's view and its adapter position.
 */
package com.sysania.musicbeatsmaker.bottomlayout;

import android.view.View;

public interface BottomLayoutListener {
    public void onTabSelectedListener(View view, int position);
}
