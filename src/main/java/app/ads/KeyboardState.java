/*
 * Serves as an ad slot by passing every AdSlotProvider call unchanged to its InterstitialProvider,
 * which does the loading, the staleness checks and the showing. The four-argument constructor
 * builds that provider with kind 0. The (kind, byte) constructor leaves interstitial null, and
 * such an instance carries only the keyboard fields, which are held as plain Objects apart from
 * letterCount.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;

import com.solmevel.telbelix.AlvoliaPage;

import settings.AdsSettings;

/**
 * R8 merged two roles under this name. Ad role: AdScheduler's primary slot, an interstitial for
 * the config's main unit, loaded and shown through its own InterstitialProvider. Keyboard role:
 * KeyboardView's letter state (letter count, key buffer, filled keys, letter grid, controller).
 */
public final class KeyboardState implements AdSlotProvider {

    public final InterstitialProvider interstitial;

    public final int kind;
    public int letterCount;
    public Object buffer;
    public Object filled;
    public Object letterGrid;
    public Object controller;

    public KeyboardState(final Context context, final AdsSettings consent, final Handler main,
            final AdScheduler scheduler) {
        this.kind = 0;
        // The consent settings and main-thread handler go only to the provider; this class keeps
        // no other reference to them.
        this.interstitial = new InterstitialProvider(context, consent, main, scheduler);
    }

    public KeyboardState(final int kind, final byte unused) {
        this.kind = kind;
        this.interstitial = null;
    }

    @Override
    public void setSequence(final int sequence) {
        interstitial.setSequence(sequence);
    }

    @Override
    public boolean tryShow(final AlvoliaPage page, final int sequence) {
        return interstitial.tryShow(page, sequence);
    }

    @Override
    public void load(final Context context, final AdUnitConfig config, final int sequence) {
        interstitial.load(context, config, sequence);
    }

    @Override
    public boolean isStale(final long now) {
        return interstitial.isStale(now);
    }

    @Override
    public boolean shouldReload(final int sequence, final int configId) {
        return interstitial.shouldReload(sequence, configId);
    }
}
