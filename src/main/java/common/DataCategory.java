/*
 * A shared holder of two bitmaps; instance is null until it is set, and tiles draw nothing while
 * the holder is missing.
 */
package common;

import android.graphics.Bitmap;

/** The level tiles' grid icons, decoded once (StartLevelAdapter) and shared by every tile. */
public final class DataCategory {
    public static DataCategory instance = null;

    public Bitmap gridBitmap;
    public Bitmap filledGridBitmap;
}
