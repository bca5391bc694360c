/*
 * Stand-in for StatusBarUtil (com.jaeger.library, not served by any registry): a small working
 * replacement with only the members GarageLink calls, acting on the activity's window.
 */
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * Colours the status bar, darkened by statusBarAlpha (0 keeps the colour), and lets the layout
     * reach under it, where the layouts keep their own statusBar view.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - statusBarAlpha / 255f;
        int red = (int) (((color >> 16) & 0xFF) * keep);
        int green = (int) (((color >> 8) & 0xFF) * keep);
        int blue = (int) ((color & 0xFF) * keep);
        window.setStatusBarColor((color & 0xFF000000) | (red << 16) | (green << 8) | blue);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Hides a view drawn in place of the status bar (tagged FAKE_STATUS_BAR). setColor colours the
     * window's own bar, so there is one only where something else added it.
     */
    public static void hideFakeStatusBarView(Activity activity) {
        View fake = activity.getWindow().getDecorView().findViewWithTag(FAKE_STATUS_BAR);
        if (fake != null) {
            fake.setVisibility(View.GONE);
        }
    }

    public static final String FAKE_STATUS_BAR = "fake_status_bar";

    /** Dark status bar icons, for a light background. */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
