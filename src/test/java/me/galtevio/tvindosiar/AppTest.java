/*
 * Checks, under Robolectric, three app-wide rules on the one application Robolectric built before
 * each test. Each start is counted in the "install" preferences and sent as a OneSignal tag keyed
 * by the package name. The splash screen's privacy prompt is shown only until the user accepts it.
 * An ad is shown again only after enough time has passed since the last one.
 */
package me.galtevio.tvindosiar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OneSignal;

import me.galtevio.tvindosiar.help.SnjaAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The application comes from the manifest and has already run onCreate once before any test
     * method starts.
     */
    final TvApps app = (TvApps) RuntimeEnvironment.getApplication();

    @Test
    public void startIsCountedAndSentAsTag() {
        // The one onCreate run before the test leaves the count at 1.
        assertEquals(1, app.getSharedPreferences("install", Context.MODE_PRIVATE).getInt("count", 0));
        assertEquals("1", OneSignal.tags.get(app.getPackageName()));
        // Calling onCreate again by hand counts a second start, and the tag holds the count as
        // text, "1" then "2".
        app.onCreate();
        assertEquals("2", OneSignal.tags.get(app.getPackageName()));
    }

    @Test
    public void splashAcceptSavesAndMovesOn() {
        // setup() runs create, start and resume, and with nothing yet accepted the splash stays
        // open.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // The policy link opens Config.URLPRIVACY as an outside ACTION_VIEW intent.
        splash.findViewById(R.id.policy_link).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Config.URLPRIVACY, link.getDataString());

        // Accepting saves "terima" as true, starts MainActivity and finishes the splash, in that
        // order of checks.
        splash.findViewById(R.id.policy_accept).performClick();
        assertTrue(app.getSharedPreferences("policy", Context.MODE_PRIVATE).getBoolean("terima", false));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A fresh splash built after acceptance finishes at once and goes straight to
        // MainActivity, so the saved flag alone skips the prompt.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adShowsAgainOnlyAfterMoreThanFourWholeSeconds() {
        SnjaAds ads = app.ads;
        long now = System.currentTimeMillis();
        ads.show();
        // The first show stamps last_showing with the current time and saves the same value under
        // "ads" in "adstimer".
        long shown = ReflectionHelpers.getField(ads, "last_showing");
        assertTrue(shown >= now);
        assertEquals(shown, app.getSharedPreferences("adstimer", Context.MODE_PRIVATE).getLong("ads", 0));

        // 4100 ms ago is only four whole seconds, which is not more than four, so this show is
        // refused and the stamp stays as set.
        long fourSecondsAgo = System.currentTimeMillis() - 4100;
        ReflectionHelpers.setField(ads, "last_showing", fourSecondsAgo);
        ads.show();
        assertEquals(fourSecondsAgo, (long) ReflectionHelpers.getField(ads, "last_showing"));
        now = System.currentTimeMillis();
        // 5100 ms ago is five whole seconds, which is more than four, so this show goes ahead and
        // restamps. now is taken before the show, so the new stamp must be at least now.
        ReflectionHelpers.setField(ads, "last_showing", now - 5100);
        ads.show();
        assertTrue((long) ReflectionHelpers.getField(ads, "last_showing") >= now);
    }
}
