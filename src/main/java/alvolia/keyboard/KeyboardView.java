/*
 * Shows a letter grid for the current answer above a grid of key views built from KeyboardLayout,
 * and turns touches on the keys into edits of that answer. Every key view and the grid share one
 * DrawStyle, and the grid reads the same slot and filled arrays that the touch code writes.
 * onMeasure works out all sizes only when the view size changes, and onLayout places the rows and
 * stores their extents. onTouch then maps a touch to a row and column through those stored bounds,
 * so measure and layout must run before touches are meaningful. A letter press fills the first
 * empty slot, delete clears the last letter the user entered, and updateKeyStates disables keys
 * whose letters are not needed.
 */
package alvolia.keyboard;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import theme.AttrResolver;

import app.ads.AdUnitConfig;
import app.ads.KeyboardState;
import app.telbelix.adapters.Dimens;
import app.telbelix.adapters.KeyBuffer;
import app.telbelix.adapters.PuzzleImages;

import tasks.DelayedKeyPress;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.AlvoliaPage;

import words.WordUtil;

import audio.AudioContext;

import common.FontProvider;

import telbelix.controller.AlvoliaController;

import charset.LetterIndex;

import java.util.Arrays;
import java.util.Locale;

/**
 * Code-word keyboard: a grid of key views with the letter grid of the
 * current answer laid out above them.
 */
public final class KeyboardView extends ViewGroup implements View.OnTouchListener, KeyboardCallback {

    /**
     * Holds the buffer, filled flags, letter grid and controller; later code casts these fields to
     * KeyBuffer, boolean[], LetterGridView and AlvoliaController, so they must keep those types.
     */
    public final KeyboardState state;

    public final LetterGridView letterGrid;
    /**
     * Jagged grid with one view per entry of KeyboardLayout.layout[row]; in the delete row the
     * view at index keyCount(deleteRow) is the delete key, after the letter keys.
     */
    public final KeyView[][] keys;

    /** The number of key rows on the keyboard. */
    public final int rowCount;
    /** The maximum number of key columns on the keyboard. */
    public final int maxColumns;

    /**
     * Size seen by the last onMeasure; geometry is recomputed only when the size changes, and -1
     * forces the first pass.
     */
    public int lastWidth = -1, lastHeight = -1;

    public final int deleteRow = 2;
    /**
     * Set in the constructor to keyCount(deleteRow), the index just past the delete row's letter
     * keys.
     */
    public int deleteCol = 0;

    /**
     * Hidden in onTouch whenever a pressed key is released.
     */
    public LetterPopupView popup = null;

    public final Dimens dimens;

    /**
     * Read only while the shade paints are still null, so changing it after the first measure has
     * no effect.
     */
    public boolean darkTheme = false;

    /**
     * Height given to the letter grid and y where the key area starts; gridBottom is where it
     * ends.
     */
    public int gridTop = 0;
    public float gridBottom = 0.0f;
    public float sidePadding = 0.0f;

    /**
     * Per-row x range of the letter keys, filled by onLayout for each of the three rows and used
     * by onTouch; -1 until layout.
     */
    public final float[] columnLeft = { -1.0f, -1.0f, -1.0f };
    public final float[] columnRight = { -1.0f, -1.0f, -1.0f };

    /**
     * Horizontal extent of the delete key, set by onLayout and tested by onTouch.
     */
    public int deleteLeft = 0;
    public int deleteRight = 0;

    /**
     * Touch-grid cell size: each value includes a share of the gaps, so a touch between two keys
     * still maps to a key.
     */
    public float columnWidth = 0.0f;
    public float rowHeight = 0.0f;

    /**
     * Widens both bounds by 0.01 so that values on the bounds count as inside despite float
     * rounding; for example inRange(100, 100, 200) is true because 99.99 < 100.
     */
    public static boolean inRange(float value, float lower, float upper) {
        return lower - 0.01f < value && value < upper + 0.01f;
    }

