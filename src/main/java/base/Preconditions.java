/*
 * check stamps lastCheckTime with AppUtils.now(); the value is 0 until the first call.
 */
package base;

import util.AppUtils;

/**
 * The time (AppUtils.now(), seconds) of the last pause or resume of a screen. StartPage compares it
 * with the current time to tell a return after a long absence.
 */
public final class Preconditions {
    public static long lastCheckTime = 0L;

    public static void check() {
        lastCheckTime = AppUtils.now();
    }
}
