/*
 * Sets a dashboard tile's title through the tile's binding, which must be a DashboardItemBinding.
 */
package com.ixlerel.dev291430.app1170589;

import android.databinding.ViewDataBinding;

import com.ixlerel.dev291430.app1170589.databinding.DashboardItemBinding;

/**
 * Binds the title of a dashboard tile.
 */
public class DefaultItemBindingHelper implements ItemBindingHelper {
    @Override
    public void bindTitle(ViewDataBinding binding, String title) {
        ((DashboardItemBinding) binding).setTitle(title);
        // Applies the title now rather than on the next frame, so a reused tile doesn't briefly
        // show its old title.
        binding.executePendingBindings();
    }
}
