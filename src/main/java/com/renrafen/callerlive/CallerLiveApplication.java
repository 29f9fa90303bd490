package com.renrafen.callerlive;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.renrafen.callerlive.db.dao.DaoMaster;
import com.renrafen.callerlive.db.dao.DaoOpenHelper;
import com.renrafen.callerlive.db.dao.DaoSession;

public class CallerLiveApplication extends Application {

    /**
     * The database file; TestToolsActivity exports it from databases/download.db.
     */
    private static final String DB_NAME = "download.db";

    public static CallerLiveApplication INSTANCE;

    private DaoSession mDaoSession;

    public static CallerLiveApplication get() {
        return INSTANCE;
    }

    /**
     * True for debuggable builds. LogUtil and callservice.Utils read it in static initialisers, so
     * before onCreate (no INSTANCE yet) it answers false instead of failing.
     */
    public static boolean isDebugVersion() {
        return INSTANCE != null
                && (INSTANCE.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        getDaoSession();
    }

    /**
     * Opens the database on first use; DaoOpenHelper creates or migrates it to the current schema.
     */
    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            DaoOpenHelper helper = new DaoOpenHelper(this, DB_NAME);
            mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return mDaoSession;
    }
}
