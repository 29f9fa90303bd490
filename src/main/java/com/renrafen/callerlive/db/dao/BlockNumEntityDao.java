/*
 * Maps BlockNumEntity objects, each an id and a phone number, to the BLOCK_NUM_ENTITY table for
 * greenDAO. AbstractDao calls bindValues before an insert or update and updateKeyAfterInsert after
 * an insert, and builds entities from cursor rows with readEntity. The column order in Properties,
 * in CREATE TABLE, in the bind indexes and in the cursor offsets must stay in step.
 */
package com.renrafen.callerlive.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrafen.callerlive.db.bean.BlockNumEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BLOCK_NUM_ENTITY".
*/
public class BlockNumEntityDao extends AbstractDao<BlockNumEntity, Long> {

    /**
     * Rows are keyed by a Long id that SQLite generates on insert; BlockNumDbUtil finds them by
     * phone number.
     */
    public static final String TABLENAME = "BLOCK_NUM_ENTITY";

    /**
     * Properties of entity BlockNumEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * PHONE_NUMBER has no UNIQUE constraint, so the same number can be stored in more than one
         * row.
         */
        public final static Property Phone_number = new Property(1, String.class, "phone_number", false, "PHONE_NUMBER");
    }


    public BlockNumEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BlockNumEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases SQLite's rowid and deleted ids
        // are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOCK_NUM_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE_NUMBER\" TEXT);"); // 1: phone_number
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOCK_NUM_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlockNumEntity entity) {
        // Clearing first leaves any parameter not bound below as NULL, so a null phone number is
        // written as NULL and not as the previous entity's number.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Bind index 1 is the _id column; leaving it NULL makes SQLite generate the id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(2, phone_number);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlockNumEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(2, phone_number);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BlockNumEntity readEntity(Cursor cursor, int offset) {
        // Reads _id at offset and PHONE_NUMBER at offset + 1; offset is above 0 when these columns
        // follow others in the row.
        BlockNumEntity entity = new BlockNumEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // phone_number
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlockNumEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone_number(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BlockNumEntity entity, long rowId) {
        // Stores the generated rowid in the entity and returns it as the key; for example, the
        // seventh insert into a new table with no explicit ids gives 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BlockNumEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BlockNumEntity entity) {
        // Throws on a null entity, unlike getKey; false means the entity has not been given an id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
