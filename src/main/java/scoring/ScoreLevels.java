/*
 * Two mutable float thresholds. For example, 75 percent is at least good but below excellent.
 */
package scoring;

/**
 * Fill-percent thresholds of the end page's result message: from excellent up "Отлично!", from
 * good up "Хорошо!", below "Сканворд решён!".
 */
public final class ScoreLevels {
    public static float excellent = 90f;
    public static float good = 70f;

    private ScoreLevels() {}
}
