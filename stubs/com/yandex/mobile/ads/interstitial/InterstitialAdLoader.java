// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.interstitial.InterstitialAdLoader (SDK not served,
// no ad service here): a load for a non-empty ad unit succeeds on the main thread, as the SDK answers; it
// fetches nothing. An empty unit fails with code 2 (invalid request).
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public final class InterstitialAdLoader {

    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        final String unitId = configuration.getAdUnitId();
        // The token lets cancelLoading drop the answers still pending.
        main.postAtTime(() -> {
            if (listener == null) return;
            if (unitId == null || unitId.isEmpty()) {
                listener.onAdFailedToLoad(new AdRequestError(2, "Invalid request"));
            } else {
                listener.onAdLoaded(new InterstitialAd(unitId));
            }
        }, this, android.os.SystemClock.uptimeMillis());
    }

    public void cancelLoading() {
        main.removeCallbacksAndMessages(this);
    }
}
