/*
 * Shows a playlist as rows with title and description and marks the current track. A tap and a
 * long press on a row are passed back, with the row's position, to the two interfaces given at
 * construction. The playlist can be swapped at any time, and with none set the list is empty. Each
 * row holder wires its own listeners once when it is made, so binding only sets text and
 * visibility.
 */
package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a playlist: title and description, with the current track marked. A tap plays the row
 * and a long press opens its context menu, both through the screen that shows the list.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {
    public interface ItemClickListener {
        void onItemClicked(int position);
    }

    public interface ContextMenuCreator {
        void populateTrackContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuCreator menuCreator;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuCreator menuCreator, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuCreator = menuCreator;
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /**
     * Every row is redrawn, because any row's text or current mark may differ in the new playlist;
     * null is allowed and empties the list.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Null-safe, unlike binding, so callers such as menu handlers can ask for an item while no
        // playlist is set.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(rowLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // An empty description is GONE, not just blank, so a one-line row takes no extra height.
        holder.description.setVisibility(item.description.length() > 0 ? View.VISIBLE : View.GONE);
        boolean current = playlist.isCurrentIndex(position);
        // INVISIBLE rather than GONE keeps the indicator's space, so titles line up whether or not
        // the row is current.
        holder.playingIndicator.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        // The activated state lets the row's background selector highlight the current track.
        holder.itemView.setActivated(current);
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final View playingIndicator;

        RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_description);
            playingIndicator = itemView.findViewById(R.id.row_playing);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not kept from binding, so it follows rows
            // that moved since they were bound.
            clickListener.onItemClicked(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menuCreator.populateTrackContextMenu(menu, getAdapterPosition());
        }
    }
}
