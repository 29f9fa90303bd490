/*
 * Maps ContactEntity objects to rows of the CONTACT_ENTITY table for greenDAO, keyed by the
 * contact id string. The Properties ordinals fix each field's column position, and that order is
 * shared by createTable, by bindValues (parameter index is ordinal plus one) and by readEntity
 * (cursor column is offset plus ordinal). The two boolean fields are stored as 0/1 integers and
 * every other field as nullable text. The key is taken from the entity itself rather than from
 * SQLite's row id, so an entity must carry a contact id before it is inserted or looked up.
 */
package com.renrafen.callerlive.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrafen.callerlive.db.bean.ContactEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT_ENTITY".
*/
public class ContactEntityDao extends AbstractDao<ContactEntity, String> {

    /**
     * Table name, also used by DaoOpenHelper in its raw upgrade SQL, so renaming the table changes
     * those statements as well.
     */
    public static final String TABLENAME = "CONTACT_ENTITY";

    /**
     * Properties of entity ContactEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0; each ordinal here must match the column order in createTable and the cursor
         * offsets read in readEntity.
         */
        public final static Property Display_name = new Property(0, String.class, "display_name", false, "DISPLAY_NAME");
        /**
         * The only property flagged as primary key, which is why the DAO's key type is String and
         * readKey reads column 1.
         */
        public final static Property Contact_id = new Property(1, String.class, "contact_id", true, "CONTACT_ID");
        public final static Property Phone_number = new Property(2, String.class, "phone_number", false, "PHONE_NUMBER");
        public final static Property Theme_name = new Property(3, String.class, "theme_name", false, "THEME_NAME");
        public final static Property Theme_id = new Property(4, String.class, "theme_id", false, "THEME_ID");
        public final static Property Theme_path = new Property(5, String.class, "theme_path", false, "THEME_PATH");
        /**
         * Primitive boolean stored as INTEGER NOT NULL, so it has no null state, unlike the text
         * columns.
         */
        public final static Property Theme_is_default = new Property(6, boolean.class, "theme_is_default", false, "THEME_IS_DEFAULT");
        public final static Property Theme_is_favorited = new Property(7, boolean.class, "theme_is_favorited", false, "THEME_IS_FAVORITED");
        /**
         * This column is added to older databases by DaoOpenHelper's step from version 4.
         */
        public final static Property PhotoThumbnailUriString = new Property(8, String.class, "photoThumbnailUriString", false, "PHOTO_THUMBNAIL_URI_STRING");
    }


    public ContactEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor but also hands the session to AbstractDao.
     */
    public ContactEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "CONTACT_ENTITY"
        // (...), so running it over an existing table does nothing; DaoOpenHelper relies on this
        // after its upgrade steps.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CONTACT_ID is TEXT PRIMARY KEY NOT NULL, so inserting an entity whose contact id is null
        // fails in the database, because its parameter stays unbound and SQLite reads unbound
        // parameters as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_ENTITY\" (" +
                "\"DISPLAY_NAME\" TEXT," + // 0: display_name
                "\"CONTACT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: contact_id
                "\"PHONE_NUMBER\" TEXT," + // 2: phone_number
                "\"THEME_NAME\" TEXT," + // 3: theme_name
                "\"THEME_ID\" TEXT," + // 4: theme_id
                "\"THEME_PATH\" TEXT," + // 5: theme_path
                "\"THEME_IS_DEFAULT\" INTEGER NOT NULL ," + // 6: theme_is_default
                "\"THEME_IS_FAVORITED\" INTEGER NOT NULL ," + // 7: theme_is_favorited
                "\"PHOTO_THUMBNAIL_URI_STRING\" TEXT);"); // 8: photoThumbnailUriString
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error; both
        // upgrade helpers pass true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactEntity entity) {
        // A statement may be reused for many entities, and null fields are skipped below; without
        // clearing, a skipped parameter would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            // Statement parameters are one-based, so property ordinal 0 binds at index 1 and
            // ordinal 8 at index 9.
            stmt.bindString(1, display_name);
        }
 
        String contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindString(2, contact_id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(3, phone_number);
        }
 
        String theme_name = entity.getTheme_name();
        if (theme_name != null) {
            stmt.bindString(4, theme_name);
        }
 
        String theme_id = entity.getTheme_id();
        if (theme_id != null) {
            stmt.bindString(5, theme_id);
        }
 
        String theme_path = entity.getTheme_path();
        if (theme_path != null) {
            stmt.bindString(6, theme_path);
        }
        // Booleans are written as 1L for true and 0L for false, matching the "!= 0" test in
        // readEntity.
        stmt.bindLong(7, entity.getTheme_is_default() ? 1L: 0L);
        stmt.bindLong(8, entity.getTheme_is_favorited() ? 1L: 0L);
 
        String photoThumbnailUriString = entity.getPhotoThumbnailUriString();
        if (photoThumbnailUriString != null) {
            stmt.bindString(9, photoThumbnailUriString);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactEntity entity) {
        // Same bindings as the DatabaseStatement variant but on a platform SQLiteStatement; the
        // two methods must stay in step when a column changes.
        stmt.clearBindings();
 
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            stmt.bindString(1, display_name);
        }
 
        String contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindString(2, contact_id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(3, phone_number);
        }
 
        String theme_name = entity.getTheme_name();
        if (theme_name != null) {
            stmt.bindString(4, theme_name);
        }
 
        String theme_id = entity.getTheme_id();
        if (theme_id != null) {
            stmt.bindString(5, theme_id);
        }
 
        String theme_path = entity.getTheme_path();
        if (theme_path != null) {
            stmt.bindString(6, theme_path);
        }
        stmt.bindLong(7, entity.getTheme_is_default() ? 1L: 0L);
        stmt.bindLong(8, entity.getTheme_is_favorited() ? 1L: 0L);
 
        String photoThumbnailUriString = entity.getPhotoThumbnailUriString();
        if (photoThumbnailUriString != null) {
            stmt.bindString(9, photoThumbnailUriString);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 1 (contact_id), not column 0, because display_name comes first; offset
        // shifts every column when this table's columns start later in a joined row.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ContactEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow property order; text columns turn SQL NULL into Java null, and the
        // integer flags turn any non-zero value into true.
        ContactEntity entity = new ContactEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // display_name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contact_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone_number
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // theme_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // theme_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // theme_path
            cursor.getShort(offset + 6) != 0, // theme_is_default
            cursor.getShort(offset + 7) != 0, // theme_is_favorited
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // photoThumbnailUriString
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactEntity entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same column order
        // as the constructor variant.
        entity.setDisplay_name(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContact_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone_number(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTheme_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTheme_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTheme_path(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTheme_is_default(cursor.getShort(offset + 6) != 0);
        entity.setTheme_is_favorited(cursor.getShort(offset + 7) != 0);
        entity.setPhotoThumbnailUriString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ContactEntity entity, long rowId) {
        // The SQLite row id is ignored because the key is the contact id the entity already
        // carries.
        return entity.getContact_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContactEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getContact_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ContactEntity entity) {
        // Requires a non-null entity; true only when a contact id has been set.
        return entity.getContact_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type may be updated in place.
        return true;
    }
    
}
