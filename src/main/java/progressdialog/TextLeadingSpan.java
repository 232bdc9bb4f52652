/*
 * A paragraph span that reserves a fixed leading margin of margin pixels on every line and draws
 * the text string in it only on a paragraph's first line, as a label in front of that line.
 */
package progressdialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public final class TextLeadingSpan implements LeadingMarginSpan {

  public final String text;

  public final int margin;

  public TextLeadingSpan(final String content, final int width) {
    text = content;
    margin = width;
  }

  @Override
  public void drawLeadingMargin(
      final Canvas canvas,
      final Paint paint,
      final int x,
      final int dir,
      final int top,
      final int baseline,
      final int bottom,
      final CharSequence text,
      final int start,
      final int end,
      final boolean first,
      final Layout layout) {
    if (first) {
      // Drawn at the margin's x and the line's baseline with the line's own paint, so the label
      // matches the text's font and size.
      canvas.drawText(
          this.text,
          x,
          baseline,
          paint);
    }
  }

  @Override
  public int getLeadingMargin(final boolean first) {
    return margin;
  }
}
