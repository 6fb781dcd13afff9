/*
 * Opens each settings screen as its own activity and checks both what it shows and what it stores.
 * open builds and settles a screen, started clicks a row and reports which activity class it
 * launched, and text reads a TextView. pick clicks a row, then an item in the AlertDialog list
 * that row opens. Stored effects are read back through the app's database helper, preference
 * utilities, LocaleManager and CookieManager. Some are also confirmed in a newly started browser.
 */
package jp.co.draratro.mc.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocaleManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.BrowserTest;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.WebPageActivity;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

/**
 * Settings: the hub, general settings, site permissions and About.
 */
public class SettingsTest extends BrowserTest {

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    private static String started(Activity activity, int row) {
        activity.findViewById(row).performClick();
        // Each call takes the next started intent off the queue. A row that starts nothing leaves
        // getNextStartedActivity returning null, and this line then throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the item at that position of the dialog that the row opens. */
    private static void pick(Activity activity, int row, int position) {
        activity.findViewById(row).performClick();
        settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes the child view, its position and an id; the position is passed as
        // the id too.
        items.performItemClick(items.getChildAt(position), position, position);
        settle();
    }

    @Test
    public void hubAndAboutOpenTheirScreens() {
        SettingsActivity hub = open(SettingsActivity.class);
        // Each started call consumes one launch, so the three rows are checked one after another.
        assertEquals(NormalActivity.class.getName(), started(hub, R.id.normal_setting));
        assertEquals(AdvanceActivity.class.getName(), started(hub, R.id.advance_setting));
        assertEquals(AboutActivity.class.getName(), started(hub, R.id.about_setting));
        hub.findViewById(R.id.iv_back).performClick();
        assertTrue(hub.isFinishing());

        AboutActivity about = open(AboutActivity.class);
        assertEquals(PrivacyPolicyActivity.class.getName(), started(about, R.id.privacy_policy));
        assertEquals(ServiceTermActivity.class.getName(), started(about, R.id.service_term));
    }

    @Test
    public void languageIsAppliedToTheAppsStrings() {
        ActivityController<NormalActivity> controller = Robolectric.buildActivity(NormalActivity.class).setup();
        NormalActivity normal = controller.get();
        // With no app locale set, the row shows the language_default label.
        assertEquals(app().getString(R.string.language_default), text(normal, R.id.set_language_type));
        // Item 2 sets zh-CN, item 1 sets en-US and item 0 clears the app locale, as the assertions
        // below show.
        pick(normal, R.id.set_language, 2);
        LocaleManager locales = (LocaleManager) app().getSystemService(Context.LOCALE_SERVICE);
        assertEquals("zh-CN", locales.getApplicationLocales().toLanguageTags());
        assertEquals("简体中文", text(normal, R.id.set_language_type));

        // the system then applies the app's locale and recreates the screen
        RuntimeEnvironment.setQualifiers("zh-rCN");
        controller.recreate();
        normal = controller.get();
        assertEquals("简体中文", text(normal, R.id.set_language_type));
        // The clear-data row's first child is its label, now taken from the Chinese resources.
        assertEquals("清除数据", ((TextView) ((ViewGroup) normal.findViewById(R.id.clear_data)).getChildAt(0)).getText().toString());

        pick(normal, R.id.set_language, 1);
        assertEquals("en-US", locales.getApplicationLocales().toLanguageTags());
        pick(normal, R.id.set_language, 0);
        // Choosing the default leaves the application locale list empty.
        assertTrue(locales.getApplicationLocales().isEmpty());
    }

    @Test
    public void homePageChoiceIsWhereTheHomeButtonGoes() {
        NormalActivity normal = open(NormalActivity.class);
        // Home page option 1 makes the home button load about:blank, as the browser check below
        // shows.
        pick(normal, R.id.home_page, 1);
        assertEquals(app().getResources().getStringArray(R.array.home_page)[1], text(normal, R.id.set_home_page));
        WebPageActivity browser = startBrowser().get();
        enter(browser, "http://a.example/");
        click(browser.getWindow().getDecorView(), R.id.btn_home);
        assertEquals("about:blank", shown(browser));

        // Option 3 opens a dialog for a custom address.
        pick(normal, R.id.home_page, 3);
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.edt_webpage_url)).setText("not a url");
        custom.findViewById(R.id.tv_confirm).performClick();
        // Text that is not a URL gets the toast_msg_url toast, and the dialog stays open.
        assertEquals(app().getString(R.string.toast_msg_url), toast());
        assertTrue(custom.isShowing());
        ((EditText) custom.findViewById(R.id.edt_webpage_url)).setText("example.com");
        custom.findViewById(R.id.tv_confirm).performClick();
        assertFalse(custom.isShowing());
        assertEquals("example.com", text(normal, R.id.set_home_page));