    /**
     * The same instance goes to every key and to the letter grid, so sizes written in onMeasure
     * reach all of them.
     */
    public final DrawStyle style = new DrawStyle();

    /**
     * Square letter area centred in a cell; altLetterRect is the smaller area in the cell's
     * top-right corner.
     */
    public final RectF letterRect = new RectF();
    public final RectF altLetterRect = new RectF();

    public final Rect tmpRect = new Rect();

    public FontProvider font = null;
    public int keyboardColor = Color.BLACK;
    public int letterColor = Color.BLACK;

    /**
     * Allocates 9 filled flags, so positions passed to markKeyUsed and restoreKeyMask must stay
     * below 9.
     */
    public KeyboardView(AlvoliaPage context) {
        super(context);

        state = new KeyboardState(3, (byte) 0);
        state.letterCount = 0;
        state.buffer = new KeyBuffer();
        state.filled = new boolean[9];
        state.letterGrid = null;
        state.controller = null;

        dimens = Dimens.get(context);
        font = FontProvider.get(context);
        keyboardColor = AttrResolver.resolveColor(R.attr.swKeyboardAndGridColor, context.getTheme());
        letterColor = AttrResolver.resolveColor(R.attr.swKeyboardSmallLetterColor, context.getTheme());
        style.images = PuzzleImages.get(context, AttrResolver.getThemeType(context.getTheme()));

        rowCount = KeyboardLayout.layout.length;
        // Only rows 0 to 2 are read, so the layout must have at least three rows.
        this.maxColumns = Math.max(KeyboardLayout.layout[0].length, Math.max(KeyboardLayout.layout[1].length, KeyboardLayout.layout[2].length));
        deleteCol = KeyboardLayout.keyCount(deleteRow);

        keys = new KeyView[rowCount][];
        for (int row = 0; row < rowCount; row++) {
            int colCount = KeyboardLayout.layout[row].length;
            keys[row] = new KeyView[colCount];

            for (int col = 0; col < colCount; col++) {
                keys[row][col] = new KeyView(context);
                keys[row][col].style = style;
                keys[row][col].labels = KeyboardLayout.layout[row][col];
                keys[row][col].extra = null;
                // Keys are added before the letter grid, so the grid is the last child.
                addView(keys[row][col]);
            }
        }

        letterGrid = new LetterGridView(context);
        letterGrid.style = style;
        letterGrid.keyboardState = state;
        // The grid gets the array objects themselves, so writes to slots or filled show once the
        // grid is invalidated.
        letterGrid.labels = ((KeyBuffer) state.buffer).slots;
        letterGrid.filled = (boolean[]) state.filled;
        addView(letterGrid);

        setOnTouchListener(this);
        state.letterGrid = letterGrid;
    }

    /**
     * Resets the buffer for a new word: capacity and freeSlots both become count, and every slot
     * is cleared, not just the first count. The filled flags are left as they are, and the grid
     * lays out its slots again.
     */
    @Override
    public final void setLetterCount(int count) {
        state.letterCount = count;
        KeyBuffer buffer = (KeyBuffer) state.buffer;
        buffer.capacity = count;
        buffer.freeSlots = count;
        Arrays.fill(buffer.slots, null);
        letterGrid.letterCount = count;
        letterGrid.layoutSlots();
    }

    /**
     * Marks every answer position as given, then fills only the still-empty slots from the answer,
     * so letters the user typed stay. With freeSlots at 0 letter keys add nothing, and delete
     * finds no slot that is not filled. Example: answer "CAT" with slots {C, null, null} keeps
     * slot 0 and fills slots 1 and 2 with WordUtil.letterAt.
     */
    @Override
    public final void setAnswer(String answer) {
        for (int i = 0; i < answer.length(); i++) {
            markKeyUsed(i, "");
        }

        KeyBuffer buffer = (KeyBuffer) state.buffer;
        buffer.freeSlots = 0;
        for (int i = 0; i < answer.length(); i++) {
            String[] slots = buffer.slots;
            if (slots[i] == null) {
                slots[i] = WordUtil.letterAt(i, answer);
            }
        }
    }

