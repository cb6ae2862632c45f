package com.ixlerel.dev291430.app1170589;

import android.content.Context;

/**
 * The app's theme and name as the screens show them.
 */
public final class AppTitles {
    private AppTitles() {
    }

    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * The application label; every theme shows the same name.
     */
    public static String getAppName(Context context, int themeId) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
