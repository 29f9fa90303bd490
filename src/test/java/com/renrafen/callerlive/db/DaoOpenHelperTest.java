/*
 * Checks DaoOpenHelper's upgrade from schema version 8. The test builds a version 8 file by hand
 * with DaoMaster. It fills the file with two type-2 themes, one type-1 theme and contact links to
 * two of them, stamps version 8 and closes it. It then reopens the same file through DaoOpenHelper
 * so the migration runs, and checks the rows with raw SQL.
 */
package com.renrafen.callerlive.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrafen.callerlive.db.bean.ContactEntity;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.dao.DaoMaster;
import com.renrafen.callerlive.db.dao.DaoSession;
import com.renrafen.callerlive.db.dao.DaoOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 4: a version 8 database upgraded through DaoOpenHelper's last migration step. */
@RunWith(RobolectricTestRunner.class)
public class DaoOpenHelperTest {

    /**
     * Every theme built here is marked downloaded (state 2) with an old local path, which the
     * upgrade must rewrite or remove.
     */
    private static ThemeEntity theme(String id, int resType) {
        ThemeEntity theme = new ThemeEntity();
        theme.setId(id);
        theme.setRes_type(resType);
        theme.setDownloadState(2);
        theme.setFilePath("/old/" + id + ".p");
        return theme;
    }

    private static ContactEntity contact(String contactId, String themeId) {
        ContactEntity contact = new ContactEntity();
        contact.setContact_id(contactId);
        contact.setTheme_id(themeId);
        return contact;
    }

    @Test
    public void upgradeFrom8MovesHeartToItsAssetAndDropsRemovedParticleThemes() {
        String name = "upgrade.db";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(name), null);
        // With ifNotExists false, createAllTables issues plain CREATE TABLE statements, so the
        // file must not yet hold these tables.
        DaoMaster.createAllTables(new StandardDatabase(old), false);
        DaoSession session = new DaoMaster(new StandardDatabase(old)).newSession();
        session.getThemeEntityDao().insert(theme("2286", 2));
        session.getThemeEntityDao().insert(theme("2288", 2));
        session.getThemeEntityDao().insert(theme("1001", 1));
        session.getContactEntityDao().insert(contact("7", "2288"));
        session.getContactEntityDao().insert(contact("8", "1001"));
        // Stamping user_version 8 before closing makes the helper see an older database and run
        // its upgrade when the file is reopened.
        old.setVersion(8);
        old.close();

        // Opening for writing is what triggers the upgrade from 8, before any query below runs.
        Database db = new DaoOpenHelper(RuntimeEnvironment.getApplication(), name, null).getWritableDb();
        try (Cursor heart = db.rawQuery("SELECT FILE_PATH, RES_TYPE FROM THEME_ENTITY WHERE ID = ?", new String[]{"2286"})) {
            assertTrue(heart.moveToFirst());
            // Theme 2286 survives, but its path now points at the bundled heart asset and its res
            // type changes from 2 to 1.
            assertEquals("asset:///video/heart.mp4", heart.getString(0));
            assertEquals(1, heart.getInt(1));
        }
        // Theme 2288 has the same res type as 2286 yet is dropped, so the upgrade picks rows by
        // id. Its contact link 7 goes too, while 1001 and link 8 remain.
        assertFalse(db.rawQuery("SELECT 1 FROM THEME_ENTITY WHERE ID = ?", new String[]{"2288"}).moveToFirst());
        assertTrue(db.rawQuery("SELECT 1 FROM THEME_ENTITY WHERE ID = ?", new String[]{"1001"}).moveToFirst());
        assertFalse(db.rawQuery("SELECT 1 FROM CONTACT_ENTITY WHERE CONTACT_ID = ?", new String[]{"7"}).moveToFirst());
        assertTrue(db.rawQuery("SELECT 1 FROM CONTACT_ENTITY WHERE CONTACT_ID = ?", new String[]{"8"}).moveToFirst());
    }
}
