/*
 * Serves three separate jobs, chosen by constructor. The Context constructor registers the
 * remote-config defaults and reads the config into both entries; later readAdConfig calls rebuild
 * the ad settings from the active values. The referrer constructor keeps a client and settings for
 * the one callback that records the install source and closes the client. The AssetManager
 * constructor keeps the assets and a MultiTypeHolder, from which size counts the levels.
 */
package config;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solmevel.telbelix.StartPage;

import java.util.HashMap;
import java.util.Map;

import adconfig.AdConfig;
import adconfig.AdConfigEntry;
import app.ui.background.MultiTypeHolder;
import settings.AdsSettings;
import store.AssetHolder;

/**
 * R8 merged several roles under this name.
 * Remote-config role (kind 29, the shared {@link #instance}): the remote config with the app's
 * defaults, and the ad settings read from it in {@link #entries}.
 * Install-referrer role: the listener StartPage hands to InstallReferrerClient; it stores where
 * the user came from (USER_SRC) and that the referrer was checked.
 * Level-data role: the level pack read from the asset shades.bin.
 */
public final class AdConfigHolder implements InstallReferrerStateListener {

    /** The remote-config holder, created on first use by AdScheduler or StartPage. */
    public static AdConfigHolder instance;

    /** Used while no remote-config holder exists. */
    public static final long DEFAULT_INTERVAL_SECONDS = 180L;

    /**
     * Set only by the Context constructor.
     */
    public int kind;
    /** The FirebaseRemoteConfig. */
    public Object remoteConfig;
    /** AdConfigEntry[]: [0] the app's defaults, [1] the AdConfig in force. */
    public Object entries;

    public InstallReferrerClient referrerClient;
    public AdsSettings settings;

    public AdConfigHolder(Context context, int kind) {
        this.kind = kind;
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("ad_unit_id", "demo-interstitial-yandex");
        defaults.put("ad_unit_id_2", "demo-interstitial-yandex");
        defaults.put("ad_blocked_makers", "");
        defaults.put("ad_interval", DEFAULT_INTERVAL_SECONDS);
        defaults.put("rate_mode", 1L);
        defaults.put("promo_type", 0L);
        defaults.put("promo_format", "");
        config.setDefaultsAsync(defaults);
        this.remoteConfig = config;
        // Two separate AdConfig objects, so replacing [1] later leaves [0] as it was first read.
        this.entries = new AdConfigEntry[]{readAdConfig(), readAdConfig()};
    }

    public AdConfigHolder(InstallReferrerClient client, AdsSettings settings, StartPage page) {
        this.referrerClient = client;
        this.settings = settings;
    }

    /** Level-data role: the AssetManager the pack is read from. */
    public Object data;
    /** The pack's reader, a MultiTypeHolder of type 18; its value is the level table (store.AssetHolder). */
    public Object loader;
    /** The levels' saved progress, LevelState[] (state.LevelStates.data). */
    public Object levels;

    public AdConfigHolder(AssetManager assets) {
        this.data = assets;
        this.loader = new MultiTypeHolder(18);
    }

    /** Number of levels in the pack, 0 until it is read. */
    public int size() {
        // offsets works as fence posts: n + 1 entries bound n levels, so 5 offsets give 4 levels.
        int[] offsets = ((AssetHolder) ((MultiTypeHolder) loader).value).offsets;
        return offsets == null ? 0 : offsets.length - 1;
    }

    /** The global minimum time between two ads, from the config in force. */
    public static long getIntervalSeconds() {
        AdConfigHolder holder = instance;
        // With no holder yet, the interval is the 180 s default.
        if (holder == null) return DEFAULT_INTERVAL_SECONDS;
        return ((AdConfig) ((AdConfigEntry[]) holder.entries)[1]).intervalSeconds;
    }

    /** Reads the ad settings from the activated remote-config values. */
    public AdConfig readAdConfig() {
        FirebaseRemoteConfig config = (FirebaseRemoteConfig) remoteConfig;
        AdConfig ad = new AdConfig();
        ad.unitId = config.getString("ad_unit_id");
        ad.secondaryUnitId = config.getString("ad_unit_id_2");
        // An empty string split on commas gives one empty element, not an empty array; "a,b" gives
        // two names.
        ad.blockedManufacturers = config.getString("ad_blocked_makers").split(",");
        ad.intervalSeconds = config.getLong("ad_interval");
        return ad;
    }

    /**
     * Organic installs (utm_medium=organic, as the store gives them) are stored as source 2, the
     * others as 1. Without an answer the source stays 0; being checked, StartPage then sets 3.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Any other response skips reading the referrer but still marks it checked and ends the
        // connection.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                // A null referrer counts as not organic, source 1.
                settings.userSource = referrer != null && referrer.contains("utm_medium=organic") ? 2 : 1;
                // Only written to the editor here; it is committed by the single apply below,
                // together with REF_CHECKED.
                settings.editor.putInt("USER_SRC", settings.userSource);
            } catch (RemoteException e) {
                // no answer: the source stays unknown
            }
        }
        settings.referrerChecked = true;
        settings.editor.putBoolean("REF_CHECKED", true);
        settings.editor.apply();
        // The connection is ended whatever the response code was.
        referrerClient.endConnection();
    }

    /**
     * A lost service connection records nothing, so REF_CHECKED stays unset unless setup has
     * already finished.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
