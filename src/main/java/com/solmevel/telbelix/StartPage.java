/*
 * Runs the start screen: a drawer menu, a header and a tabbed pager of level lists, shown once the
 * app's data is loaded. onCreate picks the orientation and theme, registers the splash exit
 * listener and back callback, then starts splashHelper with the GlobalApp; the loader then
 * delivers config, database and level source through onDataLoaded, which wires the views and the
 * pager. onResume refreshes the last opened level row, decides on a rating prompt, counts down a
 * promo offer, records the install source and fetches remote config, while onPause stores the
 * level list scroll position. Preconditions.lastCheckTime is a static clock shared by onDataLoaded
 * and onResume to force a rating check after ten idle minutes.
 */
package com.solmevel.telbelix;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.text.PageLoader;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DrawerBackCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import callbacks.CompletionCallback;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solmevel.telbelix.database.GameStateDatabase;
import com.solmevel.telbelix.layouts.TopLogoMenuLayout;
import com.solmevel.telbelix.tablet.AlvoliaPageTablet;
import com.google.android.material.tabs.TabLayout;

import app.telbelix.adapters.MainPagerAdapter;

import app.core2.KeySerializer;

import base.BaseActivity;
import base.Preconditions;

import loading.DataActivity;
import loading.LoadedData;
import loading.SplashExitListener;

import config.AdConfigHolder;

import java.util.List;
import java.util.Locale;

import dialogs.ClearProgressDialog;
import dialogs.RotationSettingsDialog;
import dialogs.SendProgressDialog;

import ratings.RatingState;

import app.ui.background.MultiTypeHolder;

import prompts.FontHolder;

import util.AppUtils;

import theme.AttrResolver;

import settings.AdsSettings;
import common.FontProvider;

import logging.Logger;

import promo.PromoState;

import offers.OfferPresenter;


import errors.ErrorScreen;

import menus.MenuClickListener;

import levels.LevelListFragment;

/**
 * Implements DataActivity so the loader can hand its results to onDataLoaded.
 */
public class StartPage extends BaseActivity implements DataActivity {

    public static final int zeroValue = 0;

    /**
     * Started in onCreate, told to listen again in every onResume, and also given to the Android
     * 12 splash exit listener.
     */
    public final PageLoader splashHelper;
    /**
     * Replaced in onCreate by the value from AttrResolver.applyTheme and given back to
     * AttrResolver.restoreTheme in onResume, so the initial number is never read there.
     */
    public int sessionStamp;
    /**
     * Recorded in onCreate; onConfigurationChanged compares the current screen layout with it to
     * decide whether to rebuild.
     */
    public int savedScreenLayout;
    /**
     * True only on a tablet whose rotation is not locked; it selects free orientation, the tablet
     * level page and the tablet flag of the send dialog.
     */
    public boolean useTabletLayout;
    /**
     * Stays false until onDataLoaded has attached the pager, and until then onResume makes no
     * rating check.
     */
    public boolean pagerReady;
    public boolean orientationChanged;

    /**
     * Registered on the back dispatcher in onCreate and also passed to the rating prompt.
     */
    public final DrawerBackCallback backPressCallback;
    public DrawerLayout drawerLayout;
    public ViewPager windowPager;
    public MainPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public TopLogoMenuLayout headerLayout;
    public AdConfigHolder gameConfig;
    public GameStateDatabase gameStateDatabase;
    /**
     * Index of the level last opened through openLevel, or -1 for none; onResume refreshes that
     * row once and then clears it.
     */
    public int pendingLevel;
    /**
     * Counts calls to fetchRemoteConfig; its parity decides whether a call fetches.
     */
    public int fetchCounter;

    public StartPage() {
        splashHelper = new PageLoader(R.id.start_drawer, 1, 1);
        sessionStamp = -13331;
        savedScreenLayout = -123;
        useTabletLayout = false;
        pagerReady = false;
        orientationChanged = false;
        backPressCallback = new DrawerBackCallback(1, this);
        drawerLayout = null;
        windowPager = null;
        pagerAdapter = null;
        tabLayout = null;
        headerLayout = null;
        gameConfig = null;
        gameStateDatabase = null;
        pendingLevel = -1;
        fetchCounter = zeroValue;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.start_activity;
    }

