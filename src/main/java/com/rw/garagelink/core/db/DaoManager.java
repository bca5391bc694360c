/*
 * The first getInstance opens the database file through DaoMaster.OpenHelper, which creates the
 * tables when the file is new. The single writable session is then kept for the app's life.
 */
package com.rw.garagelink.core.db;

import com.rw.garagelink.application.App;
import com.rw.garagelink.core.db.dao.DaoMaster;
import com.rw.garagelink.core.db.dao.DaoSession;

/**
 * One session over the app's database file, opened on first use.
 */
public class DaoManager {
    private static final String DB_NAME = "garagelink.db";
    private static DaoManager instance;
    private final DaoSession mDaoSession;

    private DaoManager() {
        // App.getContext must already be set before the first call.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(App.getContext().getApplicationContext(), DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
