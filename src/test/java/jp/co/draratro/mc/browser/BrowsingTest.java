/*
 * Robolectric tests that drive WebPageActivity as a user would, through the helpers of
 * BrowserTest. They check the URL the web view last loaded, which views show, the tab state in
 * WvManager, and rows in the Bookmark and History tables. Every test starts the browser afresh.
 * Nothing is fetched: the shadow web view records the last URL, and the tests call the
 * WebViewClient and WebChromeClient callbacks directly to act out a page load.
 */
package jp.co.draratro.mc.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draratro.mc.browser.addbookmark.AddBookmarkActivity;
import jp.co.draratro.mc.browser.bookmark.BookmarkActivity;
import jp.co.draratro.mc.browser.custom.ToolboxDialog;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.download.DownloadActivity;
import jp.co.draratro.mc.browser.history.HistoryActivity;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.settings.SettingsActivity;
import jp.co.draratro.mc.browser.utils.SearchUtil;

/**
 * The browsing screen: address bar, toolbar and Back key, tabs, menu and the history it records.
 */
public class BrowsingTest extends BrowserTest {

    /**
     * True only when all five toolbar buttons are VISIBLE. One INVISIBLE or GONE button makes it
     * false.
     */
    private static boolean toolbarShown(WebPageActivity activity) {
        for (int id : new int[]{R.id.btn_back, R.id.btn_forward, R.id.btn_home, R.id.btn_tabs, R.id.btn_menu}) {
            if (activity.findViewById(id).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs both halves: the home container visible and the page container GONE. An INVISIBLE page
     * container does not count as home.
     */
    private static boolean homeShown(WebPageActivity activity) {
        return activity.findViewById(R.id.fr_content_home).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.fr_content).getVisibility() == View.GONE;
    }

    @Test
    public void addressBarLoadsUrlsBareHostsAndSearches() {
        WebPageActivity activity = startBrowser().get();
        enter(activity, "https://example.com/a?b=c");
        // A full URL is loaded exactly as typed.
        assertEquals("https://example.com/a?b=c", shown(activity));
        assertFalse(homeShown(activity));
        assertTrue(toolbarShown(activity));

        activity.findViewById(R.id.tv_address).performClick();
        settle();
        // Tapping the address bar on a page brings up the home view with the field prefilled with
        // the current URL.
        assertTrue(homeShown(activity));
        assertEquals("https://example.com/a?b=c", ((TextView) activity.findViewById(R.id.et_home)).getText().toString());
        enter(activity, "example.org");
        assertEquals("http://example.org", shown(activity));
        assertTrue(toolbarShown(activity));

        activity.findViewById(R.id.tv_address).performClick();
        settle();
        enter(activity, "hello world");
        // Text with a space is treated as a search. The expected URL comes from SearchUtil, so the
        // test does not depend on the search engine's format.
        assertEquals(SearchUtil.getSearchUrl("hello world"), shown(activity));

        activity.findViewById(R.id.tv_address).performClick();
        settle();
        enter(activity, "   ");
        // Input of spaces only loads a fixed default page rather than searching.
        assertEquals("http://m.baidu.com/?from=1007729p", shown(activity));
    }

    @Test
    public void toolbarAndBackKeyWalkTheTabHistory() {
        WebPageActivity activity = startBrowser().get();
        // A fresh tab has no history, so the back button starts disabled.
        assertFalse(activity.findViewById(R.id.btn_back).isEnabled());
        enter(activity, "http://a.example/");
        enter(activity, "http://b.example/");
        assertTrue(activity.findViewById(R.id.btn_back).isEnabled());

        click(activity.getWindow().getDecorView(), R.id.btn_back);
        assertEquals("http://a.example/", shown(activity));
        assertTrue(activity.findViewById(R.id.btn_forward).isEnabled());
        click(activity.getWindow().getDecorView(), R.id.btn_forward);
        assertEquals("http://b.example/", shown(activity));
        // The Back key on a page with history steps back just like the toolbar button.
        pressBack(activity);
        assertEquals("http://a.example/", shown(activity));

        click(activity.getWindow().getDecorView(), R.id.btn_home);
        assertTrue(homeShown(activity));
        // Back from the home view over a page returns to that same page rather than to the
        // previous one.
        pressBack(activity);
        assertEquals("http://a.example/", shown(activity));
        // From the first page of the tab, Back returns to the home view.
        pressBack(activity);
        assertTrue(homeShown(activity));
        // nothing left to go back to: the task moves to the back instead of finishing
        pressBack(activity);
        // With nothing left to go back to, the activity stays alive.
        assertFalse(activity.isFinishing());

        // stop while loading, reload once loaded
        enter(activity, "http://c.example/");
        WebView page = webView(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // onPageStarted followed by progress 40 acts out a load in progress, which shows the
        // progress bar.
        client.onPageStarted(page, "http://c.example/", null);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_load).getVisibility());
        click(activity.getWindow().getDecorView(), R.id.btn_wv_action);
        // While loading, the action button stops the load. The bar hides and no reload is counted.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_load).getVisibility());
        assertEquals(0, shadowOf(page).getReloadInvocations());
        client.onPageFinished(page, "http://c.example/");
        click(activity.getWindow().getDecorView(), R.id.btn_wv_action);
        // Once the page has finished, the same button reloads, so the count goes from 0 to 1.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    private static RecyclerView tabList(WebPageActivity activity) {
        return activity.findViewById(R.id.recycler_tabs);
    }

    @Test
    public void tabPanelSwitchesClosesAndOpensTabs() {
        WebPageActivity activity = startBrowser().get();
        View screen = activity.getWindow().getDecorView();
        enter(activity, "http://a.example/");
        click(screen, R.id.btn_tabs);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_list).getVisibility());
        // Only one tab is open, yet the list holds two items. Tapping position 1 below leaves two
        // tabs with the home view showing.
        assertEquals(2, tabList(activity).getAdapter().getItemCount());