    @Override
    public final void setController(AlvoliaController controller) {
        state.controller = controller;
    }

    @Override
    public final void setAudioContext(AudioContext ac) {
        style.audio = ac;
    }

    @Override
    public final void setKeyboardVisibility(int visibilityStatus) {
        setVisibility(visibilityStatus);
    }

    @Override
    public final void setErrorMode() {
        // Mode 2 is set here, 0 by setNormalMode and 1 by setHighlightMode; the grid is redrawn
        // only when the mode actually changes.
        if (letterGrid.mode != 2) {
            letterGrid.mode = 2;
            letterGrid.invalidate();
        }
    }

    @Override
    public final void setNormalMode() {
        if (letterGrid.mode != 0) {
            letterGrid.mode = 0;
            letterGrid.invalidate();
        }
    }

    @Override
    public final void setHighlightMode() {
        if (letterGrid.mode != 1) {
            letterGrid.mode = 1;
            letterGrid.invalidate();
        }
    }


    /**
     * When the size is unchanged, only the measured dimension is set and the children keep their
     * earlier measurements.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (lastWidth != maxWidth || lastHeight != maxHeight) {
            lastWidth = maxWidth;
            lastHeight = maxHeight;

            // Main image
            if (style.symbolImages == null) {
                // Built once from the first width seen; later size changes do not rebuild it.
                style.symbolImages = AdUnitConfig.create(maxWidth, font, keyboardColor, letterColor);
            }
            final RectF rectImage = style.cellRect;

            // Global
            final int verticalOffset = dimens.topGap;
            final float density = dimens.scale;
            // Gaps are given in density-independent units, multiplied by dimens.scale.
            final int padding_ = (int) (density * 6.0f);
            final float margin_ = (density * 4.0f);
            final float padDivide = (density * 8.0f);
            final float padLetter = (density * 12.0f);
            sidePadding = 2 * density;
            gridBottom = maxHeight - margin_;

            style.padding = padding_;
            style.margin = margin_;

            // Preliminary sizes
            int cellHeight = (int)((gridBottom - (rowCount - 1) * padDivide - (2.0f) * padLetter - padding_ - verticalOffset) / (rowCount + 1));
            // Example: width 720, density 2, ten columns gives (720 - 8 - 72) / 10 = 64.
            int cellWidth = (int)((maxWidth - sidePadding * 2 - (maxColumns - 1) * margin_) / maxColumns);

            // Fitting smaller screens
            final int smallKeys = 36;
            // Below 36 density units of height (72 px at density 2), the compact layout uses the
            // full height and smaller gaps.
            boolean compact = cellHeight < smallKeys * density;
            int letterHeight;
            float gridPadding;
            if (compact) {
                gridBottom = maxHeight;

                float available = maxHeight - (rowCount - 1) * padDivide - 2.0f * padDivide - padding_ - verticalOffset;
                // Dividing by rowCount + 0.75 leaves the letter row the remainder, about three
                // quarters of a cell: with 400 px available and three rows, cells are 106 and the
                // letter row is 400 - 318 = 82.
                cellHeight = (int) (available / (rowCount + 0.75f));
                letterHeight = (int) (available - rowCount * cellHeight);
                gridPadding = padDivide;
            }
            else {
                letterHeight = cellHeight;
                gridPadding = padLetter;
            }
            // When the delete row's letter keys plus delete fill the widest row, delete is one
            // cell wide; otherwise it is 1.4 cells wide, for example 89 for a 64 px cell.
            int deleteWidth = (KeyboardLayout.keyCount(deleteRow) + 1) == Math.max(KeyboardLayout.layout[0].length, Math.max(KeyboardLayout.layout[1].length, KeyboardLayout.layout[2].length))
                    ? cellWidth
                    : (int)(cellWidth * 1.4f);

            // Key shades
            if (style.paint == null) {
                if (darkTheme) {
                    style.paint = new Paint();
                    style.paint.setColor(Color.WHITE);
                    style.paint.setAlpha(52);
                    style.paintAlt = new Paint(style.paint);
                    style.paintAlt.setAlpha(30);

                    style.paintShadow = new Paint();
                    style.paintShadow.setColor(Color.BLACK);
                    style.paintShadow.setAlpha(110);
                    style.paintHighlight = null;
                }
                else {
                    style.paint = new Paint();
                    style.paint.setColor(Color.BLACK);
                    style.paint.setAlpha(40);
                    style.paintAlt = new Paint(style.paint);
                    style.paintAlt.setAlpha(120);
                    style.paintShadow = style.paint;
                    style.paintHighlight = new Paint(style.paint);
                    style.paintHighlight.setAlpha(15);
                }
            }

            // Scale for drawing, from the smaller cell side: 64 / 10.25 gives about 6.24.
            style.scale = Math.min(cellWidth, cellHeight) / 10.25f;

            // Backgrounds
            rectImage.set(0, 0, cellWidth, cellHeight);
            style.wideCellRect.set(0, 0, deleteWidth, cellHeight);

            // Example: a 64 x 175 cell gives letterSize 54; integer division then puts the left
            // edge at 5 and the top at 60.
            int letterSize = (int) (0.85 * Math.min(cellWidth, cellHeight));

            letterRect.left = (cellWidth - letterSize) / 2;
            letterRect.right = letterRect.left + letterSize;
            letterRect.top = (cellHeight - letterSize) / 2;
            letterRect.bottom = letterRect.top + letterSize;

            float minSide = Math.min(cellWidth, cellHeight);
            float maxSide = Math.max(cellWidth, cellHeight);
            float altLetterBaseSize = 0.58f * letterSize;
            float altLetterSize = altLetterBaseSize;
            // Only when the cell's long side is at least 1.2 times its short side does the alternate
            // letter's size grow, and then by no more than 12%.
            if (maxSide >= 1.2f * minSide) {
                // Example: letterSize 54 gives a base of 31.32; with sides 175 and 64 the ratio
                // (111 / 7.5) / 31.32 is about 0.47, which is capped at 0.12, so the size becomes
                // about 35.08.
                altLetterSize *= 1.0f + Math.min(((maxSide - minSide) / 7.5f) / altLetterBaseSize, 0.12f);
            }
            // Pins the alternate letter to the top-right corner of the cell.
            altLetterRect.top = 0;
            altLetterRect.right = rectImage.right;
            altLetterRect.left = altLetterRect.right - altLetterSize;
            altLetterRect.bottom = altLetterSize;

            // Centres the letter within the delete key's width and keeps the normal letter's
            // vertical position.
            style.innerRect.left = (deleteWidth - letterSize) / 2;
            style.innerRect.right = style.innerRect.left + letterSize;
            style.innerRect.top = letterRect.top;
            style.innerRect.bottom = letterRect.bottom;

            style.parts[0] = letterRect;
            style.parts[1] = altLetterRect;

            // Pressed/Shifted
            style.canvasRect.set(0, 0, (int) (rectImage.right + 4 * 4 * density), (int) (rectImage.bottom + 4 * 4 * density));
            style.centerRect.left = (style.canvasRect.width() - rectImage.right) / 2;
            style.centerRect.right = style.centerRect.left + rectImage.right;
            style.centerRect.top = (style.canvasRect.height() - rectImage.bottom) / 2;
            style.centerRect.bottom = style.centerRect.top + rectImage.bottom;
            style.shiftedRect.left = style.centerRect.left + letterRect.left;
            style.shiftedRect.right = style.centerRect.left + letterRect.right;
            style.shiftedRect.top = style.centerRect.top + letterRect.top;
            style.shiftedRect.bottom = style.centerRect.top + letterRect.bottom;

            // Font size
            final int minKeySize = 35;
            final int mdpi_letterSize = 32;

            // Text
            float scale = dimens.scale;
            style.textWidth = rectImage.width();
            style.textHeight = letterHeight;
            if (style.textHeight != 0 && style.textWidth != 0) {
                style.offsetY = 0;

                // Caps how far text may widen: the width left after eight margins and one 32-unit
                // letter, divided by nine text widths. Example: (720 - 64 - 64) / (9 * 64) is
                // about 1.03.
                float requiredScale = (maxWidth - 8 * style.margin - ((float) mdpi_letterSize * scale)) / (9.0f * style.textWidth);

                // Recalculation of the text size for small screens
                if (compact) {
                    // Text that is shorter than 35 density units gains scale pixels of height, and
                    // offsetY records that shift.
                    if (style.textHeight < minKeySize * scale) {
                        style.offsetY = scale;
                        style.textHeight += style.offsetY;
                    }

                    float aspectRatio = (1.1f * style.textHeight) / style.textWidth;
                    // The Math.max with 1 means compact text is never made narrower, and the
                    // widening is at most 1.2 and at most requiredScale.
                    float newScale = Math.max(1.0f, Math.min(aspectRatio, Math.min(1.2f, requiredScale)));
                    style.textWidth *= newScale;
                }
                // Let's adjust the font size to fit into rectangle more accurately
                else if (style.textHeight > 1.4f * style.textWidth) {
                    // Tall cells keep 75% of the height beyond the width: 64 x 175 becomes 147.25
                    // high, and with requiredScale 1.03 the width becomes about 65.9.
                    style.textHeight = style.textWidth + 0.75f * (style.textHeight - style.textWidth);

                    if (style.textHeight > style.textWidth) {
                        float aspectRatio = style.textHeight / style.textWidth;
                        float newScale = Math.min(aspectRatio, Math.min(requiredScale, 1.1f));
                        style.textWidth *= newScale;
                    }
                }
                else if (style.textWidth > 1.5f * style.textHeight) {
                    // Wide cells keep 65% of the width beyond the height.
                    style.textWidth = style.textHeight + 0.65f * (style.textWidth - style.textHeight);
                }
            }

            // First measure the children
            int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

            for (int row = 0; row < rowCount; row++) {
                // keyCount excludes the delete key, so delete is measured on its own below with
                // its wider spec.
                int colCount = KeyboardLayout.keyCount(row);
                for (int col = 0; col < colCount; col++) {
                    keys[row][col].measure(widthSpec, heightSpec);
                }
            }

            widthSpec = MeasureSpec.makeMeasureSpec(deleteWidth, MeasureSpec.EXACTLY);
            keys[deleteRow][deleteCol].measure(widthSpec, heightSpec);

            // Now we know the best value.
            gridTop = (int) (2 * gridPadding + (float) letterHeight + style.padding + verticalOffset);

            widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(gridTop, MeasureSpec.EXACTLY);
            letterGrid.measure(widthSpec, heightSpec);

            // Touch bands, not key sizes: (720 - 8) / 10 = 71.2 wide, and (792 - 235) / 3 is about
            // 185.7 high.
            columnWidth = (maxWidth - 2 * sidePadding) / maxColumns;
            rowHeight = (gridBottom - gridTop) / rowCount;
        }

        // The spec sizes are used as they are, whatever the measure mode.
        setMeasuredDimension(maxWidth, maxHeight);
    }

    /**
     * Every letter key takes the size of keys[0][0]. The space left over is spread evenly between
     * columns and rows, so at least two columns and two rows are needed. Example: (720 - 8 - 640)
     * / 9 = 8 px horizontally and (792 - 235 - 525) / 2 = 16 px vertically.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;

        letterGrid.layout(0, 0, width, gridTop);

        int colWidth = keys[0][0].getMeasuredWidth();
        int rowHeight = keys[0][0].getMeasuredHeight();

        float variableSpaceH = (width - 2 * sidePadding - maxColumns * colWidth) / ((float) (maxColumns - 1));
        float variableSpaceV = (gridBottom - gridTop - rowCount * rowHeight) / ((float) (rowCount - 1));

        for (int row = 0; row < rowCount; row++) {

            int top_ = (int) (gridTop  + row * (variableSpaceV + rowHeight));
            int bottom_ = top_ + rowHeight;

            int keysInRow = KeyboardLayout.keyCount(row);
            // Width of the letter keys only, without delete.
            float rowWidth = keysInRow * colWidth + (keysInRow - 1) * variableSpaceH;

            // A row with the delete key is centered as a full-width row
            float centeredWidth = rowWidth;
            // When the delete row is full width, it is centred as a full row so that its keys line
            // up with the other rows; otherwise only its letter keys are centred.
            if (KeyboardLayout.hasDeleteKey(row) && (KeyboardLayout.keyCount(deleteRow) + 1) == Math.max(KeyboardLayout.layout[0].length, Math.max(KeyboardLayout.layout[1].length, KeyboardLayout.layout[2].length))) {
                centeredWidth = colWidth * maxColumns + variableSpaceH * (maxColumns - 1);
            }
            float offset = (width - centeredWidth) / 2.0f;

            columnLeft[row] = offset;
            columnRight[row] = offset + rowWidth;

            if (KeyboardLayout.hasDeleteKey(row)) {
                // Puts delete at the right edge of a centred full-width row: (720 + 712) / 2 =
                // 716, and with an 89 px delete key the left edge is 627.
                deleteRight = (int) ((width + (colWidth * maxColumns + variableSpaceH * (maxColumns - 1))) / 2.0f);
                deleteLeft = deleteRight - keys[deleteRow][deleteCol].getMeasuredWidth();

                keys[row][keysInRow].layout(deleteLeft, top_, deleteRight, bottom_);
            }

            for (int col = 0; col < keysInRow; col++) {
                int cellLeft = (int) (columnLeft[row] + col * (colWidth + variableSpaceH));
                int cellRight = cellLeft + colWidth;
                keys[row][col].layout(cellLeft, top_, cellRight, bottom_);
            }
        }
    }

    /**
     * -1 means no key is held. pressCount rises on every down and up, so the value given to
     * DelayedKeyPress no longer matches once the key is released.
     */
    public int pressedRow = -1, pressedCol = -1;
    public boolean shifted = false;
    public int pressCount = 1;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            float xClick = event.getX(), yClick = event.getY();

