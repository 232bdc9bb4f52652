/*
 * Draws a row of up to nine slots above two rows of seven letter keys, and moves keys between the
 * rows and the slots on touch. onMeasure derives every size from the view's width, height and
 * display scale. It then builds the label renderer and the key rectangles and lays out the slots
 * through layoutSuggestions; keyRects stay null until it has run. Touching a key writes its label
 * into the first empty entry of the KeyBuffer and animates the key into that slot, and touching it
 * again reverses this. onDraw paints the slot underlines, then the slot backgrounds, then the
 * keys, so a key sitting in a slot covers that slot.
 */
package com.solmevel.telbelix.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.solmevel.telbelix.R;

import alvolia.keyboard.DrawStyle;

import app.ads.AdUnitConfig;
import app.telbelix.adapters.Dimens;
import app.telbelix.adapters.KeyBuffer;

import common.FontProvider;

import theme.AttrResolver;

import ui.ButtonBackgrounds;
import ui.KeyButton;

public class InputButtonsView extends View implements View.OnTouchListener {

    public static final int NO_SELECTION = 0;

    public Context context;
    public FontProvider iconCache;
    public ButtonBackgrounds layoutConfig;
    public Dimens screenInfo;
    public Paint strokePaint;
    public DrawStyle cellStyle;
    public AdUnitConfig imageLoader;
    /**
     * Starting at -1 makes the first onMeasure always differ from the stored size, so the full
     * layout runs at least once.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    /**
     * Width of one slot; the slot height is kept in topOffset, which also pushes the keys further
     * down.
     */
    public float cellWidth;
    public float topOffset;
    public float rowOffset;
    /**
     * Extra vertical shift added to the slot row by layoutSuggestions; onMeasure changes it only
     * when the screen reports a positive topGap.
     */
    public float extraOffset = 0.0F;
    public float spacing;
    public int strokeWidth;
    public float bottomGap;
    /**
     * Home rectangles of the keys, replaced with new RectF objects on each size change; keys
     * return here when they leave a slot.
     */
    public final RectF[][] keyRects = new RectF[2][7];
    public final RectF[] suggestionRects = new RectF[9];
    public final KeyButton[][] keys = new KeyButton[2][7];
    public final KeyButton[] suggestions = new KeyButton[9];
    public int visibleCount = 0;
    /**
     * Four floats (x0, y0, x1, y1) per slot underline, for up to nine slots.
     */
    public final float[] lineCoords = new float[36];
    /**
     * Entry i holds the label of the key placed in slot i, or null when the slot is empty.
     */
    public final KeyBuffer selection = new KeyBuffer();

