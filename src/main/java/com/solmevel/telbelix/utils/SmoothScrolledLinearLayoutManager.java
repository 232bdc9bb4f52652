package com.solmevel.telbelix.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o0_2;

import app.telbelix.adapters.SlowSmoothScroller;

/**
 * LinearLayoutManager whose X0 builds a SlowSmoothScroller aimed at the given position and passes
 * it to Y0.
 */
public class SmoothScrolledLinearLayoutManager extends LinearLayoutManager {
    public static float millisPerInch = 50;

    public SmoothScrolledLinearLayoutManager(int orientation) {
        super(orientation);
    }

    @Override
    public final void X0(RecyclerView recyclerView, int position) {
        o0_2 linearSmoothScroller = new SlowSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.a = position;
        Y0(linearSmoothScroller);
    }
}
