package jp.co.draratro.mc.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;
import stubs.RemoteDataStub;

/**
 * What the tests share: the fresh app, waiting for the app's background work, and the browser as
 * the launcher or another app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = {ShadowDarkeningWebSettings.class, ShadowFocusNodeWebView.class,
        ShadowStartIfNeededActivity.class},
        instrumentedPackages = "androidx.webkit")
public abstract class BrowserTest {

    @Before
    public void startRemoteDataStub() throws IOException {
        RemoteDataStub.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, a frame at a time, and the app executor until neither has work left.
     */
    protected static void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) App.getAppExecutor();
        for (int i = 0; i < 500; i++) {
            // one frame at a time, so layout passes run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (executor.getTaskCount() == executor.getCompletedTaskCount()
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app did not settle");
    }

    /**
     * Starts the browser with the consent already given, as on every start after the first.
     */
    protected static ActivityController<WebPageActivity> startBrowser(Intent intent) {
        settle();
        SharePreferenceUtils.putBoolean(app(), "showPrivacy", false);
        // a phone starts in touch mode, where no view takes focus by itself
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, intent).setup();
        settle();
        return controller;
    }

    protected static ActivityController<WebPageActivity> startBrowser() {
        return startBrowser(new Intent(Intent.ACTION_MAIN));
    }

    protected static WebPageFragment fragment(WebPageActivity activity) {
        return (WebPageFragment) activity.getSupportFragmentManager().findFragmentByTag("WEB_PAGE");
    }

    /**
     * The web view of the current tab, as the page area shows it.
     */
    protected static WebView webView(WebPageActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.fr_content)).getChildAt(0);
    }

    /** Types into the search field of the home page, or of the address bar on a page, and goes. */
    protected static void enter(WebPageActivity activity, String text) {
        EditText field = activity.findViewById(R.id.et_home);
        if (field == null || !field.isShown()) {
            // on a page, the field comes up with a tap on the address bar
            activity.findViewById(R.id.tv_address).performClick();
            settle();
            field = activity.findViewById(R.id.et_home);
        }
        field.requestFocus();
        settle();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    protected static String shown(WebPageActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** A page's request to load the url, as the WebView hands it to the client. */
    protected static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** The text of the last toast, which the app shows in its own toast view. */
    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /**
     * The Back key, pressed as a person would: not within the 50 ms after a home-page mode change,
     * which the home page takes as part of that change.
     */
    protected static void pressBack(WebPageActivity activity) {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        activity.onBackPressed();
        settle();
    }

    /** A long press on a list row, then the item with that label in the context menu it opens. */
    protected static void contextMenu(View row, int label) {
        row.performLongClick();
        settle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(app().getString(label))) {
                items.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + app().getString(label));
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }
}
