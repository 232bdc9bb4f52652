package progressdialog;

import settings.AdsSettings;

public final class LayoutUpdater implements Runnable {
  public final AdsSettings target;
  public final int indent;
  public final float spacing;
  public final float offset;
  public final float scale;

  /**
   * The received statistics: indent is the game count, spacing, offset and scale the minimum,
   * maximum and total fill percent.
   */
  public LayoutUpdater(
      final AdsSettings t,
      final int contentIndent,
      final float sizeRatioVal,
      final float widthRatioVal,
      final float heightRatioVal) {
    target = t;
    indent = contentIndent;
    spacing = sizeRatioVal;
    offset = widthRatioVal;
    scale = heightRatioVal;
  }

  @Override
  public void run() {
    // All four fields are set before saveStats, so the statistics are stored once with the full
    // new state.
    target.statGames = indent;
    target.minFillPercent = spacing;
    target.maxFillPercent = offset;
    target.totalFillPercent = scale;
    target.saveStats();
  }
}
