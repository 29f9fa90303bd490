/*
 * Maps SwitchEntity rows to the SWITCH_ENTITY table for greenDAO; each row is an id with a status
 * and a timestamp, both stored as text. AbstractDao calls bindValues to fill insert and update
 * statements, updateKeyAfterInsert to store the new id, and readKey and readEntity to turn cursor
 * rows back into entities. The three columns keep one order across Properties, CREATE TABLE, the
 * bind indexes and the cursor offsets.
 */
package com.renrafen.callerlive.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrafen.callerlive.db.bean.SwitchEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SWITCH_ENTITY".
*/
public class SwitchEntityDao extends AbstractDao<SwitchEntity, Long> {

    /**
     * Rows are keyed by a Long id that SQLite generates on insert, so the default order is the
     * order of switching.
     */
    public static final String TABLENAME = "SWITCH_ENTITY";

    /**
     * Properties of entity SwitchEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Status is free text; the table places no limit on its values.
         */
        public final static Property Status = new Property(1, String.class, "status", false, "STATUS");
        /**
         * Timestamp is a String, so sorting by this column compares text: "9" sorts after "10"
         * unless the stored strings have equal length.
         */
        public final static Property Timestamp = new Property(2, String.class, "timestamp", false, "TIMESTAMP");
    }


    public SwitchEntityDao(DaoConfig config) {
        super(config);
    }
    
    public SwitchEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both data columns allow NULL, so an entity with no status or timestamp can still be
        // inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"SWITCH_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STATUS\" TEXT," + // 1: status
                "\"TIMESTAMP\" TEXT);"); // 2: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWITCH_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SwitchEntity entity) {
        // Resets every parameter to NULL, so a null status or timestamp is written as NULL rather
        // than as a value left on the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL and SQLite generates it; a set id is written as given.
            stmt.bindLong(1, id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(2, status);
        }
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Bind index 3 is Timestamp's ordinal 2 plus one.
            stmt.bindString(3, timestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SwitchEntity entity) {
        // Same bindings for a raw SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(2, status);
        }
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(3, timestamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SwitchEntity readEntity(Cursor cursor, int offset) {
        // Reads id, status and timestamp at offset, offset + 1 and offset + 2; offset is above 0
        // when the row begins with another entity's columns.
        SwitchEntity entity = new SwitchEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SwitchEntity entity, int offset) {
        // Fills an existing entity in place from the same positions, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SwitchEntity entity, long rowId) {
        // Puts the rowid SQLite assigned into the entity, so later calls by key find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SwitchEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(SwitchEntity entity) {
        // Must not be given null, unlike getKey, which returns null for it.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
