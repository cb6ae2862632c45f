package com.ixlerel.dev291430.app1170589;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's manager, which is not rebuilt here: it shows no ad and lets the
 * screens that call it run.
 */
public final class AdManager {
    private AdManager() {
    }

    /** Would show a content ad in layout. */
    public static void showContentAd(Activity activity, LinearLayout layout) {
    }

    /** Would drop the ads loaded so far. */
    public static void reset() {
    }
}
