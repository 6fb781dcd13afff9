/*
 * Opens the app's SQLite file "browser.db" at schema version 1 and creates its Bookmark, History
 * and Permission tables the first time it is opened. getInstance builds a new helper on every call
 * and stores it in a static field. The instance wrappers (execSQL, rawQuery, insert, update,
 * delete, query, clear) act through that static helper rather than through this, so they reach
 * whichever helper was built last. When the field is null they do nothing or return null, -1 or 0.
 * A version change runs onUpgrade, which drops and rebuilds every table.
 */
package jp.co.draratro.mc.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.draratro.mc.browser.utils.Log;

public class BrowserDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "BrowserDBHelper";
    /**
     * Set only by getInstance and read by every wrapper method.
     */
    private static BrowserDBHelper browserDBHelper;

    private BrowserDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static BrowserDBHelper getInstance(Context context) {
        // There is no reuse check, so each call replaces the stored helper and the wrappers of
        // every instance switch to the new one.
        browserDBHelper = new BrowserDBHelper(context, "browser.db", null, 1);
        return browserDBHelper;
    }

    private static final String CREATE_BOOKMARK = "create table Bookmark( " +
            "id integer primary key autoincrement, " +
            "addHomepageStatus integer not null default 0, " +
            "title text, " +
            "folderName text, " +
            "isFolder integer not null default 0, " +
            "url text, " +
            "icon text, " +
            "addDateBookmark text, " +
            "addDateFolder text, " +
            "shortCutIndex integer default -1)";

    private static final String CREATE_HISTORY = "create table History( " +
            "id integer primary key autoincrement, " +
            "dateHistory text, " +
            "title text, " +
            "url text)";

    private static final String CREATE_PERMISSION = "create table IF NOT EXISTS Permission ( " +
            "id integer primary key autoincrement, " +
            "webHost text NOT NULL, " +
            "permission txt NOT NULL, " +
            "granted integer NOT NULL default -2)";


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate: start");
        // All three tables are created in one transaction, so they are committed only once
        // setTransactionSuccessful has run.
        db.beginTransaction();
        db.execSQL(CREATE_BOOKMARK);
        db.execSQL(CREATE_HISTORY);
        db.execSQL(CREATE_PERMISSION);
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d(TAG, "onCreate: end");
    }


    public void execSQL(@NonNull String sql, @Nullable Object[] bindArgs) {
        if (browserDBHelper != null) {
            browserDBHelper.getWritableDatabase().execSQL(sql, bindArgs);
        }
    }

    public Cursor rawQuery(@NonNull String sql, @Nullable String[] selectionArgs) {
        if (browserDBHelper != null) {
            return browserDBHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        } else {
            return null;
        }
    }

    /**
     * Returns the new row id, or -1 both when no helper is stored and when SQLite rejects the
     * insert, so callers cannot tell the two cases apart.
     */
    public long insert(@NonNull String table, @Nullable ContentValues values) {
        if (browserDBHelper != null) {
            return browserDBHelper.getWritableDatabase().insert(table, null, values);
        } else {
            return -1;
        }
    }

    /**
     * The affected-row count from SQLite is dropped, so callers get no result back.
     */
    public void update(@NonNull String table, @Nullable ContentValues values, @Nullable String whereClause, @Nullable String[] whereArgs) {
        if (browserDBHelper != null) {
            browserDBHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Returns the number of rows removed, and also 0 when no helper is stored.
     */
    public int delete(@NonNull String table, @Nullable String whereClause, @Nullable String[] whereArgs) {
        if (browserDBHelper != null) {
            return browserDBHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
        }
        return 0;
    }

    /**
     * Returns a cursor that the caller must close, or null when no helper is stored.
     */
    @Nullable
    public Cursor query(@NonNull String table, @Nullable String[] columns, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String groupBy, @Nullable String having, @Nullable String orderBy) {
        if (browserDBHelper != null) {
            return browserDBHelper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } else {
            return null;
        }
    }

    /**
     * Any version change discards all bookmarks, history and permissions. onCreate's own
     * transaction nests inside this one, so the drops and the re-creation commit together.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        db.execSQL("drop table if exists Bookmark");
        db.execSQL("drop table if exists History");
        db.execSQL("drop table if exists Permission");
        onCreate(db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Closes the stored helper's database; a later wrapper call reopens it through
     * getWritableDatabase or getReadableDatabase.
     */
    public void clear() {
        if (browserDBHelper != null) {
            browserDBHelper.close();
        }
    }


}
