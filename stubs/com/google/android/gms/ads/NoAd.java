// Part of the Google Mobile Ads stand-in: answers a request with "no ad" on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoAd {
    private NoAd() {
    }

    static void answer(Runnable before, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (before != null) before.run();
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
