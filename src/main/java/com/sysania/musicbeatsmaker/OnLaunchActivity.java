/*
 * Fills the activity with a new UnityPlayer view as its only content, with no layout file or other
 * views.
 */
package com.sysania.musicbeatsmaker;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The launcher, which holds the Unity player.
 */
public class OnLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));
    }
}
