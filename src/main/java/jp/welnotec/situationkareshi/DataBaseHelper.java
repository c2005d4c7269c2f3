/*
 * Supplies a SQLite database by copying a prebuilt file from the assets into app-private file
 * storage and opening that copy directly. createEmptyDataBase must run before getReadableDatabase
 * or getWritableDatabase. Both getters open the copy at that fixed path and throw Error if it
 * cannot be opened. onCreate and onUpgrade do nothing, so schema and data come only from the asset
 * copy.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase mDataBase;
    private final Context mContext;

    public DataBaseHelper(Context context){
        //コンストラクタ
        super(context, DB_DEFINE.DB_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createEmptyDataBase() throws IOException {
        //assetsフォルダに存在しているDBをコピー
        boolean dbExist = checkDataBaseExists();
        if (!dbExist) {
            try {
                copyDataBaseFromAsset();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }
    private boolean checkDataBaseExists() {
        SQLiteDatabase checkDb = null;
        try {
            final File dbFile = mContext.getFileStreamPath(DB_DEFINE.DATABASE_NAME);
            // Existence is tested by opening read-only; any SQLiteException, such as for a missing
            // file, counts as absent.
            checkDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //データベースはまだ存在していない
        }

        if (checkDb != null) {
            // The probe handle is closed at once, so only the boolean result is kept.
            checkDb.close();
        }
        return checkDb != null;
    }

    private void copyDataBaseFromAsset() throws IOException {
        final InputStream input = mContext.getAssets().open(DB_DEFINE.DATABASE_NAME);
        // MODE_PRIVATE truncates any existing file before the 1024-byte chunks are written.
        final OutputStream output = mContext.openFileOutput(DB_DEFINE.DATABASE_NAME, Context.MODE_PRIVATE);

        final byte[] buffer = new byte[1024];
        int size;
        // read returns -1 at the end of the stream, which ends the loop; a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes.
        while ( (size = input.read(buffer)) > 0) {
            output.write(buffer, 0, size);
        }
        output.flush();
        output.close();
        input.close();
    }

    /**
     * Opens a new read-write connection on each call; the caller owns it and must close it.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {

        SQLiteDatabase db = null;

        try {
            final File dbFile = mContext.getFileStreamPath(DB_DEFINE.DATABASE_NAME);
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            throw new Error("Error opening database");
        }

        return db;
    }

    /**
     * Opens a new read-only connection on each call; the caller owns it and must close it.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {

        SQLiteDatabase db = null;

        try {
            final File dbFile = mContext.getFileStreamPath(DB_DEFINE.DATABASE_NAME);
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            throw new Error("Error opening database");
        }

        return db;
    }

    @Override
    public synchronized void close() {
        // Connections returned by the two getters are not tracked here, so close does not close
        // them.
        if (mDataBase != null)
            mDataBase.close();
        super.close();

    }
}
