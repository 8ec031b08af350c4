/*
 * Plays a looping Lottie particle animation whose images come from a chosen asset folder, and
 * switches folders when a tab is tapped. The constructor and onTabSelectedListener both read the
 * same composition file, json.json, from assets as text, build it, and start it looping once the
 * result arrives. Only the image folder differs between effects. The choice is kept in the static
 * PQYT_util.partpos as a one-based number, so a new instance restarts the last chosen effect.
 */
package com.sysania.musicbeatsmaker.bottomlayout.listener;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.bottomlayout.BottomLayoutListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ParticleEffectListener implements BottomLayoutListener {

    private Context context;
    private LottieAnimationView lottieAnimationView;
    private final String[] fileNames = {"particle_1.json", "particle_2.json", "particle_3.json"};
    /**
     * Index i holds the images for tab position i; with 19 folders, positions 0 to 18 are valid.
     */
    private final String[] folderNames = {
            "particle_1/",
            "particle_2/",
            "particle_3/",
            "particle_4/",
            "particle_5/",
            "particle_6/",
            "particle_7/",
            "particle_8/",
            "particle_9/",
            "particle_10/",
            "particle_11/",
            "particle_12/",
            "particle_13/",
            "particle_14/",
            "particle_15/",
            "particle_16/",
            "particle_17/",
            "particle_18/",
            "particle_19/"
    };

    public ParticleEffectListener(Context context, LottieAnimationView lottieAnimationView) {
        this.context = context;
        this.lottieAnimationView = lottieAnimationView;
        lottieAnimationView.clearAnimation();
        lottieAnimationView.postInvalidate();
        lottieAnimationView.setVisibility(View.VISIBLE);
        // partpos is one-based when set by a tap, so a value of 3 selects particle_3/; a value of
        // 0 falls back to the first folder.
        if (PQYT_util.partpos - 1 >= 0) {
            lottieAnimationView.setImageAssetsFolder(folderNames[PQYT_util.partpos - 1] + "images");
        } else {
            lottieAnimationView.setImageAssetsFolder(folderNames[PQYT_util.partpos] + "images");
        }
        // Playback starts only in the listener, once the parsed composition is delivered; RESTART
        // with looping makes it repeat from the start.
        LottieCompositionFactory.fromJsonString(loadJSONFromAsset("json.json"), null).addListener(result -> {
            lottieAnimationView.setComposition(result);
            lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
            lottieAnimationView.loop(true);
            lottieAnimationView.playAnimation();
        });
    }

    @Override
    public void onTabSelectedListener(View view, int position) {
        // Stored one-based so that the constructor can map it back with partpos - 1.
        PQYT_util.partpos = position + 1;
        lottieAnimationView.clearAnimation();
        lottieAnimationView.postInvalidate();
        lottieAnimationView.setVisibility(View.VISIBLE);
        // Only the image folder changes; the same json.json composition is reloaded and restarted.
        lottieAnimationView.setImageAssetsFolder(folderNames[position] + "images");
        LottieCompositionFactory.fromJsonString(loadJSONFromAsset("json.json"), null).addListener(result -> {
            lottieAnimationView.setComposition(result);
            lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
            lottieAnimationView.loop(true);
            lottieAnimationView.playAnimation();
        });
    }

    /**
     * Reads a whole asset file into a UTF-8 string, sizing the buffer from available(); on an
     * IOException it prints the stack trace and returns null.
     */
    public String loadJSONFromAsset(String fileName) {
        String json;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
