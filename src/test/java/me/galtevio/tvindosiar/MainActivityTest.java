/*
 * Checks the home screen against the local Net server. setUp serves a 14-snap feed at /uc, builds
 * MainActivity, and waits until the list has rows and the refresh spinner has stopped. The tests
 * cover caching the feed, paging snaps by six, pull to refresh, a failed fetch, opening a snap,
 * each drawer item, and back handling with the exit dialog. fetches() counts feed requests so a
 * test can wait for a new load.
 */
package me.galtevio.tvindosiar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * 14 snaps of 2 videos each, so more than two pages of six are needed to show them all.
     */
    final String feed = Net.feed(14, 2, "http://media/");
    MainActivity main;
    RecyclerView rec;
    SwipeRefreshLayout refresh;

    @Before
    public void setUp() {
        // Net's maps are static and shared by all tests, so earlier replies and requests are
        // cleared first.
        Net.reset();
        Robolectric.setupContentProvider(PicassoProvider.class, "me.galtevio.tvindosiar.com.squareup.picasso");
        Net.replies.put("/uc", feed);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rec = main.findViewById(R.id.main_rec);
        refresh = main.findViewById(R.id.refresh);
        // The fetch runs off the main thread and its result is posted back, so await keeps idling
        // the looper until both the list and the spinner have settled.
        Net.await(() -> rec.getAdapter().getItemCount() > 0 && !refresh.isRefreshing());
    }

    int fetches() {
        // Counts only GET requests to /uc that carry a query, so each feed load counts once.
        return (int) Net.requests.stream().filter(r -> r.startsWith("GET /uc?")).count();
    }

    @Test
    public void fetchesFeedAndListsSnapsSixAtATime() {
        // The fetched feed is cached as "data" in the "tubandroid" preferences.
        assertEquals(feed, main.getSharedPreferences("tubandroid", Context.MODE_PRIVATE).getString("data", null));
        // Reloading the same feed rebuilds the list from its first page of 6.
        main.initData(feed);
        assertEquals(6, rec.getAdapter().getItemCount());
        // A 50 px scroll does not reach the end, so no page is added.
        rec.scrollBy(0, 50);
        assertEquals(6, rec.getAdapter().getItemCount());
        // Each large scroll reaches the end and adds a page: 6, then 12, then the last 2 for 14.
        for (int i = 0; i < 3; i++) rec.scrollBy(0, 5000);
        assertEquals(14, rec.getAdapter().getItemCount());

        // The pull gesture is not simulated, so the widget's private listener is called directly.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        pull.onRefresh();
        assertTrue(refresh.isRefreshing());
        // Waits for a second fetch to finish, after which at least the first page is shown again.
        Net.await(() -> fetches() == 2 && !refresh.isRefreshing());
        assertTrue(rec.getAdapter().getItemCount() >= 6);
    }

    @Test
    public void failedFetchStopsRefreshing() throws InterruptedException {
        // With replies cleared, /uc answers 404, so this activity's fetch fails.
        Net.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout failing = main.findViewById(R.id.refresh);
        Net.await(() -> fetches() == 1 && !failing.isRefreshing());
        // A failed fetch leaves the list empty.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.main_rec)).getAdapter().getItemCount());

        // The failure reaches the view only through the UI thread: however long the fetch has had, the
        // refresh stops only once the main looper runs.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(failing, "mListener")).onRefresh();
        while (fetches() < 2) Thread.sleep(20);
        Thread.sleep(300);
        assertTrue(failing.isRefreshing());
        // Only once await idles the looper does the failure reach the view and stop the spinner.
        Net.await(() -> !failing.isRefreshing());
    }

    @Test
    public void snapTitleOpensItsList() {
        // Row 1 is bound only after layout, so the test waits for it.
        Net.await(() -> rec.findViewHolderForAdapterPosition(1) != null);
        // Tapping the snap's title opens ListVideoActivity with that row's position as "index".
        rec.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.snap_title).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ListVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
    }

    /** Runs the drawer's closing slide, as drawing would, until it is shut. */
    static void closed(DrawerLayout drawer) {
        // The slide advances only when computeScroll is called, and await idles the looper between
        // tries so each step's posted work runs.
        Net.await(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void drawerItems() {
        MenuBuilder menu = (MenuBuilder) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The store link that both the rate and share items must use is built from the package
        // name.
        String store = "https://play.google.com/store/apps/details?id=" + main.getPackageName();

        // Opening without animation makes the drawer count as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Item 0 reloads the feed, shown by a second fetch.
        menu.performItemAction(menu.getItem(0), 0);
        Net.await(() -> fetches() == 2);

        menu.performItemAction(menu.getItem(1), 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        // Item 2 wraps an ACTION_SEND intent carrying the store link in a chooser.
        menu.performItemAction(menu.getItem(2), 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(store));

        // Item 3 opens the privacy address, after which the drawer slides shut.
        menu.performItemAction(menu.getItem(3), 0);
        assertEquals(Config.URLPRIVACY, shadowOf(main).getNextStartedActivity().getDataString());
        closed(drawer);
    }

    @Test
    public void backClosesDrawerThenAsksBeforeExit() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it: no dialog appears and the activity keeps
        // running.
        main.onBackPressed();
        closed(drawer);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());

        // With the drawer shut, back asks first in a dialog, and its negative button is the one
        // that exits.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ((AlertDialog) exit).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effect runs through the main looper, so the looper is idled before checking
        // that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
