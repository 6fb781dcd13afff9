/*
 * Finds address-bar suggestions by matching typed text against the title and url columns of the
 * History and Bookmark tables. getInstance lazily builds one shared operator, and its constructor
 * takes a BrowserDBHelper from the application context. Both query methods run the same substring
 * search and turn each row into a SuggestionDetailBean tagged with its source. Each returns null
 * rather than an empty list when nothing matches, so callers must check for null before iterating.
 */
package jp.co.draratro.mc.browser.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.bean.SuggestionDetailBean;
import jp.co.draratro.mc.browser.utils.Log;

public class SuggestionOperator {
    private static final String TAG = "SuggestionOperator";
    private BrowserDBHelper mDBHelper;
    private static SuggestionOperator INSTANCE;

    /**
     * The instance is created lazily without synchronization, and the public constructor still
     * allows further instances.
     */
    public static SuggestionOperator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SuggestionOperator();
        }
        return INSTANCE;
    }

    public SuggestionOperator() {
        // This call also replaces BrowserDBHelper's shared static helper, which the query wrapper
        // goes through.
        mDBHelper = BrowserDBHelper.getInstance(App.getInstance());
    }

    public List<SuggestionDetailBean> queryHistorySuggestion(String input) {
        Log.d(TAG, "queryHistorySuggestion: " + input);
        String[] columns = {
                "title",
                "url"
        };
        // Appended after "title" to form "title like ? OR url like ?", with the same pattern bound
        // to both placeholders.
        String searchCondition = " like ? OR url like ?";
        // Wraps the input for a substring match: "news" becomes "%news%" and matches a title such
        // as "Daily News", because SQLite's LIKE ignores ASCII case. A % or _ typed by the user
        // acts as a wildcard, and a null input becomes "%null%".
        input = "%" + input + "%";
        String[] conditionArgs = {
                input,
                input
        };

        Cursor cursor = mDBHelper.query("History", columns, "title" + searchCondition, conditionArgs, null, null, null);
        Log.d(TAG, "queryHistorySuggestion: get cursor" + cursor);
        // A null cursor (no stored helper) and a result with zero rows both end in null, after any
        // opened cursor is closed.
        if (cursor == null || cursor.getCount() == 0) {
            Log.d(TAG, "queryHistorySuggestion: null");
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        Log.d(TAG, "queryHistorySuggestion: " + cursor.getCount());

        int nameIndex = cursor.getColumnIndex("title");
        int urlIndex = cursor.getColumnIndex("url");

        List<SuggestionDetailBean> historyUrlSet = new ArrayList<>();
        // The count is above zero here, so moveToFirst lands on a row and the do-while reads it
        // before moveToNext advances.
        cursor.moveToFirst();
        do {
            SuggestionDetailBean item = new SuggestionDetailBean();
            item.setSuggestionUrl(cursor.getString(urlIndex));
            item.setSuggestionText(cursor.getString(nameIndex));
            // 1 marks a history suggestion
            item.setType(1);
            Log.d(TAG, "queryHistorySuggestion: " + historyUrlSet);
            historyUrlSet.add(item);
        } while (cursor.moveToNext());
        cursor.close();
        Log.d(TAG, "queryHistorySuggestion: cursorClose");
        return historyUrlSet;
    }

    public List<SuggestionDetailBean> queryBookmarkSuggestion(String input) {
        Log.d(TAG, "queryBookmarkSuggestion: " + input);
        String[] columns = {
                "title",
                "url"
        };
        String searchCondition = " like ? OR url like ?";
        // Same pattern and binding as in queryHistorySuggestion; only the table and the type tag
        // differ.
        input = "%" + input + "%";
        String[] conditionArgs = {
                input,
                input
        };
        Cursor cursor = mDBHelper.query("Bookmark", columns, "title" + searchCondition, conditionArgs, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            Log.d(TAG, "queryBookmarkSuggestion: null");
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        int nameIndex = cursor.getColumnIndex("title");
        int urlIndex = cursor.getColumnIndex("url");

        List<SuggestionDetailBean> restList = new ArrayList<>();
        cursor.moveToFirst();
        do {
            SuggestionDetailBean item = new SuggestionDetailBean();
            item.setSuggestionUrl(cursor.getString(urlIndex));
            item.setSuggestionText(cursor.getString(nameIndex));
            // 0 marks a bookmark suggestion
            item.setType(0);
            Log.d(TAG, "queryBookmarkSuggestion: " + item);
            restList.add(item);
        } while (cursor.moveToNext());
        cursor.close();

        return restList;
    }


}
