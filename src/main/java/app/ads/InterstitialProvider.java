/*
 * Keeps at most one interstitial request, an InterstitialSlot in pending, tagged with the
 * scheduler round it was made for. tryShow, load and shouldReload first copy the given sequence
 * into currentSequence and run discardPending, which drops a slot that is used up or from an older
 * round. The Yandex loader reports back through onAdLoaded, which stores the ad and marks the
 * scheduler ready, or through onAdFailedToLoad, which sends the slot index to AdScheduler.loadFrom
 * so the next slot is tried.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;

import com.solmevel.telbelix.AlvoliaPage;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import settings.AdsSettings;
import util.AppUtils;

/**
 * Провайдер межстраничных объявлений.
 * Загружает объявление заранее и показывает его по запросу.
 */
public final class InterstitialProvider implements AdSlotProvider, InterstitialAdLoadListener {

    public final AdScheduler scheduler;
    public final AdsSettings consent;
    /**
     * load does nothing while this is null.
     */
    public InterstitialAdLoader loader;
    public InterstitialSlot pending;
    public int currentSequence;

    public InterstitialProvider(final Context context, final AdsSettings consent,
            final Handler main, final AdScheduler scheduler) {

        this.loader = null;
        this.pending = null;
        this.currentSequence = 0;
        this.scheduler = scheduler;
        this.consent = consent;

        // The TaskRunner runs later on the main handler's thread with this provider and the
        // context.
        main.post(new TaskRunner(1, this, context));
    }

    /**
     * A slot that is not valid is marked shown so a late load callback ignores it, and its ad
     * reference is dropped.
     */
    public void discardPending() {
        if (this.pending != null && !hasValidPending()) {
            final InterstitialSlot slot = this.pending;
            slot.shown = true;
            if (slot.ad != null) {
                slot.ad = null;
            }
            this.pending = null;
        }
    }


    @Override
    public void setSequence(final int sequence) {
        // An unchanged sequence keeps the pending slot.
        if (this.currentSequence != sequence) {
            this.currentSequence = sequence;
            discardPending();
        }
    }

    @Override
    public boolean tryShow(final AlvoliaPage page, final int sequence) {
        currentSequence = sequence;
        discardPending();
        final InterstitialSlot slot = this.pending;
        boolean shown = false;
        // Only an unused slot holding a loaded ad can be shown.
        if (slot != null && !slot.shown && slot.ad != null) {
            // The slot is marked before show, so it counts as consumed even if show throws; any
            // exception is swallowed and the call still reports shown.
            slot.shown = true;
            try {
                slot.ad.show(page);
            } catch (Exception e) {
            }
            // The spent slot stays in pending until the next discardPending removes it.
            slot.ad = null;
            shown = true;
        }
        return shown;
    }

    @Override
    public void load(final Context context, final AdUnitConfig config, final int sequence) {
        currentSequence = sequence;
        discardPending();
        // After discardPending, a non-null pending belongs to this round, so a second load in the
        // same round leaves the running request alone.
        if (loader == null || pending != null) return;
        loader.cancelLoading();
        // Set before the request so the load callbacks find it; it records config.index, the round
        // and the current orientation.
        pending = new InterstitialSlot(this, context, config.index, sequence);
        final String unitId = (String) config.unitId;
        // A missing or empty unit id fails at once through onAdFailedToLoad, which passes control
        // to the next slot.
        if (unitId == null || unitId.isEmpty()) {
            onAdFailedToLoad(new AdRequestError(2, ""));
            return;
        }
        // Consent is passed to the SDK before each request.
        MobileAds.setUserConsent(consent.userConsent);
        loader.loadAd(new AdRequestConfiguration.Builder(unitId).build());
    }

    @Override
    public boolean isStale(final long now) {
        final InterstitialSlot slot = this.pending;
        if (slot == null || slot.ad == null) return false;
        final long loaded = slot.loadedAt;
        // With loadedAt 10000, now 12701 is stale and 12700 is not; a now below loadedAt is stale
        // too.
        return now < loaded || (now - loaded) > 2700L;
    }

    public boolean hasValidPending() {
        final InterstitialSlot slot = pending;
        // A slot is valid only if it has not been used and was made in the round that
        // currentSequence now holds.
        return slot != null && !slot.shown && slot.sequence == slot.provider.currentSequence;
    }

    @Override
    public boolean shouldReload(final int sequence, final int configId) {
        currentSequence = sequence;
        discardPending();
        final InterstitialSlot slot = this.pending;
        // True only for a loaded ad made under an orientation other than configId.
        return slot != null && slot.ad != null && slot.configId != configId;
    }

    @Override
    public void onAdFailedToLoad(final AdRequestError error) {
        // Callbacks for a dropped or older slot are ignored.
        if (!hasValidPending()) return;

        final InterstitialSlot slot = this.pending;
        if (slot.shown) return;

        // Marked used so that a repeated callback is ignored and the next discardPending removes
        // the slot.
        slot.shown = true;
        final int reqSequence = slot.sequence;
        final InterstitialProvider provider = slot.provider;

        if (reqSequence == provider.currentSequence) {
            // The scheduler then loads slotIndex + 1 or ends the round.
            provider.scheduler.loadFrom(slot.context, slot.slotIndex, reqSequence);
        } else {
            provider.discardPending();
        }
    }

    @Override
    public void onAdLoaded(final InterstitialAd ad) {
        if (!hasValidPending()) return;

        final InterstitialSlot slot = this.pending;
        final InterstitialProvider provider = slot.provider;
        final int reqSequence = slot.sequence;

        if (slot.shown) return;

        // An ad that arrives for an older round is thrown away.
        if (reqSequence != provider.currentSequence) {
            slot.shown = true;
            provider.discardPending();
            return;
        }

        slot.ad = ad;
        slot.loadedAt = AppUtils.now();

        final AdScheduler sched = provider.scheduler;
        // If the scheduler has moved on, resyncing makes this provider see the new sequence and
        // discard the ad just stored.
        if (sched.sequence != reqSequence) {
            sched.notifySlotChanged();
        } else {
            sched.assetReady = true;
            // requestTime starts the 2700 wait that AdScheduler.checkStale enforces.
            sched.requestTime = AppUtils.now();
        }
    }
}
