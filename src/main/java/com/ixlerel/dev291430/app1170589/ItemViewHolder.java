package com.ixlerel.dev291430.app1170589;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/**
 * Row of a tile list, holding the tile's binding.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ViewDataBinding binding;

    public ItemViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