    public InputButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.iconCache = FontProvider.get(context);
        int themeIndex = AttrResolver.getThemeType(context.getTheme());
        // One ButtonBackgrounds instance is shared by all views; it is created once and then
        // updated with the current theme on every construction.
        if (ButtonBackgrounds.instance == null) {
            ButtonBackgrounds.instance = new ButtonBackgrounds(context, themeIndex);
        }
        ButtonBackgrounds.instance.update(context, themeIndex);
        this.layoutConfig = ButtonBackgrounds.instance;
        this.screenInfo = Dimens.get(context);
        this.strokePaint = new Paint();

        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.swLetterStrokeColor, typedValue, true);
        this.strokePaint.setColor(typedValue.data);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeCap(Paint.Cap.BUTT);

        for (int row = 0; row < this.keys.length; row++) {
            for (int col = 0; col < this.keys[row].length; col++) {
                this.keys[row][col] = new KeyButton();
            }
        }

        // Slots start hidden and disabled; setSuggestion makes one visible but never enables it,
        // and onTouch only checks keys.
        for (int i = 0; i < 9; i++) {
            this.suggestionRects[i] = new RectF();
            this.suggestions[i] = new KeyButton();
            this.suggestions[i].attach(this);
            this.suggestions[i].enabled = false;
            this.suggestions[i].visible = false;
            this.suggestions[i].background = this.layoutConfig.suggestionBackground;
        }
        // The view is its own touch listener, so onTouch receives every event delivered to it.
        setOnTouchListener(this);
    }

    /**
     * Finishes running animations by snapping keys to their target, then returns every placed key.
     * Each returned key clears its slot and raises freeSlots, so freeSlots keeps matching the
     * number of empty slots.
     */
    public final void releaseKeys() {
        this.applyColors();
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 7; ++j) {
                if (this.keys[i][j].animating) {
                    this.keys[i][j].animating = false;
                    this.keys[i][j].setBounds(this.keys[i][j].targetBounds);
                    this.keys[i][j].animator.cancel();
                    this.keys[i][j].view.invalidate();
                }
                // A key in a slot goes back to its home rectangle, which exists only after
                // onMeasure has filled keyRects.
                if (this.keys[i][j].slot != -1) {
                    this.keys[i][j].setBounds(this.keyRects[i][j]);
                    int slot = this.keys[i][j].slot;
                    this.selection.slots[slot] = null;
                    this.selection.freeSlots++;
                    this.keys[i][j].slot = -1;
                }
            }
        }
    }

    /**
     * Reloads backgrounds from the shared instance, which picks up any theme update made to it
     * since they were last assigned.
     */
    public final void applyColors() {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 7; j++) {
                this.keys[i][j].background = this.layoutConfig.keyBackground;
            }
        }
        for (int i = 0; i < 9; i++) {
            this.suggestions[i].background = this.layoutConfig.suggestionBackground;
        }
    }

    /**
     * index must be 0 to 8. Without a renderer the label is stored with no bitmap, and onMeasure
     * renders it later. The bounds come from suggestionRects, so layoutSuggestions must already
     * have placed this index.
     */
    public final void setSuggestion(int index, String label) {
        if (this.imageLoader != null) {
            Bitmap bitmap = this.imageLoader.getBitmap(label);
            this.suggestions[index].label = label;
            this.suggestions[index].labelBitmap = bitmap;
        } else {
            this.suggestions[index].label = label;
            this.suggestions[index].labelBitmap = null;
        }
        this.suggestions[index].setBounds(this.suggestionRects[index]);
        this.suggestions[index].visible = true;
    }

    /**
     * letters needs at least 14 entries, read row by row: key (1, 3) takes letters[1 * 7 + 3] =
     * letters[10].
     */
    public final void setKeyLabels(String[] letters) {
        if (this.imageLoader != null) {
            for (int i = 0; i < this.keys.length; i++) {
                for (int j = 0; j < this.keys[i].length; j++) {
                    String letter = letters[i * 7 + j];
                    Bitmap bitmap = this.imageLoader.getBitmap(letter);
                    this.keys[i][j].label = letter;
                    this.keys[i][j].labelBitmap = bitmap;
                    this.keys[i][j].show();
                }
            }
        } else {
            for (int i = 0; i < this.keys.length; i++) {
                for (int j = 0; j < this.keys[i].length; j++) {
                    String letter = letters[i * 7 + j];
                    this.keys[i][j].label = letter;
                    this.keys[i][j].labelBitmap = null;
                    this.keys[i][j].show();
                }
            }
        }
    }

    /**
     * Centres count slots horizontally. For example, count 3, cellWidth 40, spacing 10 and width
     * 300 give totalWidth 140, startX 80 and lefts 80, 130 and 180. count must not exceed 9; with
     * 0, rectangles stay as they were and no underline is drawn.
     */
    public final void layoutSuggestions(int count) {
        float extra = this.extraOffset + this.rowOffset;
        this.visibleCount = count;
        if (count > 0) {
            float totalWidth = (float) count * this.cellWidth + (float) (count - 1) * this.spacing;
            float startX = ((float) this.viewWidth - totalWidth) / 2.0F;
            // The underline sits one slot height below extra, offset by half the stroke so the
            // stroke's top edge lies on that line.
            float strokeY = extra + this.topOffset + (float) this.strokeWidth / 2.0F;
            for (int i = 0; i < this.visibleCount; i++) {
                int offset = i * 4;
                this.lineCoords[offset] = startX + ((float) i * (this.cellWidth + this.spacing));
                this.lineCoords[offset + 1] = strokeY;
                this.lineCoords[offset + 2] = this.lineCoords[offset] + this.cellWidth;
                this.lineCoords[offset + 3] = strokeY;
            }
            // Each slot spans from extra + bottomGap down by topOffset, its own height.
            float top = extra + this.bottomGap;
            float bottom = extra + this.bottomGap + this.topOffset;
            for (int i = 0; i < this.visibleCount; i++) {
                this.suggestionRects[i].top = top;
                this.suggestionRects[i].bottom = bottom;
                this.suggestionRects[i].left = startX + ((float) i * (this.cellWidth + this.spacing));
                this.suggestionRects[i].right = this.suggestionRects[i].left + this.cellWidth;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.visibleCount > 0) {
            // drawLines counts floats, not lines, so visibleCount lines need visibleCount * 4
            // values.
            canvas.drawLines(this.lineCoords, 0, this.visibleCount * 4, this.strokePaint);
        }

        for (KeyButton suggestion : this.suggestions) {
            if (suggestion.visible) {
                if (suggestion.background != null) {
                    canvas.drawBitmap(suggestion.background, null, suggestion.bounds, null);
                }
                if (suggestion.labelBitmap != null) {
                    canvas.drawBitmap(suggestion.labelBitmap, null, suggestion.labelBounds, null);
                }
            }
        }

        for (KeyButton[] row : this.keys) {
            for (KeyButton key : row) {
                if (key.visible) {
                    if (key.background != null) {
                        canvas.drawBitmap(key.background, null, key.bounds, null);
                    }
                    if (key.labelBitmap != null) {
                        canvas.drawBitmap(key.labelBitmap, null, key.labelBounds, null);
                    }
                }
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All layout work runs only when the size changes; otherwise only the measured dimension
        // is reported.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (this.viewWidth != width || this.viewHeight != height) {
            this.viewWidth = width;
            this.viewHeight = height;

            Resources.Theme theme = this.context.getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.swKeyboardAndGridColor, typedValue, true);
            // A new renderer is created for each new width, using the same theme colour for both
            // colour arguments.
            this.imageLoader = AdUnitConfig.create(this.viewWidth, this.iconCache, typedValue.data, typedValue.data);

            Dimens info = this.screenInfo;
            // At scale 2 the stroke is 12 px and bottomGap 1.2 px.
            this.strokeWidth = (int) (6.0F * info.scale);
            this.bottomGap = 0.6F * info.scale;
            this.strokePaint.setStrokeWidth(this.strokeWidth);

            float availableHeight = (float) (this.viewHeight - this.strokeWidth);
            float availableWidth = (float) this.viewWidth;
            // Example: width 620, height 306 and scale 2 give availableHeight 294, width3 = 60,
            // height2 ≈ 63.5 and baseWidth = 60. They also give width2 ≈ 53.5 and extraWidth =
            // min(53.5, 48) = 48.
            float width2 = ((availableWidth - 16.0F * info.scale) / 44.0F) * 4.0F;
            float width3 = ((availableWidth / 31.0F) * 3.0F);
            float height2 = ((availableHeight / 13.9F) * 3.0F);
            float baseWidth = Math.min(width3, height2);
            float extraWidth = Math.min(width2, 0.8F * baseWidth);
            this.rowOffset = (1.25F * baseWidth) / 3.0F;

            float keyHeight = baseWidth + this.strokeWidth;

            // Height left after the fixed layout needs 11.5 key thirds plus extraWidth; in the
            // example, 294 - (230 + 48) = 16.
            float remainingHeight = availableHeight - (11.5F * baseWidth / 3.0F + extraWidth);

            if (remainingHeight > 0.0F) {
                // Leftover height first enlarges extraWidth, up to min(width2, baseWidth). In the
                // example it adds min(16, 5.5) = 5.5, leaving about 10.5.
                float heightPadding = Math.min(remainingHeight, Math.min(width2, baseWidth) - extraWidth);
                extraWidth += heightPadding;
                remainingHeight -= heightPadding;
            }

            this.spacing = extraWidth / 4.0F;
            float keyPadding = baseWidth / 3.0F;
            float keyboardWidth = 7.0F * baseWidth;
            float keyboardSpacing = (float) this.viewWidth - keyboardWidth;
            float spacingCheck = (keyboardSpacing - baseWidth * 6.0F / 3.0F) / 2.0F;

            // When the side margins exceed twice the key gap, the gap doubles but stays within a
            // tenth of the free width.
            if (spacingCheck > 2.0F * keyPadding) {
                keyPadding = Math.min(2.0F * keyPadding, keyboardSpacing / 10.0F);
            }

            float finalKeyboardWidth = (baseWidth * 2.0F) + extraWidth;
            float rowScaleFactor = 1.0F;

            if (remainingHeight > 0.0F) {
                // Leftover height can stretch key rows by at most 35%. For example, 10 px over 170
                // px gives 1 + 8.5 / 170 = 1.05.
                rowScaleFactor = Math.min(1.35F, 1.0F + (0.85F * remainingHeight) / finalKeyboardWidth);
            }

            float suggestionWidth = 9.0F * extraWidth;
            // Width left beside nine slots and their gaps gives the column stretch; the room
            // beside the seven keys limits it again.
            float maxWidth = (float) this.viewWidth - (32.0F * info.scale) - suggestionWidth - 8.0F * this.spacing;
            float keyboardAreaWidth = (float) this.viewWidth - (8.34F * baseWidth) - 6.0F * keyPadding;

            float columnScaleFactor = 1.0F;
            if (maxWidth > 0.0F) {
                columnScaleFactor = 1.0F + maxWidth / suggestionWidth;
            }
            float areaScaleFactor = 1.0F;
            if (keyboardAreaWidth > 0.0F) {
                areaScaleFactor = 1.0F + keyboardAreaWidth / keyboardWidth;
            }

            columnScaleFactor = Math.min(1.35F, Math.min(columnScaleFactor, areaScaleFactor));

            // Only the larger of the two scales is applied.
            if (columnScaleFactor > rowScaleFactor) {
                rowScaleFactor = 1.0F;
            } else {
                columnScaleFactor = 1.0F;
            }

            // Stretches under 1% are dropped, so the sizes stay unscaled.
            if (rowScaleFactor < 1.01F) {
                rowScaleFactor = 1.0F;
            }
            if (columnScaleFactor < 1.01F) {
                columnScaleFactor = 1.0F;
            }

            if (rowScaleFactor > 1.0F) {
                // A row stretch uses part of the leftover height, so less is left for the offsets
                // below.
                remainingHeight -= finalKeyboardWidth * (rowScaleFactor - 1.0F);
            }

            float rowOffsetFinal = 0.0F;
            float columnOffsetFinal = 0.0F;

            if (remainingHeight > 0.0F) {
                // The rest of the leftover height is split 1.3 : 2 between the gap above the keys
                // and the slot row offset. For example, 10.6 px gives 2.6 and 4.0.
                rowOffsetFinal = remainingHeight / 5.3F * 1.3F;
                columnOffsetFinal = remainingHeight / 5.3F * 2.0F;
            }

            this.cellWidth = columnScaleFactor * extraWidth;
            this.topOffset = rowScaleFactor * extraWidth;
            this.rowOffset += columnOffsetFinal;
            // Centres seven stretched keys and their six gaps across the view width.
            float startX = ((float) this.viewWidth - baseWidth * columnScaleFactor * 7.0F - 6.0F * keyPadding) / 2.0F;
            float startY = columnOffsetFinal + rowOffsetFinal + this.topOffset + keyHeight;

            for (int row = 0; row < this.keys.length; row++) {
                for (int col = 0; col < this.keys[row].length; col++) {
                    this.keys[row][col].attach(this);
                    this.keys[row][col].background = this.layoutConfig.keyBackground;

                    // For example, baseWidth 60, no stretch and keyPadding 20 put column 2 at
                    // startX + 160 and row 1 at startY + 80.
                    float left = startX + (baseWidth * columnScaleFactor + keyPadding) * (float) col;
                    float top = startY + (baseWidth * rowScaleFactor + baseWidth / 3.0F) * (float) row;
                    float right = left + baseWidth * columnScaleFactor;
                    float bottom = top + baseWidth * rowScaleFactor;

                    this.keyRects[row][col] = new RectF(left, top, right, bottom);
                    this.keys[row][col].setBounds(this.keyRects[row][col]);
                }
            }

            int extraHeight = this.screenInfo.topGap;
            if (extraHeight > 0) {
                // Measures the space between the bottom of the slot row and the first key row.
                // Only when it exceeds 32% of a key height does part of it shift the slots down,
                // capped by a quarter of that space and 0.425 of topGap.
                float availableVerticalSpace = Math.max(0.0F, startY - (this.rowOffset + this.topOffset + (float) this.strokeWidth));
                if (availableVerticalSpace > baseWidth * rowScaleFactor * 0.32F) {
                    float excessVerticalSpace = Math.max(0.0F, availableVerticalSpace - (this.rowOffset - (float) extraHeight));
                    this.extraOffset = Math.min(excessVerticalSpace / 2.0F, Math.min(availableVerticalSpace * 0.25F, (float) extraHeight * 0.425F));
                } else {
                    this.extraOffset = 0.0F;
                }
            }

            // Labels set before a renderer existed have no bitmap yet; only those get one here,
            // and existing bitmaps are kept.
            for (int row = 0; row < this.keys.length; row++) {
                for (int col = 0; col < this.keys[row].length; col++) {
                    KeyButton key = this.keys[row][col];
                    String label = null;
                    if (key.visible) {
                        label = key.label;
                    }
                    if (label != null && key.labelBitmap == null) {
                        Bitmap bitmap = this.imageLoader.getBitmap(label);
                        key.labelBitmap = bitmap;
                    }
                }
            }

            // Slot positions depend on the new sizes, so they are laid out again with the current
            // count, and keys placed in slots take their slots' new rectangles.
            this.layoutSuggestions(this.visibleCount);
            for (KeyButton[] row : this.keys) {
                for (KeyButton key : row) {
                    if (key.slot != -1) key.setBounds(this.suggestionRects[key.slot]);
                }
            }

            // Visible slots get their bitmaps and take their newly computed rectangles.
            for (int i = 0; i < this.suggestions.length; i++) {
                KeyButton suggestion = this.suggestions[i];
                String label = null;
                if (suggestion.visible) {
                    label = suggestion.label;
                }
                if (label != null) {
                    if (suggestion.labelBitmap == null) {
                        Bitmap bitmap = this.imageLoader.getBitmap(label);
                        suggestion.labelBitmap = bitmap;
                    }
                    this.suggestions[i].setBounds(this.suggestionRects[i]);
                }
            }
            this.invalidate();
        }
        this.setMeasuredDimension(width, height);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Only ACTION_DOWN is acted on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();

            // The handled flag stops both loops at the first key hit, so overlapping bounds act on
            // one key only.
            for(int i = 0; !handled && i < 2; ++i) {
                for(int j = 0; !handled && j < 7; ++j) {
                    // Disabled keys and keys still animating ignore touches, so a key cannot be
                    // sent back mid-move.
                    if (!handled && this.keys[i][j].enabled && this.keys[i][j].bounds.contains(touchX, touchY) && !this.keys[i][j].animating) {
                        if (this.keys[i][j].slot == -1) {
                            // The search result is used directly as an index. This relies on
                            // freeSlots matching the number of null entries, so a nonzero count
                            // guarantees an empty slot.
                            if (this.selection.freeSlots != 0) {
                                int freeIndex = 0;

                                while(true) {
                                    if (freeIndex >= this.selection.slots.length) {
                                        freeIndex = -1;
                                        break;
                                    }

                                    if (this.selection.slots[freeIndex] == null) {
                                        break;
                                    }

                                    ++freeIndex;
                                }

                                String letter;
                                if (this.keys[i][j].visible) {
                                    letter = this.keys[i][j].label;
                                } else {
                                    letter = null;
                                }

                                this.selection.slots[freeIndex] = letter;
                                --this.selection.freeSlots;
                                this.keys[i][j].slot = freeIndex;
                                // The key animates from its home rectangle to the chosen slot; the
                                // return path below runs the same move in the other direction.
                                this.keys[i][j].animateMove(this.keyRects[i][j], this.suggestionRects[freeIndex], true);
                            }
                        } else {
                            int slot = this.keys[i][j].slot;
                            this.selection.slots[slot] = null;
                            ++this.selection.freeSlots;
                            this.keys[i][j].slot = -1;
                            this.keys[i][j].animateMove(this.suggestionRects[slot], this.keyRects[i][j], false);
                        }

                        handled = true;
                    }
                }
            }
        }

        return true;
    }
}
