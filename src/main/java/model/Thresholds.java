/*
 * Ten ascending percent steps. For example, 25% solved reaches 1, 10 and 20, so three steps.
 */
package model;

/**
 * Progress steps of a level, in percent of solved words: a level's progressCount is the number of
 * steps reached, and length + 1 once it is solved.
 */
public final class Thresholds {
    public static final int[] levels = {1, 10, 20, 30, 40, 50, 60, 70, 80, 90};

    private Thresholds() {}
}
