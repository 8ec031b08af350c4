/*
 * Lets the user pick images from one image bucket in a three-column grid while keeping picks made
 * in other folders, then hands them back to the calling screen. Picks live in mHashBucket, a map
 * from a folder's parent-directory path to its chosen paths; it arrives in the launching intent
 * and goes back with RESULT_OK on back or done. LoadTask fills the grid from Helper's bucket scan,
 * and the horizontal strip shows every folder's picks, flattened by getSelectedList. onSelected
 * and the strip's close callback keep the map, both adapters and the counter in step, while a
 * native ad loads into a frame on the same screen.
 */
package com.sysania.musicbeatsmaker.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hiren.beet.util.ItemOffsetDecoration;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.gallery.adapter.ImageAdapter;
import com.sysania.musicbeatsmaker.gallery.adapter.SelectedAdapter;
import com.sysania.musicbeatsmaker.gallery.util.FileScanListener;
import com.sysania.musicbeatsmaker.gallery.util.Helper;
import com.sysania.musicbeatsmaker.gallery.util.MyHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the grid adapter's click listener, so ImageAdapter reports each pick through onSelected.
 */
public class ImageFile extends AppCompatActivity implements ImageAdapter.OnImageClick {

    /**
     * alipath gathers every path the scan reports. alselected is this folder's own pick list, the
     * same object mHashBucket holds under the folder key when that key exists.
     */
    ArrayList<String> alipath = new ArrayList<>(),alselected= new ArrayList<>();
    Context context;
    RecyclerView rcvimg,rcvsel;
    /**
     * selected caches the pick total across all folders. maxLimit comes from the "limit" extra and
     * is -1 when the caller sends none.
     */
    int selected,maxLimit;
    int width, height;
    private UnifiedNativeAdView nativeAdView;
    String bucketId,folpath;
    /**
     * Flattened picks of every folder, rebuilt from mHashBucket after each change and shown by the
     * strip.
     */
    ArrayList<String> alall = new ArrayList<>();
    LinearLayout lcount,lsel;
    SelectedAdapter seladapter;
    ImageView btnBack, btnNext;
    TextView tv_title, tvselect, tvcount;
    GridLayoutManager mLayoutManager;
    /**
     * Replaced in init by the caller's map, so picks made in other folders survive a visit here.
     */
    HashMap<String, ArrayList<String>> mHashBucket = new HashMap<>();
    RelativeLayout layoutToolbar, relpbar;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_file);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = ImageFile.this;
        initNativeAdvanceAds();
        tv_title = findViewById(R.id.tv_title);
        rcvimg = findViewById(R.id.rcvimg);
        btnNext = findViewById(R.id.btnNext);
        btnBack = findViewById(R.id.btn_back);
        layoutToolbar = findViewById(R.id.layoutToolbar);
        relpbar = findViewById(R.id.relpbar);
        rcvsel = findViewById(R.id.rcvselected);
        lsel = (LinearLayout) findViewById(R.id.linearsel);
        lcount = (LinearLayout) findViewById(R.id.linearcount);
        tvselect = (TextView) findViewById(R.id.tvselect);
        tvcount = (TextView) findViewById(R.id.tvcount);
        width = Helper.getWidth(ImageFile.this);
        height= Helper.getHeight(ImageFile.this);
        // width and height must be read before forUI, which scales every size from them, and forUI
        // runs before init fills the lists.
        forUI();
        init();
    }

    private void forUI() {
        // Sizes are given on a 1080 by 1920 design grid and scaled to the screen: on a
        // 720-pixel-wide screen the 90-unit button is 720 * 90 / 1080 = 60 pixels. The 15-pixel
        // margins are not scaled.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(getWidth(90), getHeight(90));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin=15;
        btnBack.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(getWidth(90), getHeight(90));
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.rightMargin=15;
        btnNext.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(getWidth(1080), getHeight(150));
        layoutToolbar.setLayoutParams(lp2);


        // Both bottom bars get the same scaled height, and MyHelper lifts the selection strip by
        // an unscaled bottom margin of 250.
        lsel.getLayoutParams().height = getHeight(230);
        MyHelper.setMargin(lsel,0,0, 0, 250);
        lcount.getLayoutParams().height = getHeight(230);

    }

    private void init() {
        bucketId = getIntent().getStringExtra("bucketid");
        folpath = getIntent().getStringExtra("folder");
        // -1 means no limit, which updateCount shows as a bare count.
        maxLimit = getIntent().getIntExtra("limit",-1);
        mHashBucket = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("hashsel");
        // Only this folder's list is taken. A folder with no picks yet gets an empty list, which
        // enters mHashBucket on the first onSelected.
        alselected = mHashBucket.get(folpath);
        if (alselected==null)
            alselected = new ArrayList<>();
        // setImages must come first. Executing LoadTask runs onPreExecute at once on this thread,
        // creating the grid adapter that setSelected's close callback and onSelected use.
        setImages();
        setSelected();
    }

    private void setImages(){
        mLayoutManager = new GridLayoutManager(context,3);
         rcvimg.setLayoutManager(mLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.gallery_item_offset);
         rcvimg.setClipToPadding(false);
         rcvimg.addItemDecoration(new ItemOffsetDecoration(spacingInPixels));
         rcvimg.setHasFixedSize(true);
        new LoadTask().execute();
    }

    private void setSelected(){
        rcvsel.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // The strip starts with every folder's picks, not just this one's, and the counter shows
        // their total.
        alall = getSelectedList();
        selected = alall.size();
        updateCount(selected);
        seladapter = new SelectedAdapter(context,alall,new SelectedAdapter.OnImageClick() {
            @Override
            public void onClose(int pos,String imgpath) {
                // how many copies of this path come before the removed position
                int count = 0;
                for (int i = 0;i<pos;i++){
                    if (alall.get(i).equals(imgpath))
                        count++;
                }
                // getSelectedList lays out each folder's list as one contiguous run of alall. So
                // when a path's copies all sit in one folder's list, count is also the copy's
                // index among equal entries there. Closing position 2 of [a, b, a] gives count 1,
                // so the second a is the one removed.
                alall.remove(pos);
                seladapter.notifyItemRemoved(pos);
                selected = alall.size();
                // The grid adapter gets the new total across folders, as in onPreExecute.
                adapter.setCount(selected);
                updateCount(selected);
                // Paths from this folder are removed through the grid adapter, and count picks
                // which duplicate goes.
                if (alselected.contains(imgpath)){
                    adapter.removeSelected(imgpath,count);
                }
                ArrayList<String> keylist = new ArrayList<>(mHashBucket.keySet());
                // Bucket keys are parent directory paths, so the removed path's own folder decides
                // which list in mHashBucket is edited. This folder's list is the grid adapter's own
                // list, which removeSelected has already edited, so only other folders' lists are.
                String key = new File(imgpath).getParent();
                if (keylist.contains(key) && mHashBucket.get(key) != alselected){
                    ArrayList<String> alf = mHashBucket.get(key);
                    // Skips count earlier equal entries, then removes the next one, matching the
                    // copy closed in the strip.
                    for (int i = 0;i<alf.size();i++){
                        if (alf.get(i).equals(imgpath)){
                            if (count==0) {
                                alf.remove(i);
                                mHashBucket.put(key, alf);
                                break;
                            }
                            count--;
                        }
                    }
                }
                seladapter.notifyDataSetChanged();
            }
        });
        rcvsel.setAdapter(seladapter);
        // The strip is shown only once it has something in it.
        if (alall.size()>0)
            lsel.setVisibility(View.VISIBLE);
    }
    @Override
    public void onSelected(String path) {
        // Keyed by the picked file's parent directory, the same key onClose derives. Both branches
        // store the adapter's whole list, replacing that folder's entry.
        String key = new File(path).getParent();
        ArrayList<String> alpath = adapter.getSelectedList();
        if (mHashBucket.containsKey(key))
            mHashBucket.put(key,alpath);
        else
            mHashBucket.put(key,alpath);
        // The total is rebuilt from the map, so picks from other folders stay counted.
        alall = getSelectedList();
        selected = alall.size();
        adapter.setCount(selected);
        updateCount(selected);
        // The strip is updated only while picks exist.
        if (alall.size()>0) {
            seladapter.setSelectedList(alall);
            lsel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layout click handler that returns this folder's picks under "selected" and the whole map
     * under "hashsel", like onBackPressed. It does nothing while adapter is null.
     */
    public void done(View view) {
        if (adapter!=null){
            ArrayList<String> alpath = adapter.getSelectedList();
            Intent intent = new Intent();
            intent.putExtra("selected", alpath);
            intent.putExtra("hashsel",mHashBucket);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Concatenates each folder's list in the HashMap's iteration order, so the order across
     * folders is not fixed. Duplicates are kept, null lists are skipped, and each call returns a
     * new list.
     */
    public ArrayList<String> getSelectedList(){
        ArrayList<String> ret = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>(mHashBucket.keySet());
        for (String key : keys){
            ArrayList<String> alpath = mHashBucket.get(key);
            if (alpath!=null){
                ret.addAll(alpath);
            }
        }
        return ret;
    }

    /**
     * Pads to two digits, so 3 picks with a limit of 20 show 03/20. A limit of zero or less shows
     * only the count, 03.
     */
    private void updateCount(int count){
        String c = count+"";
        if (count<10)
            c="0"+count;
        String m = maxLimit+"";
        if (maxLimit<10)
            m="0"+maxLimit;
        if (maxLimit>0){
            tvselect.setText("Select \n Max.");
            tvcount.setText(c+"/"+m);
        }else{
            tvselect.setText("Selected images");
            tvcount.setText(c);
        }
    }

    public int getWidth(int i) {
        // Multiplies before dividing, so integer division drops only the final fraction: a width
        // of 540 with i = 90 gives 45.
        return width * i / 1080;
    }

    public int getHeight(int i) {
        return height * i / 1920;
    }

    /**
     * Click handler that takes the same exit as the system back key.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Returns the picks instead of calling super, so leaving this way reports RESULT_OK with
        // the current map. While adapter is null the key press is ignored.
        if (adapter != null) {
            ArrayList<String> alpath = adapter.getSelectedList();
            Intent intent = new Intent();
            intent.putExtra("selected", alpath);
            intent.putExtra("hashsel", mHashBucket);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    ImageAdapter adapter;
    /**
     * Fills the grid from the bucket scan. setImages starts it once.
     */
    public class LoadTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rcvimg.setVisibility(View.GONE);
            relpbar.setVisibility(View.VISIBLE);
            alipath.clear();
            // A fresh adapter is seeded with this folder's picks, the total across all folders and
            // the limit before it is attached.
            adapter = new ImageAdapter(context, ImageFile.this);
            adapter.setSelected(alselected);
            adapter.setCount(getSelectedList().size());
            adapter.setMaxLimit(maxLimit);
            rcvimg.setAdapter(adapter);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Helper reports each image found in bucketId through the listener on the worker
            // thread. onProgressUpdate is called directly rather than through publishProgress, so
            // it runs on that thread too.
            Helper.getImagesByBucket(context, bucketId, new FileScanListener() {
                @Override
                public void onFileFoundListener(final String path) {
                    onProgressUpdate(path);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            Log.i("TAG", "onProgressUpdate: ");
            // This call arrives on the worker thread, so the view changes are posted to the main
            // thread. The first path found swaps the progress bar for the grid.
            ImageFile.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (relpbar.getVisibility() == View.VISIBLE){
                        relpbar.setVisibility(View.GONE);
                        rcvimg.setVisibility(View.VISIBLE);
                    }
                    // Paths are appended one at a time, so the grid grows while the scan runs.
                    alipath.add(values[0]);
                    adapter.addPath(values[0]);
                }
            });

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    private FrameLayout flNativeAds;

    /**
     * Registers each asset view with the ad view so the SDK can map the ad's parts to them, then
     * starts loading.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        flNativeAds.setVisibility(View.VISIBLE);
        loadNativeAds();
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        // The video callbacks only call through to the defaults.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Icon, star rating and advertiser are optional. When one is absent its view goes
        // INVISIBLE, keeping its space in the layout.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The ad is bound after every asset view is filled.
        adView.setNativeAd(nativeAd);
    }

    private AdLoader adLoader;

    private void loadNativeAds() {


        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        adLoader = new AdLoader.Builder(this, PQYT_util.nativeid)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad is shown only once the loader reports no load still in progress.
                        if (adLoader.isLoading()) {
                        } else {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure is only logged, and the frame stays as it was.
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                        if (adLoader.isLoading()) {
                        }
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        // The request is built by ConsentSDK rather than by a plain AdRequest builder.
        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }

}
