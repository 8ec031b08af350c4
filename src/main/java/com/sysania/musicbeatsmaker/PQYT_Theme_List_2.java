/*
 * Lists the "Lovi" package's themes for the category held in the shared static
 * PQYT_Theme_List.nam, shown through PQYT_AlbumsAdapter_2; back returns to PQYT_Theme_List with
 * CLEAR_TOP.
 */
package com.sysania.musicbeatsmaker;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo themes of one category, PQYT_Theme_List.nam.
 */
public class PQYT_Theme_List_2 extends PQYT_ThemeListBase {

    /**
     * Kept separate from the slideshow lists' static ad lists. loadNativeAds clears it before each
     * load, so the ad rows match this screen's latest fetch.
     */
    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    String pack() {
        return "Lovi";
    }

    @Override
    String category() {
        return PQYT_Theme_List.nam;
    }

    @Override
    RecyclerView.Adapter newAdapter(ArrayList<PQYT_Model_online> list) {
        return new PQYT_AlbumsAdapter_2(this, list);
    }

    @Override
    List<UnifiedNativeAd> nativeAds() {
        return mNativeAds;
    }

    @Override
    void openCategory(String name) {
        // nam is written before the new instance starts because that instance's fetch reads it
        // through category(). The base's click handler then finishes the current copy of this
        // screen.
        PQYT_Theme_List.nam = name;
        startActivity(new Intent(getApplicationContext(), PQYT_Theme_List_2.class));
    }

    @Override
    Class<?> backScreen() {
        return PQYT_Theme_List.class;
    }
}
