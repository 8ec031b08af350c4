/*
 * Callback through which CreatedVideoAdapter reports a tapped thumbnail and its position.
 */
package com.sysania.musicbeatsmaker.postcreation;

import android.view.View;

public interface OnVideoClickedListener {
    void onVideoClicked(View view, int position);
}
