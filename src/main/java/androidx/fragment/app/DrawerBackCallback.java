/*
 * Handles Back on the start page. The callback is created enabled, so it takes every Back press
 * while it is registered. It closes the start-edge drawer when that is open and otherwise finishes
 * the page.
 */
package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;

import com.solmevel.telbelix.StartPage;

/**
 * App code that R8 placed in this package: a Back handler. Kind 1 is the start screen's: Back
 * closes the open drawer, otherwise it leaves the screen.
 */
public final class DrawerBackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public DrawerBackCallback(int kind, Object target) {
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        StartPage page = (StartPage) target;
        // A page without a drawer layout goes straight to finish.
        if (page.drawerLayout != null && page.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            page.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            page.finish();
        }
    }
}
