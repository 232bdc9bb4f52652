/*
 * Static helpers for building and parsing progress messages. readLevelRecord moves a cursor
 * through a byte array and returns it, so callers can read records back to back.
 */
package progressdialog;

import java.io.ByteArrayOutputStream;

/**
 * Byte helpers of the progress blob: the message header, big-endian ints and one level record of
 * the game-state field (a 0xC0 byte for a fully revealed level or three question-mask bytes, then
 * nine cell-mask bytes).
 */
public abstract class ProgressCodec {
  /** Starts every message to the progress server; the message type byte follows. */
  public static final byte[] headerBytes = {'S', 'W', 'P', 'R', 1};

  public static void writeInt(final ByteArrayOutputStream out, final int value) {
    // ByteArrayOutputStream.write keeps only the low 8 bits, so each shift emits one byte, most
    // significant first: 0x01020304 gives 01 02 03 04.
    out.write(value >>> 24);
    out.write(value >>> 16);
    out.write(value >>> 8);
    out.write(value);
  }

  /**
   * Reads the level record at pos into s; len is the level's question count. Returns the position
   * after the record. Data that ends inside the record throws ArrayIndexOutOfBoundsException.
   */
  public static int readLevelRecord(final ProgressState s, final int len, final byte[] data, int pos) {
    final int first = data[pos++] & 0xFF;
    // Bit 0x40 alone picks the short form: one byte, with all len question bits set. For example,
    // len 5 gives 0x1F.
    if ((first & 0x40) != 0) {
      s.questionMask = (1L << len) - 1;
    } else {
      // Otherwise the mask is 21 bits: two bytes, low first, then the first byte's low 5 bits on
      // top. Bytes 0x01, 0x02, 0x03 give 0x010302.
      s.questionMask = ((long) (first & 0x1F) << 16) | (data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8);
    }
    long low = 0;
    for (int i = 0; i < 7; i++) low |= (long) (data[pos++] & 0xFF) << (i * 8);
    final int high = data[pos++] & 0xFF;
    final int mixed = data[pos++] & 0xFF;
    // Seven little-endian bytes plus the mixed byte's high nibble make 60 bits; the next byte plus
    // the low nibble make 12, so 72 cells in all.
    s.lowCellMask = low | ((long) (mixed >> 4) << 56);
    s.highCellMask = high | ((long) (mixed & 0x0F) << 8);
    return pos;
  }
}
