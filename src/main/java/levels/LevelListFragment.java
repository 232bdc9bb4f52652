/*
 * The host sets levelData and levelCount before the view is created. onCreateView then builds one
 * shared set of paints and rectangles and gives it to a StartLevelAdapter. The adapter's column
 * count also sizes the grid layout manager. onResume scrolls back to the position and offset kept
 * in AdsSettings, but only when that position still lies within the levels.
 */
package levels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.ActionClickListener;
import app.telbelix.adapters.LevelItemDrawData;
import app.telbelix.adapters.StartLevelAdapter;

import config.AdConfigHolder;

import settings.AdsSettings;

/**
 * The start screen's "List" tab: one tile per level of the pack (levelCount tiles), drawn from
 * levelData's progress. A tap opens the level (ActionClickListener kind 0).
 */
public class LevelListFragment extends Fragment {
    /**
     * Must be set before onCreateView, because the draw data keeps this reference for every tile.
     */
    public AdConfigHolder levelData = null;
    /** The number of levels. */
    public int levelCount = 0;
    /**
     * This is replaced by a new adapter each time the view is recreated.
     */
    public StartLevelAdapter levelAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.level_list_fragment, container, false);
        Context context = inflater.getContext();

        LevelItemDrawData drawData = new LevelItemDrawData();
        drawData.levelData = levelData;
        drawData.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only filledCellPaint is created without anti-aliasing.
        drawData.filledCellPaint = new Paint();
        drawData.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawData.fontPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        drawData.fontPaint.setTextAlign(Paint.Align.CENTER);
        // The tile card and its label follow the day or night theme (attrs in ascending order).
        TypedArray colors = context.obtainStyledAttributes(
                new int[] {android.R.attr.textColorPrimary, android.R.attr.colorBackgroundFloating});
        // The fallback colours are used when the theme lacks an attribute: black text and a white
        // card.
        drawData.fontPaint.setColor(colors.getColor(0, Color.BLACK));
        drawData.gridPaint.setColor(colors.getColor(1, Color.WHITE));
        // A TypedArray must be recycled once its values are read.
        colors.recycle();
        drawData.iconRect = new RectF();
        drawData.shadowRect = new RectF();
        drawData.questionRect = new RectF();

        StartLevelAdapter adapter = new StartLevelAdapter();
        adapter.drawData = drawData;
        // One column for each 160dp of width, with at least 3: a 411dp phone gives 2, raised to 3,
        // and an 800dp tablet gives 5.
        adapter.columnCount = Math.max(3, getResources().getConfiguration().screenWidthDp / 160);
        adapter.itemCount = levelCount;
        // unlockedCount is set to the full level count, the same as itemCount.
        adapter.unlockedCount = levelCount;
        // updateSizes sets the size before the first tile is made.
        adapter.itemLayoutParams = new ViewGroup.LayoutParams(0, 0);
        // The cast requires the host to be an AppCompatActivity.
        adapter.startPage = (AppCompatActivity) getActivity();
        adapter.clickListener = new ActionClickListener(0, adapter);
        levelAdapter = adapter;

        RecyclerView list = root.findViewById(R.id.start_level_list);
        // The span uses the adapter's columnCount, so the grid and the tile sizing agree.
        GridLayoutManager layoutManager = new GridLayoutManager(context, adapter.columnCount);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back where StartPage.onPause left the list, or where a received progress put it.
        AdsSettings prefs = AdsSettings.get(requireContext());
        RecyclerView list = requireView().findViewById(R.id.start_level_list);
        // A saved position past the end is ignored, and the list stays at the top: position 40
        // with 30 levels does not scroll.
        if (prefs.listPosition < levelCount) {
            ((GridLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(prefs.listPosition, prefs.listOffset);
        }
    }
}
