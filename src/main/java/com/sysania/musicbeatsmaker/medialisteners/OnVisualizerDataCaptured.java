/*
 * Drives a beat effect on the shared image view in PQYT_MainActivity from precomputed spectral
 * flux values, and ignores the captured waveform bytes. Each callback turns one flux value into a
 * scale, snaps the image to 1.1x or 1x, and, in colorFilter mode 1 or 2, darkens or lightens it on
 * stronger beats.
 */
package com.sysania.musicbeatsmaker.medialisteners;

import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.util.Log;

import com.sysania.musicbeatsmaker.activity.PQYT_MainActivity;

/**
 * Each waveform capture reads the next spectralFlux entry in order. captureIndex is never reset, so
 * once it reaches the list size, later captures change nothing.
 */
public class OnVisualizerDataCaptured implements Visualizer.OnDataCaptureListener {
    private int captureIndex = 0;

    public OnVisualizerDataCaptured() {
    }

    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        if (captureIndex < PQYT_MainActivity.spectralFlux.size()) {
            float spectral = PQYT_MainActivity.spectralFlux.get(captureIndex);
            // The scale is 1.1 plus flux times 0.00003. Flux 1000 gives 1.13, which passes the
            // 1.12 zoom threshold but not the 1.13 tint threshold. Zoom starts above about 667 and
            // tint above 1000.
            float finalSpectral = spectral * 0.00003f;
            float scale = 1.1f + (finalSpectral);
            Log.e("audiospectrum", "" + scale);
            if (scale > 1.12f) {
                PQYT_MainActivity.ivImage.animate().scaleX(1.1f).scaleY(1.1f).setDuration(0).start();
            } else {
                PQYT_MainActivity.ivImage.animate().scaleX(1f).scaleY(1f).setDuration(0).start();
            }

            // Any colorFilter value other than 1 or 2 leaves the current filter untouched.
            if (PQYT_MainActivity.colorFilter == 1) {
                if (scale > 1.13f) {
                    PQYT_MainActivity.ivImage.setColorFilter(Color.argb(128, 0, 0, 0));
                } else {
                    PQYT_MainActivity.ivImage.clearColorFilter();
                }
            } else if (PQYT_MainActivity.colorFilter == 2) {
                if (scale > 1.13f) {
                    PQYT_MainActivity.ivImage.setColorFilter(Color.argb(128, 255, 255, 255));
                } else {
                    PQYT_MainActivity.ivImage.clearColorFilter();
                }
            }

            captureIndex = captureIndex + 1;
        }
    }

    /**
     * FFT captures are received but do nothing.
     */
    public void onFftDataCapture(Visualizer v, byte fft[], int samplingRate) {

    }
}
