// Stand-in for the host's MediaStore provider (authority "media"), which Robolectric lacks: the videos and video
// thumbnails that a run or test inserts, kept in an in-memory SQLite database, answering the app's queries on
// MediaStore.Video.Media (all videos, or one by id) and MediaStore.Video.Thumbnails with their projection, selection
// and sort order. Registered by tests and runs with Robolectric.setupContentProvider(MediaStoreProvider.class, "media"),
// never by the app.
package hosts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;
    private static final int VIDEOS = 1, VIDEO = 2, THUMBNAILS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO);
        MATCHER.addURI(AUTHORITY, "*/video/thumbnails", THUMBNAILS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only these columns exist, so a projection or selection naming any other MediaStore
        // column, such as size or width, makes the query fail.
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, duration INTEGER, datetaken INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER)");
        return true;
    }

    private static String table(int match) {
        return match == THUMBNAILS ? "thumbnails" : "video";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(match));
        if (match == VIDEO) {
            builder.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Null for the collection uri, unlike the host, which returns the video directory MIME
        // type.
        if (MATCHER.match(uri) != VIDEO) {
            return null;
        }
        try (Cursor cursor = db.query("video", new String[]{"mime_type"}, "_id=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != VIDEOS && match != THUMBNAILS) {
            return null;
        }
        // Rows hold only the values given and no change is notified, unlike the host, which also
        // fills columns such as date_added and notifies observers.
        return ContentUris.withAppendedId(uri, db.insert(table(match), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        return match == UriMatcher.NO_MATCH ? 0 : db.delete(table(match), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        return match == UriMatcher.NO_MATCH ? 0 : db.update(table(match), values, selection, selectionArgs);
    }
}
