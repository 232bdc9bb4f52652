/*
 * Draws a grid puzzle board on a zoomable, pannable canvas and turns taps on cells into question
 * selections on the controller. onMeasure records the view size, sets the grid and cross stroke
 * widths and calls updateLayout. updateLayout derives cell sizes from the view size and
 * puzzleData, then precomputes grid lines, clue text layouts and positions, arrow glyph segments
 * and blank cell diagonals into arrays. onDraw replays those arrays through boardMatrix, which
 * onUpdate copies from the ZoomEngine after every pan or zoom. Touches go to the gesture detector
 * first and then through the engine's scale and fling detectors inside onTouchEvent; selectCellAt
 * maps a point back through the engine's scale and bounds to a cell.
 */
package com.solmevel.telbelix.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import animation.ZoomUpdateListener
import app.telbelix.adapters.Dimens
import app.telbelix.adapters.GlyphPathBuffer
import app.telbelix.adapters.PuzzleImages
import com.solmevel.telbelix.R
import telbelix.controller.AlvoliaController
import common.FontProvider
import app.ui.background.MultiTypeHolder
import app.ads.AdUnitConfig
import crossword.QuestionLayoutData
import theme.AttrResolver
import words.WordUtil
import app.zoom.FocusPointEvaluator
import app.zoom.MultiModeGestureListener
import app.zoom.ScrollOffset
import app.zoom.ZoomEngine
import zoom.ZoomLog
import zoom.ZoomTarget
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Implements ZoomTarget so the ZoomEngine built in init can push its matrix through onUpdate; init
 * also makes this view the engine's container and adds it to the engine's listeners only once.
 */
class AlvoliaView(context: Context, attrs: AttributeSet?) : View(context, attrs), ZoomTarget {
    /**
     * Copied from puzzleData in updateLayout; both stay 0 until the first layout, so onDraw's cell
     * loops draw nothing before then.
     */
    @JvmField var rowCount = 0
    @JvmField var columnCount = 0
    /**
     * Half the stroke width that onMeasure gives gridPaint, since both start from max(1.5, scale)
     * * 1.25; every grid, clue box and blank cell coordinate is shifted by it. Example: scale 2
     * gives a 2.5 stroke and a 1.25 padding.
     */
    @JvmField var cellPadding = 0f
    /**
     * Smaller of cellWidth and cellHeight; it sets the letter text size, the glyph stroke widths
     * and the icon sizes in onDraw.
     */
    var minCellSize = 0f
    @JvmField var cellWidth = 0f
    @JvmField var cellHeight = 0f
    /**
     * updateLayout and onDraw return early while this is null.
     */
    @JvmField var controller: AlvoliaController? = null
    /**
     * Must be set before controller becomes non-null, because updateLayout and onDraw read it once
     * controller is set.
     */
    lateinit var puzzleData: QuestionLayoutData
    /**
     * One layout per question, rebuilt on every updateLayout; onDraw reads exactly
     * puzzleData.clues.size entries.
     */
    var clueLayouts = arrayOfNulls<StaticLayout>(0)
    /**
     * Top-left origin of each clue's centred text, without cellPadding added.
     */
    var clueTextX = FloatArray(0)
    var clueTextY = FloatArray(0)
    /**
     * Top-left corner of each clue cell's background, with cellPadding added.
     */
    var clueBoxX = FloatArray(0)
    var clueBoxY = FloatArray(0)

    /**
     * -1 means nothing is highlighted; any other value indexes puzzleData.ranges and the clueBox
     * arrays in onDraw.
     */
    @JvmField var selectedClueIndex = -1

    /**
     * blankDiagonalFloats is always four times blankCellCount and is the float count handed to
     * drawLines.
     */
    var blankCellCount = 0
    var blankDiagonalFloats = 0
    /**
     * Holds at most four cells that belong to no word. blankCellDiagonals keeps four floats per such
     * cell, so its size of 16 matches this one, and a fifth such cell would index past both
     * arrays.
     */
    val blankCellX = FloatArray(4)
    val blankCellY = FloatArray(4)
    val blankCellDiagonals = FloatArray(16)

