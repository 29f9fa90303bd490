/*
 * Registers the seven DAOs of schema version 9 and creates or drops all their tables in one call.
 * OpenHelper creates every table on a fresh database, and DevOpenHelper handles any upgrade by
 * dropping and recreating them, which loses all rows; DaoOpenHelper extends OpenHelper with real
 * migrations instead. Typical use is to get a writable Database from a helper, build a DaoMaster
 * on it and call newSession, which shares the database and the registered DAO configs with the
 * session.
 */
package com.renrafen.callerlive.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both open helpers; raising it makes existing installs run onUpgrade with their old
     * version, so DaoOpenHelper needs a step for it.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false each CREATE fails if its table already exists, so callers pass
        // true whenever some tables may survive.
        BlockNumEntityDao.createTable(db, ifNotExists);
        SwitchEntityDao.createTable(db, ifNotExists);
        DownloadEntityDao.createTable(db, ifNotExists);
        ThemeEntityDao.createTable(db, ifNotExists);
        BlockLogEntityDao.createTable(db, ifNotExists);
        ContactNumberTagEntityDao.createTable(db, ifNotExists);
        ContactEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BlockNumEntityDao.dropTable(db, ifExists);
        SwitchEntityDao.dropTable(db, ifExists);
        DownloadEntityDao.dropTable(db, ifExists);
        ThemeEntityDao.dropTable(db, ifExists);
        BlockLogEntityDao.dropTable(db, ifExists);
        ContactNumberTagEntityDao.dropTable(db, ifExists);
        ContactEntityDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies table creation but no onUpgrade.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a new database that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so tables missing from the old schema cause no error, then
            // recreates every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Shortcut that opens through DevOpenHelper, so any schema version change wipes stored data.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform SQLiteDatabase in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each DAO class must be registered so that its DaoConfig is in daoConfigMap, which
        // newSession hands to every session.
        registerDaoClass(BlockNumEntityDao.class);
        registerDaoClass(SwitchEntityDao.class);
        registerDaoClass(DownloadEntityDao.class);
        registerDaoClass(ThemeEntityDao.class);
        registerDaoClass(BlockLogEntityDao.class);
        registerDaoClass(ContactNumberTagEntityDao.class);
        registerDaoClass(ContactEntityDao.class);
    }
    
    public DaoSession newSession() {
        // Session identity scope caches loaded entities by key within the session, so reading the
        // same row twice yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
