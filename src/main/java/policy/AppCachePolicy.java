/*
 * Holds only its kind and a static instance slot; it has no other state or behaviour.
 */
package policy;

/**
 * Kind 16: set up by the game screen before it decides on an interstitial; it holds no data.
 */
public final class AppCachePolicy {

    public static AppCachePolicy instance;

    public final int kind;

    public AppCachePolicy(int kind) {
        this.kind = kind;
    }
}