    /**
     * Both stay -1 until the first onMeasure, and updateLayout returns while either is negative.
     */
    var viewWidth = -1
    var viewHeight = -1
    /**
     * Four floats per line: (columnCount + 1) vertical plus (rowCount + 1) horizontal lines. 88
     * floats hold 22 lines, so rows plus columns may total at most 20; a 10 by 10 grid fills it
     * exactly.
     */
    var gridLineCount = 0
    val gridLines = FloatArray(88)

    /**
     * Created in onMeasure after the size changes; onDraw asks it for one bitmap per non-null
     * letter.
     */
    lateinit var symbolImages: AdUnitConfig

    /**
     * Four segment buffers for the arrow glyphs, drawn in onDraw with linePaint, wallPaint,
     * thickWallPaint and arrowPaint in that order. Their sizes allow 90, 30, 30 and 60 segments;
     * updateLayout resets the counts before each rebuild.
     */
    val lineBuffers = GlyphPathBuffer().apply {
        segmentBufferA = FloatArray(360)
        segmentBufferB = FloatArray(120)
        curveBuffer = FloatArray(120)
        lineBuffer = FloatArray(240)
    }

    /**
     * Indexed [row][column] and fixed at 10 by 10, so onDraw needs rowCount and columnCount of at
     * most 10. A non-null letter is drawn as a centred bitmap; a true imageMask entry draws
     * cornerIcon in the cell's top-right corner.
     */
    @JvmField val letters = Array(10) { arrayOfNulls<String>(10) }
    @JvmField val imageMask = Array(10) { BooleanArray(10) }

    /**
     * Replaced in init by AttrResolver's result; onMeasure widens crossPaint 2.5 times when it is
     * 2.
     */
    var themeType = 1
    /**
     * Resolved once from theme attributes in init and fixed for the life of the view.
     */
    val boardBackgroundColor: Int
    val crossedCellColor: Int
    val selectedQuestionBackground: Int
    val questionCellBackground: Int
    val selectedQuestionContainer: Int
    val questionInGridColor: Int
    val keyboardAndGridColor: Int
    val keyboardSmallLetterColor: Int

    val dimens = Dimens.get(context)
    val fontProvider = FontProvider.get(context)
    @JvmField val imageProvider = PuzzleImages.get(context, AttrResolver.getThemeType(context.theme))

    val boardPaint: Paint
    val gridPaint: Paint
    val crossPaint: Paint
    val boardMatrix: Matrix

    @JvmField val zoomEngine: ZoomEngine
    /**
     * The listener's target is this view; onTouchEvent casts the holder's value to GestureDetector
     * and feeds it every event.
     */
    val gestureHandler: MultiTypeHolder = MultiTypeHolder(context, MultiModeGestureListener().also {
        it.target = this
    }, null)

    val linePaint: Paint
    val wallPaint: Paint
    val thickWallPaint: Paint
    val arrowPaint: Paint
    val cellPaint: Paint
    val selectedCellPaint: Paint
    val selectedCluePaint: Paint
    val letterPaint: TextPaint

    /**
     * One TypedValue is reused for every attribute, so each colour is read from data right after
     * its resolveAttribute call.
     */
    init {
        val theme = context.theme
        val typedValue = TypedValue()

        themeType = AttrResolver.getThemeType(theme)
        theme.resolveAttribute(R.attr.swBoardBackgroundColor, typedValue, true)
        boardBackgroundColor = typedValue.data
        theme.resolveAttribute(R.attr.swCrossedCellColor, typedValue, true)
        crossedCellColor = typedValue.data
        theme.resolveAttribute(R.attr.swCurrentlySelectedQuestionBackground, typedValue, true)
        selectedQuestionBackground = typedValue.data
        theme.resolveAttribute(R.attr.swQuestionCellBackground, typedValue, true)
        questionCellBackground = typedValue.data
        theme.resolveAttribute(R.attr.swSelectedQuestionContainer, typedValue, true)
        selectedQuestionContainer = typedValue.data
        theme.resolveAttribute(R.attr.swQuestionInGridColor, typedValue, true)
        questionInGridColor = typedValue.data
        theme.resolveAttribute(R.attr.swKeyboardAndGridColor, typedValue, true)
        keyboardAndGridColor = typedValue.data
        theme.resolveAttribute(R.attr.swKeyboardSmallLetterColor, typedValue, true)
        keyboardSmallLetterColor = typedValue.data

        boardPaint = Paint().apply {
            color = boardBackgroundColor
            style = Paint.Style.FILL
        }

        // Stroke widths of gridPaint and crossPaint are set in onMeasure; linePaint, wallPaint,
        // thickWallPaint and arrowPaint get theirs in updateLayout.
        gridPaint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        crossPaint = Paint().apply {
            isAntiAlias = true
            color = crossedCellColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
        }

        linePaint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        wallPaint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
        }

