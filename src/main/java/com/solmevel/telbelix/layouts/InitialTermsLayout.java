/*
 * Lays out a terms screen as a vertical stack of a greeting, body text, link text and an accept
 * button, each centered horizontally. Both onMeasure and onLayout call initViews first, so child
 * references and typefaces are resolved on first use. onMeasure sizes every child and must run
 * before onLayout, which positions children from their measured sizes.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.solmevel.telbelix.R;

import common.FontProvider;
import app.telbelix.adapters.Dimens;

public class InitialTermsLayout extends ViewGroup {
    /**
     * Provides the scale factor that converts the fixed unit constants below into pixels.
     */
    public Dimens metrics = null;
    public TextView helloView = null;
    public TextView textView = null;
    public TextView urlView = null;
    public AppCompatButton acceptButton = null;

    /**
     * Places the view at the given top, centered within width, and returns its height so the
     * caller can advance its running position. For width 1080 and a view 600 wide, the left edge
     * is 240.
     */
    public static int layoutCentered(final TextView view,
                                     final int width, final int position) {

        final int viewWidth = view.getMeasuredWidth();
        final int viewHeight = view.getMeasuredHeight();
        final int leftBound = (width - viewWidth) / 2;

        view.layout(leftBound, position, leftBound + viewWidth, position + viewHeight);
        return viewHeight;
    }

    public InitialTermsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        metrics = Dimens.get(context);
    }

    /**
     * A non-null helloView marks the lookup as done, so it runs once. The children must already be
     * inflated, or the setTypeface calls receive null views.
     */
    public final void initViews(){
        if(helloView != null){
            return;
        }

        helloView = findViewById(R.id.terms_hello);
        textView = findViewById(R.id.terms_text);
        urlView = findViewById(R.id.terms_url);
        acceptButton = findViewById(R.id.terms_accept);

        final FontProvider typefaceSet = FontProvider.get(getContext());

        helloView.setTypeface(typefaceSet.textTypeface);
        textView.setTypeface(typefaceSet.textTypeface);
        urlView.setTypeface(typefaceSet.textTypeface);
        acceptButton.setTypeface(typefaceSet.titleTypeface);

    }

    @Override
    public final void onLayout(final boolean changed, final int startLeft,
                            final int startTop, final int endRight, final int endBottom){

        initViews();

        final float scale = metrics.scale;
        final float marginText = 20.0f * scale;
        final float marginMore = 16.0f * scale;
        final float marginAccept = 24.0f * scale;

        // The position is kept as a float and truncated on each call. With scale 2, helloView
        // starts at 40.
        float position = marginText;
        final int width = endRight - startLeft;

        position += layoutCentered(helloView, width, (int)position) + marginText;
        position += layoutCentered(textView, width, (int)position) + marginMore;
        position += layoutCentered(urlView, width, (int)position) + marginAccept;
        layoutCentered(acceptButton, width, (int)position);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec,
                                   final int heightMeasureSpec){

        initViews();

        final float scale = metrics.scale;

        final int totalWidth = MeasureSpec.getSize(widthMeasureSpec);

        final int fullWidthSpec = MeasureSpec.makeMeasureSpec(totalWidth,
                MeasureSpec.EXACTLY);

        // The text views are narrower by 32 scaled units, so centering leaves 16 on each side.
        final int textWidth = (int)(totalWidth - 32.0f * scale);

        final int textWidthSpec = MeasureSpec.makeMeasureSpec(textWidth,
                MeasureSpec.EXACTLY);

        // Caps each text view at 512 scaled units tall.
        final int textHeightSpec = MeasureSpec.makeMeasureSpec((int)(512.0f * scale),
                MeasureSpec.AT_MOST);
        helloView.measure(fullWidthSpec, textHeightSpec);
        textView.measure(textWidthSpec, textHeightSpec);
        urlView.measure(textWidthSpec, textHeightSpec);
        acceptButton.measure(fullWidthSpec,
                MeasureSpec.makeMeasureSpec((int)(64.0f * scale),
                        MeasureSpec.EXACTLY));

        // The layout margins sum to 80 scaled units, which leaves 12.5 below the button.
        final int totalHeight = (int)(92.5f * scale + helloView.getMeasuredHeight()
                + textView.getMeasuredHeight() + urlView.getMeasuredHeight()
                + acceptButton.getMeasuredHeight());

        setMeasuredDimension(totalWidth, totalHeight);
    }
}
