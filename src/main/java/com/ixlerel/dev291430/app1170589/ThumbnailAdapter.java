/*
 * Fills the dashboard grid with one tile per entry, each shaped to a fixed aspect ratio and titled
 * from a string array by position. Titles are read once in the constructor; the count comes from
 * the activity's class names. A tap hands the view and its holder to the listener, which can read
 * the position from the holder.
 */
package com.ixlerel.dev291430.app1170589;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixlerel.dev291430.app1170589.databinding.DashboardItemBinding;

/**
 * One tile per dashboard entry, titled from activity_000_titles, with the position as its stable
 * id. A tap goes to the item click listener.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final DashboardActivity activity;
    private final ItemClickListener listener;
    private final String aspectRatio;
    private final String[] titles;

    /** aspectRatio is the tile's width to height, such as "16:9". */
    public ThumbnailAdapter(DashboardActivity activity, ItemClickListener listener, String aspectRatio) {
        this.activity = activity;
        this.listener = listener;
        this.aspectRatio = aspectRatio;
        // Loaded once, so tiles are titled by index without reading resources on every bind.
        this.titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        // Stable ids let the grid keep each tile's view across full refreshes; getItemId supplies
        // them.
        setHasStableIds(true);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DashboardItemBinding binding = DashboardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
        ((ConstraintLayout.LayoutParams) binding.itemTitle.getLayoutParams()).dimensionRatio = aspectRatio;
        final ItemViewHolder holder = new ItemViewHolder(binding);
        // The lambda takes the holder, not a position, so the listener reads where the tile is at
        // tap time.
        binding.getRoot().setOnClickListener(view -> listener.onItemClick(view, holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        activity.getItemBindingUtils().bindTitle(holder.binding, titles[position]);
    }

    @Override
    public int getItemCount() {
        // The count follows the activity's class names, one tile each.
        return activity.getClassNamesArray(activity).length;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id: tile 3 has id 3.
        return position;
    }
}
