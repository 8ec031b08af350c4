// A stand-in for Google Mobile Ads' PublisherAdView: a banner view that gets no ad and stays empty.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... sizes) {
    }

    /** No ad is served, so the banner stays empty. */
    public void loadAd(PublisherAdRequest request) {
    }
}
