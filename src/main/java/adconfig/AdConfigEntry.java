package adconfig;

/**
 * One entry of config.AdConfigHolder.entries: index 0 holds the app's defaults, index 1 the
 * values in force after the last remote-config fetch.
 */
public class AdConfigEntry {
}
