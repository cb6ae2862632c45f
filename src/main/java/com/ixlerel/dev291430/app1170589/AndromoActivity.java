package com.ixlerel.dev291430.app1170589;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.Arrays;

/**
 * Base of the app's screens. It sets the screen's layout through the setContentView() hook, makes
 * the layout's toolbar the action bar with the Up arrow where a parent is reachable, and calls the
 * ad and toolbar colour hooks once the screen is created.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView();
        if (isToolbarEnabled()) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        getWindow().getDecorView().post(this::onDelayedAdLoad);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // The subclass's views exist now. The toolbar's colour is the theme's primary colour; -1
        // leaves the control colour to the subclass's own theme lookup.
        if (toolbar != null) {
            onToolbarSwatchReady(ThemeUtils.resolveColor(this, R.attr.colorPrimary), -1);
        }
    }

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** The class names of the dashboard entries that this screen's parent lists. */
    public abstract String[] getParentClassNamesArray();

    public void setToolbarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        } else {
            setTitle(resId);
        }
    }

    /** Called once after the screen is created, when its ads may load. */
    public void onDelayedAdLoad() {
    }

    /** Called with the toolbar's colour (-1 for none) and a control colour (-1 to derive). */
    protected void onToolbarSwatchReady(int toolbarColor, int controlColor) {
    }

    /**
     * Ends a subclass's onCreateOptionsMenu, which has inflated its items with menuInflater;
     * display says whether the menu is shown.
     */
    protected boolean onCreateOptionsMenu(MenuInflater menuInflater, Menu menu, boolean display) {
        return super.onCreateOptionsMenu(menu) && display;
    }

    /**
     * Tells whether a screen's parent is reachable: the parent lists the screen among its entries.
     */
    public static class ActivityHelper {
        /** The style names the app's look; this app has one ("material"). */
        public boolean isParentReachable(AndromoActivity activity, String style) {
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }

        public boolean checkParent(AndromoActivity activity, String style) {
            return isParentReachable(activity, style);
        }
    }
}
