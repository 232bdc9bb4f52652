// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.MobileAds (the SDK is not served and its
// ad service can't be had here): initialization completes at once, on the main thread; nothing is sent.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {

    /** The last consent for personalised ads that the app gave. */
    static boolean userConsent;

    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
