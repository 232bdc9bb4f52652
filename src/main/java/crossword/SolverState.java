/*
 * Two 64-bit words with one bit per grid cell; whoever replays progress sets and reads them.
 */
package crossword;

/**
 * Occupancy of the grid cells while progress is replayed: cell row * columns + col, 0..59 in
 * maskLow and 60.. in maskHigh (LevelState's opened-cell split).
 */
public final class SolverState {
    public long maskLow, maskHigh;
}
