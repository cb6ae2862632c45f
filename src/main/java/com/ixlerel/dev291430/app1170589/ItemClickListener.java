package com.ixlerel.dev291430.app1170589;

import android.view.View;

/**
 * Told when a tile is tapped.
 */
public interface ItemClickListener {
    void onItemClick(View view, ItemViewHolder itemViewHolder);
}
