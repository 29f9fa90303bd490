/*
 * Process-wide start-up: onCreate publishes the instance through INSTANCE and get(), opens the
 * database, starts the analytics, attribution and crash-report libraries, then sets up file
 * storage, the download manager, activity tracking and the number-tag cache. It also records the
 * first launch time once, watches the DIY video folder and uploads the messaging token when one
 * exists. getDaoSession builds one DaoSession lazily and hands that same object to every later
 * caller. onCreate calls it early, so the database is open before the rest of start-up runs.
 */
package com.renrafen.callerlive;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.db.dao.DaoMaster;
import com.renrafen.callerlive.db.dao.DaoOpenHelper;
import com.renrafen.callerlive.db.dao.DaoSession;
import com.renrafen.callerlive.db.util.ContactNumberTagUtil;
import com.renrafen.callerlive.download.DownloadManager;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.fcm.TokenHelper;
import com.renrafen.callerlive.utils.ActivityManager;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.DiyFileObserver;
import com.renrafen.callerlive.utils.FileUtil;
import com.renrafen.callerlive.utils.SimpleFileChangeListener;
import com.renrafen.callerlive.utils.SimpleStaticsCallbackForFileDownload;
import com.renrafen.net.config.Latte;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

public class CallerLiveApplication extends Application {

    /**
     * The database file; TestToolsActivity exports it from databases/download.db.
     */
    private static final String DB_NAME = "download.db";

    /**
     * Assigned right after super.onCreate and null before that, which is why isDebugVersion checks
     * it before use.
     */
    public static CallerLiveApplication INSTANCE;

    /**
     * Built on the first getDaoSession call, which onCreate makes, and shared by every caller
     * after that.
     */
    private DaoSession mDaoSession;

    /**
     * Stays null when FileUtil.getVideoCacheDir returns null, and then no folder is watched.
     */
    private DiyFileObserver mDiyFileObserver;

    /**
     * Returns null if called before onCreate has run.
     */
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
        // Must come before the calls below: the crash reporter is passed isDebugVersion(), which
        // answers false while INSTANCE is still null.
        INSTANCE = this;
        // The result is dropped on purpose; the session stays cached in mDaoSession, so this only
        // forces the database open now.
        getDaoSession();
        Latte.init(this);
        FirebaseApp.initializeApp(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, Constant.UMENG_SDK_SECRET_KEY);
        FacebookSdk.setApplicationId(Constant.FACEBOOK_SDK_FACEBOOK_ID);
        FacebookSdk.sdkInitialize(this);
        AppsFlyerLib.getInstance().init(Constant.AF_DEV_KEY, null, this);
        AppsFlyerLib.getInstance().startTracking(this);
        // The third argument is the debug flag, so crash reporting runs in debug mode only for
        // debuggable builds.
        CrashReport.initCrashReport(this, Constant.BUGLY_SDK_APP_ID, isDebugVersion());

        FileStorageManager.getInstance().init(this);
        DownloadManager.getInstance().init(this);
        DownloadManager.getInstance().setStaticsCallback(new SimpleStaticsCallbackForFileDownload());
        ActivityManager.get().registerActivityCallbacks();
        ContactNumberTagUtil.initCache();
        // Only a launch that finds FIRST_OPEN_TIME_NOT_SET stores a time, so the stored value
        // stays the System.currentTimeMillis() of the earliest launch.
        if (CallerPreference.getFirstOpenTime(this) == CallerPreference.FIRST_OPEN_TIME_NOT_SET) {
            CallerPreference.saveFirstOpenTime(this, System.currentTimeMillis());
        }

        // Keeps DIY theme rows in step with the DIY video folder; held so it is not collected.
        File diyDir = FileUtil.getVideoCacheDir();
        // With no directory, no observer is made and mDiyFileObserver stays null.
        if (diyDir != null) {
            mDiyFileObserver = new DiyFileObserver(diyDir.getAbsolutePath(), new SimpleFileChangeListener());
            mDiyFileObserver.startWatching();
        }

        String token = TokenHelper.getToken();
        // A null token skips the upload, and nothing here tries again later.
        if (token != null) {
            TokenHelper.uploadToken(token);
        }
    }

    /**
     * Opens the database on first use; DaoOpenHelper creates or migrates it to the current schema.
     */
    public DaoSession getDaoSession() {
        // The first call builds the helper and the session; every later call returns that same
        // session, so the process has one DaoSession.
        if (mDaoSession == null) {
            // DB_NAME picks the file that the helper opens or creates.
            DaoOpenHelper helper = new DaoOpenHelper(this, DB_NAME);
            mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return mDaoSession;
    }
}
