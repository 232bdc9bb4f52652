// Stand-in for the state of the publisher's in-house consent module (not in the tree and not served;
// its consent service can't be had here). The module is always up, ads are on, and its provider hands
// out the form of the stand-in t4.DialogLauncher.
package s2;

import d3.AdResult;

public final class AdState {
    public static AdState instance = new AdState();

    public final Provider provider = new Provider();
    /** Time (seconds) before which the form is not to be offered again; the app sets it, the stand-in never offers one itself. */
    public long cooldownUntil;

    /** The app shows ads, so the about page shows its ad settings. */
    public static boolean isAdsEnabled() {
        return true;
    }

    public static final class Provider {
        public AdResult fetch() {
            return new AdResult();
        }
    }
}
