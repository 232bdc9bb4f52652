/*
 * One static switch that stays false until it is set.
 */
package compat;

/** Platform switches; enabled is set from API 28 on by GlobalApp. */
public final class PlatformFlags {
    public static boolean enabled;

    private PlatformFlags() {}
}
