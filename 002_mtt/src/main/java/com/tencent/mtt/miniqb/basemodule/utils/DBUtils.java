/*
 * Thin wrappers that pass each call straight to SQLiteDatabase and let its exceptions propagate.
 * Two helpers hold logic of their own: endTransaction marks the open transaction successful before
 * ending it, so the writes commit, and exist asks sqlite_master whether a table of that name is
 * present. Calls to beginTransaction and endTransaction go in pairs around the writes they should
 * commit together.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

    public static void execSQL(SQLiteDatabase db, String sql) throws Exception {
        db.execSQL(sql);
    }

    /**
     * The new row's id, or -1 when the row could not be inserted.
     */
    public static int insert(SQLiteDatabase db, String table, ContentValues values) throws Exception {
        return (int) db.insert(table, null, values);
    }

    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs)
            throws Exception {
        return db.delete(table, whereClause, whereArgs);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause,
                             String[] whereArgs) throws Exception {
        return db.update(table, values, whereClause, whereArgs);
    }

    public static Cursor query(SQLiteDatabase db, String sql) throws Exception {
        return db.rawQuery(sql, null);
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
                               String[] selectionArgs, String orderBy) throws Exception {
        // Group-by and having are passed as null, so rows come back ungrouped; null columns return
        // every column.
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public static Cursor query(SQLiteDatabase db, String table, String selection, String orderBy)
            throws Exception {
        return db.query(table, null, selection, null, null, null, orderBy);
    }

    public static void beginTransaction(SQLiteDatabase db) throws Exception {
        db.beginTransaction();
    }

    /**
     * Commits what was written since beginTransaction; nothing happens outside a transaction.
     */
    public static void endTransaction(SQLiteDatabase db) throws Exception {
        // Without this check, setTransactionSuccessful would throw IllegalStateException when no
        // transaction is open.
        if (!db.inTransaction()) {
            return;
        }
        try {
            db.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction even if marking success throws, and in that
            // case the writes roll back.
            db.endTransaction();
        }
    }

    public static boolean exist(SQLiteDatabase db, String table) throws Exception {
        Cursor c = null;
        try {
            // The table name is bound as an argument, and count(*) yields one row, holding 0 when
            // no such table exists.
            c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] { table });
            return c != null && c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
