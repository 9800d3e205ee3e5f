/*
 * Stores behaviour rows in a local SQLite table and serves them through the ContentProvider calls.
 * The table is built from COLUMNS, all TEXT, plus an autoincrement id and an INTEGER event type.
 * Every call classifies its uri with BCColumns.URI_MATCHER. query, update and delete go through
 * where, which narrows an ITEM uri to its row, while insert accepts only the DIR uri.
 */
package com.gardebex.bfc.component.behavior.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.gardebex.bfc.component.behavior.share.BCColumns;

/**
 * The app's own behaviour provider (authority &lt;package&gt;.behavior): table userbehavior, the
 * whole table as DIR and one row as ITEM.
 */
public class BehaviorProvider extends ContentProvider {
    private static final String TABLE = "userbehavior";
    /**
     * The TEXT columns of the table; the event type is left out because onCreate declares it as
     * INTEGER itself. SQLiteOpenHelper runs onCreate only for a new database file, so a column
     * added here reaches only databases created afterwards.
     */
    private static final String[] COLUMNS = {
            BCColumns.COLUMN_MA_SERIAL, BCColumns.COLUMN_MA_DEVICE, BCColumns.COLUMN_MA_OSVERSION,
            BCColumns.COLUMN_MA_ROUTERMAC, BCColumns.COLUMN_MA_BRAND, BCColumns.COLUMN_UA_USERID,
            BCColumns.COLUMN_UA_USERNAME, BCColumns.COLUMN_UA_SEX, BCColumns.COLUMN_UA_AGE,
            BCColumns.COLUMN_UA_SCHOOL, BCColumns.COLUMN_UA_GRADE, BCColumns.COLUMN_UA_GRADETYPE,
            BCColumns.COLUMN_UA_SUBJECTS, BCColumns.COLUMN_AA_APPID, BCColumns.COLUMN_AA_APPVER,
            BCColumns.COLUMN_AA_PACKAGENAME, BCColumns.COLUMN_AA_MODULENAME, BCColumns.COLUMN_AA_DAVER,
            BCColumns.COLUMN_EA_EVENTNAME, BCColumns.COLUMN_EA_FUNCTIONNAME, BCColumns.COLUMN_EA_TTIME,
            BCColumns.COLUMN_EA_TVALUE, BCColumns.COLUMN_EA_ACTIVITY, BCColumns.COLUMN_EA_MODULEDETAIL,
            BCColumns.COLUMN_DA_DATAID, BCColumns.COLUMN_DA_DATATITLE, BCColumns.COLUMN_DA_DATAEDITION,
            BCColumns.COLUMN_DA_DATATYPE, BCColumns.COLUMN_DA_DATAGRADE, BCColumns.COLUMN_DA_DATASUBJECT,
            BCColumns.COLUMN_DA_DATAPUBLISHER, BCColumns.COLUMN_DA_DATAEXTEND, BCColumns.COLUMN_OA_EXTEND};
    /**
     * Built in onCreate; the helper opens the database only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Providers start before Application.onCreate, which is where the app sets BCColumns up.
        BCColumns.initForPacketName(getContext().getPackageName());
        mHelper = new Helper(getContext());
        return true;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "userbehavior.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The statement starts with the id column as an autoincrement primary key, then the
            // event type as INTEGER, then one ", name TEXT" for each entry of COLUMNS, and ends
            // with the closing parenthesis appended below.
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (" + BCColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + BCColumns.COLUMN_EA_EVENTTYPE + " INTEGER");
            for (String column : COLUMNS) {
                sql.append(", ").append(column).append(" TEXT");
            }
            db.execSQL(sql.append(')').toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The selection for the uri: as given for DIR, narrowed to the row for ITEM. */
    private static String where(Uri uri, String selection) {
        switch (BCColumns.URI_MATCHER.match(uri)) {
            case BCColumns.DIR:
                return selection;
            case BCColumns.ITEM:
                // For an ITEM uri ending in 5 and the selection a = ? OR b = ?, the result is (a =
                // ? OR b = ?) AND the id test for 5; the parentheses keep the OR from escaping
                // that test.
                String byId = BCColumns._ID + " = " + ContentUris.parseId(uri);
                return selection == null ? byId : "(" + selection + ") AND " + byId;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Unless the caller sorts, rows come back in id order, so the earliest insert comes first.
        return mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args, null, null,
                sortOrder == null ? BCColumns._ID : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (BCColumns.URI_MATCHER.match(uri) != BCColumns.DIR) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 when the row is refused, which becomes a null uri;
        // otherwise the new id is appended to CONTENT_URI.
        return id < 0 ? null : ContentUris.withAppendedId(BCColumns.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // An unknown uri gives null here, instead of the exception that the other calls throw.
        switch (BCColumns.URI_MATCHER.match(uri)) {
            case BCColumns.DIR:
                return BCColumns.CONTENT_TYPE;
            case BCColumns.ITEM:
                return BCColumns.CONTENT_TYPE_ITME;
            default:
                return null;
        }
    }
}
