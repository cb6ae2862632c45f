/*
 * Configures one dashboard screen by overriding the DashboardActivity hooks with fixed values.
 * These set a grid of 4 columns with 4 minimum spans, up to 4 spans in portrait and 5 in
 * landscape, and a 180 minimum span size. They also set decoration type 1 of size 4, ads, the
 * share action and the toolbar on, and no background image. The string array activity_000_classes
 * supplies the class names handed to the base class and the targets of item clicks: a click on
 * item n opens the class named at index n through Navigator. As a root dashboard it reports no
 * reachable parent.
 */
package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.dev291430.app1170589.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity
    implements ItemClickListener, ToolbarConfigurable {
    /**
     * Shared by every instance of this activity; created on the first getItemBindingUtils call and
     * never reset afterwards.
     */
    private static DefaultItemBindingHelper itemBindingUtils;
    /**
     * Constant true, so isParentReachable returns false every time.
     */
    private static final boolean rootDashboard = true;
    /**
     * Built once in the static block below; here it is only referenced from isParentReachable.
     */
    private static AndromoActivity.ActivityHelper themeHelper;
    private boolean firstLaunch;
    private boolean firstLayout;

    static {
        themeHelper = new AndromoActivity.ActivityHelper();
    }

    public Dashboard_000() {
        firstLaunch = true;
        firstLayout = true;
    }

    /**
     * Builds the intent that opens this dashboard from any context.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        // If this dashboard is already in the task, the activities above it are finished and no
        // second copy is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void unbindDrawables(View view) {
        int i = 0;
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                while (i < ((ViewGroup) view).getChildCount()) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                    i++;
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    protected ThumbnailAdapter createAdapter() {
        // Passes this activity twice, as the context and, since it implements ItemClickListener,
        // again as this.
        return new ThumbnailAdapter(this, this, "16:9");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    /**
     * Throws ClassCastException when given a binding of any other generated type.
     */
    public DashboardItemBinding getBinding(ViewDataBinding viewDataBinding) {
        return DashboardItemBinding.class.cast(viewDataBinding);
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // Reads the same array as getParentClassNamesArray, but through the given context rather
        // than this activity's own resources.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public Class<DashboardItemBinding> getItemBindingClass() {
        return DashboardItemBinding.class;
    }

    /**
     * Not synchronized; it is expected to be called on the main thread, where the lazy creation
     * cannot race.
     */
    @Override
    public ItemBindingHelper getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new DefaultItemBindingHelper();
        }
        return itemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    /**
     * With the minimum at 4 and the portrait maximum also 4, only landscape leaves a range between
     * the two values, 4 to 5.
     */
    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Short-circuit: isRootDashboard is true, so checkParent is never evaluated and the result
        // is false.
        return !isRootDashboard() && themeHelper.checkParent(this, "material");
    }

    @Override
    protected boolean isRootDashboard() {
        return rootDashboard;
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The toolbar title uses the same string resource that getActivityTitleForAnalytics
        // reports.
        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    /**
     * The position indexes activity_000_classes. A position outside that array, such as the -1 of
     * a row that has none yet, is ignored, so no navigation happens.
     */
    public void onItemClick(View view, int position, long id, ViewDataBinding viewDataBinding) {
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        if (position >= 0 && position < classNames.length) {
            String className = classNames[position];
            if (this.useSharedElementTransitions) {
                int appBarLayout = ThemeUtils.resolveLayoutAttr(ThemeUtils.resolveTheme(this, className), R.attr.app_bar_layout);
                // Collapsing app bars use a different transition target for the title
                boolean collapsing = appBarLayout == R.layout.collapsing_app_bar_no_image || appBarLayout == R.layout.collapsing_app_bar_with_image;
                // Throws ClassCastException if the row was bound with a different binding type.
                DashboardItemBinding dashboardItemBinding = (DashboardItemBinding) viewDataBinding;
                ConstraintLayout constraintLayout = dashboardItemBinding.itemRoot;
                if (constraintLayout != null) {
                    ViewCompat.setTransitionName(constraintLayout, "item_root_".concat(String.valueOf(id)));
                }
                View statusBar = findViewById(android.R.id.statusBarBackground);
                View navigationBar = findViewById(android.R.id.navigationBarBackground);
                List sharedElementList = new ArrayList(8);
                TextView textView = dashboardItemBinding.itemTitle;
                if (textView != null) {
                    ViewCompat.setTransitionName(textView, "item_title_".concat(String.valueOf(id)));
                    sharedElementList.add(Pair.create(textView, collapsing ? "collapsing_toolbar" : "toolbar"));
                }
                sharedElementList.add(Pair.create(statusBar, "android:status:background"));
                sharedElementList.add(Pair.create(navigationBar, "android:navigation:background"));
                sharedElementList.add(Pair.create(toolbar, "toolbar"));
                Pair[] sharedElements = new Pair[sharedElementList.size()];
                sharedElementList.toArray(sharedElements);
            }
            // Runs whether or not shared-element transitions are enabled.
            Navigator.open(this, className);
            // Resets shared static AppSettings fields after every navigation from this dashboard.
            AppSettings.restoreState = false;
            AppSettings.lastPosition = 0;
        }
    }

    @Override
    public void onItemClick(View view, ItemViewHolder itemViewHolder) {
        // Example: a holder whose layout is still pending reports RecyclerView.NO_POSITION, -1,
        // which the overload above ignores.
        onItemClick(view, itemViewHolder.getAdapterPosition(), itemViewHolder.getItemId(), itemViewHolder.binding);
    }

    @Override
    protected void setContentView() {
        // Supplies the vertical material dashboard layout to the base class's content setup.
        setContentView(R.layout.material_dashboard_vertical_main);
    }
}
