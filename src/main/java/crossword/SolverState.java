package crossword;

/**
 * Occupancy of the grid cells while progress is replayed: bit row * columns + col, cells 0..63 in
 * maskLow and 64..127 in maskHigh.
 */
public final class SolverState {
    public long maskLow, maskHigh;
}
