/*
 * Tests the QR capture screen by driving Robolectric's shadow camera. camera() makes the activity
 * open its camera, and show() draws a QR code into a preview frame and hands it to the activity's
 * preview callback. The first test goes from Setting's code button into the capture screen and
 * scans a code built from a powered-on opener's MAC, id and key. It then passes the result back
 * and expects that opener to be stored with index 1 and to hold the stored user. The second
 * expects an unmatched code and plain text to leave the screen open until back closes it with
 * nothing stored.
 */
package com.rw.garagelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rw.garagelink.activitys.CaptureActivity;
import com.rw.garagelink.core.db.DBPeripheral;
import com.rw.garagelink.fragment.SettingFragment;
import com.rw.garagelink.models.PeripheralModel;
import com.rw.garagelink.standin.GarageOpener;
import com.rw.garagelink.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class CaptureActivityTest extends AppTest {
    /** The capture screen's camera, opened as its surface comes up. */
    private static Camera camera(CaptureActivity capture) {
        SurfaceView surfaceView = capture.findViewById(R.id.surfaceView);
        // Each callback registered on Robolectric's fake holder is called by hand with
        // surfaceCreated, which is where the activity is expected to open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // Reads the private field mCamera by reflection; if the activity opened no camera this is
        // null, and the shadowOf(camera) call in show cannot work.
        return ReflectionHelpers.getField(capture, "mCamera");
    }

    /** A preview frame that shows a QR code of text. */
    private static void show(Camera camera, String text) throws Exception {
        // The frame is built at the preview size the activity chose, so the decoder reads it with
        // the geometry it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // A YUV 4:2:0 frame is width*height luma bytes followed by half as many chroma bytes;
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the chroma plane adds no colour; the loop below then
        // overwrites every luma byte.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // These offsets centre the 400x400 code: with a 640-wide preview, cx = x - 120, so
                // columns 120 to 519 carry it. A preview narrower than 400 makes the offset
                // negative and cuts off the code's edges.
                int cx = x - (size.width - 400) / 2;
                int cy = y - (size.height - 400) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 400 && cy < 400 && code.get(cx, cy);
                // Dark modules get luma 0 and all other pixels 255, which gives the decoder full
                // contrast.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void qrCodeOfAPairedOpenerAddsIt() throws Exception {
        // A second opener at another address is powered on as well, so the capture must use the
        // MAC in the code rather than take whichever opener answers.
        new GarageOpener("C0:FF:EE:00:00:02", ID, null).powerOn();
        GarageOpener opener = new GarageOpener(ADDRESS, ID, KEY);
        opener.addUser(APP_ID, USER_KEY);
        opener.powerOn();
        start();
        click(R.id.re_setting);
        click(R.id.codeButton);
        // Robolectric records startActivityForResult instead of launching the activity, so the
        // test builds CaptureActivity itself from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // The code is "qr2", two fixed fields, the opener's MAC, id and key in hex, and a final
        // "01", all joined by colons.
        show(camera(capture), "qr2:0:02:" + StringUtils.bytesToHexString(opener.getMac()) + ":"
                + StringUtils.bytesToHexString(ID) + ":" + StringUtils.bytesToHexString(KEY) + ":01");
        assertTrue(capture.isFinishing());
        assertEquals(SettingFragment.REQUEST_CODE, shadowOf(capture).getResultCode());

        // Robolectric does not route the result back by itself; receiveResult passes the capture's
        // result code and intent to the main activity.
        shadowOf(activity).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Pairing gets 3000 ms of idle time before the stored record is read.
        idle(3000);
        PeripheralModel model = stored();
        assertArrayEquals(KEY, model.getKey());
        assertEquals(1, model.getIndex());
        assertTrue(opener.hasUser(model.getAppId(), model.getUserKey()));
        assertEquals(1, list(1).getAdapter().getItemCount());
    }

    @Test
    public void otherCodesAreNotTakenAndBackLeaves() throws Exception {
        start();
        // Built without the Setting screen's intent, so no caller waits for a result.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = camera(capture);
        // A code in the same layout for an address where no opener is powered on, then plain text;
        // neither may finish the screen.
        show(camera, "qr2:0:02:c0ffee000001:010203040506:0908070605040302:02");
        show(camera, "hello");
        assertFalse(capture.isFinishing());
        capture.findViewById(R.id.backBarButton).performClick();
        assertTrue(capture.isFinishing());
        assertTrue(DBPeripheral.getAllPeripheral().isEmpty());
    }
}
