/*
 * Holds one interstitial request: the slot index, the scheduler round and the screen orientation
 * at creation, plus the loaded ad and its load time.
 */
package app.ads;

import android.content.Context;

import com.yandex.mobile.ads.interstitial.InterstitialAd;

import util.AppUtils;

/**
 * Состояние запроса межстраничного объявления.
 */
public final class InterstitialSlot {

    public final int slotIndex;
    public final int sequence;
    public final int configId;
    public final Context context;
    public final InterstitialProvider provider;
    public InterstitialAd ad;
    /**
     * Set once the slot is shown, has failed or is discarded, so later callbacks ignore it.
     */
    public boolean shown;
    public long loadedAt;

    public InterstitialSlot(final InterstitialProvider provider, final Context context,
            final int slotIndex, final int sequence) {

        this.provider = provider;
        this.ad = null;
        this.shown = false;
        this.loadedAt = 0;
        this.slotIndex = slotIndex;
        this.sequence = sequence;
        this.context = context;
        // shouldReload compares this value with the current orientation.
        this.configId = AppUtils.getOrientation(context);
    }
}
