// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.interstitial.InterstitialAd (SDK not served): a
// loaded interstitial; show draws nothing, it only logs that the ad was shown.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.util.Log;

public final class InterstitialAd {

    private final String adUnitId;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void show(Activity activity) {
        Log.i("MobileAds", "interstitial " + adUnitId + " shown on " + activity.getClass().getSimpleName());
    }
}
