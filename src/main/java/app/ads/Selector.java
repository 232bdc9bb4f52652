/*
 * Holds a slot group's mode together with its providers and their role configs; the constructor
 * sets only mode, so providers and roles stay null until assigned.
 */
package app.ads;

import consent.RoleConfig;

/**
 * AdScheduler's slot group: mode 2 = primary slot then interstitial, 1 = primary slot only;
 * roles holds the consent.RoleConfig of each of the providers.
 */
public final class Selector {

    public int mode;
    public AdSlotProvider[] providers;
    public RoleConfig[] roles;

    public Selector(final int mode, final byte unused) {
        this.mode = mode;
    }
}
