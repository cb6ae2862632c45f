/*
 * A GridLayoutManager that picks its column count from the RecyclerView's width when attached.
 * With the adaptive grid on, it tries counts from the requested one upward and keeps the one whose
 * column width comes closest to the target width. If the view has no width yet, a one-time
 * global-layout listener runs the calculation again later. The requested count stays in spanCount,
 * while computed counts go straight to the superclass.
 */
package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak, so the manager does not keep the view alive; it holds null while detached, and
     * computeSpanCount then returns the count it was given.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    /**
     * The requested count, kept apart from the effective one passed to super.setSpanCount.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * defaultCount must be positive, since it divides the target width. Example: defaultCount 2,
     * target 1000 gives maxColumnWidth 500; with a width of 1440, 2 columns give 720 (diff 220), 3
     * give 480 (diff 20), 4 give 360 (diff 140, above 20), so the loop stops and returns 3.
     */
    protected final int computeSpanCount(int defaultCount) {
        RecyclerView recycler = recyclerRef.get();
        if (recycler == null) {
            return defaultCount;
        }
        else if (recycler.getWidth() == 0) {
            // Not laid out yet: recompute once the layout is known
            SpanCountUpdater listener = new SpanCountUpdater(recycler);
            recycler.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            return defaultCount;
        } else {
            Context context = recycler.getContext();
            if (ThemeUtils.isAdaptiveGridEnabled(context)) {
                int screenWidth = recycler.getWidth();
                int maxColumnWidth = ThemeUtils.getTargetGridWidth(context) / defaultCount;
                int bestSpanCount = defaultCount;
                int bestDiff = Integer.MAX_VALUE;
                int lastDiff = Integer.MAX_VALUE;
                // Try more columns until the column width stops getting closer to the target
                for (int i = 0; i < 9; ++i) {
                    int spanCount = defaultCount + i;
                    int columnWidth = screenWidth / spanCount;
                    int diff = Math.abs(columnWidth - maxColumnWidth);
                    if (diff < bestDiff) {
                        bestDiff = diff;
                        bestSpanCount = spanCount;
                    } else if (diff > lastDiff) {
                        break;
                    }
                    lastDiff = diff;
                }
                return bestSpanCount;
            } else {
                int screenWidth = recycler.getWidth();
                return defaultCount;
            }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerRef = new WeakReference<>(view);
        // Computes from the stored requested count and applies it through super, so the field
        // keeps the base value.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Records the caller's count as the base for later recalculation.
        this.spanCount = spanCount;
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
