/*
 * Shared base for the app's activities: it holds the extra and preference keys, storage paths
 * derived from the external storage root, the bottom tab icons, and static helpers. The helpers
 * scale a view's size from a 1080 by 1920 pixel design to the real screen, read a media file's
 * duration, ask the media scanner to index a file, and switch to another activity while closing
 * the current one. The path constants are computed once, when the class is first loaded.
 */
package com.sysania.musicbeatsmaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.sysania.musicbeatsmaker.R;

import java.io.File;
import java.io.IOException;

public class BaseActivity extends Activity {

    public static final int ID_OLD_CREATION_ACTIVITY = 1;
    public static final int ID_NEW_CREATION_ACTIVITY = 2;
    public static final int WHITE_BEAT = 2;

    public static final int BLACK_BEAT = 1;


    public static final String KEY_IMAGE_URI = "imageUri";
    public static final String KEY_CREATED_VIDEO_PATH = "createdVideoPath";
    public static final String KEY_SELECTED_AUDIO = "selectedAudio";
    public static final String KEY_SELECTED_AUDIO_PATH = "selectedAudioPath";
    public static final String KEY_ACTIVITY_ID = "activityId";
    public static final String SHARED_PREF_NAME = "mvmSharedPref";

    public static final String TEMP_FOLDER_NAME = ".mvm_temp";
    public static final String MVM_FOLDER_NAME = "Music Beats Partical Video Maker";


    /**
     * Every path below is built from this root, so TEMP_FOLDER_PATH is the root plus "/.mvm_temp",
     * and MVM_FOLDER_PATH ends in a slash so a file name can be appended directly.
     */
    public static final String BASE_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String TEMP_FOLDER_PATH = BASE_STORAGE_PATH + "/" + TEMP_FOLDER_NAME;
    public static final String MVM_FOLDER_PATH = BASE_STORAGE_PATH + "/" + MVM_FOLDER_NAME + "/";
    public static final String CROPPED_IMAGE_PATH = TEMP_FOLDER_PATH + "/croppedImage.png";
    public static final String TEMP_VIDEO_PATH = TEMP_FOLDER_PATH + "/temp_video.mp4";

    /**
     * Five icons, kept in the order listed here.
     */
    protected static final int[] bottomTabIcons = {
            R.drawable.music_unpress,
            R.drawable.particles_unpress,
            R.drawable.add_photo,
            R.drawable.frame_unpress,
            R.drawable.text_unpress
    };


    /**
     * Width and height are pixels on a 1080 by 1920 design; on a 720 by 1280 screen a 540 by 960
     * request becomes 720*540/1080 = 360 wide and (1280-60)*960/1920 = 610 high, multiplying
     * before dividing to keep integer precision.
     */
    public static void setLayoutOfView(@NonNull Context context, @NonNull View view, int width, int height) {
        RelativeLayout.LayoutParams params;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;

        // On a screen exactly 1080 wide the sizes are used unscaled, whatever the screen height.
        if (displayWidth == 1080)
            params = new RelativeLayout.LayoutParams(width, height);
        else {
            if (displayHeight > 1280)
                params = new RelativeLayout.LayoutParams(displayWidth * width / 1080, (displayHeight - 60) * height / 1920);
            else
                params = new RelativeLayout.LayoutParams(displayWidth * width / 1080, (displayHeight - 60) * height / 1920);

        }
        // The centering rule only applies when the view's parent is a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
    }

    /**
     * Scales sizes the same way as setLayoutOfView but pins the view to the bottom of its parent,
     * centered horizontally.
     */
    public static void setLayoutOfView2(@NonNull Context context, @NonNull View view, int width, int height) {
        RelativeLayout.LayoutParams params;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;

        if (displayWidth == 1080)
            params = new RelativeLayout.LayoutParams(width, height);
        else {
            if (displayHeight > 1280)
                params = new RelativeLayout.LayoutParams(displayWidth * width / 1080, (displayHeight - 60) * height / 1920);
            else
                params = new RelativeLayout.LayoutParams(displayWidth * width / 1080, (displayHeight - 60) * height / 1920);

        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);
    }


    public static int getDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // The duration metadata is reported in milliseconds.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            // The finally block releases the retriever whether parsing succeeds or throws; release
            // declares IOException, hence the inner catch.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void refreshGallery(Context context, File file) {
        // Null MIME types let the scanner infer the type from the file; the callback is empty, so
        // callers are not told when the scan completes.
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, (path, uri) -> {
        });
    }

    public void openActivity(Class cls) {
        Intent mainIntent = new Intent(this, cls);
        // If the target activity is already in the task, CLEAR_TOP removes the activities above
        // it, and finish drops this one so Back does not return here.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }
}
