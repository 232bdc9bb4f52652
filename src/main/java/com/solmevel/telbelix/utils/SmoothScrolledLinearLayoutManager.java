/*
 * Lets a RecyclerView run programmatic smooth scrolls through SlowSmoothScroller, with items in
 * normal (non-reversed) order.
 */
package com.solmevel.telbelix.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telbelix.adapters.SlowSmoothScroller;

/**
 * LinearLayoutManager whose smoothScrollToPosition builds a SlowSmoothScroller aimed at the given
 * position and starts it.
 */
public class SmoothScrolledLinearLayoutManager extends LinearLayoutManager {
    public static float millisPerInch = 50;

    public SmoothScrolledLinearLayoutManager(Context context, int orientation) {
        // false keeps items in normal order, not reversed from the end.
        super(context, orientation, false);
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each request, and its target is set before startSmoothScroll
        // starts it.
        RecyclerView.SmoothScroller linearSmoothScroller = new SlowSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
