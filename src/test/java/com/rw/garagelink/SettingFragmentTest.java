/*
 * Tests the Setting tab. A scan pairs a powered-on opener that is not yet stored, saving its MAC,
 * id and key and a user the opener accepts; a scan that finds only stored openers ends at 10 s
 * without opening GATT to them. The rename dialog saves on confirm and keeps the old name on
 * cancel. Swiping a row left shows delete, which removes the record at once; the opener forgets
 * the user within a second and the row leaves the list a second later. masked tells whether a
 * progress mask covers the screen.
 */
package com.rw.garagelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.rw.garagelink.core.db.DBPeripheral;
import com.rw.garagelink.models.PeripheralModel;
import com.rw.garagelink.standin.GarageOpener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingFragmentTest extends AppTest {
    private boolean masked() {
        // The activity's layout is the only child of the content frame, so any extra child is
        // taken to be the progress mask laid over it.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 1;
    }

    @Test
    public void scanPairsANewOpener() {
        GarageOpener opener = new GarageOpener(ADDRESS, ID, null);
        opener.powerOn();
        start();
        click(R.id.re_setting);
        click(R.id.scanningButton);
        assertTrue(masked());
        // Pairing must finish and remove the mask within 3000 ms.
        idle(3000);

        assertFalse(masked());
        PeripheralModel model = stored();
        assertArrayEquals(opener.getMac(), model.getMac());
        assertArrayEquals(ID, model.getId());
        assertArrayEquals(opener.getKey(), model.getKey());
        assertTrue(opener.hasUser(model.getAppId(), model.getUserKey()));
        // The first paired opener gets index 0.
        assertEquals(0, model.getIndex());
        RecyclerView list = list(1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void scanWithNoNewOpenerEndsAfterTenSeconds() {
        pairedOpener().powerOn();
        start();
        click(R.id.re_setting);
        click(R.id.scanningButton);
        // The mask is still up at 9 s and gone at 10 s, which pins the scan's end to 10 seconds.
        idle(9000);
        assertTrue(masked());
        idle(1000);
        assertFalse(masked());
        assertEquals(1, DBPeripheral.getAllPeripheral().size());
        BluetoothDevice stored = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // No GATT opened to the stored opener's address shows that the scan skipped it.
        assertTrue("a stored opener is not paired again", shadowOf(stored).getBluetoothGatts().isEmpty());
    }

    private void rename(String text, int button) {
        // Tapping the row header opens the rename dialog; idle(0) lets it appear before its field
        // is filled.
        list(1).getChildAt(0).findViewById(R.id.headerView).performClick();
        idle(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.user_name)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle(1000);
    }

    @Test
    public void renameSavesOnDoneAndKeepsOnCancel() {
        store(0);
        start();
        click(R.id.re_setting);
        rename("Back gate", R.id.confirm_button);
        assertEquals("Back gate", stored().getName());
        assertEquals("Back gate", ((TextView) list(1).getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The second rename runs on the already renamed row; cancel must keep "Back gate".
        rename("Other", R.id.cancel_button);
        assertEquals("Back gate", stored().getName());
    }

    @Test
    public void swipeOpenAndDeleteRemovesTheOpener() {
        GarageOpener opener = pairedOpener();
        opener.powerOn();
        start();
        click(R.id.re_setting);
        SwipeLayout row = (SwipeLayout) list(1).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // A left drag from x 300 to 100 over 150 ms, with rising event times, is expected to open
        // the swipe row's hidden side with the delete button.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(row.isOpen());

        row.findViewById(R.id.deleteButton).performClick();
        // The record is gone right after the click, before any idle time.
        assertTrue(DBPeripheral.getAllPeripheral().isEmpty());
        idle(1000);
        assertFalse("the opener forgot the user", opener.hasUser(APP_ID, USER_KEY));
        // The row outlives the record: it is still listed after 1 s and gone after 2 s.
        assertEquals(1, list(1).getAdapter().getItemCount());
        idle(1000);
        assertEquals(0, list(1).getAdapter().getItemCount());
    }
}
