/*
 * Stand-in for the device's calendar provider (CalendarContract, authority "com.android.calendar"),
 * which Robolectric does not have. It keeps the events it is given (insert on Events.CONTENT_URI)
 * in memory and answers queries of Events and of Instances ("instances/when/<begin>/<end>": the
 * events that overlap that range, with BEGIN and END taken from DTSTART and DTEND), filtered by a
 * selection of "column = ?" terms joined by AND. Register it in a test with
 * Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY).
 */
package com.lanvilio.stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class CalendarProvider extends ContentProvider {

    private static final String[] EVENT_COLUMNS = {CalendarContract.Events._ID, CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.ALL_DAY};

    private final List<ContentValues> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues event = new ContentValues(values);
        long id = events.size() + 1;
        event.put(CalendarContract.Events._ID, id);
        events.add(event);
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : EVENT_COLUMNS;
        List<String> path = uri.getPathSegments();
        boolean instances = "instances".equals(path.get(0));
        long begin = instances ? Long.parseLong(path.get(2)) : 0;
        long end = instances ? Long.parseLong(path.get(3)) : 0;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues event : events) {
            long start = event.getAsLong(CalendarContract.Events.DTSTART);
            Long stop = event.getAsLong(CalendarContract.Events.DTEND);
            if (stop == null) {
                stop = start;
            }
            if (instances && (start > end || stop < begin)) {
                continue;
            }
            if (!matches(event, selection, selectionArgs)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (CalendarContract.Instances.BEGIN.equals(columns[i])) {
                    row[i] = start;
                } else if (CalendarContract.Instances.END.equals(columns[i])) {
                    row[i] = stop;
                } else {
                    row[i] = event.get(columns[i]);
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** True when the row meets every "column = ?" term of the selection (ContactsProvider's too). */
    static boolean matches(ContentValues event, String selection, String[] args) {
        if (selection == null) {
            return true;
        }
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < terms.length; i++) {
            String column = terms[i].substring(0, terms[i].indexOf('=')).trim();
            if (!String.valueOf(args[i]).equals(event.getAsString(column))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not part of this stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not part of this stand-in");
    }
}
