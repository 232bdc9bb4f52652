/*
 * The item count comes from LetterIndex.appPackages, and the icon and name at the same index come
 * from appIcons and appNames, so those arrays must be at least as long. Every row view shares one
 * clickListener, and the bound position is stored as the view's tag so that the listener can tell
 * the entries apart. The activity must be set before binding, because the text typeface is looked
 * up through it.
 */
package g3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.R;

import b.CallbackWrapper;

import common.FontProvider;

import promo.LetterIndex;

/** The list of the publisher's other games (promo.LetterIndex); a tap opens the game's store page. */
public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned to each row as it is created, so it must be set before the list first lays out.
     */
    public CallbackWrapper clickListener = null;
    public Activity activity = null;

    @Override
    public int getItemCount() {
        return LetterIndex.appPackages.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_apps_item, parent, false);
        view.setOnClickListener(clickListener);
        // The holder is anonymous because RecyclerView.ViewHolder is abstract; the child views are
        // looked up by id at bind time.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click listener reads the entry's index from the tag.
        holder.itemView.setTag(position);
        ImageView icon = holder.itemView.findViewById(R.id.other_apps_item_icon);
        icon.setImageResource(LetterIndex.appIcons[position]);
        TextView name = holder.itemView.findViewById(R.id.other_apps_item_name);
        name.setText(LetterIndex.appNames[position]);
        // With a null activity the font lookup gets null, so activity must be set before the list
        // is shown.
        name.setTypeface(FontProvider.get(activity).textTypeface);
    }
}
