package net.quarora.crm.ui.schedule;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * A plain stand-in for the phone's calendar (the calendar provider, authority com.android.calendar), which Robolectric
 * lacks: calendars, their events and the events' reminders in SQLite, under the columns CalendarContract names.
 */
public class PhoneCalendar extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the phone's calendar, holding no calendars yet. */
    public static PhoneCalendar install() {
        return Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
    }

    /** The events the calendars hold, each as its title, place and start (milliseconds), in the order they were written. */
    public List<String> events() {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT e.title, e.eventLocation, e.dtstart FROM Events e JOIN Calendars c ON c._id = e.calendar_id"
                + " ORDER BY e._id", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + " | " + c.getString(1) + " | " + c.getLong(2));
            }
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_name TEXT, account_type TEXT,"
                + " calendar_displayName TEXT, visible INTEGER, calendar_color INTEGER, calendar_access_level INTEGER,"
                + " sync_events INTEGER, calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INTEGER)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, eventLocation TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
        db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        switch (uri.getPath()) {
            case "/calendars":
                return "Calendars";
            case "/events":
                return "Events";
            case "/reminders":
                return "Reminders";
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    /** Answers the new row's URI (without the caller's query parameters), whose last segment is its id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : uri.buildUpon().clearQuery().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
