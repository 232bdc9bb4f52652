/*
 * Handles one back press for an open panel or form and then turns itself off.
 */
package h3;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.solmevel.telbelix.about_settings.AboutPageV2Layout;

import t4.DialogLauncher;

/**
 * Back on the about page while a panel is open: kind 0 closes the privacy panel, kind 1 the
 * consent form. Off until the panel or form is shown.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final AboutPageV2Layout layout;
    public final int kind;

    public BackCallback(AboutPageV2Layout layout, int kind) {
        // It starts disabled, so back presses pass to other handlers until the panel is shown and
        // this callback is enabled.
        super(false);
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 0) {
            layout.adPrefsView.setVisibility(View.GONE);
        } else {
            DialogLauncher.dismiss();
        }
        // It disables itself after one use, so the next back press goes past it.
        setEnabled(false);
    }
}
