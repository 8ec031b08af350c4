package com.sysania.musicbeatsmaker;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow themes of one category, PQYT_Slide_Theme_List_3.nam.
 */
public class PQYT_Slide_Theme_List_4 extends PQYT_ThemeListBase {

    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    String pack() {
        return "Slideshow";
    }

    @Override
    String category() {
        return PQYT_Slide_Theme_List_3.nam;
    }

    @Override
    RecyclerView.Adapter newAdapter(ArrayList<PQYT_Model_online> list) {
        return new PQYT_Slide_AlbumsAdapter2(this, list);
    }

    @Override
    List<UnifiedNativeAd> nativeAds() {
        return mNativeAds;
    }

    @Override
    void openCategory(String name) {
        PQYT_Slide_Theme_List_3.nam = name;
        startActivity(new Intent(getApplicationContext(), PQYT_Slide_Theme_List_4.class));
    }

    @Override
    Class<?> backScreen() {
        return PQYT_Slide_Theme_List_3.class;
    }

    public void nexxtclic(int position) {
        PQYT_Slide_Theme_List_3.openPicker(this);
    }
}
