/*
 * Lists the app's saved videos in a two-column grid and opens the player for the one that is
 * tapped. onCreate builds the grid, waits for the first global layout before sizing and loading a
 * banner ad, then starts a background task. That task queries MediaStore for videos whose path
 * contains the app's folder name, keeps those whose file still exists, and hands the list to
 * CreatedVideoAdapter. Taps return through onVideoClicked, which stores the path in PQYT_util and
 * starts PQYT_VideoPlayActivity. Back routes to OnLaunchActivity.
 */
package com.sysania.musicbeatsmaker.postcreation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sysania.musicbeatsmaker.OnLaunchActivity;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.activity.BaseActivity;
import com.sysania.musicbeatsmaker.activity.PQYT_VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;

public class CreationsActivity extends BaseActivity implements OnVideoClickedListener {
    private RecyclerView rvVideos;
    private CreatedVideoAdapter createdVideoAdapter;
    private ArrayList<CreatedVideoModel> createdVideoModelArrayList;
    private FrameLayout adContainerView;
    private PublisherAdView admobadView;
    AdView adView;
    /**
     * Holds the latest MediaStore query cursor. It is static and public, so it outlives this
     * instance; it is obtained through managedQuery.
     */
    public static Cursor ecursor;
    /**
     * Global layout fires many times, so this flag keeps the banner to a single load.
     */
    public boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pqyt_activity_creations);

        // This must run before the task starts, because it assigns rvVideos and creates the list
        // that the task fills and onPostExecute uses.
        initialize();

        adContainerView = findViewById(R.id.ad_view_container);

        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Check to see that the views have been laid out before loading banner ads.
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadBanner(getAdSize());
                        }
                    }
                });

        new LoadCreatedVideosAsyncTask().execute();
    }

    private void initialize() {
        rvVideos=findViewById(R.id.rv_videos);
        rvVideos.setLayoutManager(new GridLayoutManager(this,2));
        final ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The list is created once. The task clears and refills this same instance, and the
        // adapter receives it.
        createdVideoModelArrayList=new ArrayList<>();
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back always goes through openActivity to
        // OnLaunchActivity.
        openActivity(OnLaunchActivity.class);
    }

    @Override
    public void onVideoClicked(View view, int position) {
        // The path goes both into PQYT_util.finalvideopath and into the intent extra, with
        // activityId 1. This activity then finishes, so it does not stay under the player.
        PQYT_util.finalvideopath=createdVideoModelArrayList.get(position).getImageFilePath();
        Intent iplay = new Intent(CreationsActivity.this, PQYT_VideoPlayActivity.class);
        iplay.putExtra("activityId", 1);
        iplay.putExtra("createdVideoPath", createdVideoModelArrayList.get(position).getImageFilePath());
        iplay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(iplay);
        finish();
    }

    private class LoadCreatedVideosAsyncTask extends AsyncTask<Void,Void,Void> {

        private ProgressDialog progressDialog;
        private boolean isAnyFileFound;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which blocks the screen until onPostExecute
            // dismisses it.
            progressDialog=new ProgressDialog(CreationsActivity.this);
            progressDialog.setMessage("Loading videos...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... avoid) {
            new File(MVM_FOLDER_PATH).listFiles();
            // Clearing first keeps a repeated run from duplicating entries.
            createdVideoModelArrayList.clear();
            // Images.Media.DATA and the video DATA column are the same _data column. The %
            // wildcards make LIKE match any path that contains the folder name.
            String selectionClause = MediaStore.Images.Media.DATA + " like ? ";
            String folderPattern = "%Music Beats Partical Video Maker%";
            String[] selectionArgs = {folderPattern};

            String[] projection = { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_ADDED};
            // Sorting by _id DESC puts the most recently inserted videos first.
            ecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selectionClause, selectionArgs, "_id DESC");
            ecursor.moveToFirst();

            // moveToFirst returns false on an empty result, which leaves the list empty.
            if (ecursor.moveToFirst()) {
                do {
                    // Builds the row's content Uri by appending its id; for example, id 42 becomes
                    // the external video content Uri followed by /42.
                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getIdString(ecursor));
                    int displayNameColumn = ecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    String fileName = ecursor.getString(displayNameColumn);
                    Log.e("", "==Selected Data==" + fileName);

                    CreatedVideoModel createdVideoModel = new CreatedVideoModel();
                    createdVideoModel.setVideoFileName(fileName);
                    // The path is resolved twice per row, once for the model and once for the
                    // existence check. Rows whose file is gone from disk are dropped even though
                    // MediaStore still lists them.
                    createdVideoModel.setImageFilePath(getRealPathFromURI(getApplicationContext(), uri));
                    final File file = new File(getRealPathFromURI(getApplicationContext(), uri));
                    Log.e("", "File Exist Or not" + file.exists());
                    if (file.exists())
                    {
                        createdVideoModelArrayList.add(createdVideoModel);
                        Log.v("mp3arraylist", "" + createdVideoModelArrayList.size());
                    }
                } while (ecursor.moveToNext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The adapter is built only after the list is filled, using the application context,
            // with this activity as the click listener.
            createdVideoAdapter=new CreatedVideoAdapter(getApplicationContext(),createdVideoModelArrayList, CreationsActivity.this);
            rvVideos.setAdapter(createdVideoAdapter);
        }
    }

    /**
     * Resolves a content Uri to its _data file path by querying that single row. If query returns
     * null, the next line throws. The finally block closes the cursor whenever one was returned,
     * including when getString fails.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            Log.d("uri", contentUri + "");

            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns the row's _ID into a decimal string for Uri.withAppendedPath.
     */
    private String getIdString(Cursor cursor) {
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
    }

    /**
     * Replaces whatever is in the container with a new ad view, using the unit id from
     * PQYT_util.banner. The request registers one test device.
     */
    private void loadBanner(AdSize adSize) {
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(PQYT_util.banner);
        admobadView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        adContainerView.removeAllViews();

        adContainerView.addView(admobadView);

        admobadView.setAdSizes(adSize);
        PublisherAdRequest request = new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        // Start loading the ad in the background.
        admobadView.loadAd(request);
    }

    /**
     * Converts the container width from pixels to dp for an adaptive banner. A 1080 px width at
     * density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

}
