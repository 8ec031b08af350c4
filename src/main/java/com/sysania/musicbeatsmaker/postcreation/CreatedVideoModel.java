/*
 * Holds a created video's file name and an image file path, both plain strings set and read
 * through accessors without checks.
 */
package com.sysania.musicbeatsmaker.postcreation;

public class CreatedVideoModel {
    private String videoFileName;
    private String imageFilePath;

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }
}
