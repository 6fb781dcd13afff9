/*
 * Stores bookmarks in the SQLite "Bookmark" table and tracks which of them are home-page shortcuts
 * and in what order. A row is a shortcut when addHomepageStatus is 1, and its shortCutIndex gives
 * its position; removal resets the index to -1. addBookmark inserts a row and, when it is flagged
 * for the home page, appends it after the highest existing index inside the same transaction.
 * getShortcuts reads the shortcuts sorted by index, and getShortcutAsync runs that read on the app
 * executor. updateShortCutIndex rewrites indices from a reordered list, and updateIcon stores an
 * icon string.
 */
package jp.co.draratro.mc.browser.home;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.WebPageFragment;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.utils.Log;

public class BookmarkHandler {
    /**
     * Stays null until the first getInstance call, which creates it; later calls return the same
     * object.
     */
    private static BookmarkHandler INSTANCE;
    private BrowserDBHelper mDbHelper;
    private static final String TAG = "BookmarkHandler";

    public BookmarkHandler() {
        mDbHelper = BrowserDBHelper.getInstance(App.getInstance());
    }

    public static BookmarkHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BookmarkHandler();
        }
        return INSTANCE;
    }

    /**
     * The insert and the home-page update share one transaction, so the shortcut index is
     * committed only together with the new row. When folderName equals the root-directory string,
     * the column is left out of the insert.
     */
    public void addBookmark(String title, String url, int addHomepageStatus, String folderName, String icon) {
        SQLiteDatabase database = BrowserDBHelper.getInstance(App.getInstance()).getWritableDatabase();
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("url", url);
        contentValues.put("addHomepageStatus", addHomepageStatus);
        contentValues.put("icon", icon);
        // Creation time is stored as milliseconds since the epoch, in text form.
        contentValues.put("addDateBookmark", String.valueOf(new Date().getTime()));
        if (!App.getInstance().getString(R.string.root_directory).equals(folderName)) {
            contentValues.put("folderName", folderName);
        }
        // insert returns the new row id, which addToHomePage uses to find the row it must flag.
        long id = database.insert("Bookmark", null, contentValues);
        Log.d(TAG, "addBookmark: " + id);
        if (addHomepageStatus == 1) {
            addToHomePage(id, database);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Appends the row at the end of the shortcut order by giving it one more than the largest
     * non-negative shortCutIndex, or 0 when there is none. For example, with existing indices 0, 1
     * and 4 the row gets 5. The caller passes its own database so this runs inside the caller's
     * open transaction.
     */
    public void addToHomePage(long id, SQLiteDatabase database) {
        long lastShortCutIndex = 0;
        String[] projection = new String[]{
                "id",
                "shortCutIndex",
        };
        // Sorting ascending puts the largest index on the last row; the ">= 0" filter leaves out
        // rows reset to -1 by removeShortcut.
        Cursor cursor = database.query("Bookmark", projection,
                "shortCutIndex >= ?", new String[]{"0"}, null, null,
                "shortCutIndex");
        // With no matching rows, lastShortCutIndex keeps its starting value of 0.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            lastShortCutIndex = cursor.getLong(cursor.getColumnIndex("shortCutIndex")) + 1;
            Log.d(TAG, "addToHomePage: " + lastShortCutIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "addToHomePage: " + id + ": " + lastShortCutIndex);
        ContentValues contentValues = new ContentValues();
        contentValues.put("addHomepageStatus", 1);
        contentValues.put("shortCutIndex", lastShortCutIndex);
        database.update("Bookmark", contentValues, "id=?", new String[]{String.valueOf(id)});
    }


    /**
     * Builds one bean per shortcut row, in ascending shortCutIndex order. When there are no
     * shortcuts it returns an empty list rather than null.
     */
    public List<BookmarkBean> getShortcuts() {
        Log.d(TAG, "getShortcuts: ");
        List<BookmarkBean> bookmarkBeans = new ArrayList<>();
        String[] args = new String[]{String.valueOf(1)};
        Cursor cursor = mDbHelper.query("Bookmark", null,
                "addHomepageStatus=?", args, null, null,
                "shortCutIndex");
        // moveToFirst comes before the do-while so the first row is read. Column positions are
        // looked up once and reused for every row.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            int idIndex = cursor.getColumnIndex("id");
            int titleIndex = cursor.getColumnIndex("title");
            int urlIndex = cursor.getColumnIndex("url");
            int iconIndex = cursor.getColumnIndex("icon");
            int shortCutIndexIndex = cursor.getColumnIndex("shortCutIndex");
            do {
                BookmarkBean bookmarkBean = new BookmarkBean();

                long id = cursor.getLong(idIndex);
                String title = cursor.getString(titleIndex);
                String url = cursor.getString(urlIndex);
                String icon = cursor.getString(iconIndex);
                int shortCutIndex = cursor.getInt(shortCutIndexIndex);
                bookmarkBean.setId(id);
                bookmarkBean.setTitle(title);
                bookmarkBean.setUrl(url);
                bookmarkBean.setIcon(icon);
                bookmarkBean.setShortCutIndex(shortCutIndex);
                bookmarkBeans.add(bookmarkBean);
            } while (cursor.moveToNext());
            Log.d(TAG, "getShortcuts: " + bookmarkBeans.size());
        }
        if (cursor != null) {
            cursor.close();
        }
        return bookmarkBeans;
    }


    /**
     * Queries on the app executor and posts the list to the handler as MSG_GET_SHORTCUT, so the
     * caller's thread never waits on the database.
     */
    public void getShortcutAsync(Handler handler) {
        // The runnable captures the caller's handler and sends the message from the executor
        // thread; the handler's own looper then delivers it.
        Runnable getShortCutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: ");
                List<BookmarkBean> shortcuts = getShortcuts();
                Message message = new Message();
                message.obj = shortcuts;
                message.what = WebPageFragment.MSG_GET_SHORTCUT;
                handler.sendMessage(message);
            }
        };
        App.getAppExecutor().submit(getShortCutRunnable);
    }

    /**
     * Clearing the flag and setting the index to -1 removes the row from getShortcuts and from
     * addToHomePage's search for the largest index. Other shortcuts keep their indices, so
     * removing 1 from 0, 1, 2 leaves 0 and 2 until updateShortCutIndex rewrites the 2 as 1.
     */
    public void removeShortcut(long id) {
        ContentValues values = new ContentValues();
        values.put("addHomepageStatus", 0);
        values.put("shortCutIndex", -1);
        String[] args = new String[]{String.valueOf(id)};
        mDbHelper.update("Bookmark", values,
                "id=?", args);
    }

    /**
     * Makes each bean's list position its stored index, inside one transaction. For beans whose
     * indices read [0, 2, 1] after a drag, only the second and third rows are written, getting 1
     * and 2.
     */
    public void updateShortCutIndex(List<BookmarkBean> data) {
        Log.d(TAG, "updateShortCutIndex: " + data);
        SQLiteDatabase database = BrowserDBHelper.getInstance(App.getInstance()).getWritableDatabase();
        database.beginTransaction();
        // reuse one ContentValues and only write rows whose position changed
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < data.size(); i++) {
            BookmarkBean bean = data.get(i);
            if (bean.getShortCutIndex() == i) {
                continue;
            }
            long id = bean.getId();
            contentValues.clear();
            contentValues.put("shortCutIndex", i);
            database.update("Bookmark", contentValues, "id=?", new String[]{String.valueOf(id)});
            // Keeps the bean in step with the row, so a later drag compares against the stored
            // order.
            bean.setShortCutIndex(i);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }


    /**
     * Writes the icon string for one row by id and logs how many rows changed, which is 0 when no
     * row has that id.
     */
    public void updateIcon(long bookmarkID, String gaw) {
        ContentValues values = new ContentValues();
        values.put("icon", gaw);
        SQLiteDatabase db = BrowserDBHelper.getInstance(App.getInstance()).getWritableDatabase();

        int update = db.update("Bookmark", values, "id=?", new String[]{String.valueOf(bookmarkID)});
        Log.d(TAG, "updateIcon: " + update);
        db.close();
    }

}
