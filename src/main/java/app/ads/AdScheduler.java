/*
 * Runs ad rounds across one or two AdSlotProvider slots held in a Selector. The constructor
 * chooses the slots: on Android 8.1 and lower, a manufacturer match against the blocked list in
 * the shared AdConfig leaves only the primary slot, and otherwise an InterstitialProvider is added
 * as slot 1. requestAd opens a round by bumping sequence, setting unit ids and loading slot 0.
 * Provider callbacks then either set assetReady or call loadFrom, which tries the next slot or
 * ends the round. tryShow and advanceAndReload act only through the static instance, and providers
 * use sequence to ignore callbacks from finished rounds.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.solmevel.telbelix.AlvoliaPage;

import java.util.Locale;

import adconfig.AdConfig;
import adconfig.AdConfigEntry;
import config.AdConfigHolder;
import settings.AdsSettings;
import consent.RoleConfig;
import app.ui.background.MultiTypeHolder;
import util.AppUtils;

/**
 * Единый планировщик рекламных показов.
 * Управляет одним или двумя рекламными провайдерами.
 * При ошибке загрузки переходит к следующему слоту.
 */
public final class AdScheduler {

    /**
     * The static entry points read this field and return early while it is null.
     */
    public static AdScheduler instance;

    /**
     * Mode, providers and roles are set once in the constructor, and roles[i] pairs with
     * providers[i].
     */
    public final Selector slotGroup;
    /**
     * Its isNetworkAvailable check gates tryShow.
     */
    public final MultiTypeHolder prefs;
    /**
     * Stays empty until the first new session in requestAd copies slotGroup.roles into it;
     * loadFrom walks this array by index.
     */
    public RoleConfig[] slots;

    /** Общий счётчик раундов для всех слотов. */
    public int sequence;

    /** Общий флаг: идёт загрузка или готово к показу */
    public boolean sessionActive;
    /** Реклама загрузилась и готова к показу */
    public boolean assetReady;

    /** Когда реклама стала готова к показу */
    public long requestTime;

    /** Когда была начата загрузка (для таймаута слота) */
    public long lastLoadTime;

    /**
     * requestAd abandons a loading session once AppUtils.now passes lastLoadTime + 300.
     */
    static final long MAX_LOAD_DELAY = 60 * 5;
    /**
     * requestAd also abandons the load when now is more than 60 below lastLoadTime, which means
     * the clock moved back.
     */
    static final long MIN_LOAD_DELAY = 60;

    /**
     * sequence starts at 1 with both flags false; each provider gets the consent settings and the
     * main handler.
     */
    public AdScheduler(final Context context, final AdsSettings consent, final Handler main) {
        this.sequence = 1;
        this.sessionActive = false;
        this.assetReady = false;
        this.requestTime = 0;
        this.lastLoadTime = 0;
        this.slots = new RoleConfig[0];

        /* На старых версиях Android межстраничная реклама отключается для перечисленных производителей */
        boolean supported = true;
        // The blocked-manufacturer check runs only at API level 27 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            // A null manufacturer becomes an empty string, which contains no non-empty name, so
            // the device stays supported.
            final String manufacturer = Build.MANUFACTURER != null
                    ? Build.MANUFACTURER.toLowerCase(Locale.ENGLISH) : "";
            // The shared config holder is created lazily; requestAd does the same before it reads
            // unit ids.
            if (AdConfigHolder.instance == null) {
                AdConfigHolder.instance = new AdConfigHolder(context, 29);
            }
            // Entry 1 is the AdConfig that also supplies the unit ids in requestAd.
            final AdConfig adConfig = (AdConfig) ((AdConfigEntry[]) AdConfigHolder.instance.entries)[1];
            outer:
            {
                for (final String manufacturerName : adConfig.blockedManufacturers) {
                    // Empty names are skipped because every string contains the empty string.
                    // Matching is by substring, so the manufacturer "abcd" matches the name "bc".
                    if (!manufacturerName.isEmpty() && manufacturer.contains(manufacturerName)) {
                        supported = false;
                        // Leaves the labeled block at the first match.
                        break outer;
                    }
                }
            }
        }

        this.prefs = MultiTypeHolder.getConnectivityInstance(context);

        // The Selector starts empty with mode 0; the if/else below replaces the mode, providers
        // and roles in every case.
        final Selector group = new Selector(0, (byte) 0);
        group.mode = 0;
        group.providers = new AdSlotProvider[0];
        group.roles = new RoleConfig[0];
        this.slotGroup = group;