    @Override
    public final BaseActivity getHostActivity() {
        return this;
    }

    /**
     * Null-tolerant, so an id that findViewById cannot find in the current layout is skipped
     * rather than crashing.
     */
    public static void bindMenuButton(
            AppCompatButton button,
            Typeface font,
            View.OnClickListener listener
    ) {
        if (button != null) {
            button.setTypeface(font);
            button.setOnClickListener(listener);
        }
    }

    /**
     * The order matters: config and database are stored first, stale pager pages are removed
     * before a new adapter is attached, and the remote config fetch comes last.
     */
    @Override
    public final void onDataLoaded(LoadedData dbHolder) {
        this.gameConfig = dbHolder.config;
        this.gameStateDatabase = dbHolder.database;

        FragmentManager fm = getFragmentManagerCompat();
        List<Fragment> fragments = fm.getFragments();
        if (!fragments.isEmpty()) {
            // Drop pager fragments restored from a previous instance
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                String tag = fragment.getTag();
                // This is the tag prefix that ViewPager's FragmentPagerAdapter gives its page
                // fragments, so only restored pager pages match and other fragments such as
                // dialogs stay.
                if (tag != null && tag.startsWith("android:switcher:")) {
                    ft.remove(fragment);
                }
            }
            // The removal is applied at once, before the new adapter below attaches, and it does
            // not throw if state was already saved.
            ft.commitNowAllowingStateLoss();
        }

        ViewGroup leftMenu = findViewById(R.id.left_menu_container);
        if (leftMenu != null) {
            KeySerializer insetListener = new KeySerializer(2);
            ViewCompat.setOnApplyWindowInsetsListener(leftMenu, insetListener);
        }

        drawerLayout = findViewById(R.id.start_drawer);
        // The method body is empty in this class, so the call currently changes nothing.
        DisableMenuEntriesIfNecessary(drawerLayout);

        headerLayout = findViewById(R.id.start_header);
        // The header and each of its buttons may be missing, so every one is null-checked before a
        // listener is set.
        if (headerLayout != null) {
            MenuClickListener toggleListener = new MenuClickListener(this, 0);
            View toggleMenuButton = headerLayout.touchView;
            if (toggleMenuButton != null) {
                toggleMenuButton.setOnClickListener(toggleListener);
            }
            MenuClickListener settingsListener = new MenuClickListener(this, 2);
            View settingsButton = headerLayout.settingsButton;
            if (settingsButton != null) {
                settingsButton.setOnClickListener(settingsListener);
            }
        }

        // Unlike the header, the drawer must exist: menu and the about button are dereferenced
        // without a null check.
        View menu = drawerLayout;
        Typeface menuFont = FontProvider.get(this).typeface;

        bindMenuButton(menu.findViewById(R.id.menu_rate_me),        menuFont, new MenuClickListener(this, 3));
        bindMenuButton(menu.findViewById(R.id.menu_contact_us),     menuFont, new MenuClickListener(this, 4));
        bindMenuButton(menu.findViewById(R.id.menu_share),          menuFont, new MenuClickListener(this, 5));
        bindMenuButton(menu.findViewById(R.id.menu_other_games),    menuFont, new MenuClickListener(this, 6));
        bindMenuButton(menu.findViewById(R.id.menu_to_dark_theme),  menuFont, new MenuClickListener(this, 7));
        bindMenuButton(menu.findViewById(R.id.menu_clear_progress), menuFont, new MenuClickListener(this, 8));
        bindMenuButton(menu.findViewById(R.id.menu_send_progress),  menuFont, new MenuClickListener(this, 9));

        AppCompatButton aboutBtn = menu.findViewById(R.id.menu_about_game);
        // The text is decoded from Base64 with default flags and turned into a String using the
        // platform's default charset.
        byte[] bytes = Base64.decode("0JxvZGRlZCBieSBTdHLQsG5uaWsgd2l0aCDwn5uh", 0);
        aboutBtn.setText(new String(bytes));
        aboutBtn.setTextColor(-285265135);
        // 17 is Gravity.CENTER.
        aboutBtn.setGravity(17);
        bindMenuButton(aboutBtn, menuFont, new MenuClickListener(this, 10));

        // The autorotate entry always gets a listener, but it is made visible only on tablets
        // below.
        bindMenuButton(menu.findViewById(R.id.menu_autorotate), menuFont, new MenuClickListener(this, 1));

