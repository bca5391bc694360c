/*
 * The constructor registers the single DAO class, so every session made here gets a config for
 * PeripheralModelDao. OpenHelper creates the tables of a new database file through
 * createAllTables.
 */
package com.rw.garagelink.core.db.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the schema: knows its DAOs, creates their tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PeripheralModelDao.class);
    }

    public static void createAllTables(Database db, boolean ifNotExists) {
        PeripheralModelDao.createTable(db, ifNotExists);
    }

    public DaoSession newSession() {
        // The no-argument form uses a session identity scope. One session therefore returns the
        // same object for a row until the session is cleared.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database file is new.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // With false the table is created without an existence check. That is enough because
            // onCreate runs only for a new database file.
            createAllTables(db, false);
        }
    }
}
