/*
 * Maps PeripheralModel objects to rows of the PERIPHERAL_MODEL table for greenDAO. Properties
 * fixes each field's ordinal, which is also its column position. createTable declares columns in
 * that order, the bindValues methods write each field at its ordinal plus one, and readEntity
 * reads it at the cursor offset plus its ordinal, so all four must stay aligned. The _id column is
 * the key: insert writes the new row id into the entity, and greenDAO reads it back through getKey
 * and hasKey.
 */
package com.rw.garagelink.core.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rw.garagelink.models.PeripheralModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PeripheralModelDao extends AbstractDao<PeripheralModel, Long> {

    public static final String TABLENAME = "PERIPHERAL_MODEL";

    
    /**
     * Column metadata used in query conditions such as Address.eq. The first argument is the
     * ordinal, the fourth marks the primary key, and the last is the SQL column name.
     */
    public static class Properties {
        /**
         * _id is a nullable Long, so a new entity can exist without a key until an insert fills it
         * in.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property Identifier = new Property(2, String.class, "identifier", false, "IDENTIFIER");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property PhoneName = new Property(4, String.class, "phoneName", false, "PHONE_NAME");
        public final static Property Mac = new Property(5, byte[].class, "mac", false, "MAC");
        public final static Property Id = new Property(6, byte[].class, "id", false, "ID");
        public final static Property Key = new Property(7, byte[].class, "key", false, "KEY");
        public final static Property AppId = new Property(8, byte[].class, "appId", false, "APP_ID");
        public final static Property UserKey = new Property(9, byte[].class, "userKey", false, "USER_KEY");
        public final static Property Qr = new Property(10, byte[].class, "qr", false, "QR");
        public final static Property TimeInterval = new Property(11, long.class, "timeInterval", false, "TIME_INTERVAL");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property Index = new Property(13, int.class, "index", false, "INDEX");
        public final static Property Rssi = new Property(14, int.class, "rssi", false, "RSSI");
        public final static Property Step = new Property(15, int.class, "step", false, "STEP");
        /**
         * Stored as INTEGER because SQLite has no boolean type: 1 for true, 0 for false.
         */
        public final static Property On = new Property(16, boolean.class, "on", false, "ON");
    }


    public PeripheralModelDao(DaoConfig config) {
        super(config);
    }
    
    public PeripheralModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets creation run against a database that already has the table without
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is double-quoted, which lets columns such as INDEX, KEY and ON, which are SQL
        // keywords, be used as identifiers. The object and array fields get nullable columns,
        // while the primitive fields get NOT NULL integer columns.
        db.execSQL("CREATE TABLE " + constraint + "\"PERIPHERAL_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"ADDRESS\" TEXT," + // 1: address
                "\"IDENTIFIER\" TEXT," + // 2: identifier
                "\"NAME\" TEXT," + // 3: name
                "\"PHONE_NAME\" TEXT," + // 4: phoneName
                "\"MAC\" BLOB," + // 5: mac
                "\"ID\" BLOB," + // 6: id
                "\"KEY\" BLOB," + // 7: key
                "\"APP_ID\" BLOB," + // 8: appId
                "\"USER_KEY\" BLOB," + // 9: userKey
                "\"QR\" BLOB," + // 10: qr
                "\"TIME_INTERVAL\" INTEGER NOT NULL ," + // 11: timeInterval
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"INDEX\" INTEGER NOT NULL ," + // 13: index
                "\"RSSI\" INTEGER NOT NULL ," + // 14: rssi
                "\"STEP\" INTEGER NOT NULL ," + // 15: step
                "\"ON\" INTEGER NOT NULL );"); // 16: on
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that isn't there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERIPHERAL_MODEL\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement. SQLite parameters are 1-based, so each field binds at
     * its Properties ordinal plus one; for example Qr, ordinal 10, binds at 11.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PeripheralModel entity) {
        // Clearing first matters because greenDAO reuses statements: a null field skips its bind
        // and is written as NULL, rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            // A null _id leaves parameter 1 unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, _id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(3, identifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String phoneName = entity.getPhoneName();
        if (phoneName != null) {
            stmt.bindString(5, phoneName);
        }
 
        byte[] mac = entity.getMac();
        if (mac != null) {
            stmt.bindBlob(6, mac);
        }
 
        byte[] id = entity.getId();
        if (id != null) {
            stmt.bindBlob(7, id);
        }
 
        byte[] key = entity.getKey();
        if (key != null) {
            stmt.bindBlob(8, key);
        }
 
        byte[] appId = entity.getAppId();
        if (appId != null) {
            stmt.bindBlob(9, appId);
        }
 
        byte[] userKey = entity.getUserKey();
        if (userKey != null) {
            stmt.bindBlob(10, userKey);
        }
 
        byte[] qr = entity.getQr();
        if (qr != null) {
            stmt.bindBlob(11, qr);
        }
        // Primitive fields are always bound because their columns are NOT NULL.
        stmt.bindLong(12, entity.getTimeInterval());
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getIndex());
        stmt.bindLong(15, entity.getRssi());
        stmt.bindLong(16, entity.getStep());
        // true is written as 1 and false as 0.
        stmt.bindLong(17, entity.getOn() ? 1L: 0L);
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, for the raw Android statement
     * type; the two overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PeripheralModel entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(3, identifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String phoneName = entity.getPhoneName();
        if (phoneName != null) {
            stmt.bindString(5, phoneName);
        }
 
        byte[] mac = entity.getMac();
        if (mac != null) {
            stmt.bindBlob(6, mac);
        }
 
        byte[] id = entity.getId();
        if (id != null) {
            stmt.bindBlob(7, id);
        }
 
        byte[] key = entity.getKey();
        if (key != null) {
            stmt.bindBlob(8, key);
        }
 
        byte[] appId = entity.getAppId();
        if (appId != null) {
            stmt.bindBlob(9, appId);
        }
 
        byte[] userKey = entity.getUserKey();
        if (userKey != null) {
            stmt.bindBlob(10, userKey);
        }
 
        byte[] qr = entity.getQr();
        if (qr != null) {
            stmt.bindBlob(11, qr);
        }
        stmt.bindLong(12, entity.getTimeInterval());
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getIndex());
        stmt.bindLong(15, entity.getRssi());
        stmt.bindLong(16, entity.getStep());
        stmt.bindLong(17, entity.getOn() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at offset plus 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates a fresh entity and fills it through the three-argument overload.
     */
    @Override
    public PeripheralModel readEntity(Cursor cursor, int offset) {
        PeripheralModel entity = new PeripheralModel();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /**
     * offset is where this entity's columns start in the cursor row, and each field reads offset
     * plus its ordinal. For example, with offset 0, status comes from column 12.
     */
    @Override
    public void readEntity(Cursor cursor, PeripheralModel entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMac(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setId(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setKey(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setAppId(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
        entity.setUserKey(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
        entity.setQr(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
        // Primitive columns are read without a null check because the schema declares them NOT
        // NULL.
        entity.setTimeInterval(cursor.getLong(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setIndex(cursor.getInt(offset + 13));
        entity.setRssi(cursor.getInt(offset + 14));
        entity.setStep(cursor.getInt(offset + 15));
        // Any nonzero stored value reads as true.
        entity.setOn(cursor.getShort(offset + 16) != 0);
     }
    
    /**
     * Called after an insert: the SQLite row id becomes the entity's _id, so later updates and
     * deletes address that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(PeripheralModel entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key rather than an exception.
     */
    @Override
    public Long getKey(PeripheralModel entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * A null _id means the entity has not been inserted yet.
     */
    @Override
    public boolean hasKey(PeripheralModel entity) {
        return entity.get_id() != null;
    }

    /**
     * Returning true allows update() on these entities.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
