/*
 * Gives static access to one SQLite database built by DataBaseHelper, shared through the static
 * mDbHelper and db fields. setDatabase has to run first. It creates the database and, when the
 * stored app version code differs from the current one, records the new code, deletes a file named
 * DATABASE_NAME from the app files directory and calls createEmptyDataBase again. execute_sql runs
 * one statement and logs any SQLException instead of throwing it. return_sql_result reads one
 * column from the first matching row.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class A_DB {

    public static SQLiteDatabase db;
    public static DataBaseHelper mDbHelper;

    public static void setDatabase(Context _context) {
        mDbHelper = new DataBaseHelper(_context);

        try {
            mDbHelper.createEmptyDataBase();
            check_db(_context);

            String _prev_version = A_Data.loadStringGData(_context, "version_check", "");
            String _current_version = String.valueOf(A_Util.getVersionCode(_context));

            // On first launch the stored value is the default "", so it cannot match a version
            // code and the rebuild runs.
            if(!_current_version.equals(_prev_version)) {

                A_Data.saveStringGData(_context, "version_check", _current_version);

                File _file = new File(_context.getFilesDir(), DB_DEFINE.DATABASE_NAME);
                _file.delete();

                mDbHelper.createEmptyDataBase();
            }

        }
        catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        catch(SQLException sqle){
            throw sqle;
        }
    }

    public static void check_db(Context _context) {
        if(mDbHelper == null) {
            mDbHelper = new DataBaseHelper(_context);
        }
    }

    /**
     * Opens and closes a writable connection on every call and keeps it in the shared db field.
     */
    public static void execute_sql(Context _context, String _sql){
        check_db(_context);
        db = mDbHelper.getWritableDatabase();
        try {
            db.execSQL(_sql);
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        db.close();
    }

    public static void close_db() {
        if(db != null) { db.close(); }
    }

    /**
     * The caller's table, column and where text are inserted as given; _where must be a complete
     * condition.
     */
    public static String return_sql_result(Context _context, String _sql_table, String _return_column, String _where){
        String _sql = "select " + _return_column + " from " + _sql_table + " where " + _where;
        check_db(_context);

        SQLiteDatabase _db = mDbHelper.getWritableDatabase();

        Cursor _cursor = _db.rawQuery(_sql, null);
        String _result = null;

        _cursor.moveToFirst();
        // When no row matches, _result stays null and null is returned.
        if(!_cursor.isAfterLast()) {
            _result = _cursor.getString(_cursor.getColumnIndexOrThrow(_return_column));
        }

        _cursor.close();
        _db.close();

        return _result;
    }
}
