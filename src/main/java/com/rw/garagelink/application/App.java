package com.rw.garagelink.application;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the context that the rest of the app reaches through getContext;
 * BaseActivity replaces it with the activity that is being created.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);
    }

    public static void setContext(Context aContext) {
        context = aContext;
    }

    public static Context getContext() {
        return context;
    }
}