            int pRow = -1, pCol = -1;
            if (inRange(yClick, gridTop, gridBottom)) {
                // The row comes from the y band and is clamped: y 500 with gridTop 235 and a row
                // height of 185.7 gives row 1.
                pRow = (int) ((yClick - gridTop) / rowHeight);
                pRow = Math.max(0, Math.min(rowCount - 1, pRow));

                // Delete is tested first, and a hit in the letter range overrides it. Example: x
                // 300 with the row starting at 4 and a column width of 71.2 gives column 4,
                // clamped to the row's last letter key.
                if (KeyboardLayout.hasDeleteKey(pRow) && inRange(xClick, deleteLeft, deleteRight)) {
                    pCol = KeyboardLayout.keyCount(pRow);
                }
                if (inRange(xClick, columnLeft[pRow], columnRight[pRow])) {
                    pCol = (int) ((xClick - columnLeft[pRow]) / columnWidth);
                    pCol = Math.max(0, Math.min(KeyboardLayout.keyCount(pRow) - 1, pCol));
                }
            }

            // A touch outside every range leaves the press state unchanged but is still consumed.
            if (pRow != -1 && pCol != -1) {
                pressedRow = pRow;
                pressedCol = pCol;

                // Feedback
                if (style.audio != null && !keys[pRow][pCol].disabled) {
                    AudioManager audioManager = style.audio.audioManager;
                    if (audioManager != null) {
                        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.15f);
                    }
                }

