// Stand-in for the host's SMS provider (authority "sms", Telephony.Sms), which Robolectric lacks: messages that a run or
// test inserts, kept in an in-memory SQLite table with the columns the app reads. Registered by tests and runs with
// Robolectric.setupContentProvider(SmsProvider.class, "sms"), never by the app.
package hosts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

public class SmsProvider extends ContentProvider {
    public static final String AUTHORITY = "sms";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                + " date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT)");
        return true;
    }

    /** content://sms/inbox (and the other boxes) stand for their message type, as on the host. */
    private static String boxType(Uri uri) {
        if (uri.getPathSegments().isEmpty()) return null;
        switch (uri.getPathSegments().get(0)) {
            case "inbox": return String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX);
            case "sent": return String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT);
            case "draft": return String.valueOf(Telephony.Sms.MESSAGE_TYPE_DRAFT);
            case "outbox": return String.valueOf(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String type = boxType(uri);
        String where = selection;
        if (type != null) where = (where == null || where.isEmpty() ? "" : "(" + where + ") AND ") + "type = " + type;
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where = (where == null || where.isEmpty() ? "" : "(" + where + ") AND ") + "_id = " + last;
        }
        return db.query("sms", projection, where, selectionArgs, null, null, sortOrder);
    }

    /** Inserting into content://sms/inbox files the message as received; date defaults to now. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues message = new ContentValues(values);
        String type = boxType(uri);
        if (type != null) message.put(Telephony.Sms.TYPE, Integer.valueOf(type));
        if (!message.containsKey(Telephony.Sms.DATE)) message.put(Telephony.Sms.DATE, System.currentTimeMillis());
        // thread_id stays as given, null when absent, whereas the host derives it from the
        // address.
        long id = db.insert("sms", null, message);
        Uri row = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws, unlike the host's SMS provider, which deletes matching messages.
        throw new UnsupportedOperationException("SMS stand-in: no deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("SMS stand-in: no updates");
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the host, which returns SMS MIME types.
        return null;
    }
}
