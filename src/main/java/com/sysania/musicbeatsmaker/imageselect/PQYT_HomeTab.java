/*
 * Lets the user pick images from several folders, then hands the chosen paths to a crop screen or
 * back to the Unity player. onCreate sets up the layout, the ads and the sizing, then init loads
 * any passed-in selection map and starts LoadTask, which scans image folders off the UI thread and
 * feeds them into the album grid. Tapping an album opens ImageFile with the whole selection map,
 * and onActivityResult replaces the map with the one returned and rebuilds the counts and the
 * selected strip. mHashBucket is the single store of the selection; alselected is always rebuilt
 * from it. done and onBackPressed pass results through static lists and flags in PQYT_Utils and
 * PQYT_Util.
 */
package com.sysania.musicbeatsmaker.imageselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hiren.beet.Louvre;
import com.hiren.beet.util.ItemOffsetDecoration;
import com.sysania.musicbeatsmaker.PQYT_Slide_Theme_List_3;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.activity.PQYT_CropActivity;
import com.sysania.musicbeatsmaker.activity.PQYT_ImageCropActivity;
import com.sysania.musicbeatsmaker.gallery.ImageFile;
import com.sysania.musicbeatsmaker.gallery.adapter.AlbumAdapter;
import com.sysania.musicbeatsmaker.gallery.adapter.SelectedAdapter;
import com.sysania.musicbeatsmaker.gallery.util.Bucket;
import com.sysania.musicbeatsmaker.gallery.util.FolderScanListener;
import com.sysania.musicbeatsmaker.gallery.util.Helper;
import com.sysania.musicbeatsmaker.gallery.util.MyHelper;
import com.sysania.musicbeatsmaker.gallery.util.RecyclerTouchListener;
import com.unity3d.player.UnityPlayer;
import com.yusufolokoba.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PQYT_HomeTab extends AppCompatActivity {
    /**
     * File names resolved inside the app's private files directory by getFFprobe and getFFmpeg
     * below.
     */
    private static final String FFPROBE_FILE_NAME = "NatCamRenderDispatch.so";
    private static final String FFMPEG_FILE_NAME = "NatCamFastRead.so";
    /**
     * Static, so it points at the progress overlay of the most recently created instance; onCreate
     * reassigns it each time.
     */
    public static RelativeLayout relpbar;
    /**
     * Builds the path only, without checking that the file exists.
     */
    static File getFFmpeg(Context context) {
        File gDirectory;
        gDirectory = context.getFilesDir();
        return new File(gDirectory, FFMPEG_FILE_NAME);
    }
        static File getFFprobe(Context context) {
        File gDirectory;
        gDirectory = context.getFilesDir();
        return new File(gDirectory, FFPROBE_FILE_NAME);
        }
    RecyclerView rcvalbum, rcvsel;
    int width, height;
    Context context;
    /**
     * Request code that onActivityResult matches to recognise results from the per-folder
     * ImageFile screen.
     */
    final int REQUEST_IMAGES = 101;
    CharSequence Titles[] = {"ALBUM", "PHOTO"};
    AlbumAdapter adapter;
    RelativeLayout layoutToolbar;
    TextView tv_title;
    /**
     * spos remembers the tapped album for handleBucketChange. maxlimit is copied from
     * Louvre.totalphoto in init, and a value of 0 or less turns off the exact-count check in done
     * and the limit display in updateCount.
     */
    int spos, maxlimit = -1;
    GridLayoutManager mLayoutManager;
    ImageView iv_photos, iv_album, btnNext, btnBack;
    /**
     * albucket and alfolder are appended together in onProgressUpdate, so the same index refers to
     * the same folder in both.
     */
    ArrayList<Bucket> albucket = new ArrayList<>();
    ArrayList<String> alfolder = new ArrayList<>();
    ArrayList<String> alselected = new ArrayList<>();
    /**
     * Maps a folder path to the image paths selected in that folder, possibly with repeats.
     */
    HashMap<String, ArrayList<String>> mHashBucket = new HashMap<>();
    SelectedAdapter seladapter;
    LinearLayout lsel, lcount;
    TextView tvcount, tvselect;
    int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_my);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        // Makes sure the hidden temp folder exists before anything else runs; the returned path is
        // not kept here.
        getHideOutputPathTemp(PQYT_HomeTab.this);
        initNativeAdvanceAds();
        loadInterstitial();
        FFmpeg.getInstance(this).isSupported();
        String ttt = getFFmpeg(this).getAbsolutePath();
        String ttt2 = getFFprobe(this).getAbsolutePath();

        tv_title = findViewById(R.id.tv_title);
        iv_photos = findViewById(R.id.iv_photos);
        iv_album = findViewById(R.id.iv_album);
        rcvalbum = findViewById(R.id.rcvalbum);
        btnNext = findViewById(R.id.btnNext);
        btnBack = findViewById(R.id.btn_back);
        layoutToolbar = findViewById(R.id.layoutToolbar);
        relpbar = findViewById(R.id.relpbar);


        rcvsel = findViewById(R.id.rcvselected);
        lsel = findViewById(R.id.linearsel);
        lcount = findViewById(R.id.linearcount);
        tvselect = findViewById(R.id.tvselect);
        tvcount = findViewById(R.id.tvcount);

        // width and height must be set before forUI, because getWidth and getHeight scale against
        // them.
        width = Helper.getWidth(context);
        height = Helper.getHeight(context);
        // init must run after the views are found, since updateCount writes to tvselect and
        // tvcount.
        forUI();
        init();
    }

    private void forUI() {
        // Sizes are given on a 1080x1920 design grid and scaled by getWidth/getHeight, e.g. on a
        // 720-wide screen 90 becomes 720*90/1080 = 60 px; the margins are raw pixels and are not
        // scaled.
        RelativeLayout.LayoutParams btnback = new RelativeLayout.LayoutParams(getWidth(90), getHeight(90));
        btnback.addRule(RelativeLayout.CENTER_VERTICAL);
        btnback.leftMargin = 15;
        btnBack.setLayoutParams(btnback);

        RelativeLayout.LayoutParams btnnext = new RelativeLayout.LayoutParams(getWidth(90), getHeight(90));
        btnnext.addRule(RelativeLayout.CENTER_VERTICAL);
        btnnext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnnext.rightMargin = 15;
        btnNext.setLayoutParams(btnnext);

        // One LayoutParams object is shared by both image views, so they always get the same size
        // and margin.
        LinearLayout.LayoutParams album = new LinearLayout.LayoutParams(getWidth(361), getHeight(100));
        album.leftMargin = 60;
        iv_album.setLayoutParams(album);
        iv_photos.setLayoutParams(album);

        LinearLayout.LayoutParams toolbar = new LinearLayout.LayoutParams(getWidth(1080), getHeight(150));
        layoutToolbar.setLayoutParams(toolbar);

        lsel.getLayoutParams().height = getHeight(230);

        // These margin values are passed unscaled, unlike the height set just above.
        MyHelper.setMargin(lsel, 0, 0, 0, 250);
    }

    private void init() {
        maxlimit = Louvre.totalphoto;
        // The starting screen may pass an existing selection under "hash", as Call does; if it is
        // missing, an empty map is used, so the code below never sees null.
        mHashBucket = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("hash");
        if (mHashBucket == null) {
            mHashBucket = new HashMap<>();
        }
        // Order matters: the count and the selected strip both read alselected, so it must be
        // flattened from the map first.
        alselected = getSelectedList();
        selected = alselected.size();
        updateCount(selected);
        setAlbums();
        setSelected();
    }

    private void setAlbums() {
        // Album tiles appear in a three-column vertical grid.
        mLayoutManager = new GridLayoutManager(this.getApplicationContext(), 3, GridLayoutManager.VERTICAL, false);
        rcvalbum.setLayoutManager(mLayoutManager);
        int offset = this.getResources().getDimensionPixelSize(R.dimen.gallery_item_offset);
        rcvalbum.setClipToPadding(false);
        rcvalbum.addItemDecoration(new ItemOffsetDecoration(offset));
        rcvalbum.setHasFixedSize(true);
        // Clicks come through a touch listener rather than the adapter; position indexes albucket,
        // which LoadTask fills in the same order in which the adapter receives buckets.
        rcvalbum.addOnItemTouchListener(new RecyclerTouchListener(context, rcvalbum, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                spos = position;
                String bucketid = albucket.get(position).getId();
                String folder = albucket.get(position).getFolderpath();
                Intent pass = new Intent(PQYT_HomeTab.this.context, ImageFile.class);
                pass.putExtra("bucketid", bucketid);
                pass.putExtra("folder", folder);
                // The whole map is sent so the folder screen can show and edit earlier picks; it
                // comes back under "hashsel".
                pass.putExtra("hashsel", mHashBucket);
                pass.putExtra("limit", maxlimit);
                startActivityForResult(pass, REQUEST_IMAGES);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Runs on the thread-pool executor, so the scan does not wait behind other AsyncTasks on
        // the default serial executor.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setSelected() {
        rcvsel.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        seladapter = new SelectedAdapter(context, alselected, new SelectedAdapter.OnImageClick() {
            @Override
            public void onClose(int position, String path) {
                // The position is checked against the list first; if it is out of range, only a
                // toast is shown and nothing changes.
                if (alselected != null && alselected.size() > position) {
                    // counts earlier duplicates of this path so the matching occurrence is removed from its folder list
                    int earlierCopies = 0;
                    for (int i = 0; i < position; i++) {
                        if (alselected.size() > i) {
                            if (alselected.get(i).equals(path)) {
                                earlierCopies++;
                            }
                        }
                    }
                    try {
                        alselected.remove(position);
                    } catch (Exception e) {
                    }
                    seladapter.notifyItemRemoved(position);
                    selected = alselected.size();
                    updateCount(selected);
                    // The map is keyed by parent folder, so the folder is derived from the removed
                    // path; if that folder is not a key, the map stays as it is.
                    ArrayList<String> setList = new ArrayList<>(mHashBucket.keySet());
                    int indexOfData = -1;
                    File f = new File(path);
                    String parentFolder = f.getParent();
                    if (setList.contains(parentFolder)) {
                        // alfolder is in the same order as the buckets given to the album adapter,
                        // so this index tells the adapter which tile's count to refresh.
                        indexOfData = alfolder.indexOf(parentFolder);
                        ArrayList<String> folderList = mHashBucket.get(parentFolder);
                        int len = folderList.size();
                        // Skips as many matches as there were earlier copies in the strip, e.g.
                        // strip [a, b, a] with position 2 closed gives earlierCopies 1, so the
                        // first "a" in the folder list is kept and the second is removed.
                        for (int i = 0; i < len; i++) {
                            if (folderList.get(i).equals(path)) {
                                if (earlierCopies == 0) {
                                    folderList.remove(i);
                                    mHashBucket.put(parentFolder, folderList);
                                    adapter.updateArrayList(folderList, parentFolder, indexOfData);
                                    break;
                                } else {
                                    earlierCopies--;
                                }
                            }
                        }
                    }
                    seladapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "Failed to remove selected image ,Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rcvsel.setAdapter(seladapter);
        // The strip container is made visible only when at least one image is selected.
        if (alselected.size() > 0) {
            lsel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the flattened selection into both shared path lists in PQYT_Utils, makes sure an
     * img_temp folder named after the app exists on external storage, then either warns or moves
     * on to cropping.
     */
    public void done(View view) {

        rcvalbum.setVisibility(View.GONE);
        // The overlay is shown and hidden again within this one call on the UI thread.
        relpbar.setVisibility(View.VISIBLE);

        ArrayList<String> selectedPaths = getSelectedList();
        PQYT_Utils.myUri.clear();
        PQYT_Utils.tempuri.clear();

        PQYT_Utils.myUri.addAll(selectedPaths);
        PQYT_Utils.tempuri.addAll(selectedPaths);
        relpbar.setVisibility(View.GONE);
        rcvalbum.setVisibility(View.VISIBLE);
        int len = PQYT_Utils.myUri.size();

        String extDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        String appName = getResources().getString(R.string.app_name);
        File file = new File(extDirectory + "/" + appName + "/" + "img_temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        // When a limit is set, the count must match it exactly: with maxlimit 5 and 3 picked, a
        // toast is shown and the screen stays; with maxlimit 0, any count, even none, goes on.
        if (maxlimit > 0 && len != maxlimit)
            Toast.makeText(this.getApplicationContext(), "Select At Least " + maxlimit + " Images ...", Toast.LENGTH_SHORT).show();
        else {
            // The from_ss_magic flag picks the crop screen; both branches first store the map in
            // PQYT_Utils.mHashBucketmusicbit, which Call later passes back in as "hash".
            if(PQYT_Util.from_ss_magic) {
                PQYT_Utils.mHashBucketmusicbit =mHashBucket;

                // finish only schedules this activity to close, so the startActivity call after it
                // still runs.
                finish();

                Intent intent = new Intent(this, PQYT_CropActivity.class);
                startActivity(intent);
            }
            else {

                PQYT_Utils.mHashBucketmusicbit = mHashBucket;
                finish();
                Intent intent = new Intent(this, PQYT_ImageCropActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Joins each folder's list in the map's key order, which HashMap does not define, so the order
     * across folders may differ from the order of picking; folders with a null list are skipped.
     */
    public ArrayList<String> getSelectedList() {
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> setList = new ArrayList<String>(mHashBucket.keySet());
        int len = setList.size();
        for (int i = 0; i < len; i++) {
            ArrayList<String> folderList = mHashBucket.get(setList.get(i));
            if (folderList != null) {
                list.addAll(folderList);
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data leaves the selection unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_IMAGES:
                    final ArrayList<String> list = data.getStringArrayListExtra("selected");
                    // The returned map replaces the current one outright rather than being merged.
                    mHashBucket = (HashMap<String, ArrayList<String>>) data.getSerializableExtra("hashsel");
                    handleBucketChange(spos, list);
                    break;
            }
        }
    }

    /**
     * Does nothing until LoadTask has created the album adapter; after that, the tile counts, the
     * total and the strip are all rebuilt from mHashBucket.
     */
    private void handleBucketChange(int pos, ArrayList<String> list) {
        if (adapter != null) {
            adapter.setSelectedCount(mHashBucket);
            alselected = getSelectedList();
            selected = alselected.size();
            updateCount(selected);
            seladapter.setSelectedList(alselected);
            if (alselected.size() > 0) {
                lsel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onPreExecute resets the list and installs a new adapter on the UI thread, doInBackground
     * forwards each folder found through publishProgress, and onProgressUpdate appends it to the
     * lists and the adapter one at a time.
     */
    public class LoadTask extends AsyncTask<Void, Bucket, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            albucket.clear();
            adapter = new AlbumAdapter(context);
            rcvalbum.setAdapter(adapter);
            // A selection passed in through "hash" is applied here, so tiles show their counts
            // before any folder is opened.
            if (mHashBucket.keySet().size() > 0) {
                adapter.setSelectedCount(mHashBucket);
            }
        }

        @Override
        protected void onProgressUpdate(final Bucket... values) {
            super.onProgressUpdate(values);
            // Only values[0] is read, matching the single bucket sent by each publishProgress
            // call.
            albucket.add(values[0]);
            alfolder.add(values[0].getFolderpath());
            // onProgressUpdate already runs on the main thread, so runOnUiThread runs this block
            // at once.
            PQYT_HomeTab.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addBucket(values[0]);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Each bucket that Helper.getImageBuckets reports is published, so tiles are added one
            // by one instead of all at the end.
            Helper.getImageBuckets(context, new FolderScanListener() {
                @Override
                public void onFolderFound(Bucket bucket) {
                    publishProgress(bucket);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The overlay is hidden and the grid shown only once the scan returns.
            relpbar.setVisibility(View.GONE);
            rcvalbum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts and limits below 10 are padded to two digits, so 7 of 12 shows as "07/12". A maxlimit
     * of 0 or less means no limit, and only the count is shown.
     */
    private void updateCount(int count) {
        String s = "" + count;
        if (count < 10) {
            s = "0" + count;
        }
        String s1 = "" + maxlimit;
        if (maxlimit < 10) {
            s1 = "0" + maxlimit;
        }
        if (maxlimit > 0) {
            tvselect.setText("Select \n Max.");
            tvcount.setText(s + "/" + s1);
        } else {
            tvselect.setText("Selected images");
            tvcount.setText(s);
        }
    }

    /**
     * Scales a value from the 1080-wide design to the stored width, rounding down, e.g. width 1440
     * and w 361 give 519840/1080 = 481.
     */
    public int getWidth(int w) {
        return (width * w) / 1080;
    }

    /**
     * Same scaling against a 1920-tall design, e.g. height 2560 and h 150 give 200.
     */
    public int getHeight(int h) {
        return (height * h) / 1920;
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The flags are checked in this order: from_ss_magic, then txtedit, then a default that
        // only clears the shared lists and closes.
        if(PQYT_Util.from_ss_magic)
        {
            if (PQYT_Util.slideedit) {

                // Builds bundleurl#bundleprefeb$ followed by the paths joined with "#"; the
                // separator is dropped only at index finalimglist.size()-1, e.g. three paths with
                // a three-item finalimglist give "u#p$a#b#c".
                String path = QTO_util.bundleurl + "#" + QTO_util.bundleprefeb;
                path += "$";
                for (int k = 0; k < PQYT_Utils.myUri.size(); k++) {
                    Log.d("pathimg", PQYT_Utils.myUri.get(k));
                    if (k == QTO_util.finalimglist.size() - 1) {

                        path += PQYT_Utils.myUri.get(k);
                    } else {

                        path += PQYT_Utils.myUri.get(k) + "#";
                    }
                }
                // Delivered to the Unity object "UIManager" through its AddSlideshowPhotoImage
                // method.
                UnityPlayer.UnitySendMessage("UIManager","AddSlideshowPhotoImage",""+path);
                finish();
            } else {
                PQYT_Utils.myUri.clear();
                PQYT_Utils.tempuri.clear();
                PQYT_Utils.selectedImagesUri.clear();
                PQYT_Utils.createImageList.clear();
                PQYT_Utils.imageUri.clear();
                finish();
                Intent intent = new Intent(this, PQYT_Slide_Theme_List_3.class);
                // CLEAR_TOP removes any activities above an existing theme-list instance, so the
                // user returns to it rather than to a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        else if(PQYT_Util.txtedit)
        {
            // Tells the Unity "UIManager" object that nothing was chosen before closing.
            UnityPlayer.UnitySendMessage("UIManager", "SetMusicNothingnew", "s");
            finish();
        }
        else {
            PQYT_Utils.myUri.clear();
            PQYT_Utils.tempuri.clear();
            PQYT_Utils.selectedImagesUri.clear();
            PQYT_Utils.createImageList.clear();
            PQYT_Utils.imageUri.clear();
            finish();
        }
    }

    public void photos(View view) {

    }

    public void albums(View view) {

    }


    private FrameLayout flNativeAds;
    private AdLoader adLoader;
    private UnifiedNativeAdView nativeAdView;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();


    /**
     * Binds each asset view of the ad layout to the UnifiedNativeAdView before loading, so
     * populateNativeAdView can cast and fill them; the container stays hidden until an ad arrives.
     */
    private void initNativeAdvanceAds()
    {

        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView((MediaView)nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));


        PQYT_HomeTab.this.loadNativeAds();

    }

    /**
     * Optional assets (icon, star rating, advertiser) are set to INVISIBLE when missing, which
     * keeps their layout space; setNativeAd is called last, after every view is filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
        {
            public void onVideoEnd()
            {
                super.onVideoEnd();
            }
        });

        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView)adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    private void loadNativeAds() {

        // Video in the native ad starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        // Loads from the ad unit in PQYT_util.nativeid, using the request built by
        // ConsentSDK.getAdRequest.
        adLoader = new AdLoader.Builder(this, PQYT_util.nativeid)

                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // The ad is shown only once the loader reports that no further loads are
                        // pending.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                })
                .withAdListener(new AdListener()
        {
            public void onAdFailedToLoad(int errorCode)
            {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                adLoader.isLoading();
            }

        }).withNativeAdOptions(adOptions).build();

        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }

    InterstitialAd interstitialAds;
    InterstitialAd interstitialAds2;
    /**
     * Creates an interstitial for the PQYT_util.fullscreen unit and starts loading it with the
     * consent-aware request.
     */
    private void loadInterstitial() {

        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(PQYT_util.fullscreen);
        interstitialAds.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadInterstitial2() {

        interstitialAds2 = new InterstitialAd(this);
        interstitialAds2.setAdUnitId(PQYT_util.fullscreen);
        interstitialAds2.loadAd(ConsentSDK.getAdRequest(this));
    }

    @Override
    protected void onResume()
    {
        // Re-applies full-screen immersive-sticky mode on every resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onResume();

    }

    /**
     * Targets a ".my_temp" folder at the external storage root, tries mkdirs and then mkdir, and
     * returns the path whether or not either call created it.
     */
    public static String getHideOutputPathTemp(Context context)
    {
        String outputPath = Environment
                .getExternalStorageDirectory() + File.separator + ".my_temp";

        File file = new File(outputPath);
        file.mkdirs();
        if (!file.exists())
        {
            file.mkdir();
        }
        return outputPath;
    }

    /**
     * Sets both txtedit and slideedit to true, then opens this picker with the map saved in
     * PQYT_Utils.mHashBucketmusicbit, so earlier picks are restored.
     */
    public static void Call(Activity activity)
    {
        if(PQYT_Util.txtedit)
        {
            PQYT_Util.txtedit=true;
        }
        PQYT_Util.txtedit = true;
        PQYT_Util.slideedit = true;
        Intent intent = new Intent(activity, PQYT_HomeTab.class);
        intent.putExtra("hash",PQYT_Utils.mHashBucketmusicbit);
        activity.startActivity(intent);

    }

}
