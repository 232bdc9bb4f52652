/*
 * A plain holder for the pack's level table. data stores every level's record back to back, so
 * offsets needs one entry more than there are levels.
 */
package store;

import app.telbelix.adapters.PuzzleImages;

/**
 * The level table of the pack (MultiTypeHolder type 18): level i's record is data[offsets[i]..
 * offsets[i + 1]); its texts are in the string table main.
 */
public final class AssetHolder {
    public byte[] data;
    public int[] offsets;
    public PuzzleImages main;
}
