/*
 * Checks the list of one snap's videos. A generated feed is saved through ParseJSON, and
 * ListVideoActivity is opened with the snap's position in the "index" extra. The tests cover the
 * title, paging in steps of 21, up navigation, and what a tapped video starts: the in-app player
 * for ordinary links, an outside view for short links.
 */
package me.galtevio.tvindosiar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import me.galtevio.tvindosiar.adapters.ParseJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListVideoActivityTest {
    /**
     * Registers Picasso's provider under the app's authority so image loading has a context. It
     * saves the feed where the activity reads it and returns an unstarted controller, so each test
     * chooses how far to drive the lifecycle.
     */
    ActivityController<ListVideoActivity> open(String feed, int snap) {
        Robolectric.setupContentProvider(PicassoProvider.class, "me.galtevio.tvindosiar.com.squareup.picasso");
        new ParseJSON(RuntimeEnvironment.getApplication()).save(feed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListVideoActivity.class).putExtra("index", snap);
        return Robolectric.buildActivity(ListVideoActivity.class, intent);
    }

    @Test
    public void listsSnapVideos21AtATimeAndUpFinishes() {
        // The feed has 2 snaps with 30 videos each, and snap 1 is opened. Only create has run, so
        // the first page is counted before any layout.
        ActivityController<ListVideoActivity> c = open(Net.feed(2, 30, "http://media/"), 1).create();
        ListVideoActivity list = c.get();
        RecyclerView rec = list.findViewById(R.id.list_rec);
        assertEquals("S1", list.getTitle().toString());
        // The first page holds 21 of the 30 videos.
        assertEquals(21, rec.getAdapter().getItemCount());
        c.start().resume().visible();
        // Once the activity is visible and laid out, a 5000 px scroll reaches the end and adds the
        // remaining 9, for a total of 30.
        rec.scrollBy(0, 5000);
        assertEquals(30, rec.getAdapter().getItemCount());

        // The home (up) menu item finishes the activity.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void videoTapOpensPlayerOrShortLinkOutside() {
        String feed = Net.feed(2, 3, "http://media/").replace("http://media/1/0", "https://goo.gl/a")
                .replace("http://media/1/1", "https://bit.ly/b");
        ListVideoActivity list = open(feed, 1).setup().get();
        RecyclerView rec = list.findViewById(R.id.list_rec);
        // Rows are bound only after layout on the main looper, so await runs the looper until
        // position 2 exists.
        Net.await(() -> rec.findViewHolderForAdapterPosition(2) != null);
        assertEquals("V2", ((TextView) rec.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_title)).getText());

        // An ordinary link starts PlayerActivity with the snap in "index" and the row position in
        // "video".
        rec.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("index", -1));
        assertEquals(2, play.getIntExtra("video", -1));

        // Short-link rows open their link itself with ACTION_VIEW instead of the player, and each
        // click's intent is taken from the queue in turn.
        for (int i = 0; i < 2; i++) {
            rec.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent outside = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(i == 0 ? "https://goo.gl/a" : "https://bit.ly/b", outside.getDataString());
        }
    }
}