        tabList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_tabs_num)).getText().toString());
        assertTrue(homeShown(activity));
        // Choosing an item also closes the tab panel.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_list).getVisibility());

        click(screen, R.id.btn_tabs);
        tabList(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals("http://a.example/", shown(activity));
        // Position 0 is the first tab. Switching back to it shows its page again and makes it
        // current.
        assertEquals(0, WvManager.getInstance().getCurrentPosition());

        click(screen, R.id.btn_tabs);
        tabList(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_ri_tabs_close).performClick();
        settle();
        assertEquals(1, WvManager.getInstance().getTabSize());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_tabs_num)).getText().toString());
        // Closing the current tab leaves the other one, the home tab, in front.
        assertTrue(homeShown(activity));

        enter(activity, "http://b.example/");
        click(screen, R.id.btn_tabs);
        tabList(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_ri_tabs_close).performClick();
        settle();
        // closing the last tab leaves a fresh home tab
        assertEquals(1, WvManager.getInstance().getTabSize());
        // Closing the only tab puts a new home tab in its place, so the count stays at 1.
        assertEquals("browser://home", WvManager.getInstance().getCurrentTab().getCurrentItem().getUrl());
        assertTrue(homeShown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tab_list).getVisibility());
    }

    private static ToolboxDialog menu(WebPageActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.btn_menu);
        return (ToolboxDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only the intent its
     * own tap started.
     */
    private static Intent tile(WebPageActivity activity, int id) {
        menu(activity).findViewById(id).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuTilesDoWhatTheyName() {
        ActivityController<WebPageActivity> controller = startBrowser();
        WebPageActivity activity = controller.get();
        enter(activity, "http://a.example/");

        ToolboxDialog menu = menu(activity);
        // For a page that is not bookmarked, only the add tile shows.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_add_bookmark).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_added_bookmark).getVisibility());
        menu.findViewById(R.id.ll_add_bookmark).performClick();
        settle();
        // Tapping a menu tile also dismisses the menu.
        assertFalse(menu.isShowing());
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBookmarkActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("http://a.example/", add.getStringExtra("url"));
        assertEquals("http://a.example/", add.getStringExtra("title"));

        // The bookmark is written straight through the handler. The reopened menu then shows the
        // added state.
        BookmarkHandler.getInstance().addBookmark("A", "http://a.example/", 0, app().getString(R.string.root_directory), "");
        menu = menu(activity);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_added_bookmark).getVisibility());
        menu.findViewById(R.id.ll_added_bookmark).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the dialog deletes the bookmark, so no Bookmark row with this url is left.
        try (Cursor rows = BrowserDBHelper.getInstance(app()).query("Bookmark", null, "url=?", new String[]{"http://a.example/"}, null, null, null)) {
            assertEquals(0, rows.getCount());
        }

        assertEquals(BookmarkActivity.class.getName(), tile(activity, R.id.ll_bookmark).getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), tile(activity, R.id.ll_history).getComponent().getClassName());
        assertEquals(DownloadActivity.class.getName(), tile(activity, R.id.ll_download).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tile(activity, R.id.ll_setting).getComponent().getClassName());
        Intent share = tile(activity, R.id.ll_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a send intent in a chooser. The inner intent carries the page URL as its
        // text.
        assertEquals("http://a.example/", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        tile(activity, R.id.ll_night_mode);
        UiModeManager uiMode = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        // The night tile sets the application night mode through UiModeManager.
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiMode).getApplicationNightMode());
        // the system then recreates the screen in night mode, with the page kept
        RuntimeEnvironment.setQualifiers("+night");
        // Robolectric does not recreate the activity by itself, so the test switches to the night
        // qualifier and recreates it by hand.
        controller.recreate();
        settle();
        activity = controller.get();
        assertEquals("http://a.example/", shown(activity));
        menu = menu(activity);
        // In night mode the night tile hides, and the light tile is the one offered.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_night_mode).getVisibility());
        // Dismissing here makes the next tile call open a new menu instead of finding this one.
        menu.dismiss();
        tile(activity, R.id.ll_light_mode);
        assertEquals(UiModeManager.MODE_NIGHT_NO, shadowOf(uiMode).getApplicationNightMode());

        tile(activity, R.id.ll_quit);
        assertTrue(activity.isFinishing());
        // Quit finishes the activity and closes every tab.
        assertEquals(0, WvManager.getInstance().getTabSize());
    }

    @Test
    public void finishedVisitsAreWrittenToHistory() {
        WebPageActivity activity = startBrowser().get();
        enter(activity, "http://a.example/");
        WebView page = webView(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A visit is recorded once doUpdateVisitedHistory and then onPageFinished arrive for the
        // same URL. about:blank goes through the same steps and is not recorded.
        client.doUpdateVisitedHistory(page, "http://a.example/", false);
        client.onPageFinished(page, "http://a.example/");
        client.doUpdateVisitedHistory(page, "about:blank", false);
        client.onPageFinished(page, "about:blank");
        // a page that never became the visited url is not recorded
        client.onPageFinished(page, "http://other.example/");
        try (Cursor rows = BrowserDBHelper.getInstance(app()).query("History", null, null, null, null, null, null)) {
            // Only the a.example visit makes a row.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("http://a.example/", rows.getString(rows.getColumnIndex("url")));
            // dateHistory is stored as epoch milliseconds in text, so it is parsed and checked to
            // fall within the last minute.
            assertTrue(System.currentTimeMillis() - Long.parseLong(rows.getString(rows.getColumnIndex("dateHistory"))) < 60000);
        }
    }
}
