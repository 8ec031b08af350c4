/*
 * Plays the finished video whose path sits in the shared static PQYT_util.finalvideopath, and lets
 * the user pause, delete or share it. onCreate starts a media-scan task, takes a screen wake lock,
 * requests an interstitial, wires the views and starts playback. It then loads an adaptive banner
 * once the ad container has been laid out, and runs a background check for WhatsApp and Instagram
 * whose flags the two share buttons read. Back and delete both leave for CreationsActivity when
 * the intent's activityId is 1 and for OnLaunchActivity otherwise. PlayVideo is the static entry
 * point that sets the shared path before starting this screen.
 */
package com.sysania.musicbeatsmaker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sysania.musicbeatsmaker.OnLaunchActivity;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.postcreation.CreationsActivity;

import java.io.File;

public class PQYT_VideoPlayActivity extends BaseActivity implements View.OnClickListener , MediaPlayer.OnCompletionListener{

    private VideoView videoView;
    private ImageView btnPlayPause, btnDelete;
    private ImageView btnWhatsapp;
    private ImageView btnInstagram;
    private ImageView btnMoreOptions;
    private String path;
    /**
     * Read from the "activityId" extra with -1 as the default; only the value 1 routes to
     * CreationsActivity, so any other or missing value goes to OnLaunchActivity.
     */
    private int activityId;
    PowerManager pm ;
    private PublisherAdView admobadView;
    AdView adView;
    PowerManager.WakeLock wl ;
    /**
     * Created and loaded in onCreate and read in onBackPressed, which shows it only once
     * isLoaded() reports true.
     */
    InterstitialAd interstitialAd;
    private FrameLayout adContainerView;
    /**
     * Makes the global-layout listener load the banner once; later layout passes still call the
     * listener but skip the load.
     */
    public boolean initialLayoutComplete = false;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pqyt_activity_recording_finished);
        // The scan task reads PQYT_util.finalvideopath, so that path must already be set when this
        // screen is created, as PlayVideo does.
        new AsyncTaskRunner().execute(new String[0]);
        this.pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // The wake lock is held from creation while the screen is in front: onPause releases it
        // and onResume takes it again.
        this.wl = this.pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyApp::MyWakelockTag");
        this.wl.acquire();
        adContainerView = findViewById(R.id.ad_view_container);
        // onBackPressed uses interstitialAd directly, so it is created here, before initialize
        // gives the back arrow its listener.
        loadInterstitial();
        initialize();

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadBanner(getAdSize());
                        }
                    }
                });
        // Runs after initialize, so the buttons already exist; its dialog cannot be cancelled and
        // covers the screen until both package checks finish, which keeps the share flags from
        // being read before they are set.
        new CheckForInstalledAppsAsyncTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wl.isHeld()) wl.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already acquired the lock, so the first onResume finds it held and does
        // nothing; later resumes re-take what onPause released.
        if (!wl.isHeld()) wl.acquire();
    }

    private void initialize() {

        videoView = findViewById(R.id.video_view);
        btnPlayPause = findViewById(R.id.btn_play_pause);
        btnDelete = findViewById(R.id.btn_delete);
        btnWhatsapp = findViewById(R.id.whatsapp);

        btnInstagram = findViewById(R.id.insta);
        btnMoreOptions = findViewById(R.id.share);

        ImageView imageView=findViewById(R.id.back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing the arrow through onBackPressed gives it the same interstitial,
                // navigation and wake-lock release as the system back key.
                onBackPressed();
            }
        });

        btnPlayPause.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnWhatsapp.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnMoreOptions.setOnClickListener(this);
        setLayout();
        activityId = getIntent().getIntExtra("activityId",-1);

        path = getIntent().getStringExtra("createdVideoPath");

        // Playback uses the shared static path, not the "createdVideoPath" extra read just above.
        videoView.setVideoPath(PQYT_util.finalvideopath);
        videoView.setOnCompletionListener(this);
        videoView.start();

    }
    /**
     * Checks whether the two packages are installed off the UI thread, behind a dialog that cannot
     * be cancelled. The flags only ever go from false to true, so a missing app leaves the default
     * false.
     */
    private class CheckForInstalledAppsAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PQYT_VideoPlayActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // These flags are written on the background thread and read later by onClick on the UI
            // thread.
            boolean isAppInstalled = appInstalledOrNot("com.whatsapp");
            if (isAppInstalled) {
                isWhatsappInstalled = true;
            } else {
                System.out.println("App is not currently installed on your phone");
            }
            boolean isInstagramApp = appInstalledOrNot("com.instagram.android");
            if (isInstagramApp) {
                isInstagramInstalled = true;
            } else {
                System.out.println("App is not currently installed on your phone");
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // One listener serves the play, delete and three share buttons; the back arrow has its own
        // listener.
        switch (v.getId()) {
            case R.id.btn_play_pause:
                // The icon shows the action the next tap performs: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayPause.setBackgroundResource(R.drawable.play);
                } else {
                    videoView.start();
                    btnPlayPause.setBackgroundResource(R.drawable.pause);
                }
                break;
            case R.id.btn_delete:
                // Deletes the file behind the shared path, then leaves the screen by the same
                // activityId rule that back uses. The toast is shown whatever delete returns.
                new File(PQYT_util.finalvideopath).delete();
                Toast.makeText(this, "Video Deleted", Toast.LENGTH_SHORT).show();
                if (activityId ==1){
                    openActivity(CreationsActivity.class);
                }else {
                    openActivity(OnLaunchActivity.class);
                }

                break;

            case R.id.share:
                // getUriForFile throws IllegalArgumentException unless a FileProvider with this
                // authority is declared and covers the file's directory; the content URI lets
                // other apps read the video without a file path.
                Uri shareUri = FileProvider.getUriForFile(PQYT_VideoPlayActivity.this, "com.sysania.musicbeatsmaker",new File(PQYT_util.finalvideopath));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setDataAndType(shareUri,"video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                // The read grant lets whichever app the user picks open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(shareIntent, "Share with");
                startActivity(chooser);

                break;
            case R.id.whatsapp:
                // Stays false until the background check finds the package, so a missing app gets
                // a toast instead of an intent.
                if (isWhatsappInstalled) {
                    Uri whatsappUri = FileProvider.getUriForFile(PQYT_VideoPlayActivity.this, "com.sysania.musicbeatsmaker",new File(PQYT_util.finalvideopath));
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    // Unlike the other two shares, this one sets a wildcard type and no data;
                    // setPackage alone picks the target app.
                    whatsappIntent.setType("*/*");
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, whatsappUri);
                    startActivity(whatsappIntent);
                } else {
                    Toast.makeText(PQYT_VideoPlayActivity.this, "Seems like you don't have WhatsApp installed on your device", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.insta:
                if (isInstagramInstalled) {
                    Uri instagramUri = FileProvider.getUriForFile(PQYT_VideoPlayActivity.this, "com.sysania.musicbeatsmaker",new File(PQYT_util.finalvideopath));
                    Intent instagramIntent = new Intent();
                    instagramIntent.setAction(Intent.ACTION_SEND);
                    instagramIntent.setDataAndType(instagramUri,"video/mp4");
                    instagramIntent.putExtra(Intent.EXTRA_STREAM, instagramUri);
                    instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // setPackage sends the intent straight to Instagram, with no chooser shown.
                    instagramIntent.setPackage("com.instagram.android");
                    startActivity(instagramIntent);
                } else {
                    Toast.makeText(PQYT_VideoPlayActivity.this, "Seems like you don't have Instagram installed on your device", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // When an interstitial is ready, navigation waits for onAdClosed. Otherwise it happens
        // right away. Either way the wake lock is released before this method returns, even while
        // the ad is still showing; a second press finds it released already.
        if (interstitialAd.isLoaded()){

            // The listener is attached at press time, so navigation waits until the user closes
            // the ad.
            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.

                    if (activityId ==1){
                        openActivity(CreationsActivity.class);
                    }else {
                        openActivity(OnLaunchActivity.class);
                    }
                }
            });


            interstitialAd.show();
        }else {
            if (activityId ==1){
                openActivity(CreationsActivity.class);
            }else {
                openActivity(OnLaunchActivity.class);
            }
        }

        if (wl.isHeld()) wl.release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After completion isPlaying() is false, so the icon is reset to play and the next tap
        // takes the start() branch.
        btnPlayPause.setBackgroundResource(R.drawable.play);
    }
    private boolean isWhatsappInstalled;
    private boolean isInstagramInstalled;

    /**
     * The result depends only on whether getPackageInfo throws NameNotFoundException; the
     * GET_ACTIVITIES flag only widens the info returned, which is discarded.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    /**
     * Scales the three share buttons from a 1080x1920 design. The width is always
     * widthPixels*210/1080, e.g. 720 px gives 140. The first test holds for widths 1080 to 1085,
     * since integer division floors 1085*210/1080 to 210; those screens get a fixed height of 154.
     */
    public void setLayout() {
        if (getResources().getDisplayMetrics().widthPixels * 210 / 1080 == 210) {
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 210 / 1080, 154);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The three buttons share one LayoutParams object, each centered in its parent.
            btnMoreOptions.setLayoutParams(layoutParams);
            btnInstagram.setLayoutParams(layoutParams);
            btnWhatsapp.setLayoutParams(layoutParams);
        } else {if (getResources().getDisplayMetrics().heightPixels>1280){
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 210 / 1080, (getResources().getDisplayMetrics().heightPixels-60)* 154 / 1920);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            btnMoreOptions.setLayoutParams(layoutParams);
            btnInstagram.setLayoutParams(layoutParams);
            btnWhatsapp.setLayoutParams(layoutParams);}
             else {
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 210 / 1080, getResources().getDisplayMetrics().heightPixels * 154 / 1920);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            btnMoreOptions.setLayoutParams(layoutParams);
            btnInstagram.setLayoutParams(layoutParams);
            btnWhatsapp.setLayoutParams(layoutParams);
        }

        }
        if (getResources().getDisplayMetrics().widthPixels*1080/1080==1080) {
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, 1920);
            layoutParams4.addRule(RelativeLayout.ALIGN_TOP);
        } else{
            if (getResources().getDisplayMetrics().heightPixels>1280){
                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1080/1080, (getResources().getDisplayMetrics().heightPixels-60)*1920/1920);
                layoutParams4.addRule(RelativeLayout.ALIGN_TOP);

            }  else{
                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1080/1080, getResources().getDisplayMetrics().heightPixels*1920/1920);
                layoutParams4.addRule(RelativeLayout.ALIGN_TOP);
            }
        }
    }
    /**
     * The given file becomes PQYT_util.finalvideopath, which the opened activity plays. No extras
     * are attached, so it reads activityId as -1.
     */
    public static void PlayVideo(Activity act, String filename) {
        // Set before startActivity because the new screen's onCreate reads this path at once, for
        // both scanning and playback.
        PQYT_util.finalvideopath = filename;
        Intent intent = new Intent(act, PQYT_VideoPlayActivity.class);
        act.startActivity(intent);
    }

    /**
     * Makes the new video visible to the media store and gallery apps. It scans the file path with
     * a logging callback, then sends scan broadcasts for the file and for an "UnitedVideos" folder
     * under external storage. onPostExecute repeats the scan and broadcast on the main thread.
     * resp is never assigned here, so the task passes null to onPostExecute.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        private String resp;
        ProgressDialog progressDialog;

        protected String doInBackground(String... strArr) {
            MediaScannerConnection.scanFile(PQYT_VideoPlayActivity.this, new String[]{PQYT_util.finalvideopath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + str + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
            Uri videoUri = Uri.parse(PQYT_util.finalvideopath);

            refreshAndroidGallery(videoUri);
            MediaScannerConnection.scanFile(PQYT_VideoPlayActivity.this, new String[]{PQYT_util.finalvideopath}, null, null);
            File file = new File(Environment.getExternalStorageDirectory(), "UnitedVideos");
            // From KitKat on, a scan broadcast is sent for the folder; older versions broadcast
            // ACTION_MEDIA_MOUNTED for the whole external storage root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                PQYT_VideoPlayActivity.this.sendBroadcast(intent);
            } else {
                Intent intent2 = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                PQYT_VideoPlayActivity.this.sendBroadcast(intent2);
            }
            return this.resp;
        }

        protected void onPostExecute(String str) {
            // Closes the dialog opened in onPreExecute; this runs on the main thread after
            // doInBackground returns.
            progressDialog.dismiss();
            MediaScannerConnection.scanFile(PQYT_VideoPlayActivity.this, new String[]{PQYT_util.finalvideopath}, null, null);
            Uri videoUri = Uri.parse(PQYT_util.finalvideopath);

            refreshAndroidGallery(videoUri);
        }

        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(PQYT_VideoPlayActivity.this, "ProgressDialog", "Wait for  seconds");
        }
    }
    /**
     * Uses the same version split as the scan task: it scans just the given URI from KitKat on,
     * and announces the whole storage root as mounted before that.
     */
    public void refreshAndroidGallery(Uri fileUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(fileUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Called once, from the first layout pass. It clears the container before adding the new view,
     * so a repeat call would replace the banner rather than stack a second one. The size is set
     * before loadAd, since the request needs it.
     */
    private void loadBanner(AdSize adSize){
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(PQYT_util.banner);
        admobadView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);

        admobadView.setAdSizes(adSize);
        PublisherAdRequest adRequest =
                new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        admobadView.loadAd(adRequest);
    }

    /**
     * Turns the container's pixel width into density-independent pixels for the adaptive banner,
     * e.g. 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float density = displayMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    /**
     * Loaded a single time per screen; its request comes from ConsentSDK.getAdRequest, unlike the
     * banner, which builds its own PublisherAdRequest.
     */
    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(PQYT_util.fullscreen);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
