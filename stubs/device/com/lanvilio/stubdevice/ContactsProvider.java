/*
 * Stand-in for the device's contacts provider (ContactsContract, authority "com.android.contacts"),
 * which Robolectric does not have. It keeps the rows it is given in memory, one table per first
 * path segment (raw_contacts, data, ...), each row with its own _id; an insert answers the row's
 * URI, so that applyBatch (ContentProvider's own) hands the new raw contact's id to the rows that
 * refer back to it. Queries answer a table's rows, filtered by a selection of "column = ?" terms
 * joined by AND. Register it in a test with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.lanvilio.stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().get(0);
        if (!tables.containsKey(name)) {
            tables.put(name, new ArrayList<ContentValues>());
        }
        return tables.get(name);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        ContentValues row = new ContentValues(values);
        long id = rows.size() + 1;
        row.put(BaseColumns._ID, id);
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection throws here, unlike the real provider, which answers all columns;
        // sortOrder is ignored.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : table(uri)) {
            if (CalendarProvider.matches(row, selection, selectionArgs)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The real provider updates; this stub throws.
        throw new UnsupportedOperationException("update is not part of this stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not part of this stand-in");
    }
}
