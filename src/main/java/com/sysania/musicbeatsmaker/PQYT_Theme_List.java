/*
 * Shows a two-column grid of online video entries fetched from a server, mixes native ad
 * placeholders into it, and lets the user pick a theme category. On each resume the list is
 * cleared, and a background task posts a form to the server. The task parses the returned posts
 * array into model entries and installs a new adapter on that same list. Only then are native ads
 * requested, with the count sized to the number of entries; as they arrive, placeholder entries
 * are inserted every four positions and the grid is refreshed. Category buttons store their choice
 * in the static field nam before opening the second theme list, and an adaptive banner is loaded
 * once its container has been laid out.
 */
package com.sysania.musicbeatsmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.hiren.beet.Louvre;
import com.sysania.musicbeatsmaker.activity.PQYT_SelectActivity;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PQYT_Theme_List extends Activity {

   // ImageView
    ImageView popular, love, festival, friendship, birthday,wish,patriotism, patriotism_btn;
    /**
     * Category label set by a button before this screen finishes; static, so it stays readable
     * after the activity is gone.
     */
    public static String nam = "";
    /**
     * Native ads for the current list. It is cleared at the start of each load, and ad
     * placeholders refer to ads by their order here.
     */
    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * How many native ads to request; recomputed from the entry count before each load.
     */
    public static int NUMBER_OF_ADS = 4;
    RecyclerView gd;
    PQYT_AlbumsAdapter adapter;
    ProgressDialog pd;
    /**
     * Second part of the last parsed "filesize" value. Ad placeholders are also given it, so they
     * carry the value from the last post.
     */
    String no;
    /**
     * Entries shown by the grid, both posts and ad placeholders. The adapter is built on this same
     * list, so insertions show after notifyDataSetChanged.
     */
    ArrayList<PQYT_Model_online> bundle = new ArrayList<>();
    private AdLoader adLoader;
    /**
     * Index of the next ad placeholder within mNativeAds; reset with each load.
     */
    int adpos = 0;
    /**
     * Keeps the layout listener from loading the banner again on later layout passes.
     */
    private boolean initialLayoutComplete = false;
    private FrameLayout adContainerView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pqyt_activity_theme__list);
        gd = findViewById(R.id.recycler_view);

        PQYT_Util.from_ss_magic = false;

        Louvre.totalphoto = 1;
        MobileAds.initialize(this);
        adContainerView = findViewById(R.id.ad_view_container);

        popular = findViewById(R.id.magical_btn);
        love = findViewById(R.id.lyrical_btn);
        birthday = findViewById(R.id.love_btn);
        festival = findViewById(R.id.birthday_btn);
        friendship = findViewById(R.id.tiktok_btn);
        wish = findViewById(R.id.particle_btn);
        patriotism = findViewById(R.id.partsiom_btn);

        // Every category button takes the same steps: store its label in nam, open the second
        // theme list, and finish this screen so it leaves the back stack.
        love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nam = "Love";
                Intent it_love = new Intent(getApplicationContext(), PQYT_Theme_List_2.class);
                startActivity(it_love);
                finish();
            }
        });
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nam = "Birthday";
                Intent it_birthday = new Intent(getApplicationContext(), PQYT_Theme_List_2.class);
                startActivity(it_birthday);
                finish();
            }
        });
        festival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nam = "Festival";
                Intent it_festival = new Intent(getApplicationContext(), PQYT_Theme_List_2.class);
                startActivity(it_festival);
                finish();
            }
        });
        friendship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nam = "Friend";
                Intent it_friendship = new Intent(getApplicationContext(), PQYT_Theme_List_2.class);
                startActivity(it_friendship);
                finish();
            }
        });
        wish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nam = "Wish";
                Intent it_wish = new Intent(getApplicationContext(), PQYT_Theme_List_2.class);
                startActivity(it_wish);
                finish();
            }
        });
        patriotism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nam = "Patriotism";
                Intent it_patriotism = new Intent(getApplicationContext(), PQYT_Theme_List_2.class);
                startActivity(it_patriotism);
                finish();
            }
        });


        // The container's width is only known after layout, so the adaptive banner is sized and
        // loaded from the first global layout callback.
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

        ((ImageView) findViewById(R.id.imageViewBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Two columns with 5 dp spacing that includes the outer edges; at density 3 that spacing
        // is 15 px.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        gd.setLayoutManager(mLayoutManager);
        gd.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));
        gd.setItemAnimator(new DefaultItemAnimator());
        gd.setAdapter(adapter);
    }

    /**
     * Clears earlier ads, resets the placeholder index and requests NUMBER_OF_ADS native ads in
     * one batch. Results arrive through callbacks, so placeholders are inserted later, not when
     * this returns.
     */
    private void loadNativeAds() {

        // The ads of an earlier resume are dropped, so each load inserts only its own.
        mNativeAds.clear();
        adpos = 0;
        AdLoader.Builder builder = new AdLoader.Builder(this, PQYT_util.nativeid);
        // Each loaded ad is appended, but insertion waits until the loader reports it is done, so
        // placeholders are added once for the whole batch.
        adLoader = builder.forUnifiedNativeAd(unifiedNativeAd -> {
                    mNativeAds.add(unifiedNativeAd);
                    if (!adLoader.isLoading()) {
                        insertAdsInMenuItems();
                    }
                }).withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A native ad failed to load, check if the ad loader has finished loading
                                // and if so, insert the ads into the list.
                                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                        + " load another.");
                                // If the batch is finished, whatever ads did arrive are inserted;
                                // otherwise the grid is only refreshed and later callbacks handle
                                // insertion.
                                if (!adLoader.isLoading()) {
                                    insertAdsInMenuItems();
                                } else {
                                    loadMenu();
                                }
                            }
                        }).build();

        // Load the native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);

    }


    /**
     * With no ads the grid is only refreshed. Otherwise the first placeholder goes at position 4,
     * or at the end of the list when it has 1 to 3 entries, and each later one goes four further
     * on. Example: 12 entries and 3 ads give placeholders at 4, 8 and 12, for 15 entries.
     */
    private void insertAdsInMenuItems() {
        if (mNativeAds.size() <= 0) {
            loadMenu();
            return;
        }

        int index = 3;

        if (bundle.size() == 1) {
            index = 1;
        } else if (bundle.size() == 2) {
            index = 2;
        } else if (bundle.size() == 3) {
            index = 3;
        } else {
            index = 4;
        }


        // An index past the end of the list throws, and that ad gets no placeholder. Indexes only
        // grow, so once one ad is skipped all later ones are too, and adpos stays equal to each
        // placed ad's position in mNativeAds.
        for (UnifiedNativeAd ad : mNativeAds) {
            try {
                // Path "ss" marks an ad slot; the fourth field carries adpos as text.
                bundle.add(index, new PQYT_Model_online("ss", false, false, "" + adpos, no, ""));
                adpos++;
                index = index + 4;
            } catch (IndexOutOfBoundsException e) {
            }
        }
        loadMenu();
    }


    /**
     * Refreshes the grid from bundle. The adapter has to exist already, which onPostExecute
     * ensures before any ads are requested.
     */
    public void loadMenu() {
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Clearing here makes each resume rebuild the list from a fresh response instead of
        // appending the same posts again.
        try {
            bundle.clear();
        } catch (NullPointerException e) {
        }
        LoadVideoTask loadVideoTask = new LoadVideoTask();
        loadVideoTask.execute();
    }

    
    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Rounds the scaled value to whole pixels, for example 5 dp at density 2.75 is 13.75,
        // giving 14.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Fetches the post list off the main thread, then builds the grid on the main thread. A
     * non-cancelable progress dialog covers the wait from onPreExecute to onPostExecute.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(PQYT_Theme_List.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... arg0) {

            OkHttpClient client = new OkHttpClient();

            // Form fields posted to the server: a fixed package name and the password held in
            // pass.
            RequestBody formBody = new FormBody.Builder()
                    .add("package", "Lovi")
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url(PQYT_util.server + "getvideostatusfortest.php")
                    .post(formBody)
                    .build();


            // Try-with-resources closes the response. A non-success status is turned into an
            // IOException, so both it and network errors end in a null result.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                // Get response body
                return response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            // A null result leaves the grid as it is and requests no ads.
            if (s != null) {
                Log.d("RESPONE_RESPONE", s);
                try {
                    JSONObject mainObj = new JSONObject(s);
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    JSONArray postsArray = dataObj.getJSONArray("posts");

                    for (int i = 0; i < postsArray.length(); i++) {

                        JSONObject postmainObj = postsArray.getJSONObject(i);
                        String path = postmainObj.getString("file_name");
                        String prefName = postmainObj.getString("filesize");

                        String[] firstSplit = new String[0];
                        try {
                            // Splits "filesize" at '/': "abc/7" gives prefName "abc" and no "7".
                            firstSplit = prefName.split("/");

                            no = firstSplit[1];
                            prefName = firstSplit[0];
                            PQYT_util.crop = false;
                        } catch (NullPointerException e) {
                            PQYT_util.crop = false;
                        }

                        // Each post becomes an entry holding its file name, the first part of
                        // "filesize" and the current no.
                        bundle.add(new PQYT_Model_online(path, false, false, prefName, no, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSON error stops parsing, but entries already added are still shown by the new
                // adapter.
                adapter = new PQYT_AlbumsAdapter(PQYT_Theme_List.this, bundle);
                gd.setAdapter(adapter);

                // One ad for 1 to 3 entries; otherwise one per four entries, capped at five. For
                // example, 10 entries give 2 ads, 30 give 7 capped to 5, and 0 give 0.
                int size = bundle.size();
                if (size == 1) {
                    NUMBER_OF_ADS = 1;
                } else if (size == 2) {
                    NUMBER_OF_ADS = 1;
                } else if (size == 3) {
                    NUMBER_OF_ADS = 1;
                } else {
                    NUMBER_OF_ADS = size / 4;
                    if (NUMBER_OF_ADS > 5)
                        NUMBER_OF_ADS = 5;
                }

                // Ads are requested only after the adapter exists, because their callbacks refresh
                // it.
                loadNativeAds();


            }
        }
    }

    /**
     * Sets per-cell offsets so gaps stay even across columns; with includeEdge the outer edges
     * also get the full spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;


        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;


        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 2 and spacing 10: column 0 gets left 10 and right 5,
                // column 1 gets left 5 and right 10, so the inner gap and both edges are all 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset while every row gets a bottom one, so the
                // space between rows equals spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 5, and column 1 gets left 5 and
                // right 0; rows after the first get top spacing instead.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }

        }
    }

    /**
     * Back returns to the select screen; CLEAR_TOP drops activities above an existing instance of
     * it, and this one finishes.
     */
    @Override
    public void onBackPressed() {
        Intent bk = new Intent(this, PQYT_SelectActivity.class);
        bk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(bk);
        finish();
    }

    AdView adView;
    private PublisherAdView admobadView;

    private void loadBanner() {
    }

    /**
     * Replaces whatever is in the container with a new publisher banner of the given size and
     * starts loading it. The request registers one test device id.
     */
    private void loadBanner(AdSize adSize) {
        // Create an ad request.
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(PQYT_util.banner);
        admobadView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);
        admobadView.setAdSizes(adSize);
        PublisherAdRequest adRequest =
                new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        // Start loading the ad in the background.
        admobadView.loadAd(adRequest);
    }

    /**
     * The adaptive size call takes dp, so the container width in pixels is divided by density:
     * 1080 px at density 2.75 gives 392 dp. The screen width is used when the container reports 0.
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

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }


    /**
     * Sent as the password field of the server form.
     */
    private String pass = "YOUR_API_PASSWORD";
}
