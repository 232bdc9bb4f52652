/*
 * Keeps the letters typed for the current answer by position. clearAt empties position i and
 * counts one more free slot; i must be 0 to 8, since the array always has nine slots.
 */
package app.telbelix.adapters;

/**
 * The letters of the answer being typed: capacity is the answer length, freeSlots the number of
 * empty slots, slots the letters by position (null = empty).
 */
public final class KeyBuffer {
    public int capacity = 0;
    public int freeSlots = 0;
    public final String[] slots = new String[9];
    public final StringBuilder builder = new StringBuilder();

    public void clearAt(int i) {
        slots[i] = null;
        freeSlots++;
    }
}
