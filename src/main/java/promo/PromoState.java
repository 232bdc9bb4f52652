/*
 * One shared instance carries the running offer between screens, and format is a single static
 * template shared by every variant.
 */
package promo;

/**
 * The start screen's offer of another game. type 0: no offer running, 1-4: the offer's variant
 * (set from the remote config). remaining: start-screen resumes left to the offer, attempts: times
 * it may still be shown, lastShown: seconds of the last showing.
 */
public final class PromoState {

    public static PromoState instance;

    /** The offer's link template, with two places for the variant's marks ("Y"/"N", ""/"12"). */
    public static String format = "";

    public int type;
    public int remaining;
    /**
     * OfferPresenter sets this to 0 when the user opens the offer.
     */
    public int attempts;
    public long lastShown;
    /** The last offer started; it does not start again while the app runs. */
    public int startedType;
}
