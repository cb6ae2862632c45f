package com.ixlerel.dev291430.app1170589;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads the app's theme attributes: the grid settings, the theme of another screen and its
 * layouts, and colours.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static boolean isAdaptiveGridEnabled(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.adaptive_grid});
        boolean enabled = a.getBoolean(0, false);
        a.recycle();
        return enabled;
    }

    /** The width in pixels that a grid's columns together aim at. */
    public static int getTargetGridWidth(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.target_grid_width});
        int width = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return width;
    }

    /**
     * The theme of the activity className, as the manifest gives it; the application's theme for
     * a class that is not an activity.
     */
    public static Resources.Theme resolveTheme(Context context, String className) {
        int themeId = context.getApplicationInfo().theme;
        try {
            themeId = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Not an activity, such as a store link: the application's theme.
        }
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeId, true);
        return theme;
    }

    /** The resource, such as a layout, that attr names in theme; 0 if none. */
    public static int resolveLayoutAttr(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The resource that attr names in the context's theme; 0 if none. */
    public static int resolveResourceId(Context context, int attr) {
        return resolveLayoutAttr(context.getTheme(), attr);
    }

    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /** The primary and secondary text colours of a toolbar theme, 0 where it sets none. */
    public static int[] getToolbarColors(Context context, int themeId) {
        TypedArray a = context.obtainStyledAttributes(themeId, new int[] {android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        int[] colors = {a.getColor(0, 0), a.getColor(1, 0)};
        a.recycle();
        return colors;
    }

    public static int primaryColorOf(int[] toolbarColors) {
        return toolbarColors[0];
    }

    public static int secondaryColorOf(int[] toolbarColors, int fallback) {
        return toolbarColors[1] != 0 ? toolbarColors[1] : fallback;
    }
}