        browser = startBrowser().get();
        click(browser.getWindow().getDecorView(), R.id.btn_home);
        assertEquals("http://example.com", shown(browser));
    }

    @Test
    public void fontSizeAndSwitchesAreStoredAndApplied() {
        WebPageActivity browser = startBrowser().get();
        enter(browser, "http://a.example/");
        NormalActivity normal = open(NormalActivity.class);
        normal.findViewById(R.id.font_size).performClick();
        Intent fontSize = shadowOf(normal).getNextStartedActivityForResult().intent;
        FontSizeActivity sizes = Robolectric.buildActivity(FontSizeActivity.class, fontSize).setup().get();
        ((SeekBar) sizes.findViewById(R.id.seekbar)).setProgress(3);
        // Moving the seek bar to step 3 stores a textZoom of 150 at once, before any result is
        // returned.
        assertEquals(150, SharePreferenceUtils.getFontSizeInt(app(), "textZoom"));
        // The font-size screen's result intent is delivered to the settings screen here, and the
        // label updates from it.
        shadowOf(normal).receiveResult(fontSize, Activity.RESULT_OK, shadowOf(sizes).getResultIntent());
        assertEquals(app().getString(R.string.font_size_large), text(normal, R.id.set_font_size));

        ((SwitchMaterial) normal.findViewById(R.id.sw_js_enable)).setChecked(false);
        ((SwitchMaterial) normal.findViewById(R.id.sw_ads_block)).setChecked(false);
        // Clicking this row turns the query-packages setting off, stored as false and shown as an
        // unchecked switch on reopening.
        normal.findViewById(R.id.cons_privacy_query_package).performClick();
        assertFalse(SharePreferenceUtils.getBoolean(app(), "jsEnable", true));
        assertFalse(SharePreferenceUtils.getBoolean(app(), "adsBlockStatus", true));
        assertFalse(SharePreferenceUtils.getBoolean(app(), "SP_QUERY_PACKAGES_ENABLE", true));

        // back in the browser, the page takes the new settings
        browser = startBrowser().get();
        // The new browser's WebView takes the stored zoom and JavaScript setting.
        assertEquals(150, webView(browser).getSettings().getTextZoom());
        assertFalse(webView(browser).getSettings().getJavaScriptEnabled());
        NormalActivity reopened = open(NormalActivity.class);
        assertEquals(app().getString(R.string.font_size_large), text(reopened, R.id.set_font_size));
        assertFalse(((SwitchMaterial) reopened.findViewById(R.id.sw_query_package)).isChecked());
    }

    @Test
    public void clearDataClearsWhatIsTicked() {
        ContentValues visit = new ContentValues();
        visit.put("title", "A");
        visit.put("url", "http://a.example/");
        visit.put("dateHistory", String.valueOf(System.currentTimeMillis()));
        BrowserDBHelper.getInstance(app()).insert("History", visit);
        // Permissions are stored per host and type; here VIDEO is granted for cam.example.
        BrowserPermissionDBOperator.getInstance().updatePermission("cam.example", "VIDEO", true);
        CookieManager.getInstance().setCookie("http://a.example/", "id=1");

        NormalActivity normal = open(NormalActivity.class);
        normal.findViewById(R.id.clear_data).performClick();
        settle();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView kinds = choices.getListView();
        // Item 0 starts ticked and item 2, history, starts unticked.
        assertTrue(kinds.isItemChecked(0));
        assertFalse(kinds.isItemChecked(2));
        // After item 3 is ticked and the dialog confirmed, cookies and the cam.example permission
        // are gone while the history row remains.
        kinds.performItemClick(kinds.getChildAt(3), 3, 3);
        choices.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertNull(BrowserPermissionDBOperator.getInstance().getWebHostPermissionBean("cam.example"));
        assertNull(BrowserPermissionDBOperator.getInstance().getPermissionMap().get("cam.example"));
        try (Cursor history = BrowserDBHelper.getInstance(app()).query("History", null, null, null, null, null, null)) {
            assertEquals(1, history.getCount());
        }

        // the choice is kept for next time; now history is ticked too
        normal.findViewById(R.id.clear_data).performClick();
        settle();
        choices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choices.getListView().isItemChecked(3));
        // Ticking item 2, history, makes this confirm empty the History table.
        choices.getListView().performItemClick(choices.getListView().getChildAt(2), 2, 2);
        choices.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        try (Cursor history = BrowserDBHelper.getInstance(app()).query("History", null, null, null, null, null, null)) {
            assertEquals(0, history.getCount());
        }
    }

    @Test
    public void exportWritesTheBookmarksFileAndDefaultBrowserOpensTheSystemScreen() throws Exception {
        // Pending startup work runs first, before the bookmarks are written.
        settle();
        ContentValues folder = new ContentValues();
        folder.put("title", "Work");
        folder.put("isFolder", 1);
        // ADD_DATE is copied verbatim from this column into the exported H3 tag.
        folder.put("addDateFolder", "100");
        BrowserDBHelper.getInstance(app()).insert("Bookmark", folder);
        // The title and URL contain characters that need HTML escaping, checked below as &lt;,
        // &gt; and &amp;.
        BookmarkHandler.getInstance().addBookmark("Doc <1>", "http://doc.example/?a=1&b=2", 0, "Work", "");
        BookmarkHandler.getInstance().addBookmark("Root", "http://root.example/", 0, app().getString(R.string.root_directory), "");

        NormalActivity normal = open(NormalActivity.class);
        normal.findViewById(R.id.export_data).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        // The export goes to the public Downloads directory, and exactly one file is expected
        // there.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        // The name is bookmarks_, then 8 digits, an underscore and 6 digits, then .html.
        assertTrue(files[0].getName().matches("bookmarks_\\d{8}_\\d{6}\\.html"));
        String html = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<!DOCTYPE NETSCAPE-Bookmark-file-1>"));
        assertTrue(html.contains("<H3 ADD_DATE=\"100\">Work</H3>"));
        assertTrue(html.contains("<A HREF=\"http://doc.example/?a=1&amp;b=2\""));
        assertTrue(html.contains(">Doc &lt;1&gt;</A>"));
        // The folder heading precedes its bookmark, so the bookmark is written under its folder.
        assertTrue(html.indexOf("Work</H3>") < html.indexOf("Doc &lt;1&gt;"));
        assertTrue(html.contains("<A HREF=\"http://root.example/\""));
        assertEquals(app().getString(R.string.toast_msg_bookmark_save), toast());

        normal.findViewById(R.id.set_default_browser).performClick();
        // The default-browser row starts the system's manage-default-apps settings by action
        // string.
        assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS", shadowOf(normal).getNextStartedActivity().getAction());
    }

    private static List<String> hosts(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.webHost_recycler);
        List<String> hosts = new ArrayList<>();
        // Children without a tv_web_host view are skipped, so only host rows are collected.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView host = list.getChildAt(i).findViewById(R.id.tv_web_host);
            if (host != null) {
                hosts.add(host.getText().toString());
            }
        }
        return hosts;
    }

    @Test
    public void sitePermissionsCanBeChangedAndDeleted() {
        // as the browser's permission prompt and pop-up question store them
        BrowserPermissionDBOperator.getInstance().updatePermission("pop.example", "WEBKIT_POPUP_WINDOW", false);
        BrowserPermissionDBOperator.getInstance().updatePermission("cam.example", "VIDEO", true);
        AdvanceActivity advance = open(AdvanceActivity.class);
        assertEquals(WebsitePermissionSettingsActivity.class.getName(), started(advance, R.id.website_permission));

        WebsitePermissionSettingsActivity sites = open(WebsitePermissionSettingsActivity.class);
        // cam.example is listed first even though pop.example was stored first.
        assertEquals(List.of("cam.example", "pop.example"), hosts(sites));
        ((RecyclerView) sites.findViewById(R.id.webHost_recycler)).getChildAt(0).performClick();
        Intent site = shadowOf(sites).getNextStartedActivity();
        assertEquals("cam.example", site.getStringExtra("webHost"));

        PermissionSettingActivity camera = Robolectric.buildActivity(PermissionSettingActivity.class, site).setup().get();
        SwitchMaterial cameraSwitch = camera.findViewById(R.id.sw_permission_camera);
        // Only switches for permissions the host has are visible; cam.example has only VIDEO, so
        // microphone and block are hidden.
        assertEquals(View.VISIBLE, cameraSwitch.getVisibility());
        assertTrue(cameraSwitch.isChecked());
        assertEquals(View.GONE, camera.findViewById(R.id.sw_permission_microphone).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.sw_permission_block).getVisibility());
        // Turning the switch off writes to the permission store at once, with no save step.
        cameraSwitch.setChecked(false);
        assertFalse(BrowserPermissionDBOperator.getInstance().getWebHostPermissionBean("cam.example").getPermissionStatus("VIDEO"));

        ((RecyclerView) sites.findViewById(R.id.webHost_recycler)).getChildAt(1).performLongClick();
        // Long-pressing pop.example opens a dialog whose delete entry removes the host's whole
        // record from the list and the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_permission_delete).performClick();
        settle();
        assertEquals(List.of("cam.example"), hosts(sites));
        assertNull(BrowserPermissionDBOperator.getInstance().getWebHostPermissionBean("pop.example"));
    }
}
