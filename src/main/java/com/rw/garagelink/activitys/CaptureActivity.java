package com.rw.garagelink.activitys;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rw.garagelink.R;
import com.rw.garagelink.fragment.SettingFragment;
import com.rw.garagelink.utils.StringUtils;
import com.rw.garagelink.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the QR code that another phone shows for a paired opener. The camera preview runs on
 * surfaceView while its surface exists and the screen is not paused; each preview frame is decoded,
 * and a code of the form SettingFragment.addNewPeripheral writes ends the screen with its mac, id
 * and key.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final Pattern CODE = Pattern.compile("qr2:0:02:([0-9a-fA-F]{12}):([0-9a-fA-F]{12}):([0-9a-fA-F]{16}):01");

    SurfaceView surfaceView;
    ViewfinderView viewfinderView;
    private Camera mCamera;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle("Scan QR code");
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // No camera, or it is in use: the screen stays without a preview.
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the camera's own size.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            onCode(mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // No readable code in this frame; the next one is tried.
        } finally {
            mReader.reset();
        }
    }

    /** Takes a code of the opener form and returns its mac, id and key; any other code is left. */
    private void onCode(String text) {
        Matcher matcher = CODE.matcher(text);
        if (!matcher.matches()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("mac", StringUtils.hexStringToBytes(matcher.group(1)));
        data.putExtra("id", StringUtils.hexStringToBytes(matcher.group(2)));
        data.putExtra("key", StringUtils.hexStringToBytes(matcher.group(3)));
        setResult(SettingFragment.REQUEST_CODE, data);
        releaseCamera();
        finish();
    }
}
