/*
 * Builds a grid screen of tiles. onCreate sizes a column grid from the subclass's column and span
 * hooks and the screen orientation, adds an even gap around each tile when a decoration type is
 * set, and fills the grid from the subclass's adapter.
 */
package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Screen of tiles, one per entry. Its grid is set up from the layout and decoration hooks that
 * each dashboard overrides.
 */
public abstract class DashboardActivity extends AndromoActivity {
    /** Shared element transitions need Lollipop's window transitions. */
    protected boolean useSharedElementTransitions = Build.VERSION.SDK_INT >= 21;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must hold a DetachingRecyclerView with this id; the cast fails for any other
        // view type.
        DetachingRecyclerView recycler = (DetachingRecyclerView) findViewById(R.id.recycler);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int maxSpans = landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        // The column count is first raised to the minimum and then capped at the orientation's
        // maximum, so the maximum wins when the two clash; for example, 5 columns with a minimum
        // of 2 and a landscape maximum of 3 gives min(max(5, 2), 3) = 3.
        int spans = Math.min(Math.max(getLayoutColumns(), getLayoutMinSpans()), maxSpans);
        recycler.setLayoutManager(new ColumnGridLayoutManager(this, spans));
        if (getDecorationType() != 0) {
            // Converts dp to whole pixels: 4 dp at density 2.0 gives 8 px.
            final int gap = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density);
            recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The same gap on all four sides leaves twice the gap between neighbouring
                    // tiles and one gap at the grid's edges.
                    outRect.set(gap, gap, gap, gap);
                }
            });
        }
        recycler.setAdapter(createAdapter());
    }

    protected abstract ThumbnailAdapter createAdapter();

    /** The class names of the entries, one tile each. */
    public abstract String[] getClassNamesArray(Context context);

    public abstract ItemBindingHelper getItemBindingUtils();

    protected abstract int getLayoutColumns();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract int getLayoutStyle();

    /** 0 for none; otherwise a gap of getDecorationSize() dp around each tile. */
    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract boolean getShowAdsOnDashboard();

    protected abstract boolean isHiddenActivity();

    protected abstract boolean isRootDashboard();

    protected abstract boolean isShareActionEnabled();
}
