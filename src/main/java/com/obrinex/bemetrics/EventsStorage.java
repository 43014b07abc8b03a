/*
 * Keeps event data strings in one SQLite table, each row tagged with a block id, so events are
 * saved one at a time and later read or deleted a group of block ids at a time. The helper creates
 * the table when the database file is first opened, and drops and rebuilds it when the stored
 * version differs from DB_VERSION in either direction. readBlocksIds lists the stored ids, read
 * fetches the data for chosen ids, and delete removes those rows. read and delete build their
 * WHERE clause the same way: one placeholder per id, joined with OR.
 */
package com.obrinex.bemetrics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class EventsStorage extends SQLiteOpenHelper {
    static final String TAG = "bemetrics-es";

    /**
     * _ID comes from BaseColumns and becomes an INTEGER PRIMARY KEY, an alias for SQLite's rowid.
     * New rows normally get increasing ids, and readBlocksIds sorts by that order.
     */
    public abstract static class EventEntry implements BaseColumns {
        public static final String TABLE_NAME = "events";
        public static final String COLUMN_NAME_BLOCK_ID = "blockid";
        public static final String COLUMN_NAME_EVENT_DATA = "data";
    }

    /**
     * Changing this number makes the helper call onUpgrade or onDowngrade on the next open, and
     * both erase every stored event.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "BeMetrics.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * blockid has no unique constraint, so many events can share one block id. The same data
     * string can also be stored more than once.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + EventEntry.TABLE_NAME + " (" +
                    EventEntry._ID + " INTEGER PRIMARY KEY," +
                    EventEntry.COLUMN_NAME_BLOCK_ID + TEXT_TYPE + COMMA_SEP +
                    EventEntry.COLUMN_NAME_EVENT_DATA + TEXT_TYPE +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME;

    /**
     * The database is not opened here. It opens on the first getWritableDatabase or
     * getReadableDatabase call, and a new file triggers onCreate at that point.
     */
    public  EventsStorage(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all stored data and recreates the table
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper throws on a downgrade by default. Routing it through onUpgrade drops
        // and recreates the table instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Each call adds one row, with no check for earlier rows holding the same block id or data.
     */
    public void save(final String blockId, final String data) {
        insert(blockId, data);
    }

    private void insert(final String blockId, final String data) {
        ContentValues values = new ContentValues();
        values.put(EventEntry.COLUMN_NAME_BLOCK_ID, blockId);
        values.put(EventEntry.COLUMN_NAME_EVENT_DATA, data);
        getWritableDatabase().insert(EventEntry.TABLE_NAME, null, values);
    }

    /**
     * Returns the data of every row whose blockid equals any given id. There is no ORDER BY, so
     * the result order is whatever SQLite returns.
     */
    public List<String> read(final List<String> blockIds) {
        String[] projection = {EventEntry.COLUMN_NAME_EVENT_DATA};

        // All placeholders compare the same column, so the order of these bound values does not
        // affect which rows match.
        String[] values = blockIds.toArray(new String[blockIds.size()]);

        // A one-element array lets the lambdas below replace the clause while the captured
        // variable stays effectively final.
        final String[] selection = {EventEntry.COLUMN_NAME_BLOCK_ID + "=?"};

        // Builds "blockid=? OR blockid=? ..." with one placeholder per id
        Observable.just(" OR " + EventEntry.COLUMN_NAME_BLOCK_ID + "=?")
                .filter(x-> blockIds.size() > 1)
                .map(x -> selection[0] + x)
                .doOnNext(x -> selection[0] = x)
                .repeat(Math.max(blockIds.size() - 1, 0))
                .toList()
                .map(x -> selection[0])
                .subscribe(x-> Logger.d(TAG, x.toString()));

        // The Rx chain above has no scheduler, so it runs synchronously and selection[0] is
        // complete by now. For ids ["a","b","c"] it holds three placeholders, matching the three
        // bound values. With one id or none, repeat(0) emits nothing and the single "blockid=?" is
        // kept; with none it stays unbound, so it matches no row.
        Cursor cursor = getReadableDatabase().query(
                EventEntry.TABLE_NAME,
                projection,
                selection[0],
                values,
                null,
                null,
                null
        );

        List<String> res = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The projection holds only the data column, so getColumnIndex finds it at
                    // index 0.
                    res.add(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_EVENT_DATA)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return res;
    }

    /**
     * The distinct flag makes each block id appear once, however many events share it. Rows are
     * sorted by _ID.
     */
    public List<String>  readBlocksIds(){
        String[] projection = {EventEntry.COLUMN_NAME_BLOCK_ID};

        Cursor cursor = getReadableDatabase().query(true,
                EventEntry.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                EventEntry._ID,
                null
        );

        List<String> res = new LinkedList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    res.add(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_BLOCK_ID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Removes every row whose blockid matches any id in the list, together with all its events.
     */
    public void delete(final List<String> blockIds){
        //Define 'where' part of query.
        final String[] selection = {EventEntry.COLUMN_NAME_BLOCK_ID + "=?"};

        String[] selectionArgs = blockIds.toArray(new String[blockIds.size()]);

        // Same builder as in read. For two ids, repeat(1) appends once, giving "blockid=? OR
        // blockid=?" for the two arguments.
        Observable.just(" OR " + EventEntry.COLUMN_NAME_BLOCK_ID + "=?")
                .filter(x-> blockIds.size() > 1)
                .map(x -> selection[0] + x)
                .doOnNext(x -> selection[0] = x)
                .repeat(Math.max(blockIds.size() - 1, 0))
                .toList()
                .map(x -> selection[0])
                .subscribe(x-> Logger.d(TAG, x.toString()));

        // Issue SQL statement.
        getReadableDatabase().delete(EventEntry.TABLE_NAME, selection[0], selectionArgs);
    }

}
