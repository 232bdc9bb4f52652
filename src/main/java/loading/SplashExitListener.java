/*
 * When the system splash screen finishes, decides whether to remove it now or leave it with the
 * loader.
 */
package loading;

import android.app.Activity;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import androidx.emoji2.text.PageLoader;

/** Keeps the splash screen up until the page's loader has delivered the data. */
public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    public final PageLoader loader;

    public SplashExitListener(Activity page, PageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        // While the loader is still waiting, it gets the view to remove later; otherwise the data
        // is already there, so the view goes at once.
        if (loader.waiting) loader.splash = view;
        else view.remove();
    }
}
