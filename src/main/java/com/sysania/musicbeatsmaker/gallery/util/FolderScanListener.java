/*
 * Callback that receives each found image folder as a Bucket.
 */
package com.sysania.musicbeatsmaker.gallery.util;

public interface FolderScanListener {
    void onFolderFound(Bucket bucket);
}