        if (supported) {
            // Mode 2 means primary slot then interstitial, and mode 1 means primary slot only.
            // requestAd assigns unit ids by this mode.
            group.mode = 2;
            // Slot 0 is the KeyboardState provider in both modes, so it is loaded first; slot 1 is
            // reached only through loadFrom.
            final KeyboardState primary = new KeyboardState(context, consent, main, this);
            final InterstitialProvider interstitial = new InterstitialProvider(context, consent, main, this);
            final AdSlotProvider[] providers = {primary, interstitial};
            group.providers = providers;
            group.roles = new RoleConfig[]{
                    new RoleConfig(providers[0]),
                    new RoleConfig(providers[1])
            };
        } else {
            // Only the primary slot exists here, so requestAd fills only roles[0] in this mode.
            group.mode = 1;
            final KeyboardState primary = new KeyboardState(context, consent, main, this);
            final AdSlotProvider[] providers = {primary};
            group.providers = providers;
            group.roles = new RoleConfig[]{new RoleConfig(providers[0])};
        }

        final RoleConfig[] roles = group.roles;
        // Each config.index equals its role's position. InterstitialProvider stores it as
        // slotIndex and passes it to loadFrom, which loads index + 1, so a failure in slot 1 of 2
        // ends the round.
        for (int slotIdx = 0; slotIdx < roles.length; slotIdx++) {
            final AdUnitConfig cfg = roles[slotIdx].config;
            cfg.index = slotIdx;
        }
    }

    /**
     * Acts only while a ready ad exists. The first provider whose loaded ad was made for another
     * display id closes the round, notifies the providers, and starts a new request for the
     * current screen.
     */
    public static void advanceAndReload(final AlvoliaPage page) {
        final AdScheduler sched = instance;
        if (sched == null) return;

        final AdSlotProvider[] providers = sched.slotGroup.providers;
        if (providers.length == 0) return;

        // Compared with the orientation that each InterstitialSlot records when it is created.
        final int displayId = AppUtils.getOrientation(page);
        if (sched.sessionActive && sched.assetReady) {
            for (final AdSlotProvider prov : providers) {
                if (prov.shouldReload(sched.sequence, displayId)) {
                    sched.sequence++;
                    sched.assetReady = false;
                    sched.sessionActive = false;
                    sched.notifySlotChanged();
                    sched.requestAd(page);
                    return;
                }
            }
        }
    }

    /**
     * Shows at most one ready ad and returns true if one was shown; otherwise it asks requestAd to
     * start or continue loading.
     */
    public static boolean tryShow(final AlvoliaPage page) {
        final AdScheduler sched = instance;
        if (sched == null) return false;

        final AdSlotProvider[] providers = sched.slotGroup.providers;
        if (providers.length == 0) return false;

        // Without network there is neither a show nor a request.
        if (!sched.prefs.isNetworkAvailable()) return false;

        // An expired ready ad is dropped first, so the code below falls through to requestAd for a
        // new one.
        sched.checkStale();

        boolean displayed = false;
        if (sched.sessionActive && sched.assetReady) {
            for (final AdSlotProvider prov : providers) {
                // The first provider that shows ends the loop.
                if (prov.tryShow(page, sched.sequence)) {
                    displayed = true;
                    break;
                }
            }
        }

        if (displayed) {
            // Closing the round after a show means the next tryShow finds no session and starts a
            // load through requestAd.
            sched.sequence++;
            sched.assetReady = false;
            sched.sessionActive = false;
        } else {
            // If a load is already running inside its time window, requestAd changes nothing.
            sched.requestAd(page);
        }

        return displayed;
    }

    /** Обновляет счётчик раунда у всех провайдеров */
    public final void notifySlotChanged() {
        // A provider whose stored sequence differs takes the new one, and
        // InterstitialProvider.setSequence then drops its pending request.
        for (final AdSlotProvider provider : slotGroup.providers) {
            provider.setSequence(sequence);
        }
    }

    public final void checkStale() {
        final AdSlotProvider[] providers = slotGroup.providers;
        // Only a ready ad can go stale here; a load still in progress is timed out in requestAd
        // instead.
        if (!sessionActive || !assetReady) return;

        final long currentTime = AppUtils.now();
        /* Готовое объявление слишком долго ждёт показа */
        boolean needUnitAdvance = currentTime > requestTime + 2700L;

        /* Проверяем устаревшее объявление */
        for (final AdSlotProvider prov : providers) {
            // InterstitialProvider reports stale when its loaded ad is more than 2700 AppUtils.now
            // units old or the clock went back.
            if (prov.isStale(currentTime)) {
                needUnitAdvance = true;
                break;
            }
        }

        /* Сбрасываем сессию и начинаем новый раунд */
        if (needUnitAdvance) {
            sequence++;
            assetReady = false;
            sessionActive = false;
            // Called after the increment so that providers compare against the new number and
            // discard the old ad.
            notifySlotChanged();
        }
    }

    /**
     * The order matters: drop an expired ready ad, then time out a stuck load, then open a new
     * session if none is active. While an ad is ready or still loading in time, it returns without
     * loading.
     */
    public final void requestAd(final AlvoliaPage page) {
        final Context context = page.getApplicationContext();
        final AdSlotProvider[] providers = slotGroup.providers;
        if (providers.length == 0) return;

        checkStale();

        /* Если сессия активна, но объявление не загружено —
         * проверяем таймаут по времени начала загрузки */
        if (sessionActive && !assetReady) {
            final long currentTime = AppUtils.now();
            // With lastLoadTime 1000, any now from 940 to 1300 keeps waiting, while 939 or 1301
            // abandons the load.
            if (currentTime < lastLoadTime - AdScheduler.MIN_LOAD_DELAY
                    || currentTime > lastLoadTime + AdScheduler.MAX_LOAD_DELAY) {
                sequence++;
                assetReady = false;
                sessionActive = false;
                notifySlotChanged();
            }
        }

        /* Начинаем новую сессию */
        if (!sessionActive) {
            // A fresh session gets its own number even right after a timeout bumped it. For
            // example, 5 becomes 6 on timeout and 7 here, so callbacks tagged 5 no longer match.
            sequence++;
            assetReady = false;
            sessionActive = true;
            // Starts the load timeout window, which loadFrom restarts for each later slot.
            lastLoadTime = AppUtils.now();
            AdsSettings.get(context);
            if (AdConfigHolder.instance == null) {
                AdConfigHolder.instance = new AdConfigHolder(context, 29);
            }
            final AdConfigHolder configHolder = AdConfigHolder.instance;
            // The id is empty when no holder exists.
            if (slotGroup.mode == 1) {
                final AdUnitConfig cfg1 = slotGroup.roles[0].config;
                cfg1.unitId = configHolder == null
                        ? "" : ((AdConfig) ((AdConfigEntry[]) configHolder.entries)[1]).unitId;
            }
            if (slotGroup.mode == 2) {
                final AdUnitConfig cfg1 = slotGroup.roles[0].config;
                cfg1.unitId = configHolder != null
                        ? ((AdConfig) ((AdConfigEntry[]) configHolder.entries)[1]).unitId : "";
                final AdUnitConfig cfg2 = slotGroup.roles[1].config;
                // Slot 1 gets the secondary unit id.
                cfg2.unitId = ((AdConfig) ((AdConfigEntry[]) configHolder.entries)[1]).secondaryUnitId;
            }
            // This snapshot is what loadFrom walks for the rest of the round.
            slots = slotGroup.roles;

            if (slots.length > 0) {
                final RoleConfig first = slots[0];
                // Only slot 0 is loaded here; later slots load through loadFrom when an earlier
                // one fails.
                first.provider.load(context, first.config, sequence);
            } else {
                // With no slots, loadFrom with index 1000 finds 1001 past the end and closes the
                // session at once.
                loadFrom(context, 1000, sequence);
            }
        }
    }

    /** Загружает слот по индексу, или завершает сессию */
    public final void loadFrom(final Context context, final int fromIndex, final int reqSequence) {
        // A callback from an older round only resyncs the providers and loads nothing.
        if (this.sequence != reqSequence) {
            notifySlotChanged();
            return;
        }

        // With 2 slots, fromIndex 0 loads slot 1 and restarts the timer, while fromIndex 1 ends
        // the round.
        final int nextIdx = fromIndex + 1;
        if (nextIdx < this.slots.length) {
            final RoleConfig next = this.slots[nextIdx];
            next.provider.load(context, next.config, this.sequence);
            this.lastLoadTime = AppUtils.now();
        } else {
            // Ending the round bumps sequence so late callbacks from it are ignored. assetReady
            // stays false, so the next tryShow requests again.
            this.sequence++;
            this.sessionActive = false;
        }
    }
}
