/*
 * Pairs a slot's provider with its own AdUnitConfig, which is made by the no-argument constructor,
 * one per slot.
 */
package consent;

import app.ads.AdSlotProvider;
import app.ads.AdUnitConfig;

/**
 * One ad slot of AdScheduler: its provider and the ad unit it loads.
 */
public final class RoleConfig {

    public final AdSlotProvider provider;
    public final AdUnitConfig config;

    public RoleConfig(final AdSlotProvider provider) {
        this.provider = provider;
        this.config = new AdUnitConfig();
    }
}
