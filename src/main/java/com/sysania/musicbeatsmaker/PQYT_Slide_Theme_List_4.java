package com.sysania.musicbeatsmaker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow themes of one category, PQYT_Slide_Theme_List_3.nam; its category buttons and
 * its themes' taps work as in PQYT_Slide_Theme_List_3.
 */
public class PQYT_Slide_Theme_List_4 extends PQYT_Slide_Theme_List_3 {

    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    String category() {
        return nam;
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
    Class<?> backScreen() {
        return PQYT_Slide_Theme_List_3.class;
    }
}
