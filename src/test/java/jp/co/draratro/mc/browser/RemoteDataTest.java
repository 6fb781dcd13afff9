/*
 * Tests how the browser fetches its ad-block hosts list and its network search suggestions, with
 * RemoteDataStub serving and with it stopped. Each test launches the browser through the inherited
 * startBrowser and calls settle() so queued work has run before anything is checked. State carries
 * across launches inside a test: the local hosts.txt in the app's files directory, and the "etag"
 * preference. Which list is in force is judged by asking the page's chrome client whether a pop-up
 * from a given host may open.
 */
package jp.co.draratro.mc.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.draratro.mc.browser.bean.SuggestionDetailBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.home.SuggestionAdapter;
import jp.co.draratro.mc.browser.utils.NetworkUtil;
import jp.co.draratro.mc.browser.utils.SearchUtil;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;
import stubs.RemoteDataStub;

/**
 * The ad-block list refresh and network suggestions, with the stand-in servers up and down.
 */
public class RemoteDataTest extends BrowserTest {

    @After
    public void restoreServedList() {
        // Puts the served list back after every test. The etag test points the stub at a temp
        // file, and that file would otherwise be served to the tests that follow.
        RemoteDataStub.hostsFile = Paths.get("stubs", "hosts.txt");
    }

    /** True when the fragment lets a page on the host open a pop-up without a gesture. */
    private static boolean popupAllowed(WebPageActivity activity, String host) {
        // A separate page is loaded on the host so that the chrome client sees that host as the
        // opener. The activity's own web view is not touched.
        WebView page = new WebView(activity);
        page.loadUrl("http://" + host + "/");
        // The message gets a main-looper target and carries a WebViewTransport, which is the shape
        // onCreateWindow receives for window.open. Both dialog and user-gesture are false, so a
        // false result means the pop-up is refused.
        Message message = Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()));
        message.obj = page.new WebViewTransport();
        return shadowOf(webView(activity)).getWebChromeClient().onCreateWindow(page, false, false, message);
    }

    @Test
    public void adBlockListIsRefreshedByEtag() throws Exception {
        // First launch: the served bytes are expected to be copied verbatim into files/hosts.txt.
        // The stored etag must equal RemoteDataStub.etag of those bytes, and popup.ads.example,
        // which the served list blocks, is refused.
        File local = new File(app().getFilesDir(), "hosts.txt");
        byte[] served = Files.readAllBytes(RemoteDataStub.hostsFile);

        WebPageActivity first = startBrowser().get();
        assertTrue(local.exists());
        assertEquals(new String(served, StandardCharsets.UTF_8), new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertEquals(RemoteDataStub.etag(served), SharePreferenceUtils.getString(app(), "etag"));
        assertFalse(popupAllowed(first, "popup.ads.example"));

        // The local copy is overwritten while the server keeps serving the same bytes. Because the
        // tag is unchanged, the next launch must leave the file as written, and it must block
        // kept.example, which shows that the list is read from the local file.
        Files.write(local.toPath(), "127.0.0.1 kept.example\n".getBytes(StandardCharsets.UTF_8));
        WebPageActivity sameTag = startBrowser().get();
        assertEquals("127.0.0.1 kept.example\n", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertFalse(popupAllowed(sameTag, "kept.example"));

        // Serving different content changes the tag. The next launch is then expected to replace
        // the local file and store the new tag.
        Path newList = Files.createTempFile("hosts", ".txt");
        Files.write(newList, "127.0.0.1 fresh.example\n".getBytes(StandardCharsets.UTF_8));
        RemoteDataStub.hostsFile = newList;
        WebPageActivity newTag = startBrowser().get();
        assertEquals("127.0.0.1 fresh.example\n", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertEquals(RemoteDataStub.etag(Files.readAllBytes(newList)), SharePreferenceUtils.getString(app(), "etag"));
        assertFalse(popupAllowed(newTag, "fresh.example"));
    }

    @Test
    public void withTheServerDownTheBundledListApplies() {
        // With the stub stopped before launch, no local copy is written. The bundled list still
        // blocks ad.doubleclick.net, but popup.ads.example, which only the served list names, is
        // allowed.
        RemoteDataStub.stop();
        WebPageActivity activity = startBrowser().get();
        assertFalse(new File(app().getFilesDir(), "hosts.txt").exists());
        assertFalse(popupAllowed(activity, "ad.doubleclick.net"));
        assertTrue(popupAllowed(activity, "popup.ads.example"));
    }

    @Test
    public void aFailedDownloadReportsAnError() {
        RemoteDataStub.stop();
        AtomicReference<Exception> error = new AtomicReference<>();
        // onSuccess is left empty on purpose: if it ran instead of onError, error would stay null
        // and the check below would fail.
        NetworkUtil.getInstance().downloadFile(app(), "https://raw.githubusercontent.com/list/hosts.txt", new NetworkUtil.Callback() {
            @Override
            public void onSuccess(int code, String body) {
            }

            @Override
            public void onError(Exception e) {
                error.set(e);
            }
        });
        settle();
        assertTrue(error.get() != null);
    }

    @Test
    public void postSendsItsBodyAsUtf8AndReportsEveryAnswer() throws Exception {
        // Binding port 0 lets the OS pick a free loopback port, which is read back when the URL is
        // built. The handler echoes the request body with 200 on /echo and 404 on any other path.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        String server = "http://127.0.0.1:" + echo.getAddress().getPort();
        List<String> answers = new ArrayList<>();
        NetworkUtil.Callback callback = new NetworkUtil.Callback() {
            @Override
            public void onSuccess(int code, String body) {
                answers.add(code + " " + body);
            }

            @Override
            public void onError(Exception e) {
                answers.add(e.getMessage());
            }
        };
        // Settling after each post fixes the order in which answers are recorded.
        NetworkUtil.getInstance().post(server + "/echo", "{\"q\":\"天気\"}", callback);
        settle();
        NetworkUtil.getInstance().post(server + "/gone", "{}", callback);
        settle();
        echo.stop(0);
        // "200 {"q":"天気"}" shows the body went out and came back as UTF-8. The /gone reply would
        // have given "404 {}" through onSuccess, so "404: Not Found" shows that a non-2xx answer
        // reaches onError with that message.
        assertEquals(List.of("200 {\"q\":\"天気\"}", "404: Not Found"), answers);
    }

    private static List<SuggestionDetailBean> suggest(WebPageActivity activity, String text) {
        // Focus is given and settled before the text is set, so the field's focus handling has run
        // before the text change. The adapter's data is read only after the lookups settle.
        EditText search = activity.findViewById(R.id.et_home);
        search.requestFocus();
        settle();
        search.setText(text);
        settle();
        return suggestionAdapter(activity).getData();
    }

    private static SuggestionAdapter suggestionAdapter(WebPageActivity activity) {
        // Only the direct children of the first child of fr_content_home are searched. The first
        // RecyclerView among them whose adapter is a SuggestionAdapter is returned; if none is
        // found, an AssertionError is thrown.
        ViewGroup home = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fr_content_home)).getChildAt(0);
        for (int i = 0; i < home.getChildCount(); i++) {
            View child = home.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() instanceof SuggestionAdapter) {
                return (SuggestionAdapter) ((RecyclerView) child).getAdapter();
            }
        }
        throw new AssertionError("no suggestion list on the home page");
    }

    private static void addHistory(String title, String url) {
        // The row goes straight into the History table, with dateHistory set to the current epoch
        // milliseconds as a string.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("dateHistory", String.valueOf(System.currentTimeMillis()));
        BrowserDBHelper.getInstance(app()).insert("History", values);
    }

    private static void fillBookmarksAndHistory() {
        // Settling first lets the launch's queued work finish before rows are added. All six
        // titles start with "Android", and the first history URL repeats the first bookmark's URL.
        settle();
        BookmarkHandler.getInstance().addBookmark("Android one", "http://one.example/", 0, app().getString(R.string.root_directory), "");
        BookmarkHandler.getInstance().addBookmark("Android two", "http://two.example/", 0, app().getString(R.string.root_directory), "");
        BookmarkHandler.getInstance().addBookmark("Android three", "http://three.example/", 0, app().getString(R.string.root_directory), "");
        addHistory("Android again", "http://one.example/");
        addHistory("Android history", "http://history.example/");
        addHistory("Android more", "http://more.example/");
    }

    @Test
    public void typingShowsBookmarkHistoryAndNetworkRows() {
        WebPageActivity activity = startBrowser().get();
        fillBookmarksAndHistory();
        List<SuggestionDetailBean> rows = suggest(activity, "andr");

        // Three bookmarks and three history rows exist, yet the expected layout is two bookmark
        // rows (type 0), one history row (type 1), then three network rows (type 2).
        assertEquals(6, rows.size());
        assertEquals(0, rows.get(0).getType());
        assertEquals(0, rows.get(1).getType());
        // the history row for a bookmarked url is dropped, so one history row is left
        assertEquals(1, rows.get(2).getType());
        assertEquals("http://history.example/", rows.get(2).getSuggestionUrl());
        for (int i = 3; i < 6; i++) {
            assertEquals(2, rows.get(i).getType());
        }
        assertEquals("android", rows.get(3).getSuggestionText());
        assertEquals(SearchUtil.getSearchUrl("android"), rows.get(3).getSuggestionUrl());

        // typing on while the last letter's lookups still run
        EditText search = activity.findViewById(R.id.et_home);
        // Two letters are typed with no settle between them, so the lookups for "andro" are still
        // queued when "androi" arrives. Afterwards the list must still hold six rows, and the
        // shared executor must still be running.
        search.setText("andro");
        search.setText("androi");
        settle();
        assertEquals(6, suggestionAdapter(activity).getData().size());
        assertFalse(App.getAppExecutor().isShutdown());

        // Position 3 is the first network row. Clicking it must load the search URL for its text
        // "android".
        suggestionAdapter(activity).getOnItemClickListener().onItemClick(suggestionAdapter(activity), activity.findViewById(R.id.et_home), 3);
        settle();
        assertEquals(SearchUtil.getSearchUrl("android"), shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void withTheServerDownBookmarkAndHistoryRowsStillShow() {
        WebPageActivity activity = startBrowser().get();
        fillBookmarksAndHistory();
        // The server is stopped after the rows are filled and before typing, so only the network
        // lookup fails. Two bookmark rows and the one history row remain.
        RemoteDataStub.stop();
        List<SuggestionDetailBean> rows = suggest(activity, "andr");
        assertEquals(3, rows.size());
        assertEquals("http://history.example/", rows.get(2).getSuggestionUrl());
    }
}
