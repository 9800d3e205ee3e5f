package com.gardebex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in base for the BFC plug-in's providers (a separately installed app, not rebuilt here):
 * one SQLite table that keeps the rows it is given and hands them back as asked. A trailing
 * numeric path segment selects one row by _id.
 */
public abstract class RowStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** The table's columns besides _id, as SQL column definitions. */
    protected abstract String[] columns();

    /** What the host fills in on a new row. */
    protected void defaults(ContentValues values) {
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ", columns()) + ")");
        return true;
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) return selection;
        String byId = "_id = " + Long.parseLong(last);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("rows", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        defaults(row);
        long id = db.insert("rows", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("rows", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("rows", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
