/*
 * Tests the gLink list. Tapping a stored opener's row should open the door and show "Success!". If
 * the opener has forgotten the user or never answers, the tap should show "Failed." at the
 * 30-second mark and not before. Re-attaching the fragment must stop the "Timer-" thread started
 * with the first view. Advertisement RSSI lights the row's signal bars, and the bars go dark once
 * the opener was last seen more than 60 s ago.
 */
package com.rw.garagelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.rw.garagelink.core.db.DBPeripheral;
import com.rw.garagelink.standin.GarageOpener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class GLinkFragmentTest extends AppTest {
    private void tapRow() {
        list(0).getChildAt(0).performClick();
        idle(0);
    }

    @Test
    public void tapOpensTheDoor() {
        GarageOpener opener = pairedOpener();
        opener.powerOn();
        start();
        tapRow();
        idle(2000);
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertTrue(opener.isDoorOpen());
        assertTrue(stored().getOn());
        idle(30000);
        // The 30-second failure deadline passes after the success with no second toast, so a
        // success must cancel the pending failure.
        assertEquals("no failure after the success", 1, ShadowToast.shownToastCount());
    }

    @Test
    public void openerThatNoLongerKnowsTheUserFails() {
        GarageOpener opener = new GarageOpener(ADDRESS, ID, KEY);
        // The opener is built without addUser, so the user in the stored record is unknown to it.
        store(0);
        opener.powerOn();
        start();
        tapRow();
        // No toast at 29 s and "Failed." by 30 s, which pins the failure to the 30-second
        // deadline.
        idle(29000);
        assertEquals(0, ShadowToast.shownToastCount());
        idle(1000);
        assertEquals("Failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(opener.isDoorOpen());
        assertFalse("a failed switch keeps the on flag", stored().getOn());
    }

    @Test
    public void silentOpenerFailsAfterThirtySeconds() {
        // No opener is powered on, so nothing answers the tap.
        store(0);
        start();
        tapRow();
        idle(30000);
        assertEquals("Failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewViewStopsTheOldRowTimer() throws InterruptedException {
        // Threads alive before start are recorded so that the new one named "Timer-"
        // (java.util.Timer's default naming) can be picked out.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        start();
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timer = thread;
            }
        }
        // Detaching and re-attaching rebuilds the fragment's view; the timer thread from the first
        // view must then end within the 5 s join.
        activity.getSupportFragmentManager().beginTransaction().detach(activity.gLinkFragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(activity.gLinkFragment).commitNow();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void advertisementsLightTheSignalBars() {
        GarageOpener opener = pairedOpener();
        // At -75 dBm, 3 of the 5 bars are expected to light once advertisements arrive.
        opener.setRssi(-75);
        start();
        View row = list(0).getChildAt(0);
        assertEquals("Garage", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // The opener is not yet powered on, so no advertisement has come and no bar is lit.
        assertEquals(0, litBars(row));
        opener.powerOn();
        idle(1000);
        assertEquals(3, litBars(list(0).getChildAt(0)));

        opener.powerOff();
        // The row's opener, as the list holds it: last seen 61 s ago.
        DBPeripheral.getAllPeripheral().get(0).setTimeInterval(System.currentTimeMillis() - 61000);
        // Going to Setting and back rebuilds the rows, so the moved last-seen time is read again;
        // 61 s is just past the 60 s cut-off.
        click(R.id.re_setting);
        click(R.id.re_glink);
        idle(100);
        assertEquals("not seen for 60 s", 0, litBars(list(0).getChildAt(0)));
    }

    private static int litBars(View row) {
        int lit = 0;
        for (int bar : new int[] {R.id.view, R.id.view1, R.id.view2, R.id.view3, R.id.view4}) {
            // A bar counts as lit when its background was inflated from R.drawable.page_sel.
            lit += shadowOf(row.findViewById(bar).getBackground()).getCreatedFromResId() == R.drawable.page_sel ? 1 : 0;
        }
        return lit;
    }
}
