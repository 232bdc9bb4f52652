/*
 * Lets a list adapt to its width: before each measure it passes the spec width to a
 * StartLevelAdapter, then measures normally.
 */
package com.solmevel.telbelix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import app.telbelix.adapters.StartLevelAdapter;

public class LevelListRecyclerView extends RecyclerView {
    public LevelListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            int width = MeasureSpec.getSize(widthSpec);
            // Any other adapter type makes the cast throw; that is logged and measuring goes on.
            try {
                ((StartLevelAdapter) adapter).updateSizes(getContext(), width);
            } catch (Exception ignored) {
                Log.e("LevelList", "Wring adapter type");
            }
        }

        // Super runs after the adapter update, so items are measured with the new sizes.
        super.onMeasure(widthSpec, heightSpec);
    }
}