        thickWallPaint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
        }

        arrowPaint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.SQUARE
        }

        // Its text size is set in updateLayout before the clue StaticLayouts are built with it.
        letterPaint = TextPaint().apply {
            isAntiAlias = true
            typeface = fontProvider.typeface
            color = questionInGridColor
            letterSpacing = 0.05f
        }

        cellPaint = Paint().apply {
            color = questionCellBackground
            style = Paint.Style.FILL
        }

        selectedCellPaint = Paint().apply {
            color = selectedQuestionBackground
            style = Paint.Style.FILL
        }

        selectedCluePaint = Paint().apply {
            color = selectedQuestionContainer
            style = Paint.Style.FILL
        }

        boardMatrix = Matrix()

        // The engine becomes a global layout listener, zoom is kept between 1 and 3.5, and an
        // already initialized engine is snapped into that range; autoFit is off and content is
        // centred.
        zoomEngine = ZoomEngine(context).also {
            it.container = this
            viewTreeObserver.addOnGlobalLayoutListener(it)
            it.minZoom = 1f
            if (it.zoom <= 1f && it.initialized) it.zoomTo(1f, false)
            it.maxZoom = 3.5f
            if (it.zoom > 3.5f && it.initialized) it.zoomTo(3.5f, false)
            it.autoFit = false
            it.gravity = Gravity.CENTER
            if (!it.listeners.contains(this)) it.listeners.add(this)
        }
    }

    /**
     * Rebuilds every precomputed array from the view size and puzzleData, so it must run after a
     * size change and once controller and puzzleData are set; onDraw only replays its results.
     */
    fun updateLayout() {
        if (viewWidth < 0 || viewHeight < 0 || controller == null) return

        cellPadding = max(1.5f, dimens.scale) * 1.25f / 2f
        rowCount = puzzleData.rows
        columnCount = puzzleData.columns

        // The board is laid out at 1.25 times the view size. Example: viewWidth 800, padding 1.25
        // and 10 columns give (1000 - 2.5) / 10 = 99.75.
        cellWidth = ((viewWidth * 1.25f).toInt() - cellPadding * 2f).div(columnCount)
        cellHeight = ((viewHeight * 1.25f).toInt() - cellPadding * 2f).div(rowCount)
        // Limits the cell aspect ratio. Example: width 120 and height 90 gives 120 > 104.4, so
        // width becomes 90 * 1.15 = 103.5. A tall cell is held to 1.08 times its width.
        if (cellWidth > 1.16f * cellHeight)
            cellWidth = min(cellWidth, cellHeight * (92 / 80f))
        else if (cellHeight > 1.085f * cellWidth)
            cellHeight = min(cellHeight, cellWidth * 1.08f)
        minCellSize = min(cellWidth, cellHeight)

        val boardWidth = columnCount * cellWidth + cellPadding * 2f
        val boardHeight = rowCount * cellHeight + cellPadding * 2f
        // Example: minCellSize 99.75 gives a text size of about 15.53.
        letterPaint.textSize = minCellSize * 0.95f / 6.1f

        // Vertical lines run from cellPadding to boardHeight - cellPadding at each column edge;
        // horizontal lines follow the same pattern at each row edge.
        gridLineCount = 0
        for (x in 0..columnCount) {
            gridLines[gridLineCount + 0] = x * cellWidth + cellPadding
            gridLines[gridLineCount + 1] = cellPadding
            gridLines[gridLineCount + 2] = gridLines[gridLineCount + 0]
            gridLines[gridLineCount + 3] = boardHeight - cellPadding
            gridLineCount += 4
        }
        for (y in 0..rowCount) {
            gridLines[gridLineCount + 0] = cellPadding
            gridLines[gridLineCount + 1] = y * cellHeight + cellPadding
            gridLines[gridLineCount + 2] = boardWidth - cellPadding
            gridLines[gridLineCount + 3] = gridLines[gridLineCount + 1]
            gridLineCount += 4
        }

        zoomEngine.run {
            // The content rect is rebuilt only when the board size is positive and has changed;
            // the engine re-centres on every call.
            if (!(boardWidth <= 0f) && !(boardHeight <= 0f) && (boardRect.width() != boardWidth || boardRect.height() != boardHeight)) {
                boardRect.set(0f, 0f, boardWidth, boardHeight)
                updateContentRect(false)
            }
            centerOn(viewWidth.toFloat(), viewHeight.toFloat(), true)
        }

        // The pilcrow is removed, the broken bar becomes a hyphen plus a line break, backslashes
        // become line breaks, and text is upper-cased with the root locale so the result does not
        // depend on the device language.
        val questionCount = puzzleData.clues.size
        clueLayouts = arrayOfNulls(questionCount)
        for (i in clueLayouts.indices) {
            val text = puzzleData.clues[i]
                .replace("\u00b6", "")
                .replace("\u00a6", "-\n")
                .replace('\\', '\n')
                .uppercase(Locale.ROOT)
            // Each clue is wrapped to one cell's width. puzzleData.clues and ranges must hold
            // at least as many entries as questions.
            clueLayouts[i] = StaticLayout(
                text,
                letterPaint,
                cellWidth.toInt(),
                Layout.Alignment.ALIGN_CENTER,
                1f,
                0f,
                false
            )
        }

        clueTextX = FloatArray(questionCount)
        clueTextY = FloatArray(questionCount)
        clueBoxX = FloatArray(questionCount)
        clueBoxY = FloatArray(questionCount)
        for (i in 0 until questionCount) {
            val wordRange = puzzleData.ranges[i]
            val cellLeft = wordRange.clueCol * cellWidth
            val cellTop = wordRange.clueRow * cellHeight
            // Text is centred in its cell. Example: cellWidth 99.75 gives a layout width of 99, so
            // the text starts 0.375 past the cell's left edge.
            clueTextX[i] = cellLeft + (cellWidth - clueLayouts[i]!!.width) / 2f
            clueTextY[i] = cellTop + (cellHeight - clueLayouts[i]!!.height) / 2f
            clueBoxX[i] = cellLeft + cellPadding
            clueBoxY[i] = cellTop + cellPadding
        }

        // Since 0.7777778 * 9 / 7 is 1, unitHeight equals minCellSize / 53 unless the 0.5 floor
        // applies. Example: minCellSize 99.75 gives a stroke of about 1.46, a unitHeight of about
        // 1.88 and a wallPaint width of about 7.03.
        val strokeWidth = max(0.5f, minCellSize / 53f * 0.7777778f)
        lineBuffers.run {
            unitWidth = strokeWidth
            unitHeight = strokeWidth * 9f / 7f
            // Counts return to zero so each layout replaces the previous glyphs instead of adding
            // to them.
            segmentCountA = 0
            segmentCountB = 0
            curveCount = 0
            lineCount = 0
        }
        linePaint.strokeWidth = strokeWidth * 1.4f
        wallPaint.strokeWidth = strokeWidth * 4.8f
        thickWallPaint.strokeWidth = strokeWidth * 2.4f
        arrowPaint.strokeWidth = lineBuffers.unitHeight * 1.2f

        // Arrow glyph next to each question cell, chosen by the question's kind
        for (i in puzzleData.clues.indices) {
            val wordRange = puzzleData.ranges[i]
            val row = wordRange.clueRow
            val column = wordRange.clueCol
            // Cases 1 and 2 put an arrow on the right or bottom edge; 3, 4, 5 and 13 add a
            // 9.5-unit straight stem first; 6, 7 and 9 draw a two-part bent stem ending in an
            // arrow head; 8, 12 and 14 use a 6.5-unit diagonal stem. Any other value adds no
            // glyph.
            when (wordRange.direction.toInt()) {
                1 -> lineBuffers.addRightArrow(
                    cellPadding + (column + 1f) * cellWidth,
                    (row + 0.5f) * cellHeight
                )
                2 -> lineBuffers.addDownArrow(
                    (column + 0.5f) * cellWidth,
                    cellPadding + (row + 1f) * cellHeight
                )
                3 -> {
                    val x = (column + 0.1f) * cellWidth
                    val y = row * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x, y - lineBuffers.unitHeight * 9.5f)
                    lineBuffers.addRightArrow(x, y - lineBuffers.unitHeight * 9.5f)
                }
                4 -> {
                    val x = (column + 0.1f) * cellWidth
                    val y = cellPadding + (row + 1f) * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x, y + lineBuffers.unitHeight * 9.5f)
                    lineBuffers.addRightArrow(x, y + lineBuffers.unitHeight * 9.5f)
                }
                5 -> {
                    val x = cellPadding + (column + 1f) * cellWidth
                    val y = (row + 0.1f) * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x + lineBuffers.unitHeight * 9.5f, y)
                    lineBuffers.addDownArrow(x + lineBuffers.unitHeight * 9.5f, y)
                }
                6 -> {
                    val x = cellPadding + column * cellWidth
                    val y = row * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x - lineBuffers.unitHeight * 19f, y - lineBuffers.unitHeight * 9.5f)
                    lineBuffers.addLineToBuffer(x - lineBuffers.unitHeight * 19f, y - lineBuffers.unitHeight * 9.5f, x - lineBuffers.unitHeight * 9f, y - lineBuffers.unitHeight * 9.5f)
                    lineBuffers.addRightArrowHead(x - lineBuffers.unitHeight * 9f, y - lineBuffers.unitHeight * 9.5f)
                }
                7 -> {
                    val x = cellPadding + (column + 1f) * cellWidth
                    val y = row * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x + lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 19f)
                    lineBuffers.addLineToBuffer(x + lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 19f, x + lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 9f)
                    lineBuffers.addDownArrowHead(x + lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 9f)
                }
                8 -> {
                    val x = cellPadding + (column + 1f) * cellWidth
                    val y = row * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x + lineBuffers.unitHeight * 6.5f, y - lineBuffers.unitHeight * 6.5f)
                    lineBuffers.addRightArrow(x + lineBuffers.unitHeight * 6.5f, y - lineBuffers.unitHeight * 6.5f)
                }
                9 -> {
                    val x = cellPadding + column * cellWidth
                    val y = row * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x - lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 19f)
                    lineBuffers.addLineToBuffer(x - lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 19f, x - lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 9f)
                    lineBuffers.addDownArrowHead(x - lineBuffers.unitHeight * 9.5f, y - lineBuffers.unitHeight * 9f)
                }
                12 -> {
                    val x = cellPadding + (column + 1f) * cellWidth
                    val y = (row + 1f) * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x + lineBuffers.unitHeight * 6.5f, y + lineBuffers.unitHeight * 6.5f)
                    lineBuffers.addDownArrow(x + lineBuffers.unitHeight * 6.5f, y + lineBuffers.unitHeight * 6.5f)
                }
                13 -> {
                    val x = cellPadding + column * cellWidth
                    val y = (row + 0.1f) * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x - lineBuffers.unitHeight * 9.5f, y)
                    lineBuffers.addDownArrow(x - lineBuffers.unitHeight * 9.5f, y)
                }
                14 -> {
                    val x = cellPadding + (column + 1f) * cellWidth
                    val y = (row + 1f) * cellHeight
                    lineBuffers.addLineToBuffer(x, y, x + lineBuffers.unitHeight * 6.5f, y + lineBuffers.unitHeight * 6.5f)
                    lineBuffers.addRightArrow(x + lineBuffers.unitHeight * 6.5f, y + lineBuffers.unitHeight * 6.5f)
                }
            }
        }

        // controller is a mutable property, so it is read once into a non-null local for the loop.
        val alvolia = controller ?: return
        blankCellCount = 0
        blankDiagonalFloats = 0
        for (row in 0 until rowCount) {
            for (column in 0 until columnCount) {
                // A first word index of -1 marks a cell that belongs to no word. Its diagonal runs
                // from the top-right to the bottom-left corner and takes four floats.
                if (alvolia.cellWords[row][column][0] == -1) {
                    blankCellX[blankCellCount] = cellPadding + column * cellWidth
                    blankCellY[blankCellCount] = cellPadding + row * cellHeight
                    blankCellDiagonals[blankDiagonalFloats + 0] = blankCellX[blankCellCount] + cellWidth
                    blankCellDiagonals[blankDiagonalFloats + 1] = blankCellY[blankCellCount]
                    blankCellDiagonals[blankDiagonalFloats + 2] = blankCellX[blankCellCount]
                    blankCellDiagonals[blankDiagonalFloats + 3] = blankCellY[blankCellCount] + cellHeight
                    blankDiagonalFloats += 4
                    blankCellCount++
                }
            }
        }
    }

    /** The engine's pan or zoom changed: draw the board through its matrix. */
    override fun onUpdate(engine: ZoomEngine, matrix: Matrix) {
        // onDraw concatenates boardMatrix, and invalidate schedules the redraw that uses it.
        boardMatrix.set(matrix)
        invalidate()
    }

    /**
     * Maps a touch from view to board coordinates as event / scale - bounds.left / scale. Example:
     * scale 2, bounds.left -100 and x 300 give 150 + 50 = 200, which is column 2 when cellWidth is
     * 99.75.
     */
    fun selectCellAt(event: MotionEvent) {
        val zoomData = zoomEngine.run {
            val scale = this.scale
            val offsetX = -(bounds.left / scale)
            val localX = (event.x / scale + offsetX)
            val offsetY = -(bounds.top / scale)
            val localY = (event.y / scale + offsetY)
            Triple(localX, localY, scale)
        }
        val localX = zoomData.first
        val localY = zoomData.second
        // The negated comparisons also reject NaN coordinates.
        if (!(localX >= 0f) || !(localY >= 0f)) return

        val clickedColumn = (localX / cellWidth).toInt()
        val clickedRow = (localY / cellHeight).toInt()
        if (clickedRow >= rowCount || clickedColumn >= columnCount) return

        val alvolia = controller!!
        val progress = alvolia.progress
        // progress is read first, but no selection happens while help is active.
        if (alvolia.helpActive) return

        // Each cell holds up to two word indices; slot 0 is negative for cells in no word, and
        // slot 1 is negative when the cell is in a single word.
        val resolvedWordIndex = alvolia.cellWords[clickedRow][clickedColumn][0]
        if (resolvedWordIndex < 0) return

        val crossedWordIndex = alvolia.cellWords[clickedRow][clickedColumn][1]
        if (crossedWordIndex < 0) {
            alvolia.selectQuestion(resolvedWordIndex)
            return
        }

        // The cell belongs to two words: decide which one to select
        val selectedQuestion = alvolia.selectedQuestion
        // Tapping a crossing cell of the selected word switches to the other word through that
        // cell.
        if (resolvedWordIndex == selectedQuestion) {
            alvolia.selectQuestion(crossedWordIndex)
            return
        }
        if (crossedWordIndex == selectedQuestion) {
            alvolia.selectQuestion(resolvedWordIndex)
            return
        }
        // With neither word selected, an unsolved word is preferred over a solved one.
        val resolvedFilled = WordUtil.isWordSolved(progress, resolvedWordIndex)
        val crossedFilled = WordUtil.isWordSolved(progress, crossedWordIndex)
        when {
            resolvedFilled && !crossedFilled -> alvolia.selectQuestion(crossedWordIndex)
            crossedFilled && !resolvedFilled -> alvolia.selectQuestion(resolvedWordIndex)
            // When both words are solved or both are unsolved, a word spanning several rows counts
            // as 2 and one on a single row as 1. The first word is kept if this matches the
            // controller's direction. Example: direction 1 with a single-row first word selects
            // that word.
            alvolia.direction == if (alvolia.puzzle.ranges[resolvedWordIndex].startRow != alvolia.puzzle.ranges[resolvedWordIndex].endRow) 2 else 1 ->
                alvolia.selectQuestion(resolvedWordIndex)
            else -> alvolia.selectQuestion(crossedWordIndex)
        }
    }

    /**
     * Draw order sets overlap: board, clue cells, blank cells and diagonals, selection highlight,
     * corner icons and letters, then grid lines, clue text and arrow glyphs on top.
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (controller == null) return
        // After the concat, every coordinate below is in unzoomed board units; restoreToCount at
        // the end removes the transform.
        val saveCount = canvas.save()
        canvas.concat(boardMatrix)

        canvas.drawRect(
            0f,
            0f,
            columnCount * cellWidth,
            rowCount * cellHeight,
            boardPaint
        )

        val questionCount = puzzleData.clues.size
        for (i in 0 until questionCount) {
            canvas.drawRect(
                clueBoxX[i],
                clueBoxY[i],
                clueBoxX[i] + cellWidth,
                clueBoxY[i] + cellHeight,
                cellPaint
            )
        }

        if (controller != null) {
            for (i in 0 until blankCellCount) {
                canvas.drawRect(
                    blankCellX[i],
                    blankCellY[i],
                    blankCellX[i] + cellWidth,
                    blankCellY[i] + cellHeight,
                    cellPaint
                )
            }

            if (blankDiagonalFloats > 0) {
                canvas.drawLines(blankCellDiagonals, 0, blankDiagonalFloats, crossPaint)
            }
        }

        // The highlight covers the word's start to end cells inclusive, hence the + 1 on the far
        // edges; the clue cell is then painted over in its own colour.
        if (selectedClueIndex != -1) {
            val selectedWordRange = puzzleData.ranges[selectedClueIndex]
            canvas.drawRect(
                cellPadding + selectedWordRange.startCol * cellWidth,
                cellPadding + selectedWordRange.startRow * cellHeight,
                cellPadding + (selectedWordRange.endCol + 1) * cellWidth,
                cellPadding + (selectedWordRange.endRow + 1) * cellHeight,
                selectedCellPaint
            )
            canvas.drawRect(
                clueBoxX[selectedClueIndex],
                clueBoxY[selectedClueIndex],
                clueBoxX[selectedClueIndex] + cellWidth,
                clueBoxY[selectedClueIndex] + cellHeight,
                selectedCluePaint
            )
        }

        // Example: minCellSize 99.75 gives an 79.8 icon inset by about 9.98 on each side, and a
        // corner block of 22 pixels.
        val iconSize = (minCellSize * 0.8f)
        val iconOffsetX = (cellWidth - iconSize) / 2f
        val iconOffsetY = (cellHeight - iconSize) / 2f
        val blockSize = (minCellSize / 4.5f).toInt()

        // One RectF is reused for every bitmap in the loop.
        val drawRect = RectF()
        for (row in 0 until rowCount) {
            for (column in 0 until columnCount) {
                if (imageMask[row][column]) {
                    drawRect.right = cellPadding + (column + 1) * cellWidth
                    drawRect.left = drawRect.right - blockSize
                    drawRect.top = cellPadding + row * cellHeight
                    drawRect.bottom = drawRect.top + blockSize
                    canvas.drawBitmap(imageProvider.cornerIcon, null, drawRect, null)
                }

                val letter = letters[row][column]
                if (letter != null) {
                    drawRect.left = cellPadding + column * cellWidth + iconOffsetX
                    drawRect.right = drawRect.left + iconSize
                    drawRect.top = cellPadding + row * cellHeight + iconOffsetY
                    drawRect.bottom = drawRect.top + iconSize
                    canvas.drawBitmap(symbolImages.getBitmap(letter), null, drawRect, null)
                }
            }
        }

        // Grid lines are drawn after the fills and bitmaps so they stay visible over them.
        canvas.drawLines(gridLines, 0, gridLineCount, gridPaint)

        // Each clue is drawn at its own origin, and save and restore undo the translation before
        // the next one.
        for (i in 0 until questionCount) {
            canvas.save()
            canvas.translate(clueTextX[i], clueTextY[i])
            clueLayouts[i]!!.draw(canvas)
            canvas.restore()
        }

        // The counts are float counts, four per segment, as drawLines expects.
        canvas.drawLines(
            lineBuffers.segmentBufferA,
            0,
            lineBuffers.segmentCountA,
            linePaint
        )
        canvas.drawLines(
            lineBuffers.segmentBufferB,
            0,
            lineBuffers.segmentCountB,
            wallPaint
        )
        canvas.drawLines(
            lineBuffers.curveBuffer,
            0,
            lineBuffers.curveCount,
            thickWallPaint
        )
        canvas.drawLines(
            lineBuffers.lineBuffer,
            0,
            lineBuffers.lineCount,
            arrowPaint
        )
        canvas.restoreToCount(saveCount)
    }

    /**
     * The spec modes are ignored and the sizes are used as given. Work runs only when a size
     * changes: the stroke widths are set first, then updateLayout, then symbolImages is rebuilt
     * for the new width. Example: scale 2 gives a grid stroke of 2.5, and 6.25 for crossPaint when
     * themeType is 2.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newWidth = MeasureSpec.getSize(widthMeasureSpec)
        val newHeight = MeasureSpec.getSize(heightMeasureSpec)
        if (newWidth != viewWidth || newHeight != viewHeight) {
            viewWidth = newWidth
            viewHeight = newHeight
            val baseStrokeWidth = max(1.5f, dimens.scale) * 1.25f
            gridPaint.strokeWidth = baseStrokeWidth
            crossPaint.strokeWidth = baseStrokeWidth * (if (themeType == 2) 2.5f else 1f)
            updateLayout()
            symbolImages = AdUnitConfig.create(
                newWidth,
                fontProvider,
                keyboardAndGridColor,
                keyboardSmallLetterColor
            )
        }
        setMeasuredDimension(newWidth, newHeight)
    }

    /**
     * Every event reaches the gesture detector first; the engine's own pinch, pan and fling
     * handling then decides the return value.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        (gestureHandler.value as GestureDetector).onTouchEvent(event)
        // Pinch and pan handling of the zoom engine
        zoomEngine.run {
            ZoomLog.log(0, "processTouchEvent:", "start.")
            // While touchState is 3, events are consumed with no further processing.
            if (touchState == 3) return true

            var scaleResult = scaleDetector.onTouchEvent(event)
            ZoomLog.log(0, "processTouchEvent:", "scaleResult:", scaleResult)
            if (touchState != 2) {
                // The fling detector is called before the or, so it sees the event whatever the
                // scale detector returned.
                scaleResult = flingDetector.onTouchEvent(event) or scaleResult
                ZoomLog.log(0, "processTouchEvent:", "flingResult:", scaleResult)
            }

            // When a scroll ends, a zero offset returns the state to 0. Otherwise, if the switch
            // to state 3 succeeds, the focus point is animated from its current offset to that
            // offset plus the scroll offset.
            if (touchState == 1 && (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL)) {
                ZoomLog.log(1, "processTouchEvent:", "up event while scrolling, dispatching onScrollEnd.")
                val scrollOffset = currentScrollOffset()
                if (scrollOffset.x == 0f && scrollOffset.y == 0f) {
                    checkState(0)
                } else {
                    val velocityX = scrollOffset.x
                    val velocityY = scrollOffset.y
                    if (checkState(3)) {
                        isPanning = false
                        val startPoint = getFocusScrollOffset()
                        val scrollAnimator = ValueAnimator.ofObject(
                            FocusPointEvaluator(this),
                            startPoint,
                            ScrollOffset(
                                startPoint.x + velocityX,
                                startPoint.y + velocityY
                            )
                        )
                        scrollAnimator.duration = animationDuration
                        scrollAnimator.addListener(animationListener)
                        scrollAnimator.interpolator = ZoomEngine.interpolator
                        scrollAnimator.addUpdateListener(ZoomUpdateListener(1, this))
                        scrollAnimator.start()
                    }
                }
            }

            when {
                // If no detector used the event, the state resets to 0 and false lets the event
                // pass on; in every other case the event is consumed.
                !scaleResult -> {
                    ZoomLog.log(0, "processTouchEvent:", "returning: TOUCH_NO")
                    checkState(0)
                    return false
                }
                touchState != 0 -> {
                    ZoomLog.log(0, "processTouchEvent:", "returning: TOUCH_STEAL")
                    return true
                }
                else -> {
                    ZoomLog.log(0, "processTouchEvent:", "returning: TOUCH_LISTEN")
                    return true
                }
            }
        }
    }
}
