/*
 * Tests MainActivity's three tabs and its Bluetooth prompt. TABS, IMAGES, LABELS and TITLES share
 * one index order. assertTab checks, for the tab index it is given, that the title matches and
 * that only that tab's fragment is visible and only its image is selected. scanning reads the
 * shadow adapter's LE scan callbacks, because the gLink tab is expected to scan and the other two
 * to stop. A Bluetooth-off broadcast should bring a new enable request, and an on broadcast none.
 */
package com.rw.garagelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rw.garagelink.core.bluetooth.LeScanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {
    private static final int[] TABS = {R.id.re_glink, R.id.re_setting, R.id.re_info};
    private static final int[] IMAGES = {R.id.ib_glink, R.id.ib_setting, R.id.ib_info};
    private static final int[] LABELS = {R.id.tv_glink, R.id.tv_setting, R.id.tv_info};
    private static final String[] TITLES = {"gLink", "Setting", "Info"};

    private boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    private void assertTab(int tab) {
        assertEquals(TITLES[tab], ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        for (int i = 0; i < TABS.length; i++) {
            // Indexes the fragment manager's list by tab, so the fragments are expected to be
            // added in TABS order.
            assertEquals(i == tab, activity.getSupportFragmentManager().getFragments().get(i).isVisible());
            assertEquals(i == tab, activity.findViewById(IMAGES[i]).isSelected());
            // The selected label is blue 0xFF007AFF and the others grey 0xFF919191, both as opaque
            // ARGB.
            assertEquals(i == tab ? 0xFF007AFF : 0xFF919191, ((TextView) activity.findViewById(LABELS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void startsOnGLinkAndScans() {
        start();
        assertTab(0);
        assertEquals(View.GONE, activity.findViewById(R.id.backBarButton).getVisibility());
        assertEquals(3, LeScanner.getInstance().getmDiscoverState());
        assertTrue(scanning());
    }

    @Test
    public void tabsShowTheirFragmentTitleAndMarks() {
        start();
        click(R.id.re_setting);
        assertTab(1);
        assertFalse("Setting stops the watch scan", scanning());
        click(R.id.re_glink);
        assertTab(0);
        assertTrue("gLink scans again", scanning());
        // Clicking the tab already shown must leave the title and marks as they were.
        click(R.id.re_glink);
        assertTab(0);
    }

    @Test
    public void infoTabStopsTheScan() {
        start();
        click(R.id.re_info);
        assertTab(2);
        assertFalse(scanning());
    }

    @Test
    public void bluetoothTurnedOffIsAskedOn() {
        start();
        // Bluetooth is off at the start, so the app asked once already.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // A STATE_ON broadcast must start no further activity, so the next started activity is
        // null.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Turning Bluetooth off again must bring a new ACTION_REQUEST_ENABLE request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(0);
        asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
    }
}
