/*
 * Groups a bucket id and count with the list of that bucket's images.
 */
package com.sysania.musicbeatsmaker.model;

import java.util.ArrayList;

public class PQYTT_SelectBucketImage {

    public String bucketid;
    public int count;
    public ArrayList<PQYTT_AlbumImages> imgUri;

}
