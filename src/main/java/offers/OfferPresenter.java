/*
 * Builds a two-button alert from string resources. Only the Open button has a listener, which
 * changes the shared PromoState before leaving the app for the link.
 */
package offers;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solmevel.telbelix.R;

import promo.PromoState;
import util.AppUtils;

/**
 * Shows the offer of another game; Open follows the offer's link, and the offer
 * is not shown again.
 */
public final class OfferPresenter {

    private OfferPresenter() {
    }

    public static void present(final Activity activity, final String link, final PromoState state) {
        DialogInterface.OnClickListener open = (dialog, which) -> {
            // No showing left: the next due one ends the offer instead.
            state.attempts = 0;
            // An empty link still counts as the offer taken: attempts are cleared, only no page
            // opens.
            if (!link.isEmpty()) {
                AppUtils.openUrl(activity, link);
            }
        };
        // Cancel passes no listener, so it only dismisses and leaves the PromoState untouched.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.promo_title)
                .setMessage(R.string.promo_text)
                .setPositiveButton(R.string.promo_open, open)
                .setNegativeButton(R.string.promo_cancel, null)
                .show();
    }
}
