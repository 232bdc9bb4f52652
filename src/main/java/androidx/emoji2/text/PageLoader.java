/*
 * Defers a page's setup until the app's shared data is ready. start() records the host and app,
 * registers this loader as AppData's listener and asks for a refresh, and run() is the callback
 * that finishes the job. run() builds the RootState, packs the level config, database and level
 * states into a LoadedData for onDataLoaded, and then removes any kept splash view. start must
 * come first, since listen and run read host and app.
 */
package androidx.emoji2.text;

import android.app.Activity;
import android.window.SplashScreenView;

import com.solmevel.telbelix.GlobalApp;

import base.BaseActivity;
import loading.DataActivity;
import loading.LoadedData;
import rootview.RootState;
import state.AppData;

/**
 * The pages' loader (app code that R8 placed in this package): waits for the app's data
 * (AppData.refresh posts it), then sets the page's layout unless rootViewId is already there,
 * and calls onDataLoaded. kind: 1 start page, 2 game page; both load alike.
 */
public final class PageLoader implements Runnable {
    public final int rootViewId;
    public final int rootType;
    public Activity host;
    public GlobalApp app;
    public boolean waiting;
    /** The splash screen view kept until the data is delivered (SplashExitListener). */
    public Object splash;
    /** The RootState, once loaded. */
    public RootState rootState;

    public PageLoader(int rootViewId, int kind, int rootType) {
        this.rootViewId = rootViewId;
        this.rootType = rootType;
    }

    public void start(Activity host, GlobalApp app) {
        this.host = host;
        this.app = app;
        waiting = true;
        listen();
    }

    /**
     * Registers with the app's data while still waiting (again on resume: another page may have
     * taken the slot).
     */
    public void listen() {
        // Once run has delivered the data, later listen calls do nothing.
        if (!waiting) return;
        AppData data = app.appState;
        // The listener is set while holding AppData's monitor, so the write does not interleave
        // with other code that locks the same object.
        synchronized (data) {
            data.listener = this;
        }
        // The refresh is requested after registering, so a delivery it triggers reaches this
        // loader.
        data.refresh();
    }

    @Override
    public void run() {
        // waiting turns false before any work, so a second delivery returns here, as does one to a
        // destroyed activity.
        if (!waiting || host.isDestroyed()) return;
        waiting = false;
        DataActivity page = (DataActivity) host;
        BaseActivity activity = page.getHostActivity();
        // When the root view already exists, the view tree in place is kept instead of being
        // inflated again.
        if (activity.findViewById(rootViewId) == null) activity.setContentView(page.getLayoutId());
        RootState state = new RootState();
        state.type = rootType;
        rootState = state;
        AppData data = app.appState;
        LoadedData loaded = new LoadedData();
        loaded.config = data.levels;
        loaded.database = data.database;
        loaded.levelSource = data.levelStates;
        page.onDataLoaded(loaded);
        // The splash view stays up until the data has been applied, and is then removed and
        // dropped.
        if (splash != null) ((SplashScreenView) splash).remove();
        splash = null;
    }
}
