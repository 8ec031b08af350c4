// A stand-in for Google Mobile Ads' AdListener: the callbacks the project overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
