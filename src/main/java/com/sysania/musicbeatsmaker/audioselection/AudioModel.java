/*
 * Holds one audio item for a list: a display name, a file path and a Drawable image, each set and
 * read through plain accessors with no checks.
 */
package com.sysania.musicbeatsmaker.audioselection;

import android.graphics.drawable.Drawable;

public class AudioModel {
    private String audioName;
    private String audioPath;
    private Drawable image;

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
