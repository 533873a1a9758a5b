package me.galtevio.tvindosiar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: Robolectric makes the manifest's application (TvApps) first, then this starts the
 * package's launcher activity and prints each visible view with its id and text. Run it with
 * `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(app.getClass().getSimpleName() + " started " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            String text = v instanceof TextView ? ": " + ((TextView) v).getText() : "";
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + " (" + v.getClass().getSimpleName() + ")" + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
