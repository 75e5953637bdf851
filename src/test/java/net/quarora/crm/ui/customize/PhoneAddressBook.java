package net.quarora.crm.ui.customize;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * A plain stand-in for the device's address book (the contacts provider, authority com.android.contacts), which
 * Robolectric lacks: raw contacts and their data rows in SQLite, read through the contacts, data and phones URIs.
 * Each raw contact is its own contact, so a data row's contact_id is its raw_contact_id.
 */
public class PhoneAddressBook extends ContentProvider {

    static final String NAME = "vnd.android.cursor.item/name";
    static final String PHONE = "vnd.android.cursor.item/phone_v2";
    static final String POSTAL = "vnd.android.cursor.item/postal-address_v2";
    static final String ORGANIZATION = "vnd.android.cursor.item/organization";

    private SQLiteDatabase db;

    /** Registers the address book with the contacts the phone holds: name and phone number, in pairs. */
    public static PhoneAddressBook install(String... namesAndPhones) {
        PhoneAddressBook book = Robolectric.setupContentProvider(PhoneAddressBook.class, "com.android.contacts");
        for (int i = 0; i < namesAndPhones.length; i += 2) {
            book.add(NAME, namesAndPhones[i], PHONE, namesAndPhones[i + 1]);
        }
        return book;
    }

    /** Adds a contact with data rows given as mime type and value pairs; answers its id. */
    public long add(String... mimesAndValues) {
        ContentValues raw = new ContentValues();
        raw.putNull("contact_id");
        long id = db.insert("raw_contacts", null, raw);
        for (int i = 0; i < mimesAndValues.length; i += 2) {
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", id);
            data.put("mimetype", mimesAndValues[i]);
            data.put("data1", mimesAndValues[i + 1]);
            data.put("data2", ORGANIZATION.equals(mimesAndValues[i]) ? 0 : 1);
            db.insert("data", null, data);
        }
        return id;
    }

    /** The values of the contact with the name: name, phone numbers and addresses, in the order they were written. */
    public List<String> contact(String name) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT d.mimetype, d.data1 FROM data d WHERE d.raw_contact_id IN (SELECT raw_contact_id FROM data"
                + " WHERE mimetype = ? AND data1 = ?) ORDER BY d.mimetype = ? DESC, d._id", new String[]{NAME, name, NAME})) {
            while (c.moveToNext()) {
                if (!out.contains(c.getString(1))) {
                    out.add(c.getString(1));
                }
            }
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data2 INTEGER, data4 TEXT, data5 TEXT, photo_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id FROM data d");
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, d.data1 AS display_name, d.data1 AS sort_key, d.data1 AS sort_key_alt"
                + " FROM raw_contacts r JOIN data d ON d.raw_contact_id = r._id AND d.mimetype = '" + NAME + "'");
        return true;
    }

    private static String table(Uri uri) {
        switch (uri.getPath()) {
            case "/contacts":
                return "contacts";
            case "/data":
                return "data_view";
            case "/data/phones":
                return "(SELECT * FROM data_view WHERE mimetype = '" + PHONE + "')";
            case "/raw_contacts":
                return "raw_contacts";
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    /** Raw contacts and data rows keep the columns their tables hold. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPath().equals("/data") ? "data" : "raw_contacts";
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (table.equals("data") ? !key.equals("contact_id") : key.equals("contact_id")) {
                row.put(key, values.getAsString(key));
            }
        }
        if (row.size() == 0) {
            row.putNull(table.equals("data") ? "data1" : "contact_id");
        }
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table, null, row)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
