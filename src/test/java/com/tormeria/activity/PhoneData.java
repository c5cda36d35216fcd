/*
 * A content provider that serves both the contacts and the call-log authorities from an in-memory
 * SQLite database. install registers it under both authorities; addContact and addCall write
 * through the app's ContentResolver, so rows come in through insert, and the code under test reads
 * them back through query. Every URI is mapped to a table by its path prefix, and the phones and
 * phone-lookup paths read the PHONES subquery, which shapes data rows the way the phone-number
 * views do.
 */
package com.tormeria.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts and call log for the tests. Robolectric has no providers for them, so this one
 * holds them in SQLite as a phone does: raw contacts with name and phone data rows (read through the
 * phones and phone-lookup views), and the calls table.
 */
public class PhoneData extends ContentProvider {

    /**
     * Gives one row per phone data row, joined to its raw contact's name row. The name serves as
     * both display_name and sort_key, contact_id is the raw contact id, and photo_id is always 0.
     * The LEFT JOIN keeps numbers that have no name row, with a null name.
     */
    private static final String PHONES = "(SELECT p._id AS _id, p.raw_contact_id AS contact_id, n.data1 AS display_name,"
            + " n.data1 AS sort_key, p.data1 AS data1, p.data2 AS data2, 0 AS photo_id FROM data p"
            + " LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
            + "' WHERE p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";

    /**
     * Created in onCreate; each provider instance has its own in-memory database, which ends with
     * it.
     */
    private SQLiteDatabase db;

    /** Registers the contacts and call-log providers of the device. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
    }

    /** Adds a contact as the system editor stores it: a raw contact, its name row and one row per number. */
    public static void addContact(String name, String... numbers) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty insert into raw_contacts is allowed because insert passes "_id" as the
        // null-column hack; the returned URI ends with the new row id.
        long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // StructuredName.DISPLAY_NAME is the data1 column, which PHONES reads as the name.
        v.put(StructuredName.DISPLAY_NAME, name);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
        for (String number : numbers) {
            v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            // Phone.NUMBER and Phone.TYPE are data1 and data2, the columns the data table and
            // PHONES use.
            v.put(Phone.NUMBER, number);
            v.put(Phone.TYPE, Phone.TYPE_MOBILE);
            cr.insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    /** Adds a call-log row as the phone app writes it. */
    public static void addCall(String number, String name, int type, long date, int duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        // CACHED_NAME is the "name" column of the calls table.
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // Paths starting "/calls" and "/raw_contacts" go to their tables; everything else,
        // Data.CONTENT_URI included, goes to data.
        return path.startsWith("/calls") ? "calls" : path.startsWith("/raw_contacts") ? "raw_contacts" : "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String path = uri.getPath();
        if (path.startsWith("/data/phones")) {
            qb.setTables(PHONES);
        } else if (path.startsWith("/phone_lookup/")) {
            qb.setTables(PHONES);
            // The number is the last path segment, quoted and escaped, and matched exactly against
            // data1, so a lookup finds a contact only when the number matches as stored, character
            // for character.
            qb.appendWhere("data1 = ");
            qb.appendWhereEscapeString(uri.getLastPathSegment());
        } else {
            qb.setTables(table(uri));
        }
        return qb.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the URI with the new row id appended; a failed insert appends -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
