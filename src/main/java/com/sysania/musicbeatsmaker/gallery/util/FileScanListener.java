/*
 * Callback that receives one found file path per call.
 */
package com.sysania.musicbeatsmaker.gallery.util;

public interface FileScanListener {
    void onFileFoundListener(String path);
}
