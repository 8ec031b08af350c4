// A stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: answers
// queries on images and video, all or one by id, from the .jpg/.jpeg/.png and .mp4 files under
// external storage, evaluated with SQLite, and opens an image's file, read only, by its id.
// Folders whose name starts with "." are hidden, as on Android.
package com.sysania.musicbeatsmaker.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, "
            + "date_added INTEGER, date_modified INTEGER, mime_type TEXT, ";
    // The ids stay the same for a file across queries: the first query numbers the files by path,
    // later ones give new files the next numbers.
    private final Map<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // One in-memory database, kept open so that returned cursors can be requeried (managedQuery).
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + "bucket_id TEXT, bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE video (" + COLUMNS + "duration INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String s = uri.toString(), images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
                video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        String base = s.startsWith(images) ? images : s.startsWith(video) ? video : null;
        String id = base == null ? null : s.substring(base.length());
        if (base == null || !id.isEmpty() && !id.matches("/\\d+")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String table = base.equals(images) ? "images" : "video";
        // Every query empties both tables and rescans all of external storage, so the rows show
        // the files as they are at that moment; Android's MediaStore serves rows kept current by
        // media scanning instead.
        db.beginTransaction();
        try {
            db.delete("images", null, null);
            db.delete("video", null, null);
            scan(Environment.getExternalStorageDirectory());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (!id.isEmpty()) {
            selection = selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
            String[] args = selectionArgs == null ? new String[0] : selectionArgs;
            selectionArgs = Arrays.copyOf(args, args.length + 1);
            selectionArgs[args.length] = id.substring(1);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount(); // reads the rows now, before another query refills the tables
        return cursor;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName(), lower = name.toLowerCase();
            if (f.isDirectory()) {
                if (!name.startsWith(".")) scan(f);
                continue;
            }
            String mime = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                    : lower.endsWith(".png") ? "image/png" : lower.endsWith(".mp4") ? "video/mp4" : null;
            if (mime == null) continue;
            Long id = ids.get(f.getAbsolutePath());
            if (id == null) {
                id = (long) ids.size() + 1;
                ids.put(f.getAbsolutePath(), id);
            }
            ContentValues v = new ContentValues();
            v.put("_id", id);
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            v.put("_size", f.length());
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("mime_type", mime);
            if (mime.startsWith("image")) {
                v.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
                v.put("bucket_display_name", dir.getName());
                db.insert("images", null, v);
            } else {
                v.put("duration", duration(f));
                db.insert("video", null, v);
            }
        }
    }

    /** The video's length in ms as the platform reads it, 0 when it cannot. */
    private static long duration(File f) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(f.getAbsolutePath());
            String ms = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only image items open here, and always read only whatever mode is asked; Android's
        // provider also opens video and honours write modes.
        if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/")) {
            throw new FileNotFoundException("Not an image: " + uri);
        }
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No image at " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * This always gives null, where Android's provider returns the MIME type of the item or
     * collection.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert, delete and update change nothing here and report null or 0, unlike Android's
     * provider, which writes the rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
