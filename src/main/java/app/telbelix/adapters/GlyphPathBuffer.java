/*
 * Builds arrow outlines as flat float lists, with four floats per segment spread over four
 * buffers. The stroke triangle and stem stub of each head go to segmentBufferA and B, a short
 * inner stroke goes to curveBuffer, and arrow shafts go to lineBuffer. The caller allocates the
 * arrays and reads the counts afterwards. Each add writes past the current count with no bounds
 * check, so an array that is too small throws ArrayIndexOutOfBoundsException. Head sizes scale
 * with unitWidth and shaft lengths scale with unitHeight.
 */
package app.telbelix.adapters;

// Collects the line segments of arrow shapes, four floats (x0, y0, x1, y1) per segment.
public final class GlyphPathBuffer {
    public float[] segmentBufferA;
    /**
     * This counts floats rather than segments; it grows by 4 per added segment, and the other
     * counts work the same way.
     */
    public int segmentCountA;
    public float[] segmentBufferB;
    public int segmentCountB;
    public float[] curveBuffer;
    public int curveCount;
    public float[] lineBuffer;
    public int lineCount;
    /**
     * Scale for arrow heads: the head triangle is 7 of these units on a side.
     */
    public float unitWidth;
    /**
     * Scale for shaft length: each shaft is 4.5 of these units long.
     */
    public float unitHeight;

    public final void addSegmentA(float x0, float y0, float x1, float y1) {
        segmentBufferA[segmentCountA++] = x0;
        segmentBufferA[segmentCountA++] = y0;
        segmentBufferA[segmentCountA++] = x1;
        segmentBufferA[segmentCountA++] = y1;
    }

    public final void addSegmentB(float x0, float y0, float x1, float y1) {
        segmentBufferB[segmentCountB++] = x0;
        segmentBufferB[segmentCountB++] = y0;
        segmentBufferB[segmentCountB++] = x1;
        segmentBufferB[segmentCountB++] = y1;
    }

    public final void addLineToBuffer(float x0, float y0, float x1, float y1) {
        lineBuffer[lineCount++] = x0;
        lineBuffer[lineCount++] = y0;
        lineBuffer[lineCount++] = x1;
        lineBuffer[lineCount++] = y1;
    }

    public final void addCurve(float x0, float y0, float x1, float y1) {
        curveBuffer[curveCount++] = x0;
        curveBuffer[curveCount++] = y0;
        curveBuffer[curveCount++] = x1;
        curveBuffer[curveCount++] = y1;
    }

    public final void addRightArrowHead(float xOffset, float yOffset) {
        // Moving up by half the head height centres the triangle on the given y. With unitWidth 2
        // at (10, 20), y becomes 13 and the corners are (10,13), (10,27) and (24,20).
        yOffset -= unitWidth * 3.5f;
        addSegmentA(xOffset, yOffset, xOffset, yOffset + unitWidth * 7f);
        addSegmentA(xOffset, yOffset + unitWidth * 7f, xOffset + unitWidth * 7f, yOffset + unitWidth * 3.5f);
        addSegmentA(xOffset + unitWidth * 7f, yOffset + unitWidth * 3.5f, xOffset, yOffset);
        // In the same example the stem stub runs from (10,20) to (17,20) and the curve stroke from
        // (16.8,20) to (21.2,20).
        addSegmentB(xOffset, yOffset + unitWidth * 3.5f, xOffset + unitWidth * 3.5f, yOffset + unitWidth * 3.5f);
        addCurve(xOffset + unitWidth * 3.4f, yOffset + unitWidth * 3.5f, xOffset + unitWidth * 5.6f, yOffset + unitWidth * 3.5f);
    }

    public final void addDownArrowHead(float xOffset, float yOffset) {
        // The shift is 3.4 units, so the triangle spans xOffset-3.4u to xOffset+3.6u, with its
        // flat edge on top and its tip 7 units below.
        xOffset -= unitWidth * 3.4f;
        addSegmentA(xOffset, yOffset, xOffset + unitWidth * 7f, yOffset);
        addSegmentA(xOffset + unitWidth * 7f, yOffset, xOffset + unitWidth * 3.5f, yOffset + unitWidth * 7f);
        addSegmentA(xOffset + unitWidth * 3.5f, yOffset + unitWidth * 7f, xOffset, yOffset);
        addSegmentB(xOffset + unitWidth * 3.5f, yOffset, xOffset + unitWidth * 3.5f, yOffset + unitWidth * 3.5f);
        addCurve(xOffset + unitWidth * 3.5f, yOffset + unitWidth * 3.4f, xOffset + unitWidth * 3.5f, yOffset + unitWidth * 5.6f);
    }

    public final void addDownArrow(float xOffset, float yOffset) {
        // The shaft goes straight down, and the head begins where the shaft ends.
        addLineToBuffer(xOffset, yOffset, xOffset, yOffset + unitHeight * 4.5f);
        addDownArrowHead(xOffset, yOffset + unitHeight * 4.5f);
    }

    /**
     * Same as addDownArrow, laid out horizontally: the head starts 4.5 units right of xOffset.
     */
    public final void addRightArrow(float xOffset, float yOffset) {
        addLineToBuffer(xOffset, yOffset, xOffset + unitHeight * 4.5f, yOffset);
        addRightArrowHead(xOffset + unitHeight * 4.5f, yOffset);
    }
}
