package com.ixlerel.dev291430.app1170589;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide setup applied when the builder is configured.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(GlideBuilder builder) {
        // Bitmaps are requested in ARGB_8888, 4 bytes per pixel, which keeps transparency at a
        // memory cost.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
