/*
 * Plain data holder for a selected image, with public fields and getters for its index, id, Uri
 * string, position and crop index.
 */
package com.sysania.musicbeatsmaker.model;

public class PQYTT_ImageSelect {

    public int indexId;
    public int imgId;
    public String imgUri;
    public int imgPos;
    public int cropIndex;

    public int getindexId() {
        return indexId;
    }
    public int getImgId() {
        return imgId;
    }
    public String getImgUri() {
        return imgUri;
    }
    public int getCropIndex() { return cropIndex; }
    public int getImgPos() { return imgPos; }

}
