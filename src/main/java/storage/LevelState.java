/*
 * A Room entity for one level's saved progress. Its fields are mapped to older column names
 * through ColumnInfo. WordUtil and the helpers here read and write bits and the two cell masks.
 * After bits change, refresh recomputes progressCount through countBits, so the stored step
 * matches the words that are solved.
 */
package storage;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import model.Thresholds;

/**
 * Saved progress of one level, a row of game_state_v1. The low 20 bits of bits are the solved
 * words, bit 24 marks a level that was solved; markedBits0/1 are the cells opened by help
 * (cell row * columns + col: 0..59 in markedBits0, 60..71 as bits 0..11 of markedBits1, as the
 * progress transfer carries them); progressCount is the progress step (see countBits).
 */
@Entity(tableName = "game_state_v1")
public class LevelState {
    @PrimaryKey
    public int levelId;
    @ColumnInfo(name = "questionMask")
    public long bits;
    @ColumnInfo(name = "lowCellMask")
    public long markedBits0;
    @ColumnInfo(name = "highCellMask")
    public long markedBits1;
    @ColumnInfo(name = "fillPart")
    public byte progressCount;

    /**
     * Room uses this constructor to read rows. The two constructors marked Ignore are for use from
     * code only.
     */
    public LevelState(int levelId, long bits, long markedBits0, long markedBits1, byte progressCount) {
        this.levelId = levelId;
        this.bits = bits;
        this.markedBits0 = markedBits0;
        this.markedBits1 = markedBits1;
        this.progressCount = progressCount;
    }

    @Ignore
    public LevelState(int levelId) {
        this(levelId, 0L, 0L, 0L, (byte) 0);
    }

    @Ignore
    public LevelState(@NonNull LevelState other) {
        this(other.levelId, other.bits, other.markedBits0, other.markedBits1, other.progressCount);
    }

    /** The solved-word mask. */
    public long solvedBits() {
        // 0xFFFFF keeps bits 0..19, so the solved-level flag at bit 24 is never counted as a word.
        return bits & 0xFFFFFL;
    }

    /**
     * total is the level's word count. Call this after any change to bits, because nothing else
     * here updates progressCount.
     */
    public void refresh(int total) {
        progressCount = countBits(bits, markedBits0, markedBits1, total);
    }

    /**
     * The progress step of a level with n words: how many Thresholds.levels (percent of solved
     * words) are reached, or Thresholds.levels.length + 1 when every word is solved. Cells opened
     * by help alone are no step.
     */
    public static byte countBits(long bits, long markedBits0, long markedBits1, int n) {
        // The mask keeps bits 0..n-1, so for n up to 20 the solved flag and any higher bit are not
        // counted.
        int solved = Long.bitCount(bits & ((1L << n) - 1L));
        if (n > 0 && solved == n) return (byte) (Thresholds.levels.length + 1);
        // Integer division rounds down, so 2 of 3 words gives 66. n = 0 skips the full-solve case
        // and gives percent 0.
        int percent = n > 0 ? solved * 100 / n : 0;
        // The loop counts thresholds from the first one until it reaches the first that percent
        // falls short of.
        byte step = 0;
        while (step < Thresholds.levels.length && percent >= Thresholds.levels[step]) step++;
        return step;
    }
}
