package com.ixlerel.dev291430.app1170589;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio-player screen as the app opens it, with the real AudioService bound, and the person's taps on it. */
final class PlayerScreen {
    final ServiceHost host = new ServiceHost();
    final AudioService service;
    Audioplayer_1612619340_5467fd0cb2 activity;

    PlayerScreen() throws Exception {
        // Every track is a 5 s file to the shadowed MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        service = host.bind(AudioService.class);
        open();
    }

    /** Opens the screen again, as after it was closed. */
    void open() throws Exception {
        activity = Robolectric.buildActivity(Audioplayer_1612619340_5467fd0cb2.class).setup().get();
        host.drain();
    }

    View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        host.drain();
    }

    void tapRow(int position) throws Exception {
        row(position).performClick();
        host.drain();
    }

    void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        host.drain();
    }

    /** Long-presses a row and picks the context-menu entry of group; false when the menu lacks it. */
    boolean contextMenu(int position, int group) throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
                host.drain();
                return true;
            }
        }
        return false;
    }
}
