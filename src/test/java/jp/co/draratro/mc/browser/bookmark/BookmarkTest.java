/*
 * Tests the bookmark screens against the real "Bookmark" table. Rows are written through
 * BrowserDBHelper and BookmarkHandler. The tests then open the bookmark list, the browser's
 * bookmark home page, and the add, edit and folder-picker screens. They check both the titles
 * shown in the RecyclerView and the rows stored in the table. fill adds a Work folder holding Doc
 * and a top-level Root bookmark next to the Vendor folder that exists at start. Screens that pick
 * a folder are tested by capturing the intent they start for a result and feeding back a result,
 * without running the picker.
 */
package jp.co.draratro.mc.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.BrowserTest;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.WebPageActivity;
import jp.co.draratro.mc.browser.WvManager;
import jp.co.draratro.mc.browser.addbookmark.AddBookmarkActivity;
import jp.co.draratro.mc.browser.addbookmark.CreateFolderActivity;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

/**
 * Bookmark list and folders, adding, editing and the folder picker.
 */
public class BookmarkTest extends BrowserTest {

    /**
     * Inserts the folder row directly with only a title and isFolder=1, so none of the UI's name
     * checks apply to it.
     */
    private static void addFolder(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("isFolder", 1);
        BrowserDBHelper.getInstance(app()).insert("Bookmark", values);
    }

