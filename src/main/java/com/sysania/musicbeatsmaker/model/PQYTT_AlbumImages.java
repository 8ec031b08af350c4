/*
 * Holds one gallery image: its content Uri, its id, and a position that stays -1 unless the
 * three-argument constructor sets it.
 */
package com.sysania.musicbeatsmaker.model;

import android.net.Uri;

public class PQYTT_AlbumImages {


    public PQYTT_AlbumImages() {

    }

    public Uri imgUri;
    public Integer imgId;
    public int imgPos=-1;
    public PQYTT_AlbumImages(Uri imgUri, Integer imgId, int imgPos) {
        this.imgUri = imgUri;
        this.imgId = imgId;
        this.imgPos=imgPos;

    }
}
