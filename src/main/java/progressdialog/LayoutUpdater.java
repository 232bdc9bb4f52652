package progressdialog;

import settings.AdsSettings;

public final class LayoutUpdater implements Runnable {
  public final AdsSettings target;
  public final int statGames;
  public final float minFillPercent;
  public final float maxFillPercent;
  public final float totalFillPercent;

  /** The received statistics: the game count and the minimum, maximum and total fill percent. */
  public LayoutUpdater(
      final AdsSettings target,
      final int statGames,
      final float minFillPercent,
      final float maxFillPercent,
      final float totalFillPercent) {
    this.target = target;
    this.statGames = statGames;
    this.minFillPercent = minFillPercent;
    this.maxFillPercent = maxFillPercent;
    this.totalFillPercent = totalFillPercent;
  }

  @Override
  public void run() {
    // All four fields are set before saveStats, so the statistics are stored once with the full
    // new state.
    target.statGames = statGames;
    target.minFillPercent = minFillPercent;
    target.maxFillPercent = maxFillPercent;
    target.totalFillPercent = totalFillPercent;
    target.saveStats();
  }
}
