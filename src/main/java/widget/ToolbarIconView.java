/*
 * An image view with only the code constructor, so it is created in code; layout inflation needs
 * the constructor that also takes an AttributeSet.
 */
package widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/** An icon of a page header (TopLogoMenuLayout): the image scaled to fit the size it is given. */
public class ToolbarIconView extends AppCompatImageView {
    public ToolbarIconView(Context context) {
        super(context);
    }
}
