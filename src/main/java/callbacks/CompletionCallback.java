/*
 * Handles the end of a remote-config fetch. A failed fetch returns at once. A successful one
 * rebuilds entries[1] with readAdConfig, passes rate_mode to the rating state if one exists, sets
 * the promo format, and may start a new offer.
 */
package callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solmevel.telbelix.StartPage;

import adconfig.AdConfigEntry;
import config.AdConfigHolder;
import promo.PromoState;
import ratings.RatingState;

/**
 * Kind 20: the end of StartPage's remote-config fetch. A successful fetch-and-activate puts the
 * values in force into the holder's ad config, the rating mode and the promo offer; a failed one
 * keeps what was in force.
 */
public final class CompletionCallback implements OnCompleteListener<Boolean> {

    public final int kind;
    public final AdConfigHolder holder;
    public final StartPage page;

    public CompletionCallback(int kind, AdConfigHolder holder, StartPage page) {
        this.kind = kind;
        this.holder = holder;
        this.page = page;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        if (!task.isSuccessful()) return;
        // holder must be the remote-config holder; a holder from another constructor has no
        // remoteConfig.
        FirebaseRemoteConfig config = (FirebaseRemoteConfig) holder.remoteConfig;
        ((AdConfigEntry[]) holder.entries)[1] = holder.readAdConfig();

        RatingState rating = RatingState.instance;
        if (rating != null) {
            // getLong returns a long, and the cast keeps only its low 32 bits.
            rating.setRemoteState((int) config.getLong("rate_mode"));
        }

        // A new offer starts only when none is running and the config names another one than the
        // last that started: a window of 100 returns, 5 showings.
        PromoState.format = config.getString("promo_format");
        PromoState promo = PromoState.instance;
        int type = (int) config.getLong("promo_type");
        // Type 0 means no offer is running. If the last started offer was 3, a config value of 4
        // starts offer 4, while 3 again leaves things as they are.
        if (promo != null && promo.type == 0 && type != promo.startedType) {
            promo.type = promo.startedType = type;
            promo.remaining = 100;
            promo.attempts = 5;
        }
    }
}
