/*
 * Enum of three alignment positions, each carrying a lowercase text label.
 */
package app.core2;

public enum Alignment {
    START("start"),
    CENTER("center"),
    END("end");

    public final String label;

    Alignment(String label) {
        this.label = label;
    }
}
