package com.ixlerel.dev291430.app1170589;

import android.databinding.ViewDataBinding;

/**
 * Puts an entry's data into its tile's binding.
 */
public interface ItemBindingHelper {
    void bindTitle(ViewDataBinding binding, String title);
}
