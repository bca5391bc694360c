package com.rw.garagelink.utils;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

public class PermissionUtils {
    /**
     * Asks the user for the given runtime permissions; those already granted are not asked again.
     */
    public static void requestPermission(Context context, String[] permissions) {
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .start();
    }
}
