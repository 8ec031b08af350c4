package com.sysania.musicbeatsmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What PQYT_Theme_List_2, PQYT_Slide_Theme_List_3 and _4 share: the pqyt_activity_theme__list
 * screen, a two-column grid of the themes of one package (and category) fetched from the content
 * server on every resume, native ad rows when ads load, category buttons and back.
 */
public abstract class PQYT_ThemeListBase extends Activity {

    // The category buttons of the layout and the category each one opens.
    static final int[] CATEGORY_BUTTONS = {R.id.lyrical_btn, R.id.love_btn, R.id.birthday_btn,
            R.id.tiktok_btn, R.id.particle_btn, R.id.partsiom_btn};
    static final String[] CATEGORIES = {"Love", "Birthday", "Festival", "Friend", "Wish", "Patriotism"};

    RecyclerView gd;
    RecyclerView.Adapter adapter;
    ArrayList<PQYT_Model_online> bundle = new ArrayList<>();
    ProgressDialog pd;
    private AdLoader adLoader;

    /** The form's package, "Lovi" or "Slideshow". */
    abstract String pack();

    /** The form's category, or null for the whole package. */
    abstract String category();

    abstract RecyclerView.Adapter newAdapter(ArrayList<PQYT_Model_online> list);

    /** The static list the adapter reads its ads from. */
    abstract List<UnifiedNativeAd> nativeAds();

    /** Opens the list of one category. */
    abstract void openCategory(String name);

    /** The screen back returns to. */
    abstract Class<?> backScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pqyt_activity_theme__list);
        gd = findViewById(R.id.recycler_view);
        gd.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = newAdapter(bundle);
        gd.setAdapter(adapter);

        for (int i = 0; i < CATEGORY_BUTTONS.length; i++) {
            final String name = CATEGORIES[i];
            findViewById(CATEGORY_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(name);
                    finish();
                }
            });
        }
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadThemesTask().execute();
    }

    @Override
    public void onBackPressed() {
        Intent bk = new Intent(this, backScreen());
        bk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(bk);
        finish();
    }

    /**
     * POSTs package, password and (when not null) category to the content server and makes one
     * row per post: file_name is the path, filesize "prefname/number". A failed request gives an
     * empty list; a malformed answer keeps the rows read before the fault.
     */
    static ArrayList<PQYT_Model_online> loadThemes(String pack, String category) {
        ArrayList<PQYT_Model_online> list = new ArrayList<>();
        FormBody.Builder form = new FormBody.Builder()
                .add("package", pack)
                .add("password", "YOUR_API_PASSWORD");
        if (category != null) {
            form.add("category", category);
        }
        Request request = new Request.Builder()
                .url(PQYT_util.server + "getvideostatusfortest.php")
                .post(form.build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            JSONArray posts = new JSONObject(response.body().string()).getJSONObject("data").getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                String[] size = post.getString("filesize").split("/");
                list.add(new PQYT_Model_online(post.getString("file_name"), false, false, size[0], size[1], ""));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        return list;
    }

    private class LoadThemesTask extends AsyncTask<Void, Void, ArrayList<PQYT_Model_online>> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(PQYT_ThemeListBase.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected ArrayList<PQYT_Model_online> doInBackground(Void... voids) {
            return loadThemes(pack(), category());
        }

        @Override
        protected void onPostExecute(ArrayList<PQYT_Model_online> themes) {
            pd.dismiss();
            bundle.clear();
            bundle.addAll(themes);
            adapter.notifyDataSetChanged();
            // Ad rows go after every 4 themes, so short lists get none.
            if (bundle.size() >= 4) {
                loadNativeAds(Math.min(bundle.size() / 4, 5));
            }
        }
    }

    private void loadNativeAds(int count) {
        final List<UnifiedNativeAd> ads = nativeAds();
        ads.clear();
        adLoader = new AdLoader.Builder(this, PQYT_util.nativeid).forUnifiedNativeAd(unifiedNativeAd -> {
            ads.add(unifiedNativeAd);
            if (!adLoader.isLoading()) {
                insertAds();
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!adLoader.isLoading()) {
                    insertAds();
                }
            }
        }).build();
        adLoader.loadAds(new AdRequest.Builder().build(), count);
    }

    // Each loaded ad becomes a row with path "ss" whose prefname is the ad's index, after every 4 themes.
    private void insertAds() {
        for (int i = 0; i < nativeAds().size() && 5 * i + 4 <= bundle.size(); i++) {
            bundle.add(5 * i + 4, new PQYT_Model_online("ss", false, false, "" + i, "", ""));
        }
        adapter.notifyDataSetChanged();
    }
}
