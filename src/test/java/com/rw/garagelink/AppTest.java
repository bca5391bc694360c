/*
 * Base class for Robolectric tests. Before each test it clears the static singletons so nothing
 * carries over, and grants location and camera permissions. A test then launches MainActivity with
 * start and drives it with click and idle, which run the main looper's posted work. The opener
 * helpers put a known opener into both a GarageOpener and the database, and stored reads it back
 * past the session cache.
 */
package com.rw.garagelink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.clj.fastble.BleManager;
import com.rw.garagelink.activitys.MainActivity;
import com.rw.garagelink.core.bluetooth.LeScanner;
import com.rw.garagelink.core.db.DBPeripheral;
import com.rw.garagelink.core.db.DaoManager;
import com.rw.garagelink.models.PeripheralModel;
import com.rw.garagelink.standin.GarageOpener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts the app as its launcher does, with a clean database and scanner for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * This address matches the mac that store sets, C0 FF EE 00 00 01.
     */
    protected static final String ADDRESS = "C0:FF:EE:00:00:01";
    protected static final byte[] ID = {1, 2, 3, 4, 5, 6};
    protected static final byte[] KEY = {9, 8, 7, 6, 5, 4, 3, 2};
    protected static final byte[] APP_ID = {11, 12, 13, 14, 15};
    protected static final byte[] USER_KEY = {21, 22, 23, 24, 25, 26};
    protected MainActivity activity;

    @Before
    public void resetSingletons() {
        // Static singletons outlive a test; each test starts a fresh app.
        ReflectionHelpers.setStaticField(LeScanner.class, "instance", null);
        ReflectionHelpers.setStaticField(DaoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        // Granted before start, so the app already holds these permissions when the activity
        // launches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs the tasks already due on the main looper without moving the clock forward.
        idle(0);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(int id) {
        // performClick runs the listener at once, and idle then runs whatever it posted.
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** The opener paired before, with this phone as user 0: stored in the app and known to it. */
    protected static GarageOpener pairedOpener() {
        GarageOpener opener = new GarageOpener(ADDRESS, ID, KEY);
        // addUser's result is stored as the model's index, so the database agrees with the user
        // slot the opener gave.
        store(opener.addUser(APP_ID, USER_KEY));
        return opener;
    }

    protected static PeripheralModel store(int index) {
        PeripheralModel model = new PeripheralModel();
        model.setAddress(ADDRESS);
        model.setName("Garage");
        model.setPhoneName("Phone");
        model.setMac(new byte[] {(byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 0, 1});
        model.setId(ID);
        model.setKey(KEY);
        model.setAppId(APP_ID);
        model.setUserKey(USER_KEY);
        model.setIndex(index);
        model.setQr(new byte[0]);
        DBPeripheral.insertPeripheral(model);
        return model;
    }

    /** The only stored opener, read again from the database file. */
    protected static PeripheralModel stored() {
        assertEquals(1, DBPeripheral.getAllPeripheral().size());
        // Clearing the session drops its cached objects, so the second query builds new ones from
        // the file rather than returning objects a test changed in memory.
        DaoManager.getInstance().getDaoSession().clear();
        return DBPeripheral.getAllPeripheral().get(0);
    }

    /** The visible page's list. */
    protected RecyclerView list(int page) {
        // The page is chosen by child position in fragmentContainer, e.g. 0 for the first page.
        View tab = ((android.view.ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildAt(page);
        return tab.findViewById(R.id.recyclerView);
    }
}
