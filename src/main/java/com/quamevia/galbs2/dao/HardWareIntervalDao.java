/*
 * Maps rows of the HARD_WARE_INTERVAL SQLite table to HardWareInterval objects for the greenDAO
 * AbstractDao base class, keyed by a Long id. The static createTable and dropTable methods build
 * and remove the table. The base class then calls bindValues to write an entity into a prepared
 * statement, and calls readKey or either readEntity to rebuild one from a cursor. The column order
 * is shared by four places: the CREATE TABLE text, the bind indexes, the cursor offsets and the
 * Properties ordinals, so all four must change together.
 */
package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class HardWareIntervalDao extends AbstractDao<HardWareInterval, Long> {

    public static final String TABLENAME = "HARD_WARE_INTERVAL";

    public HardWareIntervalDao(DaoConfig config) {
        super(config);
    }
    
    public HardWareIntervalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call succeeds on a database that already has the table; with
        // false, SQLite raises an error if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HARD_WARE_INTERVAL' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACCOUNT' TEXT," + // 1: Account
                "'BLOOD_INTERVAL' INTEGER NOT NULL ," + // 2: BloodInterval
                "'TPINTERVAL' INTEGER NOT NULL ," + // 3: TPInterval
                "'PDINTERVAL' INTEGER NOT NULL );"); // 4: PDInterval
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HARD_WARE_INTERVAL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HardWareInterval entity) {
        // Clearing first makes every parameter skipped below NULL, so a null field is stored as
        // NULL rather than as a value left bound from the previous row on the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id binds nothing, and SQLite then gives the INTEGER PRIMARY KEY column a new row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String Account = entity.getAccount();
        if (Account != null) {
            stmt.bindString(2, Account);
        }
        // Statement parameters are 1-based, one above the 0-based column index noted in
        // createTable.
        stmt.bindLong(3, entity.getBloodInterval());
        stmt.bindLong(4, entity.getTPInterval());
        stmt.bindLong(5, entity.getPDInterval());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    @Override
    public HardWareInterval readEntity(Cursor cursor, int offset) {
        HardWareInterval entity = new HardWareInterval(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Account
            cursor.getInt(offset + 2), // BloodInterval
            cursor.getInt(offset + 3), // TPInterval
            cursor.getInt(offset + 4) // PDInterval
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HardWareInterval entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBloodInterval(cursor.getInt(offset + 2));
        entity.setTPInterval(cursor.getInt(offset + 3));
        entity.setPDInterval(cursor.getInt(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(HardWareInterval entity, long rowId) {
        // Copies the row id SQLite chose back into the entity, so later updates and deletes find
        // the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HardWareInterval entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity HardWareInterval.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, primary-key flag and column
         * name; Id is the only one marked as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "Account", false, "ACCOUNT");
        public final static Property BloodInterval = new Property(2, int.class, "BloodInterval", false, "BLOOD_INTERVAL");
        public final static Property TPInterval = new Property(3, int.class, "TPInterval", false, "TPINTERVAL");
        public final static Property PDInterval = new Property(4, int.class, "PDInterval", false, "PDINTERVAL");
    };

}
