package com.sysania.musicbeatsmaker;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.sysania.musicbeatsmaker.activity.PQYT_SelectActivity;
import com.sysania.musicbeatsmaker.imageselect.PQYT_HomeTab;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Util;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The slideshow themes; its category buttons open PQYT_Slide_Theme_List_4 with the category in nam.
 */
public class PQYT_Slide_Theme_List_3 extends PQYT_ThemeListBase {

    public static String nam = "";
    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    String pack() {
        return "Slideshow";
    }

    @Override
    String category() {
        return null;
    }

    @Override
    RecyclerView.Adapter newAdapter(ArrayList<PQYT_Model_online> list) {
        return new PQYT_Slide_AlbumsAdapter(this, list);
    }

    @Override
    List<UnifiedNativeAd> nativeAds() {
        return mNativeAds;
    }

    @Override
    void openCategory(String name) {
        nam = name;
        startActivity(new Intent(getApplicationContext(), PQYT_Slide_Theme_List_4.class));
    }

    @Override
    Class<?> backScreen() {
        return PQYT_SelectActivity.class;
    }

    /**
     * Opens the gallery picker for the theme whose settings the adapter has just read, with no
     * earlier selection: not in edit mode, empty image lists, no selection map.
     */
    public void nextClick(int position) {
        PQYT_Util.slideedit = false;
        PQYT_Util.txtedit = false;
        PQYT_Utils.myUri.clear();
        PQYT_Utils.tempuri.clear();
        PQYT_Utils.selectedImagesUri.clear();
        PQYT_Utils.createImageList.clear();
        PQYT_Utils.imageUri.clear();
        PQYT_Utils.mHashBucketmusicbit = new HashMap<>();
        startActivity(new Intent(this, PQYT_HomeTab.class));
        finish();
    }
}
