/*
 * Maps DownloadEntity rows of the DOWNLOAD_ENTITY table for greenDAO. Each row holds a download
 * url, a thread id and three byte positions, all nullable. AbstractDao calls bindValues before
 * writing, updateKeyAfterInsert after an insert, and readKey or readEntity for each cursor row.
 * The six columns share one order across the Properties ordinals, CREATE TABLE, the 1-based bind
 * indexes and the cursor offsets, so any change to a column must touch all four.
 */
package com.renrafen.callerlive.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrafen.callerlive.db.bean.DownloadEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_ENTITY".
*/
public class DownloadEntityDao extends AbstractDao<DownloadEntity, Long> {

    /**
     * Rows are keyed by a Long id that SQLite generates on insert; DownloadHelper finds them by url
     * and thread id.
     */
    public static final String TABLENAME = "DOWNLOAD_ENTITY";

    /**
     * Properties of entity DownloadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Download_url = new Property(1, String.class, "download_url", false, "DOWNLOAD_URL");
        /**
         * The positions are Long rather than Integer, so offsets past 2^31 - 1 bytes, such as
         * 3,000,000,000 in a file over 2 GB, still fit.
         */
        public final static Property Start_position = new Property(2, Long.class, "start_position", false, "START_POSITION");
        public final static Property End_position = new Property(3, Long.class, "end_position", false, "END_POSITION");
        /**
         * Like every column but _id, this is nullable, so an entity read back may hold null here;
         * unboxing it without a check throws NullPointerException.
         */
        public final static Property Thread_id = new Property(4, Integer.class, "thread_id", false, "THREAD_ID");
        public final static Property Progress_position = new Property(5, Long.class, "progress_position", false, "PROGRESS_POSITION");
    }


    public DownloadEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so a row can be inserted with only the url set, and its other
        // fields read back as null.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOWNLOAD_URL\" TEXT," + // 1: download_url
                "\"START_POSITION\" INTEGER," + // 2: start_position
                "\"END_POSITION\" INTEGER," + // 3: end_position
                "\"THREAD_ID\" INTEGER," + // 4: thread_id
                "\"PROGRESS_POSITION\" INTEGER);"); // 5: progress_position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadEntity entity) {
        // Clearing every parameter to NULL first means each null field below stores NULL rather
        // than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL on insert, so SQLite's AUTOINCREMENT supplies it.
            stmt.bindLong(1, id);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(2, download_url);
        }
 
        Long start_position = entity.getStart_position();
        if (start_position != null) {
            stmt.bindLong(3, start_position);
        }
 
        Long end_position = entity.getEnd_position();
        if (end_position != null) {
            stmt.bindLong(4, end_position);
        }
 
        Integer thread_id = entity.getThread_id();
        if (thread_id != null) {
            // bindLong widens the Integer thread id; it is read back with getInt.
            stmt.bindLong(5, thread_id);
        }
 
        Long progress_position = entity.getProgress_position();
        if (progress_position != null) {
            // The bind index is the ordinal plus one: progress_position has ordinal 5 and binds at
            // 6.
            stmt.bindLong(6, progress_position);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        // Same binding order as the DatabaseStatement overload, applied to a raw SQLiteStatement;
        // the two overloads must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(2, download_url);
        }
 
        Long start_position = entity.getStart_position();
        if (start_position != null) {
            stmt.bindLong(3, start_position);
        }
 
        Long end_position = entity.getEnd_position();
        if (end_position != null) {
            stmt.bindLong(4, end_position);
        }
 
        Integer thread_id = entity.getThread_id();
        if (thread_id != null) {
            stmt.bindLong(5, thread_id);
        }
 
        Long progress_position = entity.getProgress_position();
        if (progress_position != null) {
            stmt.bindLong(6, progress_position);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the row, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadEntity readEntity(Cursor cursor, int offset) {
        // Every column goes through isNull before its getter, because getLong and getInt return
        // primitives and cannot report NULL; a NULL END_POSITION thus becomes null here.
        DownloadEntity entity = new DownloadEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // download_url
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // start_position
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // end_position
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // thread_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // progress_position
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        // Refills an existing entity from the same offsets, overwriting every field, including
        // with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownload_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart_position(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEnd_position(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setThread_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setProgress_position(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // Copies the generated rowid into the entity, so later updates and deletes by key reach
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DownloadEntity entity) {
        // This dereferences the entity, so it must be non-null, unlike the argument to getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