        // On a phone both views keep whatever visibility the layout gives them.
        if (AppUtils.isTablet(this)) {
            View rotateBtn = findViewById(R.id.menu_autorotate);
            if (rotateBtn != null) {
                rotateBtn.setVisibility(View.VISIBLE);
            }
            View rotateIcon = findViewById(R.id.menu_autorotate_icon);
            if (rotateIcon != null) {
                rotateIcon.setVisibility(View.VISIBLE);
            }
        }

        windowPager = findViewById(R.id.start_window_pager);
        tabLayout = findViewById(R.id.tab_layout);

        // The level count lets the adapter size its pages; onResume later checks pendingLevel
        // against levelCount.
        pagerAdapter = new MainPagerAdapter(getFragmentManagerCompat(), dbHolder.config, dbHolder.levelSource.getCount());
        windowPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(windowPager);
        pagerReady = true;

        long currentTime = AppUtils.now();
        long lastTime = Preconditions.lastCheckTime;
        // AppUtils.now is in seconds here, so 600 means ten minutes: with a last check at 1000 and
        // now 1700, 700 > 600 forces a rating check. The shared timestamp is updated either way.
        boolean refreshCache = (currentTime - lastTime) > 600L;
        Preconditions.lastCheckTime = currentTime;

        if (refreshCache) {
            showRatingIfNeeded(true);
        }

        // With no levels the error screen is shown, but the remote config fetch below still runs.
        if (dbHolder.levelSource.getCount() == 0) {
            ErrorScreen.show(2, this);
        }

