/*
 * Checks two custom widgets on their own, with no app screen. A CustomCheckboxPreference bound to
 * a standard preference row lets its title wrap past one line. A DetachingRecyclerView lets go of
 * its adapter once it is removed from the view tree.
 */
package com.ixlerel.dev291430.app1170589;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutControlsTest {
    @Test
    public void checkboxPreferenceTitleWrapsOverSeveralLines() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The preference theme overlay supplies the attributes the support library's preference
        // layout needs to inflate.
        activity.setTheme(android.support.v7.preference.R.style.PreferenceThemeOverlay);
        CustomCheckboxPreference preference = new CustomCheckboxPreference(activity);
        preference.setTitle("A title long enough to need more than one line on a narrow screen");
        View row = LayoutInflater.from(activity).inflate(android.support.v7.preference.R.layout.preference, new FrameLayout(activity), false);
        TextView title = row.findViewById(android.R.id.title);
        // The title is forced to a single line first, so a maximum above one can only come from
        // the bind below.
        title.setSingleLine(true);

        // The row is wrapped in a test view holder, so the preference binds against the inflated
        // title view.
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));

        assertTrue(title.getMaxLines() > 1);
    }

    @Test
    public void recyclerViewDropsItsAdapterWhenDetached() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter's three plain rows only give the list something to hold; their content is
        // never read.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Setting the list as the content view attaches it to the window, and it keeps its adapter
        // while attached.
        activity.setContentView(list);
        assertNotNull(list.getAdapter());

        ((ViewGroup) list.getParent()).removeView(list);

        assertNull(list.getAdapter());
    }
}
