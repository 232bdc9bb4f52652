/*
 * Runs one of two jobs chosen by kind. Kind 2 is one fling step: it advances the engine's
 * OverScroller, pans to the new position and posts itself again for the next frame, until the
 * scroll ends or the engine leaves state 4. Any other kind ends the level: it measures how much of
 * the grid the player filled, sets the solved bit, saves, and opens the end page with that
 * percentage before finishing the game page.
 */
package androidx.lifecycle;

import android.content.Intent;
import android.widget.OverScroller;

import app.zoom.ZoomEngine;

import com.solmevel.telbelix.AlvoliaPage;

import telbelix.controller.AlvoliaController;

/**
 * The game's own runnables (R8 moved them here; kind selects the job): 2 steps a ZoomEngine fling,
 * 6 ends a solved level and opens the end page.
 */
public final class GameRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public GameRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ZoomEngine engine = (ZoomEngine) payload;
            // A touch or a zoom ended the fling: its state is no longer 4.
            if (engine.getTouchState() != 4) return;
            OverScroller scroller = engine.scroller;
            // A finished scroll returns the engine to state 0 and stops the repost loop.
            if (!scroller.computeScrollOffset()) {
                engine.checkState(0);
                return;
            }
            float scale = engine.getScale();
            // The scroller position is divided by the current scale before it becomes the pan
            // target, and the zoom is passed unchanged.
            engine.applyTransform(engine.getZoom(), scroller.getCurrX() / scale, scroller.getCurrY() / scale, true, false, null, null);
            // postOnAnimation runs the next step on the next display frame.
            engine.container.postOnAnimation(this);
        } else {
            AlvoliaController controller = (AlvoliaController) payload;
            AlvoliaPage page = controller.page;
            // A page that is already finishing is not ended a second time.
            if (page.isFinishing()) return;
            // The share of the word cells the player filled, not opened by a help.
            int cells = 0, opened = 0;
            for (int r = 0; r < controller.puzzle.rows; ++r)
                for (int c = 0; c < controller.puzzle.columns; ++c)
                    if (controller.alvoliaView.letters[r][c] != null) {
                        cells++;
                        if (controller.alvoliaView.imageMask[r][c]) opened++;
                    }
            // Example: 20 filled cells, 5 of them opened by a help, give 100*15/20 = 75; a grid
            // with no letters counts as 100.
            float fillPercent = cells == 0 ? 100f : 100f * (cells - opened) / cells;
            // Bit 24 marks the level as solved.
            controller.progress.bits |= 0x1000000L;
            // Saves before leaving so that the solved bit is written out.
            page.saveGameState();
            Intent intent = new Intent(page, page.getEndPageClass());
            intent.putExtra("solmevel.fill_percent", fillPercent);
            page.startActivity(intent);
            // Finishing the game page takes it off the back stack, so Back from the end page does
            // not return to the solved level.
            page.finish();
        }
    }
}
