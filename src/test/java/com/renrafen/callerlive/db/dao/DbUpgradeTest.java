package com.renrafen.callerlive.db.dao;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.renrafen.callerlive.db.bean.ContactEntity;
import com.renrafen.callerlive.db.bean.ThemeEntity;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A version 6 database opened by the app is migrated step by step to schema 9. */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

    private static ThemeEntity theme(String id, int resType, boolean diy) {
        ThemeEntity e = new ThemeEntity();
        e.setId(id);
        e.setName("theme " + id);
        e.setRes_type(resType);
        e.setDownloadState(2);
        e.setIsDiy(diy);
        return e;
    }

    /** Writes rows with today's DAOs, then takes THEME_ENTITY back to version 6 (before HAS_AUDIO_TRACK_SELECTOR and ORIGIN). */
    private static void writeVersion6(Application app, String name) {
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        StandardDatabase db = new StandardDatabase(raw);
        DaoMaster.createAllTables(db, false);
        DaoSession session = new DaoMaster(db).newSession();
        session.getThemeEntityDao().insert(theme("0", 1, false));
        session.getThemeEntityDao().insert(theme("2286", 2, false));
        session.getThemeEntityDao().insert(theme("2288", 2, false));
        session.getThemeEntityDao().insert(theme("diy_id_1", 1, true));
        session.getContactEntityDao().insert(new ContactEntity("Ann", "7", "5550123", "theme 2288", "2288", null, false, false, null));

        String create = DatabaseUtils.stringForQuery(raw, "SELECT sql FROM sqlite_master WHERE name = 'THEME_ENTITY'", null);
        raw.execSQL(create.replaceAll(",\\s*\"(HAS_AUDIO_TRACK_SELECTOR|ORIGIN)\"[^,)]*", "")
                .replace("\"THEME_ENTITY\"", "\"THEME_V6\""));
        List<String> columns = new ArrayList<>();
        try (Cursor c = raw.rawQuery("PRAGMA table_info(THEME_V6)", null)) {
            while (c.moveToNext()) {
                columns.add('"' + c.getString(c.getColumnIndexOrThrow("name")) + '"');
            }
        }
        raw.execSQL("INSERT INTO THEME_V6 SELECT " + String.join(",", columns) + " FROM THEME_ENTITY");
        raw.execSQL("DROP TABLE THEME_ENTITY");
        raw.execSQL("ALTER TABLE THEME_V6 RENAME TO THEME_ENTITY");
        raw.setVersion(6);
        raw.close();
    }

    @Test
    public void version6DatabaseIsMigratedToSchema9() {
        Application app = RuntimeEnvironment.getApplication();
        writeVersion6(app, "old.db");

        DaoSession session = new DaoMaster(new DaoOpenHelper(app, "old.db").getWritableDb()).newSession();
        ThemeEntityDao themes = session.getThemeEntityDao();
        assertEquals("asset:///video/star.mp4", themes.load("0").getFilePath());
        assertEquals(0, themes.load("0").getOrigin());
        assertEquals("asset:///video/heart.mp4", themes.load("2286").getFilePath());
        assertEquals(1, themes.load("2286").getRes_type());
        assertNull(themes.load("2288"));
        assertEquals(0, session.getContactEntityDao().count());
        assertTrue(themes.load("diy_id_1").getHasAudioTrackSelector());
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) session.getDatabase().getRawDatabase()).getVersion());
        session.getDatabase().close();
    }
}
