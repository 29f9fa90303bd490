// Stand-in for the host's Contacts provider (authority com.android.contacts), which Robolectric lacks: contacts that a run
// or test inserts, kept in an in-memory SQLite database, answering the queries the app makes (phones, phone filter, phone
// lookup, contacts, contact photos). Registered by tests and runs with
// Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts"), never by the app.
package hosts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final int PHONES = 1, PHONES_FILTER = 2, PHONE_LOOKUP = 3, CONTACTS = 4, CONTACT = 5, CONTACT_PHOTO = 6, PHONE = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONE);
        MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    private static final String PHOTO = "'content://" + AUTHORITY + "/contacts/'||c._id||'/photo'";
    /** Contact ids keep counting across provider instances of one process, as the host's ids do not repeat. */
    private static long nextContactId = 1;
    private SQLiteDatabase db;

    /** Adds a contact with its numbers (one phone row each) and an optional photo (encoded image bytes); returns its id. */
    public static long add(Context context, String name, byte[] photo, String... numbers) {
        long contactId = -1;
        for (String number : numbers) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
            if (contactId != -1) values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
            Uri row = context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
            Cursor cursor = context.getContentResolver().query(row, null, null, null, null);
            cursor.moveToFirst();
            contactId = cursor.getLong(cursor.getColumnIndexOrThrow("contact_id"));
            cursor.close();
        }
        return contactId;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo BLOB)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, normalized TEXT)");
        // data2 is always 2, Phone.TYPE_MOBILE, and no label is kept, unlike the host, which keeps
        // the type given on insert.
        db.execSQL("CREATE VIEW v_phones AS SELECT p._id AS _id, p.contact_id AS contact_id, c.display_name AS display_name,"
                + " p.data1 AS data1, p.normalized AS normalized, 2 AS data2, 'vnd.android.cursor.item/phone_v2' AS mimetype,"
                + " CASE WHEN c.photo IS NULL THEN NULL ELSE " + PHOTO + " END AS photo_uri,"
                + " CASE WHEN c.photo IS NULL THEN NULL ELSE " + PHOTO + " END AS photo_thumb_uri"
                + " FROM phones p JOIN contacts c ON c._id = p.contact_id");
        db.execSQL("CREATE VIEW v_contacts AS SELECT c._id AS _id, c.display_name AS display_name,"
                + " (SELECT COUNT(*) > 0 FROM phones p WHERE p.contact_id = c._id) AS has_phone_number,"
                + " CASE WHEN c.photo IS NULL THEN NULL ELSE " + PHOTO + " END AS photo_uri,"
                + " CASE WHEN c.photo IS NULL THEN NULL ELSE " + PHOTO + " END AS photo_thumb_uri FROM contacts c");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection, table = "v_phones";
        String[] args = selectionArgs;
        switch (MATCHER.match(uri)) {
            case PHONES:
                break;
            case PHONE:
                where = and(where, "_id = " + ContentUris.parseId(uri));
                break;
            // Only a number equal once normalized matches, whereas the host's phone filter also
            // matches partial numbers and display names.
            case PHONES_FILTER:
                where = and(where, "normalized = ?");
                args = append(args, PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()));
                break;
            case PHONE_LOOKUP: // _id is the contact's id here, as in the host's PhoneLookup
                // Matching is exact on the normalized number, whereas the host's PhoneLookup
                // matches loosely, for instance with or without a country code.
                return db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number, photo_uri, photo_thumb_uri"
                        + " FROM v_phones WHERE normalized = ? GROUP BY contact_id",
                        new String[]{PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment())});
            case CONTACT:
                where = and(where, "_id = " + ContentUris.parseId(uri));
                // fall through
            case CONTACTS:
                table = "v_contacts";
                break;
            default:
                throw new IllegalArgumentException("Contacts stand-in: unknown uri " + uri);
        }
        return db.query(table, projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any data row counts as a phone, and a row without CONTACT_ID makes a new contact; the
        // host instead needs a RAW_CONTACT_ID and builds contacts from raw contacts.
        if (!uri.getPath().startsWith("/data")) throw new IllegalArgumentException("Contacts stand-in: insert phones only: " + uri);
        Long contactId = values.getAsLong(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        if (contactId == null) {
            ContentValues contact = new ContentValues();
            contact.put("_id", nextContactId++);
            contact.put("display_name", values.getAsString(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            contact.put("photo", values.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO));
            contactId = db.insert("contacts", null, contact);
        }
        String number = values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", contactId);
        phone.put("data1", number);
        phone.put("normalized", PhoneNumberUtils.normalizeNumber(number));
        long id = db.insert("phones", null, phone);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, id);
    }

    /** Deletes contacts (contacts, contacts/#) with their phone rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every uri other than contacts/# deletes from contacts with the given selection, whereas
        // on the host deleting data/phones rows removes only those rows.
        String where = MATCHER.match(uri) == CONTACT ? and(selection, "_id = " + ContentUris.parseId(uri)) : selection;
        int count = db.delete("contacts", where, selectionArgs);
        db.execSQL("DELETE FROM phones WHERE contact_id NOT IN (SELECT _id FROM contacts)");
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws, unlike the host provider, which supports updates.
        throw new UnsupportedOperationException("Contacts stand-in: no updates");
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the host, which returns the contact and phone MIME types.
        return null;
    }

    /** contacts/#/photo: the contact's photo bytes. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_PHOTO) throw new FileNotFoundException(uri.toString());
        Cursor cursor = db.rawQuery("SELECT photo FROM contacts WHERE _id = ?", new String[]{uri.getPathSegments().get(1)});
        byte[] photo = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        if (photo == null) throw new FileNotFoundException(uri.toString());
        File file = new File(getContext().getCacheDir(), "contact_photo_" + uri.getPathSegments().get(1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static String and(String selection, String condition) {
        return selection == null || selection.isEmpty() ? condition : "(" + selection + ") AND " + condition;
    }

    private static String[] append(String[] args, String arg) {
        String[] out = new String[args == null ? 1 : args.length + 1];
        if (args != null) System.arraycopy(args, 0, out, 0, args.length);
        out[out.length - 1] = arg;
        return out;
    }
}
