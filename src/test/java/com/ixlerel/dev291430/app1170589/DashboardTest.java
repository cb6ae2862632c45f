/*
 * Starts the launcher activity the manifest names, the way a launcher would, and checks the
 * toolbar title, the tiles and the column count. There is one tile per entry of
 * R.array.activity_000_titles. The first tile opens the audio player, and the second opens the
 * app's store page. A wide screen gets more grid columns.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /** Starts the manifest's launcher activity as a launcher would. */
    private static Dashboard_000 startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Taking the launch intent from the package manager also checks that Dashboard_000 is the
        // launcher entry in the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Dashboard_000.class.getName(), launch.getComponent().getClassName());
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
        // Runs the tasks posted to the main looper, so the tiles exist as children before the test
        // counts them.
        ShadowLooper.idleMainLooper();
        return dashboard;
    }

    @Test
    public void launcherDashboardShowsItsTitleAndOneTilePerEntry() {
        Dashboard_000 dashboard = startApp();
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);

        assertEquals("Home", dashboard.toolbar.getTitle().toString());
        RecyclerView tiles = dashboard.findViewById(R.id.recycler);
        assertTrue(tiles.getLayoutManager() instanceof ColumnGridLayoutManager);
        // Exactly two tiles are laid out, and the loop pairs child i with title i.
        assertEquals(2, tiles.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tiles.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
    }

    @Test
    public void tilesOpenTheAudioPlayerAndTheStoreLink() {
        Dashboard_000 dashboard = startApp();
        RecyclerView tiles = dashboard.findViewById(R.id.recycler);

        tiles.getChildAt(0).performClick();
        assertEquals("com.ixlerel.dev291430.app1170589.Audioplayer_1612619340_5467fd0cb2",
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        tiles.getChildAt(1).performClick();
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market URI built from the app's package name.
        assertEquals("market://details?id=com.ixlerel.dev291430.app1170589", store.getDataString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void gridTakesMoreColumnsToComeCloseToTheThemesTargetWidth() {
        RecyclerView tiles = startApp().findViewById(R.id.recycler);

        // 1280 px wide, aiming at 720 / 4 = 180 px a column: 7 columns of 182 px.
        assertEquals(7, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
    }
}
