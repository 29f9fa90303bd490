/*
 * Maps BlockLogEntity objects to rows of the BLOCK_LOG_ENTITY table for greenDAO. AbstractDao
 * drives it: before a write it calls bindValues to fill the statement, after an insert it calls
 * updateKeyAfterInsert to copy the new rowid into the entity, and on load it calls readKey and
 * readEntity on cursor rows. The Properties ordinals, the CREATE TABLE order, the 1-based bind
 * indexes and the cursor offsets all follow one column order, so adding or moving a column means
 * changing all four.
 */
package com.renrafen.callerlive.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrafen.callerlive.db.bean.BlockLogEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BLOCK_LOG_ENTITY".
*/
public class BlockLogEntityDao extends AbstractDao<BlockLogEntity, Long> {

    /**
     * Rows are keyed by a Long id that SQLite generates on insert; BlockLogDbUtil finds them by
     * call log id.
     */
    public static final String TABLENAME = "BLOCK_LOG_ENTITY";

    /**
     * Properties of entity BlockLogEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in SQLite's _id column; it is a Long so an unsaved
         * entity can hold null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone_number = new Property(1, String.class, "phone_number", false, "PHONE_NUMBER");
        public final static Property Block_type = new Property(2, int.class, "block_type", false, "BLOCK_TYPE");
        /**
         * CALL_LOG_ID is kept as TEXT, so lookups by it compare strings: "42" and "042" are
         * different values.
         */
        public final static Property Call_log_id = new Property(3, String.class, "call_log_id", false, "CALL_LOG_ID");
    }


    public BlockLogEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BlockLogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call does nothing; with false, SQLite raises an error if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOCK_LOG_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE_NUMBER\" TEXT," + // 1: phone_number
                "\"BLOCK_TYPE\" INTEGER NOT NULL ," + // 2: block_type
                "\"CALL_LOG_ID\" TEXT);"); // 3: call_log_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOCK_LOG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlockLogEntity entity) {
        // Sets every parameter to NULL first, so a field skipped below as null stores NULL instead
        // of the value the statement held for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, and SQLite then assigns the next AUTOINCREMENT value, which
        // is not reused after deletes.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(2, phone_number);
        }
        // Block type is a primitive in a NOT NULL column, so it is always bound, even when it is
        // 0.
        stmt.bindLong(3, entity.getBlock_type());
 
        String call_log_id = entity.getCall_log_id();
        if (call_log_id != null) {
            stmt.bindString(4, call_log_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlockLogEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(2, phone_number);
        }
        stmt.bindLong(3, entity.getBlock_type());
 
        String call_log_id = entity.getCall_log_id();
        if (call_log_id != null) {
            stmt.bindString(4, call_log_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset, because this entity's columns may start later in a
        // wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BlockLogEntity readEntity(Cursor cursor, int offset) {
        // The cursor index is offset plus the Property ordinal: with offset 0, PHONE_NUMBER is
        // read at 1 and CALL_LOG_ID at 3, each one less than its bind index.
        BlockLogEntity entity = new BlockLogEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone_number
            cursor.getInt(offset + 2), // block_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // call_log_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlockLogEntity entity, int offset) {
        // Overwrites every field of an existing entity, nulls included, reading the same positions
        // as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone_number(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBlock_type(cursor.getInt(offset + 2));
        entity.setCall_log_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BlockLogEntity entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a later update or delete of this
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BlockLogEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BlockLogEntity entity) {
        // Unlike getKey, this dereferences the entity, so it must be non-null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
