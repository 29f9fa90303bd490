/*
 * Maps ContactNumberTagEntity objects, a phone number paired with a tag text, to the
 * CONTACT_NUMBER_TAG_ENTITY table for greenDAO. Column positions 0 to 2 are shared by Properties,
 * createTable, bindValues and readEntity. Unlike ContactEntityDao, the key is a Long assigned by
 * SQLite: an entity with a null id is inserted with a fresh row id, and updateKeyAfterInsert
 * writes that id back into the entity.
 */
package com.renrafen.callerlive.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrafen.callerlive.db.bean.ContactNumberTagEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT_NUMBER_TAG_ENTITY".
*/
public class ContactNumberTagEntityDao extends AbstractDao<ContactNumberTagEntity, Long> {

    /**
     * Table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "CONTACT_NUMBER_TAG_ENTITY";

    /**
     * Properties of entity ContactNumberTagEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The field is id but the column is "_id"; raw SQL and cursor lookups must use the column
         * name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone_number = new Property(1, String.class, "phone_number", false, "PHONE_NUMBER");
        public final static Property Phone_number_tag = new Property(2, String.class, "phone_number_tag", false, "PHONE_NUMBER_TAG");
    }


    public ContactNumberTagEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ContactNumberTagEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite pick an id larger than any id used before, so ids of deleted
        // rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_NUMBER_TAG_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE_NUMBER\" TEXT," + // 1: phone_number
                "\"PHONE_NUMBER_TAG\" TEXT);"); // 2: phone_number_tag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_NUMBER_TAG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactNumberTagEntity entity) {
        stmt.clearBindings();
 
        // A null id is left unbound, so SQLite receives NULL for the INTEGER PRIMARY KEY and
        // assigns a new id; for example, if the largest id ever used is 5, the new row gets 6.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(2, phone_number);
        }
 
        String phone_number_tag = entity.getPhone_number_tag();
        if (phone_number_tag != null) {
            stmt.bindString(3, phone_number_tag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactNumberTagEntity entity) {
        // Same bindings as the DatabaseStatement variant; keep both in step when columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(2, phone_number);
        }
 
        String phone_number_tag = entity.getPhone_number_tag();
        if (phone_number_tag != null) {
            stmt.bindString(3, phone_number_tag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, returned as a boxed Long or null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactNumberTagEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments are in column order: id, phone number, tag.
        ContactNumberTagEntity entity = new ContactNumberTagEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone_number
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // phone_number_tag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactNumberTagEntity entity, int offset) {
        // Overwrites all three fields of an existing entity from the row at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone_number(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone_number_tag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ContactNumberTagEntity entity, long rowId) {
        // For example, an insert that returns row id 12 sets the entity's id to 12 and returns 12
        // as its key, so the same object can later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContactNumberTagEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ContactNumberTagEntity entity) {
        // Requires a non-null entity; false for an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
