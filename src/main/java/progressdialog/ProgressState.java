/*
 * One level's decoded masks; readLevelRecord fills questionMask and both cell masks, never
 * fillPart.
 */
package progressdialog;

/** One level's progress while a received game-state field is decoded. */
public final class ProgressState {
  public long questionMask = 0;
  public long lowCellMask = 0;
  public long highCellMask = 0;
  public long fillPart = 0;
}
