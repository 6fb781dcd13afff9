/*
 * Adds one preset bookmark, inside a named bookmark folder, to the Bookmark table at most once.
 * upgradeNeeded returns true only when the preference flag is unset and no row has the bookmark's
 * URL. doUpgrade makes sure the folder row exists, adds the bookmark under that folder through
 * BookmarkHandler and then sets the flag. UpgradeManager calls upgradeNeeded before it calls
 * doUpgrade.
 */
package jp.co.draratro.mc.browser.upgrade;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

public class UpgradeAddAppCenterBookmark implements Upgrade {
    private static final String TAG = "UpdaterAddAppCenterBook";

    /**
     * The bookmark itself is added through this handler, while the database helper below handles
     * the existence checks and the folder insert.
     */
    private final BookmarkHandler mBookmarkHandler = BookmarkHandler.getInstance();
    private final BrowserDBHelper mDBHelper = BrowserDBHelper.getInstance(App.getInstance());

    /**
     * Preference key that becomes true once the bookmark is added or found. After that the
     * bookmark is never added again, even if the user deletes it.
     */
    private static final String APP_CENTER_BOOKMARK_ADDED = "APP_CENTER_BOOKMARK_ADDED";

    private static final String TITLE_APP_CENTER = "应用中心首页 | Vendor 官方网站";
    private static final String URL_APP_CENTER = "https://www.appcenter.example/minisite/cross/app/apps/index.htm";
    private static final String TITLE_BOOKMARK_FOLDER = "Vendor";
    /**
     * Icon handed to addBookmark as a data URI string.
     */
    private static final String ICON_BASE64_APP_CENTER = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAAAM/SURBVGiB7Zm/TuswFMY/rq6UkcxZGpiNUomBiRSpgjU7kx+BPEJeAMHIZh6hG0JCSuiIqIzEgsTgLB1JOjKdu9wW+ieOk6ZESP1JZ0gdO+dL7OMv6Q4Awi/mT9sJrMtWQNtsBbTNVkDb/G16QN/3547f398xHo+bvsyM2gIcx8HZ2RlOTk7gui56vZ72/DzP8fLygiRJMBqNcHd3h8/Pz7qXn4NMw7IsCsOQpJTUBHEcE+ecLMsiAMQYoziO58IgL7PEoyiiLMsaSXyRLMtICEFRFC21rS2AMUZKqY0kbkJZfto1wBjDcDiEbdvaOZgkyWxuZ1mGj48PvL6+Avha1Pv7+9jb20Ov1ytdL1UpVKe781mWURRFs/lbNYIgoMFgsPYTKBTAOdcOzBirlfhiOI5DcRw3L0B3dwyrQ6UQQjQrQHdXsiyrPXV0seqaZX1qWQnbtvH29oYwDOH7PizLqjPMEufn55X7FFahyWSi7djpdHB5eTn3W5IkAAApJSaTCfI8x/PzMwDg8fGxNJnxeIzb21u4rlt67pQd/J9Hi4RhuJTgukzthFIKaZpiNBrh6elpba+0cm5ZlrWxnXcRpRQJISgIgjprp7gxDMMfEbAohnPejAAAK/3JTyClNK105SqDIGjFDxmKMJ9vnHPt/rAJBoOBNqfCKqTDsiwcHR2h3++j0+nAdV14nldq+upycHAwM4eLaAVEUTR3fHNzU1rypu6z3+8DALrdLnZ3d2HbNjzPq5L3jOvra1xcXBS2Fz6eRWqWuaXy7Ps+cc5JCGG0tkq8l7kAIcTaAlZFkZFrXABRczZ6MXRPQiegspkbDodgjFXtVkqe54VtSilt30pPgOjrbUzXt0r4vq+dQiU7c3UBU5RSFEUROY5Te0FzzrWeS0qpHUNbRokKm5ZI0xRxHCNNUzw8PBR+kfN9H4eHh/A8D0EQaPeOPM9xfHxcuAfM8iyKNlFKmRYMcwFSSrq6utqoza7xtcNcwPeFGwQBCSEaEyOlpDAMK79ra9eA6ZdmxhhOT0/heR663a6RZUiSBEopxHGM+/v72m9ltcycCVPD953vX+yaYmMCfopf/w/NVkDbbAW0zVZA2/wDtGysCFIweX0AAAAASUVORK5CYII=";

    @Override
    public boolean upgradeNeeded() {
        boolean addedDoNotNeedAgain = SharePreferenceUtils.getBoolean(App.getInstance(), APP_CENTER_BOOKMARK_ADDED, false);
        boolean bookmarkExist = false;
        // Matches on the URL alone, so a row with this URL counts whatever its title or folder.
        Cursor cursor = mDBHelper.query("Bookmark", null, "url=?",
                new String[]{URL_APP_CENTER}, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            bookmarkExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        // For example, an unset flag with no row gives true, an unset flag with a row gives false
        // and also sets the flag below, and a set flag always gives false.
        boolean needUpdate = !(addedDoNotNeedAgain || bookmarkExist);
        // A bookmark added by the user counts as already done
        if (bookmarkExist) {
            SharePreferenceUtils.putBoolean(App.getInstance(), APP_CENTER_BOOKMARK_ADDED, true);
        }
        Log.d(TAG, "updateNeeded: " + needUpdate + " || " + !addedDoNotNeedAgain + " || " + !bookmarkExist);
        return needUpdate;
    }

    @Override
    public void doUpgrade() {
        BookmarkBean bookmarkBean = new BookmarkBean();
        bookmarkBean.setTitle(TITLE_BOOKMARK_FOLDER);
        // Runs first so that the folder the bookmark is filed under exists before the bookmark is
        // added.
        addBookmarkFolder(bookmarkBean);
        // The parent folder is passed by its title, the same one addBookmarkFolder checks for or
        // inserts.
        mBookmarkHandler.addBookmark(TITLE_APP_CENTER, URL_APP_CENTER, 1, TITLE_BOOKMARK_FOLDER, ICON_BASE64_APP_CENTER);
        // Once this is set, later upgradeNeeded calls return false.
        SharePreferenceUtils.putBoolean(App.getInstance(), APP_CENTER_BOOKMARK_ADDED, true);
        Log.d(TAG, "doUpdate: done");
    }

    private void addBookmarkFolder(BookmarkBean bookmarkBean) {
        // A folder is identified by isFolder "1" together with its title, so an existing folder
        // with that title is reused rather than duplicated.
        Cursor cursor = mDBHelper.query("Bookmark", null, "isFolder=? AND title=?", new String[]{"1", TITLE_BOOKMARK_FOLDER}, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            Log.d(TAG, "addBookmarkFolder no vendor folder:");
            ContentValues values = new ContentValues();
            values.put("title", bookmarkBean.getTitle());
            values.put("isFolder", 1);
            // Creation time is stored as epoch milliseconds in text form.
            values.put("addDateFolder", String.valueOf(new Date().getTime()));
            mDBHelper.insert("Bookmark", values);
        } else {
            Log.d(TAG, "addBookmarkFolder have vendor folder: ");
        }
        // Closes the cursor in both branches, and the null check covers a failed query.
        if (cursor != null) {
            cursor.close();
        }
    }

}
