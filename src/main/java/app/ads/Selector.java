package app.ads;

/**
 * AdScheduler's slot group: mode 2 = primary slot then interstitial, 1 = primary slot only;
 * first holds the AdSlotProvider[], second the consent.RoleConfig[] of the same slots.
 */
public final class Selector {

    public int mode;
    public Object first;
    public Object second;

    public Selector(final int mode, final byte unused) {
        this.mode = mode;
    }
}