    /** Work/Doc and a root bookmark, beside the preset Vendor folder. */
    private static void fill() {
        settle();
        addFolder("Work");
        // The fourth argument is the folder title. Passing the localized root_directory string, as
        // for Root, files a bookmark at the top level.
        BookmarkHandler.getInstance().addBookmark("Doc", "http://doc.example/", 0, "Work", "");
        BookmarkHandler.getInstance().addBookmark("Root", "http://root.example/", 0, app().getString(R.string.root_directory), "");
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.bookmark_listview);
    }

    /**
     * Reads each position's title through its bound view holder, so it only works while every item
     * is laid out, which holds for the short lists used with it.
     */
    private static List<String> rows(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_bookmark_title)).getText().toString());
        }
        return titles;
    }

    /**
     * indexOf gives -1 for a missing title, so the row must exist and be laid out.
     */
    private static View row(Activity activity, String title) {
        List<String> titles = rows(activity);
        return list(activity).findViewHolderForAdapterPosition(titles.indexOf(title)).itemView;
    }

    /**
     * With no match the count is 0 and moveToFirst leaves the cursor off the data; the deletion
     * checks rely on that count. Callers close the cursor with try-with-resources.
     */
    private static Cursor bookmark(String title) {
        Cursor cursor = BrowserDBHelper.getInstance(app()).query("Bookmark", null, "title=?", new String[]{title}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    private static String clipboard() {
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static BookmarkActivity openList() {
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void listShowsFoldersFirstOpensThemAndOpensBookmarks() {
        fill();
        startBrowser();
        BookmarkActivity activity = openList();
        // Folders come before bookmarks: Vendor and Work come ahead of Root.
        assertEquals(List.of("Vendor", "Work", "Root"), rows(activity));

        row(activity, "Work").performClick();
        settle();
        // Inside a folder the first row is "../", which leads back up, followed by the folder's
        // bookmarks.
        assertEquals(List.of("../", "Doc"), rows(activity));
        row(activity, "../").performClick();
        settle();
        assertEquals(List.of("Vendor", "Work", "Root"), rows(activity));

        row(activity, "Work").performClick();
        settle();
        // The back key inside a folder returns to the top list instead of finishing the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(List.of("Vendor", "Work", "Root"), rows(activity));
        assertFalse(activity.isFinishing());

        // Opening a bookmark finishes the list and makes its URL the browser's current item, using
        // the browser started above.
        row(activity, "Root").performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals("http://root.example/", WvManager.getInstance().getCurrentItem().getUrl());
    }

    @Test
    public void contextMenusActOnBookmarksAndFolders() {
        fill();
        BookmarkActivity activity = openList();

        contextMenu(row(activity, "Root"), R.string.copy_url);
        assertEquals("http://root.example/", clipboard());
        contextMenu(row(activity, "Root"), R.string.add_to_homepage);
        try (Cursor root = bookmark("Root")) {
            // Adding to the home page sets addHomepageStatus to 1 on the stored row.
            assertEquals(1, root.getInt(root.getColumnIndex("addHomepageStatus")));
        }
        contextMenu(row(activity, "Root"), R.string.edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditBookmarkActivity.class.getName(), edit.getComponent().getClassName());
        contextMenu(row(activity, "Root"), R.string.open_in_new_tab);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://root.example/", open.getDataString());
        // Opening in a new tab sends a VIEW intent and finishes this list, so a new list is opened
        // for the steps below.
        assertTrue(activity.isFinishing());

        activity = openList();
        // Deleting a bookmark needs no confirmation and removes both the row on screen and the
        // stored row.
        contextMenu(row(activity, "Root"), R.string.delete);
        assertFalse(rows(activity).contains("Root"));
        try (Cursor root = bookmark("Root")) {
            assertEquals(0, root.getCount());
        }

        // The rename dialog is tried with a blank name, then the existing name Vendor, then Job.
        // Only Job ends up as the folder's title, and the toast checked afterwards is the
        // duplicate-name message from the Vendor attempt.
        for (String name : new String[]{" ", "Vendor", "Job"}) {
            contextMenu(row(activity, "Work"), R.string.edit_folder);
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.edt_modify_folder_name)).setText(name);
            ((androidx.appcompat.app.AlertDialog) rename).getButton(Dialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertEquals(app().getString(R.string.toast_msg_folder_name_repeat), toast());
        // Root is gone, so only folders remain. Doc's folderName follows the rename to Job.
        assertEquals(List.of("Vendor", "Job"), rows(activity));
        try (Cursor doc = bookmark("Doc")) {
            assertEquals("Job", doc.getString(doc.getColumnIndex("folderName")));
        }

        // Deleting a folder asks for confirmation, and confirming also deletes the bookmarks it
        // holds.
        contextMenu(row(activity, "Job"), R.string.delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Vendor"), rows(activity));
        try (Cursor doc = bookmark("Doc")) {
            assertEquals(0, doc.getCount());
        }
    }

    @Test
    public void bookmarkHomePageFollowsTheToolbar() {
        fill();
        // With homepageIndex set to 2 the browser's home shows the bookmark list, which is why
        // rows() works on WebPageActivity.
        SharePreferenceUtils.putInt(app(), "homepageIndex", 2);
        ActivityController<WebPageActivity> controller = startBrowser();
        WebPageActivity browser = controller.get();
        assertEquals(List.of("Vendor", "Work", "Root"), rows(browser));
        row(browser, "Work").performClick();
        settle();
        assertEquals(List.of("../", "Doc"), rows(browser));
        // Opening a folder is a step in the toolbar history: back returns to the top list and
        // forward reopens the folder.
        assertTrue(browser.findViewById(R.id.btn_back).isEnabled());
        click(browser.getWindow().getDecorView(), R.id.btn_back);
        assertEquals(List.of("Vendor", "Work", "Root"), rows(browser));
        assertTrue(browser.findViewById(R.id.btn_forward).isEnabled());
        click(browser.getWindow().getDecorView(), R.id.btn_forward);
        assertEquals(List.of("../", "Doc"), rows(browser));
        // picking the current tab in the tab panel keeps the open folder
        click(browser.getWindow().getDecorView(), R.id.btn_tabs);
        ((RecyclerView) browser.findViewById(R.id.recycler_tabs)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(List.of("../", "Doc"), rows(browser));
        // and so does coming back to the browser from another screen
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(List.of("../", "Doc"), rows(browser));

        // Opening a bookmark from the home page loads it in the web view and hides the home
        // container.
        row(browser, "Doc").performClick();
        settle();
        assertEquals("http://doc.example/", shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.fr_content_home).getVisibility());
    }

    @Test
    public void forwardReopensTheFolderWhereverTheListIsScrolled() {
        fill();
        // With 30 more folders the list outgrows the screen: 32 folders at positions 0 to 31, then
        // Root at 32.
        for (int i = 0; i < 30; i++) {
            addFolder("F" + i);
        }
        SharePreferenceUtils.putInt(app(), "homepageIndex", 2);
        WebPageActivity browser = startBrowser().get();
        // Position 1 is Work, right after Vendor; the forward check below confirms it.
        list(browser).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        click(browser.getWindow().getDecorView(), R.id.btn_back);
        // Scrolling to the last of the 33 rows takes Work's row off screen before forward is
        // pressed.
        list(browser).scrollToPosition(32);
        settle();
        click(browser.getWindow().getDecorView(), R.id.btn_forward);
        assertEquals(List.of("../", "Doc"), rows(browser));
    }

    @Test
    public void addBookmarkStoresTheRowInThePickedFolder() {
        settle();
        addFolder("Work");
        // The title, url and icon extras fill the form; the location starts at the root directory.
        Intent intent = new Intent(app(), AddBookmarkActivity.class)
                .putExtra("title", "Page").putExtra("url", "http://page.example/").putExtra("icon", "ICON");
        AddBookmarkActivity activity = Robolectric.buildActivity(AddBookmarkActivity.class, intent).setup().get();
        assertEquals("Page", ((TextView) activity.findViewById(R.id.edt_bookmark_title)).getText().toString());
        assertEquals(app().getString(R.string.root_directory), ((TextView) activity.findViewById(R.id.tv_file_location)).getText().toString());

        activity.findViewById(R.id.rl_create_folder).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateFolderActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's answer is fed back directly, naming Work as the folder.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("folderName", "Work"));
        // This is what later sets addHomepageStatus to 1 on the saved row.
        activity.findViewById(R.id.ll_add_to_homepage).performClick();

        ((EditText) activity.findViewById(R.id.edt_bookmark_title)).setText(" ");
        activity.findViewById(R.id.iv_complete).performClick();
        // A blank title is rejected first, then a URL that is not valid. The screen stays open
        // after both.
        assertEquals(app().getString(R.string.toast_msg_bookmark_title_empty), toast());
        ((EditText) activity.findViewById(R.id.edt_bookmark_title)).setText("Page");
        ((EditText) activity.findViewById(R.id.edt_bookmark_url)).setText("not a url");
        activity.findViewById(R.id.iv_complete).performClick();
        assertEquals(app().getString(R.string.toast_msg_url), toast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edt_bookmark_url)).setText("http://page.example/");
        // A valid form finishes the screen and stores the row with the picked folder and the icon
        // extra unchanged.
        activity.findViewById(R.id.iv_complete).performClick();
        assertTrue(activity.isFinishing());
        try (Cursor page = bookmark("Page")) {
            assertEquals("http://page.example/", page.getString(page.getColumnIndex("url")));
            assertEquals("Work", page.getString(page.getColumnIndex("folderName")));
            assertEquals("ICON", page.getString(page.getColumnIndex("icon")));
            assertEquals(1, page.getInt(page.getColumnIndex("addHomepageStatus")));
        }
    }

    @Test
    public void editBookmarkWritesTitleUrlAndFolder() {
        fill();
        ActivityController<BookmarkActivity> controller = Robolectric.buildActivity(BookmarkActivity.class).setup();
        settle();
        BookmarkActivity list = controller.get();
        contextMenu(row(list, "Root"), R.string.edit);
        // The list is paused while the edit screen runs, so resuming it below is like coming back
        // to it.
        controller.pause();
        EditBookmarkActivity activity = Robolectric.buildActivity(EditBookmarkActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(app().getString(R.string.root_directory), ((TextView) activity.findViewById(R.id.tv_choose_file_location)).getText().toString());
        ((EditText) activity.findViewById(R.id.edt_modify_bookmark_title)).setText("Renamed");
        ((EditText) activity.findViewById(R.id.edt_modify_bookmark_url)).setText("renamed.example");
        activity.findViewById(R.id.iv_choose_folder).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("folderName", "Work"));
        activity.findViewById(R.id.iv_complete).performClick();
        assertTrue(activity.isFinishing());
        try (Cursor renamed = bookmark("Renamed")) {
            assertEquals("http://renamed.example", renamed.getString(renamed.getColumnIndex("url")));
            assertEquals("Work", renamed.getString(renamed.getColumnIndex("folderName")));
        }
        // back in the list, the bookmark now sits in Work
        controller.resume();
        settle();
        // Root moved into Work, so only the two folders remain at the top level.
        assertEquals(List.of("Vendor", "Work"), rows(list));
    }

    @Test
    public void folderPickerListsCreatesAndReturnsFolders() {
        settle();
        addFolder("Work");
        CreateFolderActivity activity = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        ListView folders = activity.findViewById(R.id.folder_listview);
        // Three entries: the root directory first, then the Vendor and Work folders.
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals(app().getString(R.string.root_directory), ((TextView) folders.getAdapter().getView(0, null, folders)
                .findViewById(R.id.tv_folder_name)).getText().toString());

        // Tries an empty name, the root directory's own name, the existing Work, and Trips. Only
        // Trips is added, taking the count from 3 to 4.
        for (String name : new String[]{"", app().getString(R.string.root_directory), "Work", "Trips"}) {
            activity.findViewById(R.id.create_new_folder_layout).performClick();
            Dialog create = ShadowDialog.getLatestDialog();
            ((EditText) create.findViewById(R.id.edt_folder_name)).setText(name);
            ((androidx.appcompat.app.AlertDialog) create).getButton(Dialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertEquals(4, folders.getAdapter().getCount());
        try (Cursor trips = bookmark("Trips")) {
            assertEquals(1, trips.getInt(trips.getColumnIndex("isFolder")));
        }

        // Position 3 is Trips, the last entry. Picking it finishes with RESULT_OK and returns its
        // name as folderName.
        folders.performItemClick(null, 3, 3);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Trips", shadowOf(activity).getResultIntent().getStringExtra("folderName"));
    }
}
