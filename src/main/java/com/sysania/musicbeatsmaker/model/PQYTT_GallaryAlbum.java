/*
 * Plain data holder for a gallery bucket, with its image count and one image reference.
 */
package com.sysania.musicbeatsmaker.model;

import android.net.Uri;

public class PQYTT_GallaryAlbum {
    public String bucketName;
    public int count = 0;
    public String bucketId;
    public int imgId;
    public Uri imgUri;
}
