/*
 * Creates the interstitial loader once the Mobile Ads SDK reports that initialization is complete,
 * registers the provider as its load listener, and stores the loader on the provider.
 */
package app.ads;

import android.content.Context;

import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

/**
 * Ends TaskRunner kind 1: once Mobile Ads is initialized, the provider gets its interstitial
 * loader, and its load() can send requests from then on.
 */
public final class InitCallback implements InitializationListener {

    public final int kind;
    public final InterstitialProvider provider;
    public final Context context;

    public InitCallback(final int kind, final InterstitialProvider provider, final Context context) {
        this.kind = kind;
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void onInitializationCompleted() {
        final InterstitialAdLoader loader = new InterstitialAdLoader(context);
        loader.setAdLoadListener(provider);
        // The loader is stored only after its listener is attached, so once provider.loader is
        // set, its load results reach the provider.
        provider.loader = loader;
    }
}
