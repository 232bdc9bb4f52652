/*
 * Every screen that extends this class passes its incoming context to AttrResolver.applyTheme
 * before AppCompat attaches it, which runs before any view is inflated.
 */
package base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

/** Base class of the app's screens. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        AttrResolver.applyTheme(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Simply returns getSupportFragmentManager.
     */
    public final FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }
}
