package progressdialog;

import ui.AdsSettings;

public final class LayoutUpdater implements Runnable {
  public final AdsSettings target;
  public final int indent;
  public final float spacing;
  public final float offset;
  public final float scale;

  /**
   * offset receives the width ratio and scale the height ratio; run maps them to aspectWidth and
   * aspectHeight.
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
    // All four fields are set before applyLayout, so the layout is applied once with the full new
    // state.
    target.indent = indent;
    target.spacing = spacing;
    target.aspectWidth = offset;
    target.aspectHeight = scale;
    target.applyLayout();
  }
}