        fetchRemoteConfig();
    }

    public void DisableMenuEntriesIfNecessary(View menuLayout) {
    }
    /**
     * Each On* handler takes a View to fit the click-handler signature and ignores it, apart from
     * OnOpenAboutGame.
     */
    public void OnContactUs(View view) {
        AppUtils.contactUs(this);
    }
    public void OnShareApp(View view) {
        // The same text and chooser as the game end page.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is a Russian line followed by the store page link for this package.
        intent.putExtra(Intent.EXTRA_TEXT, "Сканворды, скачать бесплатно ==> " + "http://play.google.com/store/apps/details?id=com.solmevel.telbelix");
        startActivity(Intent.createChooser(intent, "Поделиться игрой"));
    }
    public void OnOpenOtherApps(View view) {
        startActivity(new Intent(this, OtherAppsPage.class));
    }
    public void OnRateMe(View view) {
        // Opens the store listing for this package through AppUtils.
        AppUtils.openMarket(this, "com.solmevel.telbelix");
    }

    public void OnOpenAboutGame(View view) {
        Context ctx = view.getContext();
        UiModeManager uiMgr = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        String link;
        // 4 is Configuration.UI_MODE_TYPE_TELEVISION, so TV devices get the first encoded address
        // and all other devices get the second.
        if (4 == uiMgr.getCurrentModeType()) {
            byte[] b = Base64.decode("aHR0cHM6Ly9zdHJhbm5pa21vZHoubWUv", 0);
            link = new String(b);
        } else {
            byte[] b = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", 0);
            link = new String(b);
        }
        Uri webUrl = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(webUrl);
        // NEW_TASK lets the start succeed even when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A device with no app able to open the address does nothing instead of crashing.
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    public void OnClearProgress(View view) {
        ClearProgressDialog dialog = new ClearProgressDialog();
        // The dialog gets a reference to this page so it can act on it.
        dialog.startPage = this;
        dialog.show(getFragmentManagerCompat(), "ClearProgress");
    }

    public void OnSendProgress(View view) {
        SendProgressDialog dialog = new SendProgressDialog();
        // A tablet with rotation locked is passed as a phone here, because useTabletLayout, not
        // the raw device check, is used.
        dialog.isTablet = useTabletLayout;
        dialog.show(getFragmentManagerCompat(), "SendProgress");
    }

    public void OnToggleDarkTheme(View view) {
        AdsSettings prefs = AdsSettings.get(this);
        // Theme 2 switches to 1 and any other value switches to 2; for example 0 becomes 2, then 2
        // becomes 1.
        int target = (prefs.theme == 2) ? 1 : 2;
        prefs.theme = target;
        prefs.editor.putInt("APP_THM", target);
        prefs.editor.apply();
        // The activity is recreated so the stored theme is applied on the next onCreate.
        recreate();
    }

    public void OnOpenAutorotateDialog(View view) {
        RotationSettingsDialog dialog = new RotationSettingsDialog();
        dialog.startPage = this;
        dialog.show(getFragmentManagerCompat(), "RotSettings");
    }

    public void OpenDrawer(View view) {
        if (drawerLayout != null) {
            // A layout without a left drawer throws here.
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    // Fetches and activates the remote config on every second call
    public final void fetchRemoteConfig() {
        // The counter is incremented first, so call 1 fetches, call 2 skips and call 3 fetches;
        // only odd counts start a fetch.
        fetchCounter++;
        if ((fetchCounter & 1) == 1) {
            // The holder is created lazily with this activity and then reused by later calls.
            if (AdConfigHolder.instance == null) {
                AdConfigHolder.instance = new AdConfigHolder(this, 29);
            }
            AdConfigHolder holder = AdConfigHolder.instance;
            FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig) holder.remoteConfig;
            // The callback receives both the holder and this page to handle the activated values.
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new CompletionCallback(20, holder, this));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of screen layout rebuilds the activity; other changes delivered here leave
        // it as it is.
        if (savedScreenLayout != AppUtils.getScreenLayout(this)) {
            AppUtils.recreateActivity(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A locked rotation setting forces the phone path even on a tablet.
        useTabletLayout = AppUtils.isTablet(this)
                && !AdsSettings.get(this).rotationLocked;

        int targetOrientation = useTabletLayout
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The orientation is requested only when it differs from the current request, which avoids
        // setting the flag below needlessly.
        if (getRequestedOrientation() != targetOrientation) {
            setRequestedOrientation(targetOrientation);
            // The flag makes the next onPause skip Preconditions.check() exactly once.
            orientationChanged = true;
        }

        // Theme and screen layout are captured before super.onCreate, so the theme is already set
        // when views are inflated and the later comparisons have a baseline.
        sessionStamp = AttrResolver.applyTheme(this, false);
        savedScreenLayout = AppUtils.getScreenLayout(this);

        // The platform splash screen API exists only from Android 12 (API 31), so older devices
        // skip the exit listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSplashScreen().setOnExitAnimationListener(
                    new SplashExitListener(this, splashHelper));
        }

        super.onCreate(savedInstanceState);

        GlobalApp appObj = null;
        // An application object that is not a GlobalApp leaves appObj null, so the error screen is
        // shown and splashHelper is never started.
        try {
            appObj = (GlobalApp) getApplication();
        } catch (ClassCastException e) {
            // ignore
        }
        if (appObj == null) {
            ErrorScreen.show(1, this);
        } else {
            splashHelper.start(this, appObj);
        }

        // Passing this as the lifecycle owner ties the callback to the activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (!orientationChanged) {
            Preconditions.check();
        } else {
            orientationChanged = false;
        }

        // Every LevelListFragment saves the first visible position and its pixel offset, so the
        // list can return to the same spot later.
        for (Fragment frag : getFragmentManagerCompat().getFragments()) {
            if (frag instanceof LevelListFragment) {
                LevelListFragment listFrag = (LevelListFragment) frag;
                // Any failure, such as a fragment whose view is already gone, is swallowed so that
                // pausing never fails.
                try {
                    RecyclerView list = listFrag.getView().findViewById(R.id.start_level_list);
                    GridLayoutManager glm = (GridLayoutManager) list.getLayoutManager();

                    View firstView = list.getChildAt(0);
                    int position = glm.findFirstVisibleItemPosition();
                    // The offset is the first child's top minus the list's top padding; a child at
                    // top 40 with padding 16 gives 24.
                    int offset = (firstView == null) ? zeroValue :
                            firstView.getTop() - list.getPaddingTop();

                    AdsSettings prefs = AdsSettings.get(listFrag.getActivity());
                    prefs.saveListPosition(position, offset);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        splashHelper.listen();
        RatingState.update();

        // Only the row of the level opened last is redrawn, and only when its index lies within 0
        // to levelCount - 1; pendingLevel is cleared either way.
        if (pagerAdapter != null && pendingLevel >= 0) {
            LevelListFragment levelFrag = pagerAdapter.firstPage;
            if (levelFrag != null && pendingLevel >= 0
                    && pendingLevel < pagerAdapter.levelCount) {
                RecyclerView.Adapter<?> adapter = levelFrag.levelAdapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(pendingLevel);
                }
            }
            pendingLevel = -1;
        }

        // When restoreTheme returns true, everything down to the remote config fetch is skipped
        // for this resume.
        boolean configChanged = AttrResolver.restoreTheme(sessionStamp, this);
        if (pagerReady) {
            long curr = AppUtils.now();
            long lastCheck = Preconditions.lastCheckTime;
            // This uses the same ten-minute window and shared timestamp as onDataLoaded, so after
            // a long pause the rating check is forced, and otherwise it follows the stored
            // schedule.
            boolean needRefresh = (curr - lastCheck) > 600L;
            Preconditions.lastCheckTime = curr;
            if (needRefresh && !configChanged) {
                showRatingIfNeeded(true);
            } else if (pagerReady && !configChanged) {
                showRatingIfNeeded(false);
            }
        }

        if (!configChanged) {
            RatingState rateHelper = RatingState.instance;
            if (rateHelper != null) {
                rateHelper.attach(this);
            }

            // The promo state is created lazily with all fields zero, and a type of 0 means no
            // offer is pending.
            if (PromoState.instance == null) {
                PromoState inst = new PromoState();
                inst.type = 0;
                inst.remaining = 0;
                inst.attempts = 0;
                inst.lastShown = 0L;
                PromoState.instance = inst;
            }
            PromoState state = PromoState.instance;

            // Each resume uses up one unit of remaining; for example type 3 with remaining 0 goes
            // to -1, which clears the offer and resets remaining to 100 and attempts to 5.
            if (state.type != 0) {
                state.remaining--;
                if (state.remaining < 0) {
                    state.type = 0;
                    state.remaining = 100;
                    state.attempts = 5;
                } else {
                    long nowSec = AppUtils.now();
                    // If the clock moved backwards, lastShown is reset to 0 so that the 60-second
                    // gate cannot block the offer indefinitely.
                    if (nowSec < state.lastShown) {
                        state.lastShown = 0L;
                    }
                    // The promo is shown at most once per 60 seconds, and only when
                    // a network is available. Each eligible resume uses up one attempt.
                    if (nowSec - state.lastShown >= 60L
                            && MultiTypeHolder.getConnectivityInstance(this).isNetworkAvailable()) {
                        // With attempts at 0 this goes to -1, and the offer is cleared and reset
                        // the same way as when remaining runs out.
                        state.attempts--;
                        if (state.attempts < 0) {
                            state.type = 0;
                            state.remaining = 100;
                            state.attempts = 5;
                        } else {
                            state.lastShown = nowSec;
                            int msgIndex = state.type;
                            String tpl = PromoState.format;
                            String result;
                            // The type chooses the two format arguments: 1 and 3 pass "Y", 2 and 4
                            // pass "N", and 3 and 4 also pass "12"; any other type is formatted
                            // like type 2.
                            switch (msgIndex) {
                                case 1:
                                    result = String.format(Locale.ENGLISH, tpl, "Y", "");
                                    break;
                                case 2:
                                    result = String.format(Locale.ENGLISH, tpl, "N", "");
                                    break;
                                case 3:
                                    result = String.format(Locale.ENGLISH, tpl, "Y", "12");
                                    break;
                                case 4:
                                    result = String.format(Locale.ENGLISH, tpl, "N", "12");
                                    break;
                                default:
                                    result = String.format(Locale.ENGLISH, tpl, "N", "");
                                    break;
                            }
                            OfferPresenter.present(this, result, state);
                        }
                    }
                }
            }

            AdsSettings adConf = AdsSettings.get(this);
            int userSrc = adConf.userSource;
            // A source of 0 is unresolved: a user who has opened a game before or was already
            // referrer-checked is stored as source 3, and anyone else triggers an install referrer
            // query whose result is handled by the AdConfigHolder listener.
            if (userSrc == 0) {
                if (adConf.gameOpenCount > 0 || adConf.referrerChecked) {
                    adConf.userSource = 3;
                    adConf.editor.putInt("USER_SRC", adConf.userSource);
                    adConf.editor.apply();
                } else {
                    InstallReferrerClient client =
                            InstallReferrerClient.newBuilder(this).build();
                    client.startConnection(
                            new AdConfigHolder(client, adConf, this));
                }
            }

            // The logger is created once and then kept for all later resumes.
            if (Logger.instance == null) {
                Logger.instance = new Logger(8);
            }
        }

        // This runs on every resume, even after a theme change, and the counter parity makes only
        // every other call fetch.
        fetchRemoteConfig();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        FragmentManager fm = getFragmentManagerCompat();
        // The rotation settings dialog is removed before state is saved, so it does not come back
        // when the activity is recreated.
        Fragment dialogFrag = fm.findFragmentByTag("RotSettings");
        if (dialogFrag != null) {
            fm.beginTransaction().remove(dialogFrag).commitAllowingStateLoss();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * When force is true the schedule checks are skipped, but a prompt still shows only if the
     * local and remote state call for one.
     */
    public final void showRatingIfNeeded(boolean force) {
        RatingState rating = RatingState.instance;
        if (rating == null) {
            return;
        }

        int promptType = 0;
        // The low four bits of localState hold the decision and the bits above them hold a day
        // number.
        int localDecision = rating.localState & 0xF;
        if (localDecision == 2) {
            // The day count is taken since the epoch; for a stored day of 19000, the decision is
            // reset when today is before 18986 or after 19360.
            int dayEpoch = (int) (System.currentTimeMillis() / 86400000L);
            int localDay = rating.localState >>> 4;
            // Reset the stored decision once its day lies outside the accepted range
            if (dayEpoch < localDay - 14 || localDay + 360 < dayEpoch) {
                rating.setLocalState(1, 0);
                // Since nextPromptTime has just been set to -1, the check that follows always
                // passes and the next prompt lands three days from now.
                rating.nextPromptTime = -1L;
                if (rating.nextPromptTime < 0L) {
                    // 259200 seconds = three days
                    rating.setNextPromptTime(AppUtils.now() + 259200L);
                }
            }
        }

        int remoteMode = rating.remoteState & 0xF;
        // A remote mode of 2 suppresses the prompt. Mode 1 with no pending local decision and no
        // schedule starts a three-day schedule.
        if (remoteMode != 2) {
            if (remoteMode == 1
                    && (rating.localState & 0xF) != 2
                    && rating.nextPromptTime < 0L) {
                long target = AppUtils.now() + 259200L;
                rating.setNextPromptTime(target);
            }
            // Any nonzero remote mode with local 0 gives prompt 1, and remote 1 with local 1 gives
            // prompt 2; for example remote 1 and local 1 give 2, while every other pair gives 0.
            int currentRemote = rating.remoteState & 0xF;
            if (currentRemote != 0) {
                int currentLocal = rating.localState & 0xF;
                if (currentLocal == 0) {
                    promptType = 1;
                } else if (currentLocal == 1 && currentRemote == 1) {
                    promptType = 2;
                }
            }
        }

        // An unforced check needs a schedule that is due: with now at 1000, a nextPromptTime of
        // 500 proceeds, 5000 returns, and 300000 lies beyond 1000 + 259200 and is cleared.
        if (!force) {
            if (rating.nextPromptTime < 0L) return;
            long nowSec = AppUtils.now();
            // A schedule more than three days ahead is discarded, and then nothing shows.
            if (rating.nextPromptTime > 259200L + nowSec) {
                rating.setNextPromptTime(-1L);
                return;
            }
            if (nowSec < rating.nextPromptTime) return;
        }

        if (promptType != 0) {
            // The prompt is placed in the root container and shares the back callback, which
            // allows it to handle back presses.
            ConstraintLayout root = findViewById(R.id.start_screen_container);
            FontHolder.show(this, backPressCallback, root, promptType, null);
        }
    }

    /**
     * Storing the index lets onResume redraw that row after the level page returns.
     */
    public final void openLevel(int levelId) {
        pendingLevel = levelId;
        Intent intent = new Intent(this,
                useTabletLayout ? AlvoliaPageTablet.class : AlvoliaPage.class);
        intent.putExtra("solmevel.levelToStart", levelId);
        // CLEAR_TOP with SINGLE_TOP reuses a level page already on top of the task instead of
        // stacking a new one.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        startActivity(intent);
    }
}
