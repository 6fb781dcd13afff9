/*
 * Exercises the history screen against rows written straight into the History table. visit inserts
 * a row, open launches HistoryActivity and lets pending work run, and rows reads the titles of the
 * list's attached children in order. The tests check newest-first ordering, day grouping and
 * header spacing, and opening a row into WvManager's current tab. They also cover the context
 * menu's copy, delete and new-tab actions, and clear-all with its empty state.
 */
package jp.co.draratro.mc.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.BrowserTest;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.WvManager;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.utils.DateUtil;

/**
 * The history list: visits newest first under day headers, open, context menu, clear all.
 */
public class HistoryTest extends BrowserTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static void visit(String title, String url, long time) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // The visit time is stored as a decimal string of epoch milliseconds.
        values.put("dateHistory", String.valueOf(time));
        BrowserDBHelper.getInstance(app()).insert("History", values);
    }

    private static RecyclerView list(HistoryActivity activity) {
        return activity.findViewById(R.id.history_listview);
    }

    private static List<String> rows(HistoryActivity activity) {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so the result is what the list has on screen, not the
        // whole adapter.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            TextView title = list(activity).getChildAt(i).findViewById(R.id.tv_history_title);
            rows.add(title.getText().toString());
        }
        return rows;
    }

    private static HistoryActivity open() {
        // setup() takes the activity through create, start, resume and visible, so the list is
        // attached before settle() lets posted work run.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void visitsAreListedNewestFirstUnderDayHeaders() {
        startBrowser();
        long now = System.currentTimeMillis();
        // One millisecond older than Latest keeps this visit on today but second in order, sharing
        // Latest's header.
        visit("Older today", "http://older.example/", now - 1);
        // Three days back falls on an earlier date, so this row starts a second group with a date
        // header.
        visit("Earlier", "http://earlier.example/", now - 3 * DAY);
        visit("Latest", "http://latest.example/", now);
        HistoryActivity activity = open();
        assertEquals(List.of("Latest", "Older today", "Earlier"), rows(activity));

        HistoryAdapter adapter = (HistoryAdapter) list(activity).getAdapter();
        assertTrue(adapter.isItemHeader(0));
        assertFalse(adapter.isItemHeader(1));
        assertTrue(adapter.isItemHeader(2));
        assertEquals(app().getString(R.string.today), adapter.getGroupName(0));
        assertEquals(DateUtil.timeToDateStr(now - 3 * DAY), adapter.getGroupName(2));
        // the headers take their room above the first row of each day, a line above the others
        RecyclerView.LayoutManager layout = list(activity).getLayoutManager();
        // The 46dp header converted to pixels and rounded to nearest: 46 px at density 1.0, 92 px
        // at density 2.0 (92.5 truncated).
        int header = (int) (46 * app().getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(header, layout.getTopDecorationHeight(list(activity).getChildAt(0)));
        // A row that does not start a day gets a 1-pixel offset, whatever the density.
        assertEquals(1, layout.getTopDecorationHeight(list(activity).getChildAt(1)));
        assertEquals(header, layout.getTopDecorationHeight(list(activity).getChildAt(2)));

        // Tapping a row finishes the screen and puts the row's URL into the current tab.
        list(activity).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("http://older.example/", WvManager.getInstance().getCurrentItem().getUrl());
    }

    @Test
    public void contextMenuOpensCopiesAndDeletesAndClearAllEmptiesTheList() {
        long now = System.currentTimeMillis();
        visit("One", "http://one.example/", now - 2000);
        visit("Two", "http://two.example/", now - 1000);
        visit("Three", "http://three.example/", now);
        HistoryActivity activity = open();

        // Position 1 is Two, the middle visit by time.
        contextMenu(list(activity).findViewHolderForAdapterPosition(1).itemView, R.string.copy_url);
        assertEquals("http://two.example/",
                ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        contextMenu(list(activity).findViewHolderForAdapterPosition(1).itemView, R.string.delete);
        assertEquals(List.of("Three", "One"), rows(activity));
        // a frame drawn after the rows change, before the list is laid out again
        list(activity).getAdapter().notifyDataSetChanged();
        list(activity).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The database is checked only after settle(), so any deletion still pending on the main
        // looper has run.
        settle();
        try (Cursor rows = BrowserDBHelper.getInstance(app()).query("History", null, "url=?", new String[]{"http://two.example/"}, null, null, null)) {
            assertEquals(0, rows.getCount());
        }

        // After the delete the list reads Three, One, so position 0 is Three.
        contextMenu(list(activity).findViewHolderForAdapterPosition(0).itemView, R.string.open_in_new_tab);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://three.example/", open.getDataString());
        assertTrue(activity.isFinishing());

        // The first screen finished when the new tab opened, so a fresh one is started for
        // clear-all.
        activity = open();
        activity.findViewById(R.id.tv_clear_all_history).performClick();
        // Clear-all asks first; the click on the latest dialog's confirm button is what empties
        // the table.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_confirm);
        try (Cursor rows = BrowserDBHelper.getInstance(app()).query("History", null, null, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.rl_clear_all_history).getVisibility());
        assertTrue(activity.findViewById(R.id.tv_no_data).isShown());
    }

    @Test
    public void anEmptyHistoryShowsTheEmptyView() {
        // Nothing is inserted, so the screen shows the empty view and hides the clear-all bar.
        HistoryActivity activity = open();
        assertTrue(activity.findViewById(R.id.tv_no_data).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_clear_all_history).getVisibility());
    }
}
