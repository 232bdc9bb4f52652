/*
 * Shows the level tiles in a grid of columnCount columns. updateSizes turns the layout width into
 * a tile size and writes all tile geometry into the shared LevelItemDrawData. Before it is first
 * called, drawData with its paints and rects, itemLayoutParams and columnCount must already be
 * set. Unlocked positions bind with drawData and locked ones with null. Every tile shares the same
 * LayoutParams object and the same ActionClickListener.
 */
package app.telbelix.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.views.StartLevelItemView;

import common.DataCategory;
import common.FontProvider;

public final class StartLevelAdapter extends RecyclerView.Adapter {
    public LevelItemDrawData drawData;
    public int columnCount;
    public int itemCount;
    public ViewGroup.LayoutParams itemLayoutParams;
    public AppCompatActivity startPage;
    public ActionClickListener clickListener;
    public int unlockedCount;

    public void updateSizes(Context context, int layoutWidth) {
        LevelItemDrawData drawData = this.drawData;
        // The width is reduced by one before dividing; a 1081 px layout with 3 columns gives 360
        // px tiles.
        int itemSize = (layoutWidth - 1) / columnCount;
        ViewGroup.LayoutParams layoutParams = itemLayoutParams;
        // An unchanged width skips all recomputation, so calling this again on every layout pass
        // is cheap.
        if (itemSize == layoutParams.width) return;
        float scale = Dimens.get(context).scale;
        // The two grid bitmaps are decoded once into a static instance, and later adapters reuse
        // it.
        if (DataCategory.instance == null) {
            DataCategory bitmaps = new DataCategory();
            bitmaps.gridBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crossword_grid);
            bitmaps.filledGridBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.filled_crossword_grid);
            DataCategory.instance = bitmaps;
        }
        drawData.gridBitmaps = DataCategory.instance;

        int cellLineWidth = (int) (2 * scale);
        int fontSize = (int) (context.getResources()
                                     .getDimension(R.dimen.level_list_font_size));
        int cellSize = (int) (itemSize * 0.8f);
        // Worked numbers for itemSize 360, scale 3 and font 40: the line is 6, the cell 288 and
        // the icon min(201.6, 240) = 201. Then totalExtra is 72, gap1 36, gap2 43, and totalHeight
        // 72+6+40+129+201 = 448.
        int iconSize = (int) Math.min(cellSize * 0.70f, cellSize - 8 * 2 * scale);
        final int totalExtra = itemSize - cellSize;
        final int gap1 = totalExtra / 2;
        final int gap2 = (cellSize - iconSize) / 2;
        int totalHeight = gap1 * 2 + cellLineWidth + fontSize + gap2 * 3 + iconSize;

        layoutParams.width = itemSize;
        layoutParams.height = totalHeight;

        drawData.shadowPaint.setColor(ContextCompat.getColor(context, R.color.startLevelItemShadow));
        drawData.filledCellPaint.setColor(ContextCompat.getColor(context, R.color.alvoliaIconFilledCell));
        drawData.fontPaint.setTypeface(FontProvider.get(context).typeface);
        drawData.fontPaint.setTextSize(fontSize);

        // a label is about 3.55 font sizes wide; shrink the font when it does not fit
        if (fontSize * 3.55f < cellSize * 0.82f) {
            drawData.scaledFontPaint = drawData.fontPaint;
            drawData.textOffsetY = 0;
        } else {
            // Fallback case, for example cellSize 288 and font 70: 248.5 is not under 236.2, so
            // the new size is min(64, 70) = 64. The text then moves down by (70-64)/2 = 3 px.
            int newFontSize = Math.min((int) (cellSize * 0.80f / 3.55f),
                    fontSize);
            // A copy is made so fontPaint keeps the full size for other uses.
            drawData.scaledFontPaint = new TextPaint(drawData.fontPaint);
            drawData.scaledFontPaint.setTextSize(newFontSize);
            drawData.textOffsetY = (fontSize - newFontSize) / 2;
        }

        drawData.shadowOffset = (int) (6 * scale);

        // The shadow spans the cell width, centred in the tile (36 to 324 in the worked example),
        // and is a strip four line widths tall at the bottom.
        drawData.shadowRect.left = totalExtra / 2.0f;
        drawData.shadowRect.right = (cellSize + itemSize) / 2.0f;
        drawData.shadowRect.bottom = totalHeight;
        drawData.shadowRect.top = totalHeight - 4 * cellLineWidth;

        drawData.questionRect.left = drawData.shadowRect.left;
        drawData.questionRect.right = drawData.shadowRect.right;
        drawData.questionRect.bottom = totalHeight - cellLineWidth;
        // This works out to 2 * gap1, so the question box starts right below the top margin.
        drawData.questionRect.top =
                totalHeight - cellLineWidth - fontSize - 3 * gap2 - iconSize;

        drawData.iconRect.left = (itemSize - iconSize) / 2.0f;
        drawData.iconRect.right = (itemSize + iconSize) / 2.0f;
        // The icon starts one gap2 inside the question box and is centred horizontally.
        drawData.iconRect.top = 2 * gap1 + gap2;
        drawData.iconRect.bottom = drawData.iconRect.top + iconSize;

        drawData.centerX = itemSize / 2;
        // The label baseline sits one gap2 above the bottom of the question box.
        drawData.baselineY = (int) (drawData.questionRect.bottom - gap2);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StartLevelViewHolder viewHolder = (StartLevelViewHolder) holder;
        StartLevelItemView view = viewHolder.levelItemView;
        viewHolder.levelItemView.setIndex(position);
        // A locked tile gets null, which is how the view can tell that it has no level data to
        // draw.
        if (position < unlockedCount) view.drawData = drawData;
        else view.drawData = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StartLevelItemView view = (StartLevelItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.start_list_item, parent, false);
        final StartLevelViewHolder holder = new StartLevelViewHolder(view);
        holder.levelItemView = view;
        // Every tile gets the same LayoutParams instance, so sizes set in updateSizes apply to all
        // of them.
        view.setLayoutParams(itemLayoutParams);
        // ActionClickListener reads the tile position from this tag.
        view.setTag(holder);
        view.setOnClickListener(clickListener);
        return holder;
    }
}
