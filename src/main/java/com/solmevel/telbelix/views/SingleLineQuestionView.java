/*
 * Draws the selected clue centred vertically. Each clue is laid out once and cached by question
 * index until the size changes. onDraw shrinks the text step by step until the layout fits. Every
 * touch goes to a GestureDetector, so the long-press handling sees the whole gesture.
 */
package com.solmevel.telbelix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.MultiModeGestureListener;

import com.solmevel.telbelix.R;

import common.FontProvider;

import crossword.QuestionLayoutData;

import theme.AttrResolver;

/**
 * The selected question's clue between the previous and next buttons, shrunk until it fits. A
 * long press offers to copy it (MultiModeGestureListener mode 2), highlighted while offered.
 */
public class SingleLineQuestionView extends View {
    public QuestionLayoutData questionData = null;
    /** Laid-out clue per question, made when first shown at the current width. */
    public StaticLayout[] layouts = null;
    /**
     * -1 means no question is selected; onDraw then draws at most the highlight.
     */
    public int selectedIndex = -1;
    public boolean highlighted = false;

    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint();
    public final GestureDetector gestures;

    public SingleLineQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTypeface(FontProvider.get(context).textTypeface);
        textPaint.setColor(AttrResolver.resolveColor(R.attr.swQuestionListFontColor, context.getTheme()));
        highlightPaint.setColor(AttrResolver.resolveColor(R.attr.swCurrentlySelectedQuestionBackground, context.getTheme()));
        gestures = new GestureDetector(context, new MultiModeGestureListener(2, this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new size needs new line breaks, so every cached layout is dropped while the array
        // length stays the same.
        if (layouts != null) layouts = new StaticLayout[layouts.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The highlight is drawn even when there is no clue to show.
        if (highlighted) canvas.drawRect(0, 0, getWidth(), getHeight(), highlightPaint);
        if (questionData == null || layouts == null || selectedIndex < 0 || getWidth() <= 0) return;
        StaticLayout layout = layouts[selectedIndex];
        if (layout == null) {
            String text = QuestionLayoutData.format(questionData.clues[selectedIndex]);
            // Starts at 36% of the height and cuts by 10% each pass: at height 100 that is 36,
            // 32.4, 29.16 and so on. It stops once the text fits in 92% of the height or the next
            // size would not exceed 12%, and the last layout is kept even if it is still too tall.
            float size = getHeight() * 0.36f;
            do {
                // Each layout keeps its own paint, since a layout draws with the paint it was made with.
                TextPaint paint = new TextPaint(textPaint);
                paint.setTextSize(size);
                layout = new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                size *= 0.9f;
            } while (layout.getHeight() > getHeight() * 0.92f && size > getHeight() * 0.12f);
            // Kept until onSizeChanged clears the cache.
            layouts[selectedIndex] = layout;
        }
        canvas.save();
        // A layout taller than the view gets a negative offset, so it overflows the top and bottom
        // by equal amounts.
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        // Always returns true, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
