/*
 * Tints an image according to the tapped tab and records the chosen position in a shared static
 * field.
 */
package com.sysania.musicbeatsmaker.bottomlayout.listener;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.sysania.musicbeatsmaker.activity.PQYT_MainActivity;
import com.sysania.musicbeatsmaker.bottomlayout.BottomLayoutListener;

public class ColorEffectSelector implements BottomLayoutListener {

    private ImageView ivImage;

    public ColorEffectSelector(ImageView ivImage) {
        this.ivImage = ivImage;
    }

    @Override
    public void onTabSelectedListener(View view, int position) {
        // Position 1 lays half-transparent black (alpha 128 of 255) over the image and 2 lays
        // half-transparent white; 0 removes the tint. Any other position leaves the current tint
        // as it is.
        switch (position) {
            case 1:
                ivImage.setColorFilter(Color.argb(128, 0, 0, 0));
                break;
            case 2:
                ivImage.setColorFilter(Color.argb(128, 255, 255, 255));
                break;
            case 0:
                ivImage.clearColorFilter();
                break;
        }
        // Recorded for every position, including ones the switch does not handle.
        PQYT_MainActivity.colorFilter = position;
    }
}
