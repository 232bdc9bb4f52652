package adconfig;

/**
 * The ad settings of the remote config.
 */
public final class AdConfig extends AdConfigEntry {

    /** Manufacturers (lower case) whose devices up to SDK 27 get no interstitials. */
    public String[] blockedManufacturers;
    /** Unit of the primary ad slot. */
    public String unitId;
    /** Unit of the interstitial slot tried after the primary one. */
    public String secondaryUnitId;
    /** The global minimum time between two ads, in seconds. */
    public long intervalSeconds;
}