                keys[pressedRow][pressedCol].pressed = true;
                keys[pressedRow][pressedCol].invalidate();

                pressCount++;
                shifted = false;

                String[] controls = KeyboardLayout.layout[pressedRow][pressedCol];
                // Keys with two labels and the delete key schedule a DelayedKeyPress after 500 ms.
                if (controls.length == 2 || controls[0].equals("<")) {
                    int counter = pressCount;
                    postDelayed(new DelayedKeyPress(counter, 3, this), 500L);
                    return true;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressedRow >= 0 && pressedCol >= 0) {
                String output = keys[pressedRow][pressedCol].labels[0];
                // The English locale keeps upper-casing the same on every device locale.
                if (shifted && keys[pressedRow][pressedCol].labels.length == 2) {
                    output = keys[pressedRow][pressedCol].labels[1].toUpperCase(Locale.ENGLISH);
                }

                keys[pressedRow][pressedCol].pressed = false;
                keys[pressedRow][pressedCol].invalidate();

                pressCount++;
                // A cancel or a disabled key only clears the pressed look.
                if (!keys[pressedRow][pressedCol].disabled && action != MotionEvent.ACTION_CANCEL) {

                    KeyBuffer buffer = (KeyBuffer) state.buffer;
                    // Scans back from capacity - 1, skipping given and empty slots. Example:
                    // capacity 4, filled {F, T, F, F} and slots {A, B, null, null} end at index 0,
                    // which is cleared; if no slot matches, nothing changes.
                    if (output.charAt(0) == '<') {
                        // Last letter the user entered, not one given by the puzzle
                        boolean[] filled = (boolean[]) state.filled;
                        int i = buffer.capacity - 1;
                        while (i >= 0 && (filled[i] || buffer.slots[i] == null)) {
                            i--;
                        }

                        if (i >= 0) {
                            buffer.clearAt(i);
                            AlvoliaController controller = (AlvoliaController) state.controller;
                            // Any edit returns the controller and grid to normal mode.
                            if (controller != null && controller.mode != 0) {
                                controller.mode = 0;
                                controller.keyboard.setNormalMode();
                            }
                            ((LetterGridView) state.letterGrid).invalidate();
                        }
                    }
                    else if (buffer.freeSlots != 0) {
                        AlvoliaController controller = (AlvoliaController) state.controller;
                        if (controller != null && controller.mode != 0) {
                            controller.mode = 0;
                            controller.keyboard.setNormalMode();
                        }

                        // The loop has no bound, so freeSlots must never exceed the number of null
                        // slots, or the scan runs past the array.
                        for (int i = 0; ; i++) {
                            String[] slots = buffer.slots;
                            if (slots[i] == null) {
                                slots[i] = output;
                                buffer.freeSlots--;
                                ((LetterGridView) state.letterGrid).invalidate();

                                AlvoliaController controller_ = (AlvoliaController) state.controller;
                                if (controller_ != null) {
                                    controller_.checkAnswer();
                                }
                                break;
                            }
                        }
                    }
                }

                pressedRow = -1;
                pressedCol = -1;
                shifted = false;

                // Clears the press and shift state and hides the popup once a release is handled.
                popup.setVisibility(INVISIBLE);
            }
        }
        // Returning true for every event keeps this view receiving the later events of each
        // gesture.
        return true;
    }

    @Override
    public final void updateKeysDefault(String[] tokens, boolean[] masks, int keymask, String word) {
        // Ignores tokens and masks and treats the answer as saved.
        updateKeyStates(null, null, keymask, word, true);
    }

    @Override
    public final void updateKeyStates(String[] tokens, boolean[] masks, int keymask, String word, boolean savedAnswer) {
        // Enables every key when the answer is not saved or when every position is revealed; for a
        // four-letter word that mask is 0b1111 = 15.
        if (!savedAnswer || keymask == (1 << word.length()) - 1) {
            for (KeyView[] collection: keys) {
                for (KeyView key: collection) {
                    if (key.disabled) {
                        key.disabled = false;
                        key.invalidate();
                    }
                }
            }
            return;
        }

        boolean disable;
        int[] usedKeys = KeyboardLayout.usedLetters;
        // Raising the shared version stamps letters without clearing the array. Example: "CAT"
        // with keymask 0b010 stamps C and T, so the A key is disabled.
        int version = ++KeyboardLayout.version;

        for (int i = 0; i < word.length(); i++) {
            if ((1 << i & keymask) == 0) {
                usedKeys[LetterIndex.indexOf(word.charAt(i))] = version;
            }
        }

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < keys[row].length; col++) {
                // The delete key is never disabled here.
                if (!KeyboardLayout.layout[row][col][0].equals("<")) {
                    disable = usedKeys[LetterIndex.indexOf(KeyboardLayout.layout[row][col][0].charAt(0))] != version;

                    // A second label whose upper-case letter is stamped keeps the key enabled.
                    if (KeyboardLayout.layout[row][col].length > 1 &&
                            usedKeys[LetterIndex.indexOf(KeyboardLayout.layout[row][col][1].toUpperCase().charAt(0))] == version) {
                        disable = false;
                    }

                    if (keys[row][col].disabled != disable) {
                        keys[row][col].disabled = disable;
                        keys[row][col].invalidate();
                    }
                }
            }
        }
    }

    @Override
    public final KeyBuffer getKeyState() {
        return (KeyBuffer) state.buffer;
    }

    @Override
    public final void markKeyUsed(int index, String letter) {
        ((boolean[]) state.filled)[index] = true;
    }

    @Override
    public final void restoreKeyMask(int keymask, String word) {
        // All nine flags are cleared first. Example: keymask 0b101 on a three-letter word marks
        // positions 0 and 2.
        Arrays.fill((boolean[]) state.filled, false);
        for (int i = 0; i < word.length(); i++) {
            if ((1 << i & keymask) != 0) {
                markKeyUsed(i, "");
            }
        }
    }

    /**
     * Clears the letters the user entered within letterCount and keeps the given ones; normal mode
     * is set before the scan, while resetState does the same work and sets it afterwards.
     */
    @Override
    public final void clearFilled() {
        setNormalMode();
        for (int i = 0; i < state.letterCount; i++) {
            KeyBuffer buffer = (KeyBuffer) state.buffer;
            if (!((boolean[]) state.filled)[i] && buffer.slots[i] != null) {
                buffer.clearAt(i);

                AlvoliaController alvolia = (AlvoliaController) state.controller;
                if (alvolia != null && alvolia.mode != 0) {
                    alvolia.mode = 0;
                    alvolia.keyboard.setNormalMode();
                }
                ((LetterGridView) state.letterGrid).invalidate();
            }
        }
    }

    @Override
    public final void refresh() {
        // letterGrid is set in the constructor, so this check always passes here.
        if (letterGrid != null) {
            letterGrid.invalidate();
        }
        invalidate();
    }

    @Override
    public final void resetState() {
        for (int i = 0; i < state.letterCount; i++) {
            KeyBuffer buffer = (KeyBuffer) state.buffer;
            if (!((boolean[]) state.filled)[i] && buffer.slots[i] != null) {
                buffer.clearAt(i);

                AlvoliaController alvolia = (AlvoliaController) state.controller;
                if (alvolia != null && alvolia.mode != 0) {
                    alvolia.mode = 0;
                    alvolia.keyboard.setNormalMode();
                }
                ((LetterGridView) state.letterGrid).invalidate();
            }
        }
        setNormalMode();
    }

    @Override
    public final void onCancel() {}
}
