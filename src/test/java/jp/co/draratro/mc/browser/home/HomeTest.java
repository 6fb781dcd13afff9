/*
 * Drives the home page inside WebPageActivity. home takes the HomeUiView in the home content
 * frame, grid finds the shortcut RecyclerView among its children, and bookmarks queries the
 * Bookmark table directly so stored state can be checked apart from the UI. Bookmarks are added
 * through BookmarkHandler before the browser starts, so the grid loads them. In these tests
 * position 0 of the grid holds the preset bookmark, which is why the orderings below skip it.
 * Dragging is driven through the adapter's item-touch helper and callback rather than real
 * gestures.
 */
package jp.co.draratro.mc.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.BrowserTest;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.WebPageActivity;
import jp.co.draratro.mc.browser.WebPageFragment;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.upgrade.UpgradeManager;
import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

/**
 * The home page: shortcut grid, the preset App Center bookmark and hot words.
 */
public class HomeTest extends BrowserTest {
    /**
     * The preset bookmark's URL exactly as stored; the first test finds the row by this string.
     */
    private static final String APP_CENTER_URL = "https://www.appcenter.example/minisite/cross/app/apps/index.htm";

    private static HomeUiView home(WebPageActivity activity) {
        // The home view is taken as the first child of the home content frame.
        return (HomeUiView) ((ViewGroup) activity.findViewById(R.id.fr_content_home)).getChildAt(0);
    }

    private static RecyclerView grid(WebPageActivity activity) {
        HomeUiView home = home(activity);
        for (int i = 0; i < home.getChildCount(); i++) {
            // A child matches only if it is a RecyclerView whose adapter is a
            // HomeShortcutRecyclerAdapter; the first match is returned.
            if (home.getChildAt(i) instanceof RecyclerView
                    && ((RecyclerView) home.getChildAt(i)).getAdapter() instanceof HomeShortcutRecyclerAdapter) {
                return (RecyclerView) home.getChildAt(i);
            }
        }
        // Running out of children fails the test instead of returning null.
        throw new AssertionError("no shortcut grid");
    }

