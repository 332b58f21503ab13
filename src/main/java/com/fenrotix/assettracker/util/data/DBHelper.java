/*
 * Wraps one SQLite database, opening it for writing in the constructor and keeping it in the
 * public db field, which every method and outside callers use directly. onCreate and onUpgrade do
 * nothing, so a new database file has no tables until a caller runs DDL through executeDDL. Query
 * methods return open cursors that the caller must close.
 */
package com.fenrotix.assettracker.util.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.fenrotix.assettracker.util.Constants;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {
    private HashMap<String, String> _tableMap;
    public SQLiteDatabase db;

    public DBHelper(Context _context) {
        super(_context, Constants.DB_NAME, null, Constants.DB_VERSION);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        db.close();
        super.close();
        if (_tableMap != null) _tableMap = null;
    }


    public boolean insertRow(String tableName, ContentValues cv) throws Throwable {
        return executeDML(tableName, cv);
    }

    /**
     * insert returns the new row id, or -1 when the insert fails. Exceptions are caught and
     * printed, so a caller only ever sees false and never an exception.
     */
    public boolean executeDML(String tableName, ContentValues cv) {
        boolean executed = false;
        try {
            int val = (int) db.insert(tableName, null, cv);
            if (val == -1) {
                executed = false;
            } else {
                executed = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return executed;
    }


    /**
     * Runs any statement that returns no rows, including the INSERT and DELETE statements other
     * classes pass here. Errors reach the caller.
     */
    public void executeDDL(String sql) throws Throwable {
        try {
            db.execSQL(sql);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * The where clause is raw SQL with no bind arguments, and a null clause updates every row.
     * Returns true when at least one row changed.
     */
    public boolean updateRow(String tableName, ContentValues cv, String where) {
        int val = db.update(tableName, cv, where, null);
        return (val > 0);
    }


    public Cursor executeSQL(String sql) {
        return db.rawQuery(sql, null);
    }


    public Cursor getAll(String tableName) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);
        return qb.query(db, null, null, null, null, null, null);
    }

    public Cursor getSelectiveRows(String tableName, String[] columnList,
                                   String whereClause, String groupBy, String havingClause, String orderBy) {
        SQLiteQueryBuilder mqb = new SQLiteQueryBuilder();
        mqb.setTables(tableName);
        return mqb.query(db, columnList, whereClause, null, groupBy,
                havingClause, orderBy);
    }
}
