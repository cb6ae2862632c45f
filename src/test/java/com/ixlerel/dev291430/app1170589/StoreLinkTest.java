/*
 * Checks where the app's store link sends the user: the Google Play web address when no app
 * handles the market link, and the Amazon link, or an error toast, when the Amazon store is
 * chosen. Each test sets MarketLauncher.store, runs the link's runIntent on a plain activity and
 * reads the next started activity or the latest toast.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    /**
     * A bare Activity is enough, as runIntent only needs a context to start activities and show
     * toasts from.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @After
    public void resetStore() {
        // The store choice is a static field, so it is set back to "google" after each test to
        // keep tests independent.
        MarketLauncher.store = "google";
    }

    @Test
    public void storeLinkFallsBackToItsWebAddressWhenNoAppOpensIt() {
        String web = "http://play.google.com/store/apps/details?id=com.ixlerel.dev291430.app1170589";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Only the web address resolves, to a made-up browser entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activities checked, starting an intent that no activity resolves fails as it would
        // on a device, which leads the code to the web fallback.
        shadowOf(activity.getApplication()).checkActivities(true);

        new Googleplay_1612635784_9fef050407().runIntent(activity);

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void amazonStoreOpensItsLinkOrToastsWhenNoIdResolves() {
        MarketLauncher.store = "amazon";

        new Googleplay_1612635784_9fef050407().runIntent(activity);
        // Activities are not checked here, so the Amazon link starts even with nothing to resolve
        // it.
        assertEquals("amzn://apps/android?p=com.ixlerel.dev291430.app1170589", shadowOf(activity).getNextStartedActivity().getDataString());

        new Googleplay_1612635784_9fef050407().runIntent(withSublink("developer?id=Someone"));
        // The developer sublink gives no app id, so no activity starts and the toast appears
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Unable to open the store link.", ShadowToast.getTextOfLatestToast());
    }

    /** The activity, with another store sublink in its application's resources. */
    @SuppressWarnings("deprecation")
    private Context withSublink(final String sublink) {
        Resources real = activity.getResources();
        // A Resources that returns the given sublink for that one string id and delegates every
        // other lookup.
        final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Googleplay_1612635784_9fef050407_sublink ? sublink : super.getString(id);
            }
        };
        // Only the application context carries the changed resources; the activity's own
        // getResources still returns the real ones.
        return new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(activity) {
                    @Override
                    public Resources getResources() {
                        return resources;
                    }
                };
            }
        };
    }
}
