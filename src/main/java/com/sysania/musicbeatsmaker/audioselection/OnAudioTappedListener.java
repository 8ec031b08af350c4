/*
 * Callbacks for a row's play/pause button and for selecting the row.
 */
package com.sysania.musicbeatsmaker.audioselection;

import android.view.View;

public interface OnAudioTappedListener {
    void onAudioPlayPauseTapped(View v, int position);

    void onAudioSelected(View v, int position);
}
