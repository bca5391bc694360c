/*
 * The start of GarageLink on this machine, which has no Android device: Robolectric is the app's
 * host. It powers on one unpaired opener stand-in, launches the manifest's launcher activity as
 * Android would (App first, then MainActivity), and prints what the screen shows. Not a test.
 * Run it with: mvn -q test-compile exec:exec@start
 */
package com.rw.garagelink.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rw.garagelink.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDrawable;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants location and camera permissions outright, unlike Android, where these dangerous
        // permissions need the user's consent at runtime from API 23 on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        new GarageOpener("C0:FF:EE:00:00:01", new byte[] {1, 2, 3, 4, 5, 6}, null).powerOn();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Robolectric's main looper runs posted work only when told to, unlike Android's, which
        // runs continuously; this runs what is due within two seconds, so anything posted for
        // later never runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.titleText)).getText());
        int[] tabs = {R.id.ib_glink, R.id.ib_setting, R.id.ib_info};
        int[] labels = {R.id.tv_glink, R.id.tv_setting, R.id.tv_info};
        for (int i = 0; i < tabs.length; i++) {
            if (activity.findViewById(tabs[i]).isSelected()) {
                System.out.println("Marked tab: " + ((TextView) activity.findViewById(labels[i])).getText());
            }
        }
        ViewGroup container = activity.findViewById(R.id.fragmentContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View page = container.getChildAt(i);
            RecyclerView list = page.findViewById(R.id.recyclerView);
            if (page.getVisibility() == View.VISIBLE && list != null) {
                System.out.println("gLink rows: " + list.getAdapter().getItemCount());
                for (int row = 0; row < list.getChildCount(); row++) {
                    printRow(list.getChildAt(row));
                }
            }
        }
    }

    private static void printRow(View row) {
        int lit = 0;
        for (int bar : new int[] {R.id.view, R.id.view1, R.id.view2, R.id.view3, R.id.view4}) {
            ShadowDrawable background = shadowOf(row.findViewById(bar).getBackground());
            lit += background.getCreatedFromResId() == R.drawable.page_sel ? 1 : 0;
        }
        System.out.println("  " + ((TextView) row.findViewById(R.id.textView)).getText() + "  signal bars: " + lit + "/5");
    }
}
