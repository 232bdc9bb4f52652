/*
 * Holds one start-list tile. StartLevelAdapter fills levelItemView after construction and stores
 * the holder as the view's tag.
 */
package app.telbelix.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.views.StartLevelItemView;

public final class StartLevelViewHolder extends RecyclerView.ViewHolder {
    public StartLevelItemView levelItemView;

    public StartLevelViewHolder(View view) {
        super(view);
    }
}
