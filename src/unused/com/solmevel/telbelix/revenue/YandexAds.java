/*
 * Holds at most one AdPackage, built for the ad type last passed in, and drops it as soon as that
 * type changes. load, updateAdType and showAd all record the new type before checking for a stale
 * package; load then builds a fresh one if none remains. The package is given this provider, and
 * dropStaleAdPackage compares the package's own type with its owner's current type. showAd and
 * both shouldShow checks return false.
 */
package com.solmevel.telbelix.revenue;

import android.content.Context;

import com.solmevel.telbelix.GlobalApp;

import callback.ImpressionCallback;
import storage.DataStore;

public final class YandexAds implements AdProvider {

    public final DataStore dataStore;
    public final AdListener adListener;

    public int adType = 0;
    public AdPackage adPackage = null;

    public YandexAds(GlobalApp app, DataStore store, AdListener adLoadListener) {
        this.dataStore = store;
        this.adListener = adLoadListener;
    }

    @Override
    public final void load(Context context, int i) {
        this.adType = i;
        this.dropStaleAdPackage();
        if (this.adPackage == null) {
            // The package receives this provider, which is how dropStaleAdPackage can reach the
            // owner's current type.
            this.adPackage = new AdPackage(this, context, this.adType);
        }

    }

    @Override
    public final void updateAdType(int i) {
        // A repeated type leaves the current package in place.
        if (this.adType != i) {
            this.adType = i;
            this.dropStaleAdPackage();
        }

    }

    @Override
    public final boolean showAd(int i, ImpressionCallback impressionCheckCallback) {
        this.adType = i;
        this.dropStaleAdPackage();
        AdPackage current = this.adPackage;
        // Showing is disabled here, so the result is always false.
        boolean shown = false;

        if (current != null && current.loaded) {

        }

        return shown;
    }

    @Override
    public final boolean shouldShowAfter(long l) {
        // Returns false for every time value.
        return false;
    }

    @Override
    public final boolean shouldShowFor(int i, int i2) {
        // Returns false for any pair of arguments.
        return false;
    }

    // Drops the loaded package once it was made for another ad type.
    public final void dropStaleAdPackage() {
        if (this.adPackage != null) {
            AdPackage current = this.adPackage;
            boolean stale;
            // Compares the type recorded in the package with its owner's current adType, which
            // every public entry point updates first.
            if (current.adType != current.owner.adType) {
                stale = true;
            } else {
                stale = false;
            }

            if (stale) {
                this.adPackage = null;
            }
        }

    }
}