    private static List<String> titles(List<BookmarkBean> beans) {
        List<String> titles = new ArrayList<>();
        for (BookmarkBean bean : beans) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    private static Cursor bookmarks(String selection, String... args) {
        return BrowserDBHelper.getInstance(app()).query("Bookmark", null, selection, args, null, null, null);
    }

    @Test
    public void presetAppCenterBookmarkIsAddedOncePinnedAndShown() {
        WebPageActivity activity = startBrowser().get();
        // Starting the browser alone creates exactly one folder, titled Vendor, which holds the
        // preset.
        try (Cursor folder = bookmarks("isFolder=1")) {
            assertEquals(1, folder.getCount());
            folder.moveToFirst();
            assertEquals("Vendor", folder.getString(folder.getColumnIndex("title")));
        }
        try (Cursor preset = bookmarks("url=?", APP_CENTER_URL)) {
            assertEquals(1, preset.getCount());
            preset.moveToFirst();
            assertEquals("Vendor", preset.getString(preset.getColumnIndex("folderName")));
            // addHomepageStatus 1 pins the preset to the grid, and shortCutIndex 0 puts it first.
            assertEquals(1, preset.getInt(preset.getColumnIndex("addHomepageStatus")));
            assertEquals(0, preset.getInt(preset.getColumnIndex("shortCutIndex")));
            assertNotNull(CommonUtils.base64ToBitmap(preset.getString(preset.getColumnIndex("icon"))));
        }
        // Once this flag is set the preset is not added again: a second upgrade still leaves one
        // row, and after the row is deleted another upgrade leaves none.
        assertTrue(SharePreferenceUtils.getBoolean(app(), "APP_CENTER_BOOKMARK_ADDED", false));
        HomeShortcutRecyclerAdapter adapter = (HomeShortcutRecyclerAdapter) grid(activity).getAdapter();
        assertEquals(APP_CENTER_URL, adapter.getData().get(0).getUrl());

        UpgradeManager.getInstance().startDoUpgrade();
        try (Cursor preset = bookmarks("url=?", APP_CENTER_URL)) {
            assertEquals(1, preset.getCount());
        }
        BrowserDBHelper.getInstance(app()).delete("Bookmark", "url=?", new String[]{APP_CENTER_URL});
        UpgradeManager.getInstance().startDoUpgrade();
        try (Cursor preset = bookmarks("url=?", APP_CENTER_URL)) {
            assertEquals(0, preset.getCount());
        }
    }

    @Test
    public void gridShowsPinnedBookmarksWithIconsOrLetterTilesAndOpensThem() {
        // Pending startup work runs first, before the bookmarks below are inserted.
        settle();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The argument 1 pins the bookmark to the home grid; Unpinned passes 0 and stays out of
        // the grid.
        BookmarkHandler.getInstance().addBookmark("Alpha", "http://alpha.example/", 1,
                app().getString(R.string.root_directory), CommonUtils.bitmapToBase64(icon));
        BookmarkHandler.getInstance().addBookmark("beta", "http://beta.example/", 1, app().getString(R.string.root_directory), "");
        BookmarkHandler.getInstance().addBookmark("Unpinned", "http://unpinned.example/", 0, app().getString(R.string.root_directory), "");
        WebPageActivity activity = startBrowser().get();
        RecyclerView grid = grid(activity);
        HomeShortcutRecyclerAdapter adapter = (HomeShortcutRecyclerAdapter) grid.getAdapter();
        // Three entries: the preset at 0, then Alpha and beta in the order they were added.
        // Unpinned is absent.
        assertEquals(3, adapter.getData().size());
        assertEquals("Alpha", adapter.getData().get(1).getTitle());
        assertEquals("beta", adapter.getData().get(2).getTitle());

        // beta has no icon: a letter tile is rendered, shown and saved
        ImageView tile = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_home_shortcut);
        assertNotNull(tile.getDrawable());
        try (Cursor beta = bookmarks("url=?", "http://beta.example/")) {
            beta.moveToFirst();
            Bitmap saved = CommonUtils.base64ToBitmap(beta.getString(beta.getColumnIndex("icon")));
            // The stored tile is as wide as the attendee_gaw_width dimension, so the generated
            // bitmap was saved at that size.
            assertEquals(app().getResources().getDimensionPixelSize(R.dimen.attendee_gaw_width), saved.getWidth());
        }

        // Outside edit mode, tapping a shortcut loads its URL in the page's WebView.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("http://alpha.example/", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /** What a long press on a grid item does: the item is picked up for dragging. */
    private static RecyclerView.ViewHolder longPress(RecyclerView grid, int position) {
        // Starting the drag through the adapter's ItemTouchHelper takes the place of the gesture,
        // and the test below shows it also puts the adapter into edit mode.
        RecyclerView.ViewHolder held = grid.findViewHolderForAdapterPosition(position);
        ((HomeShortcutRecyclerAdapter) grid.getAdapter()).getDraggableModule().getItemTouchHelper().startDrag(held);
        settle();
        return held;
    }

    private static void drag(RecyclerView grid, int from, int to) {
        // The callback's onMove decides whether a swap is allowed and onMoved applies it; each
        // step below calls them in that order.
        DragAndSwipeCallback callback = ((HomeShortcutRecyclerAdapter) grid.getAdapter()).getDraggableModule().getItemTouchHelperCallback();
        RecyclerView.ViewHolder held = longPress(grid, from);
        // Moves one position at a time toward the target, as a finger passing over each neighbour
        // would. Moving 3 to 1 swaps with 2, then with 1.
        for (int position = from; position != to; position += Integer.signum(to - from)) {
            int next = position + Integer.signum(to - from);
            RecyclerView.ViewHolder target = grid.findViewHolderForAdapterPosition(next);
            // Each step must be accepted by the callback; a refusal fails the test.
            assertTrue(callback.onMove(grid, held, target));
            callback.onMoved(grid, held, position, target, next, 0, 0);
            settle();
        }
        // lifting the finger drops it
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        // A bare ACTION_UP at (0, 0) is dispatched to the grid to end the drag.
        grid.dispatchTouchEvent(up);
        // Advancing the main looper clock by 500 ms runs any tasks delayed up to that long before
        // settle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    @Test
    public void dragReordersAndEditModeUnpins() throws Exception {
        settle();
        for (String title : new String[]{"A", "B", "C"}) {
            BookmarkHandler.getInstance().addBookmark(title, "http://" + title + ".example/", 1,
                    app().getString(R.string.root_directory), "");
        }
        WebPageActivity activity = startBrowser().get();
        RecyclerView grid = grid(activity);
        HomeShortcutRecyclerAdapter adapter = (HomeShortcutRecyclerAdapter) grid.getAdapter();

        // A long press alone enters edit mode.
        longPress(grid, 1);
        assertTrue(adapter.isInEditMode());
        // Dragging C from 3 to 1 turns A, B, C into C, A, B in the stored shortcuts, with the
        // preset untouched at 0.
        drag(grid, 3, 1);
        assertEquals(List.of("Vendor", "C", "A", "B").subList(1, 4), titles(BookmarkHandler.getInstance().getShortcuts()).subList(1, 4));
        // Dragging C back from 1 to 3 restores A, B, C.
        drag(grid, 1, 3);
        assertEquals(List.of("A", "B", "C"), titles(BookmarkHandler.getInstance().getShortcuts()).subList(1, 4));

        // the stored order is what a reload shows
        home(activity).reset();
        // The adapter fetched before the reset is read afterwards, so the reload refills that same
        // adapter.
        settle();
        assertEquals(List.of("A", "B", "C"), titles(adapter.getData()).subList(1, 4));

        // still in edit mode, a tap unpins; the bookmark itself stays
        assertTrue(adapter.isInEditMode());
        // Position 2 is B; in edit mode the tap unpins it instead of opening it.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        assertEquals(List.of("A", "C"), titles(BookmarkHandler.getInstance().getShortcuts()).subList(1, 3));
        try (Cursor b = bookmarks("title=?", "B")) {
            assertEquals(1, b.getCount());
        }

        // The first back press only leaves edit mode and does not finish the activity.
        pressBack(activity);
        assertFalse(adapter.isInEditMode());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingAddressEntryOnAPageReportsNoModeChange() {
        WebPageActivity activity = startBrowser().get();
        // A page is loaded first so that leaving address entry has a page to return to.
        enter(activity, "http://a.example/");
        activity.findViewById(R.id.tv_address).performClick();
        settle();
        WebPageFragment page = fragment(activity);
        List<Integer> modes = new ArrayList<>();
        // Every call is forwarded to the fragment unchanged, and each onModeChange is also
        // recorded for the check below.
        home(activity).setHomeUiCallback(new HomeUiView.HomeUiCallback() {
            public void shortCutReload() { page.shortCutReload(); }
            public void onModeChange(int mode) { modes.add(mode); page.onModeChange(mode); }
            public void onEnter(String url) { page.onEnter(url); }
            public void leaveEnterMode() { page.leaveEnterMode(); }
            public boolean webViewGoBack() { return page.webViewGoBack(); }
        });
        // The address-bar click moved focus into the home page's input field.
        assertTrue(activity.findViewById(R.id.et_home).hasFocus());
        activity.findViewById(R.id.tv_suggestion_cancel).performClick();
        settle();
        // Cancelling entry on a loaded page reports no mode change, and the last loaded URL is
        // still the page's.
        assertEquals(List.of(), modes);
        assertEquals("http://a.example/", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void hotWordsLoadUnderTheSearchAndTheirLinksOpenInTheBrowser() {
        WebPageActivity activity = startBrowser().get();
        // Every child is scanned; if there were several HotWordViews the last would be kept.
        HotWordView hotWords = null;
        for (int i = 0; i < home(activity).getChildCount(); i++) {
            if (home(activity).getChildAt(i) instanceof HotWordView) {
                hotWords = (HotWordView) home(activity).getChildAt(i);
            }
        }
        assertNotNull(hotWords);
        // The hot-word view loads its feed from this URL when the browser starts.
        assertEquals("https://entry.baidu.com/rp/hotword?source_id=YOUR_SOURCE_ID", shadowOf(hotWords).getLastLoadedUrl());

        String hotWord = "https://m.baidu.com/s?word=weather";
        // A hot-word link is overridden, returning true, and opened in the main browser WebView
        // instead.
        assertTrue(shadowOf(hotWords).getWebViewClient().shouldOverrideUrlLoading(hotWords, request(hotWord)));
        settle();
        assertEquals(hotWord, shadowOf(webView(activity)).getLastLoadedUrl());
        // Other links on the same host are not overridden, so they load inside the hot-word view.
        assertFalse(shadowOf(hotWords).getWebViewClient().shouldOverrideUrlLoading(hotWords, request("https://entry.baidu.com/rp/more")));
    }
}
