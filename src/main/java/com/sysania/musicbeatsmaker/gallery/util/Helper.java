/*
 * Reads the media store's image table and reports folders or files to callbacks; it also returns
 * the screen size in pixels and shows short toasts. Both scans query the external images URI
 * sorted by date added, newest first. They close the cursor in finally and return without calling
 * the listener when the query gives no cursor.
 */
package com.sysania.musicbeatsmaker.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedHashMap;

public class Helper {

    private static final String DATA = MediaStore.Images.Media.DATA;
    private static final String BUCKET_ID = MediaStore.Images.Media.BUCKET_ID;
    private static final String BUCKET_NAME = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports one Bucket per media store image bucket, newest image as cover, on the calling
     * thread (the callers scan in AsyncTask.doInBackground and post to the UI themselves).
     */
    public static void getImageBuckets(Context context, FolderScanListener listener) {
        // A LinkedHashMap keeps buckets in first-seen order, which with the newest-first sort puts
        // the bucket of the newest image first; that first row also becomes the bucket's cover.
        LinkedHashMap<String, Bucket> buckets = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{DATA, BUCKET_ID, BUCKET_NAME}, null, null, ORDER);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(DATA));
                String id = cursor.getString(cursor.getColumnIndexOrThrow(BUCKET_ID));
                // Rows without a path or bucket id are left out of every bucket and every count.
                if (path == null || id == null) {
                    continue;
                }
                Bucket bucket = buckets.get(id);
                if (bucket == null) {
                    bucket = new Bucket(id, cursor.getString(cursor.getColumnIndexOrThrow(BUCKET_NAME)),
                            path, new File(path).getParent());
                    buckets.put(id, bucket);
                }
                // Counts images per bucket: for example, three rows with one id give count 3.
                bucket.addOne();
            }
        } finally {
            cursor.close();
        }
        // Listeners run only after the cursor is closed and all rows are counted, so each Bucket
        // arrives with its final count.
        for (Bucket bucket : buckets.values()) {
            listener.onFolderFound(bucket);
        }
    }

    /** Reports the path of each image of the bucket, newest first, on the calling thread. */
    public static void getImagesByBucket(Context context, String bucketId, FileScanListener listener) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{DATA}, BUCKET_ID + " = ?", new String[]{bucketId}, ORDER);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    listener.onFileFoundListener(path);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
