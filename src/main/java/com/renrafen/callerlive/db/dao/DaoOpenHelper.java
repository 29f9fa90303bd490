/*
 * Migrates the app's database step by step from an earlier schema version to version 9 instead of
 * dropping everything. onUpgrade runs chained if blocks, each of which raises oldVersion by one,
 * so a version 4 database passes through every step in a single call, while versions below 4
 * simply lose all tables. After the steps, createAllTables with ifNotExists true rebuilds any
 * dropped tables and adds tables that older schemas lacked. updateAllVideoAudioTrack is the
 * version 6 step: it adds a column and fills it per theme row by probing each media file for
 * sound.
 */
package com.renrafen.callerlive.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.MediaUtil;
import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.database.Database;

public class DaoOpenHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "DaoOpenHelper";

    public DaoOpenHelper(Context context, String name) {
        super(context, name);
    }

    public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(final Database db, int oldVersion, int newVersion) {
        LogUtil.i("greenDAO","Upgrading schema from version " + oldVersion + " to " + newVersion + " by updating all tables");

        // Below 4 everything is dropped and oldVersion stays unchanged, so no later block matches
        // (3 stays 3) and the final createAllTables rebuilds empty tables.
        if(oldVersion < 4) {
            DaoMaster.dropAllTables(db, true);
        } else if (oldVersion == 4) {
            // One ALTER statement per column, since SQLite's ALTER TABLE adds a single column each
            // time.
            db.execSQL("ALTER TABLE THEME_ENTITY ADD COLUMN 'DOWNLOAD_STATE' INTEGER;");
            db.execSQL("ALTER TABLE THEME_ENTITY ADD COLUMN 'AVARTAR_RES' INTEGER;");
            db.execSQL("ALTER TABLE THEME_ENTITY ADD COLUMN 'RANDOM_CONTACT_NAME' VARCHAR(50);");
            db.execSQL("ALTER TABLE CONTACT_ENTITY ADD COLUMN 'PHOTO_THUMBNAIL_URI_STRING' VARCHAR(255);");
            // Incrementing lets the next block run in the same call: 4 becomes 5, then 6, 7 and 8.
            oldVersion += 1;
        }

        // Version 5 needs no schema change and moves straight on to 6.
        if (oldVersion == 5) {
            oldVersion += 1;
        }

        if (oldVersion == 6) {
            updateAllVideoAudioTrack(db);
            oldVersion += 1;
        }
        if (oldVersion == 7) {
            // Adds ORIGIN, then sets the file path and res type of the theme row whose id is "0".
            db.execSQL("ALTER TABLE THEME_ENTITY ADD COLUMN 'ORIGIN' INTEGER;");
            String sql = String.format("UPDATE %s SET %s = ? ,%s = ? WHERE %s = ?", "THEME_ENTITY",
                    ThemeEntityDao.Properties.FilePath.columnName, ThemeEntityDao.Properties.Res_type.columnName,
                    ThemeEntityDao.Properties.Id.columnName);
            // Arguments fill the placeholders in order: file path, res type 1, id "0".
            db.execSQL(sql, new String[]{"asset:///video/star.mp4", String.valueOf(1), "0"});
            oldVersion += 1;
        }

        // Last step, so oldVersion is not increased here; a new step after it would need this
        // block to increment too.
        if (oldVersion == 8) {
            LogUtil.i(TAG, "update db: v8(0.2.0)->v9(0.2.1)");

            // Any error is printed and swallowed, so a partial failure leaves earlier statements
            // applied and the upgrade still continues to createAllTables.
            try {
                String sql;
                sql = String.format("UPDATE %s SET %s = ? ,%s = ? WHERE %s = ? and %s = ?",
                        "THEME_ENTITY", ThemeEntityDao.Properties.FilePath.columnName,
                        ThemeEntityDao.Properties.Res_type.columnName, ThemeEntityDao.Properties.Id.columnName,
                        ThemeEntityDao.Properties.DownloadState.columnName);
                String[] args = {"asset:///video/heart.mp4", String.valueOf(1), "2286",
                        String.valueOf(2)};
                // Only the row with id "2286" and download state 2 receives the new path and res
                // type 1.
                db.execSQL(sql, args);


                // Contacts that point at any of the five theme ids are deleted first, then the
                // matching theme rows below; table and column names come from ContactEntityDao's
                // constants.
                String sqlDel = String.format("DELETE FROM %s WHERE %s IN (?,?,?,?,?)",
                        ContactEntityDao.TABLENAME, ContactEntityDao.Properties.Theme_id.columnName);
                String[] argsDel = {"2288", "2290", "2292", "2280", "2284"};
                db.execSQL(sqlDel, argsDel);

                sqlDel = String.format("DELETE FROM %s WHERE %s = ? and %s IN (?,?,?,?,?)",
                        "THEME_ENTITY", ThemeEntityDao.Properties.Res_type.columnName,
                        ThemeEntityDao.Properties.Id.columnName);
                // The first argument binds res type 2 and the remaining five bind the theme ids.
                argsDel = new String[]{String.valueOf(2), "2288", "2290", "2292", "2280", "2284"};
                db.execSQL(sqlDel, argsDel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // true keeps every existing table and its rows, creating only the tables that are missing.
        DaoMaster.createAllTables(db, true);
    }

    /**
     * Adds the audio track selector column to THEME_ENTITY and fills it for themes with res type 1
     * and download state 2; any failure is printed and reported as a statistics event, and the
     * cursor is closed in every case.
     */
    private void updateAllVideoAudioTrack(final Database db) {
        Cursor cursor = null;
        try {
            // If the column already exists, this ALTER throws, the catch reports it, and no rows
            // are filled.
            String sql = String.format("ALTER TABLE %s  ADD COLUMN \"%s\" INTEGER;",
                    "THEME_ENTITY", ThemeEntityDao.Properties.HasAudioTrackSelector.columnName);
            db.execSQL(sql);

            sql = String.format("SELECT %s,%s,%s,%s FROM %s WHERE %s = ? AND %s = ?",
                    ThemeEntityDao.Properties.Id.columnName, ThemeEntityDao.Properties.IsDiy.columnName,
                    ThemeEntityDao.Properties.IsAlbum.columnName, ThemeEntityDao.Properties.FilePath.columnName,
                    "THEME_ENTITY", ThemeEntityDao.Properties.Res_type.columnName,
                    ThemeEntityDao.Properties.DownloadState.columnName);
            // Selects id, DIY flag, album flag and file path only for themes with res type 1 and
            // download state 2.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(1),
                    String.valueOf(2)});
            if (cursor == null) return;

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ThemeEntityDao.Properties.Id.columnName));
                // Rows without an id are skipped because every update below targets a row by id.
                if (TextUtils.isEmpty(id)) continue;
                int diyColumnIndex = cursor.getColumnIndex(ThemeEntityDao.Properties.IsDiy.columnName);
                // NULL and 0 both count as false; for example, a row with IS_DIY NULL is handled
                // as not DIY.
                boolean isDiy = !(cursor.isNull(diyColumnIndex) || cursor.getShort(diyColumnIndex) == 0);

                if (isDiy) {
                    sql = String.format("UPDATE %s SET %s = ? WHERE %s = ?",
                            "THEME_ENTITY", ThemeEntityDao.Properties.HasAudioTrackSelector.columnName,
                            ThemeEntityDao.Properties.Id.columnName);
                    // DIY themes get selector 1 without their file being probed.
                    db.execSQL(sql, new String[]{"1", id});
                    continue;
                }

                String path = cursor.getString(cursor.getColumnIndex(ThemeEntityDao.Properties.FilePath.columnName));
                // An empty path is skipped, leaving the new column NULL for that row.
                if (TextUtils.isEmpty(path)) continue;
                int albumColumnIndex = cursor.getColumnIndex(ThemeEntityDao.Properties.IsAlbum.columnName);
                boolean isAlbum = !(cursor.isNull(albumColumnIndex) || cursor.getShort(albumColumnIndex) == 0);

                // The single probe result sets both the selector and, for non-album themes, the
                // sound flag.
                boolean hasSound = MediaUtil.isMediaHasSound(path);
                if (isAlbum) {
                    sql = String.format("UPDATE %s SET %s = ? WHERE %s = ?",
                            "THEME_ENTITY", ThemeEntityDao.Properties.HasAudioTrackSelector.columnName,
                            ThemeEntityDao.Properties.Id.columnName);
                    // Album themes get only the selector set; their HasSound column is left as it
                    // was.
                    db.execSQL(sql, new String[]{hasSound ? "1" : "0", id});
                } else {
                    sql = String.format("UPDATE %s SET %s = ? ,%s = ? WHERE %s = ?",
                            "THEME_ENTITY", ThemeEntityDao.Properties.HasAudioTrackSelector.columnName,
                            ThemeEntityDao.Properties.HasSound.columnName, ThemeEntityDao.Properties.Id.columnName);
                    // Other themes get both columns set to the same value; for example, a silent
                    // file gives 0 and 0.
                    db.execSQL(sql, new String[]{hasSound ? "1" : "0", hasSound ? "1" : "0", id});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text is sent as the "error" value, or "null" when the text is empty.
            Map<String, String> event = new HashMap<>();
            event.put("error", TextUtils.isEmpty(e.toString()) ? "null" : e.toString());
            StatisticalManager.getInstance().sendAllEvent(CallerLiveApplication.get(), "DB UPDATE FROM V6 EXCEPTION", event);
        } finally {
            // Runs on every exit path, including the early return and any exception.
            if (cursor != null) cursor.close();
        }
    }
}
