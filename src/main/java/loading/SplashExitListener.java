package loading;

import android.app.Activity;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import androidx.emoji2.text.r_2;

/** Keeps the splash screen up until the page's loader has delivered the data. */
public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    public final r_2 loader;

    public SplashExitListener(Activity page, r_2 loader) {
        this.loader = loader;
    }

    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        if (loader.waiting) loader.splash = view;
        else view.remove();
    }
}
