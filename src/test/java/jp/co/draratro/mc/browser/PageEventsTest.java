/*
 * Drives the browser's WebViewClient and WebChromeClient callbacks directly through Robolectric
 * shadows, then checks what each one leaves behind: a dialog, a started intent, clipboard text, a
 * DownloadManager request, a saved file or a stored answer. Every test first calls openPage, which
 * sets mActivity and mPage; client() and chrome() read their callbacks from whatever mPage holds
 * at the time of the call. The helpers longPress, choose, asked and answer all read the latest
 * shown dialog, so each must run after the callback that opens that dialog. Site permissions,
 * pop-ups and TLS errors are answered per host, and a reused answer is checked by comparing the
 * latest dialog by identity with the earlier one.
 */
package jp.co.draratro.mc.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import jp.co.draratro.mc.browser.custom.BrowserConstraintLayout;
import jp.co.draratro.mc.browser.custom.HttpAuthDialog;
import jp.co.draratro.mc.browser.custom.SslErrorDialog;
import jp.co.draratro.mc.browser.download.DownloadConfirmDialog;
import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;
import jp.co.draratro.mc.browser.utils.DownloadUtil;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

/**
 * What a page does to the browser: long-press menus, downloads, permission requests, pop-ups, TLS
 * errors, HTTP auth, other schemes, and the toolbar swipe, full screen and file chooser.
 */
public class PageEventsTest extends BrowserTest {
    /**
     * A data URL that serves as the long-press target for image saving and sharing; its payload is
     * the image whose size those checks compare against.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * Decodes the part after the first comma; saved and shared copies must be exactly this many
     * bytes long, so any change to PNG moves this expectation with it.
     */
    private static final int IMAGE_BYTES = java.util.Base64.getDecoder().decode(PNG.substring(PNG.indexOf(',') + 1)).length;

    /**
     * Set by openPage, and replaced when a test restarts the browser.
     */
    private WebPageActivity mActivity;
    /**
     * Reassigned whenever another tab comes to the front, because client() and chrome() read their
     * callbacks from this view.
     */
    private WebView mPage;

    /**
     * Must run before any helper that uses mPage; each test calls it first.
     */
    private void openPage(String url) {
        mActivity = startBrowser().get();
        enter(mActivity, url);
        mPage = webView(mActivity);
    }

    /**
     * Reaches the browser's page callbacks through the shadow, so tests can call them without a
     * real network load.
     */
    private WebViewClient client() {
        return shadowOf(mPage).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(mPage).getWebChromeClient();
    }

    /**
     * A WebView that is not a tab, given only a url; tests pass it as the view behind a pop-up or
     * TLS error and vary just that url to get host-specific outcomes.
     */
    private static WebView pageAt(Context context, String url) {
        WebView view = new WebView(context);
        view.loadUrl(url);
        return view;
    }

    /**
     * Reads the text of the first item in the primary clip; the test fails with an exception if
     * nothing has been copied yet.
     */
    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Makes the view report the given hit type and url, then opens its context menu; the dialog
     * returned is whatever was shown last, which is the menu only if opening it showed one.
     */
    private Dialog longPress(int type, String url) {
        shadowOf(mPage).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        mPage.showContextMenu();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Finds the item by comparing each adapter item with the label's resource text, so menu items
     * must be plain strings equal to those resources; the first match is clicked.
     */
    private static void choose(Dialog dialog, int label) {
        ListView list = ((AlertDialog) dialog).getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).equals(app().getString(label))) {
                // The click passes no view, and position and id are both the index.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // Reached only when no item matched, so a missing or renamed menu entry fails here by
        // name.
        throw new AssertionError("no menu item " + app().getString(label));
    }

    @Test
    public void longPressOnALinkOffersTabCopyAndShare() {
        openPage("http://page.example/");
        ((ShadowFocusNodeWebView) Shadow.extract(mPage)).setFocusNode("http://link.example/", "Link text");
        Dialog menu = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
        // A link with no image under it offers four actions.
        assertEquals(4, ((AlertDialog) menu).getListView().getAdapter().getCount());
        choose(menu, R.string.copy_text);
        assertEquals("Link text", clipboard());

        choose(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"), R.string.copy_url);
        assertEquals("http://link.example/", clipboard());
        // a link with no title has no text to copy
        ((ShadowFocusNodeWebView) Shadow.extract(mPage)).setFocusNode("http://link.example/", null);
        choose(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"), R.string.copy_text);
        // With no title set on the focus node, copying the text falls back to the link's url.
        assertEquals("http://link.example/", clipboard());

        choose(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"), R.string.share_url);
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        // Sharing starts a chooser, and the url travels as EXTRA_TEXT inside the wrapped
        // EXTRA_INTENT.
        assertEquals("http://link.example/", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        choose(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"), R.string.open_in_new_tab);
        // The new tab opens in front and shows the link.
        assertEquals(2, WvManager.getInstance().getTabSize());
        assertEquals("http://link.example/", shown(mActivity));
        // Back from the new tab returns to the tab it was opened from
        pressBack(mActivity);
        // Back closes the new tab rather than going back in history, leaving one tab.
        assertEquals(1, WvManager.getInstance().getTabSize());
        assertEquals("http://page.example/", shown(mActivity));
    }

    @Test
    public void longPressOnImagesOpensSavesAndSharesThem() throws Exception {
        openPage("http://page.example/");
        // A data: image is written straight into the public Downloads folder, not through
        // DownloadManager; the later check for exactly one download id relies on this.
        choose(longPress(WebView.HitTestResult.IMAGE_TYPE, PNG), R.string.save_image);
        // Expects exactly one file, so Downloads has to be empty when this test starts.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(IMAGE_BYTES, saved[0].length());

        choose(longPress(WebView.HitTestResult.IMAGE_TYPE, PNG), R.string.share_image);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI and read back through the ContentResolver, so it
        // must be served by a provider the app exposes.
        assertEquals("content", shared.getScheme());
        assertEquals(IMAGE_BYTES, app().getContentResolver().openInputStream(shared).readAllBytes().length);

        // an image inside a link: saving goes through DownloadManager and is recorded
        String image = "https://raw.githubusercontent.com/pictures/cat.png";
        Dialog menu = longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image);
        // An image inside a link offers six actions, two more than a plain link.
        assertEquals(6, ((AlertDialog) menu).getListView().getAdapter().getCount());
        choose(menu, R.string.save_image);
        long[] ids = DownloadUtil.getDownloadIds(app());
        assertEquals(1, ids.length);
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(ids[0]);
        assertEquals(Uri.parse(image), shadowOf(request).getUri());
        // The request title is the last path segment of the image url, cat.png.
        assertEquals("cat.png", shadowOf(request).getTitle().toString());

        choose(longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image), R.string.open_image);
        // Opening the image loads its url in the current tab.
        assertEquals(image, shown(mActivity));
    }

    @Test
    public void pageDownloadsAreConfirmedFirst() throws Exception {
        openPage("http://page.example/");
        // The file name comes from the Content-Disposition header, report.pdf, and not from the
        // url path get.
        shadowOf(mPage).getDownloadListener().onDownloadStart("http://files.example/get?id=7", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 2_500_000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DownloadConfirmDialog);
        assertEquals("report.pdf", ((TextView) confirm.findViewById(R.id.tv_download_dialog_filename)).getText().toString());
        // The expected text formats the long 2 for 2_500_000 bytes, so the shown size is a whole
        // number of megabytes.
        assertEquals(app().getString(R.string.file_size_is_MB, 2L), ((TextView) confirm.findViewById(R.id.tv_download_dialog_file_size)).getText().toString());
        click(confirm.getWindow().getDecorView(), R.id.tv_download_dialog_confirm);
        // Confirming closes the dialog before the request is queued.
        assertFalse(confirm.isShowing());
        long[] ids = DownloadUtil.getDownloadIds(app());
        assertEquals(1, ids.length);
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("report.pdf", shadowOf(shadowOf(manager).getRequest(ids[0])).getTitle().toString());

        // No disposition header and a size of 0 must still open the confirm dialog.
        shadowOf(mPage).getDownloadListener().onDownloadStart("http://files.example/a.zip", "UA", null, "application/zip", 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_download_dialog_copy_link);
        assertEquals("http://files.example/a.zip", clipboard());
        shadowOf(mPage).getDownloadListener().onDownloadStart("http://files.example/a.zip", "UA", null, "application/zip", 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_download_dialog_cancel);
        // Copying the link or cancelling adds no download: one recorded id and one request remain,
        // both from report.pdf.
        assertEquals(1, DownloadUtil.getDownloadIds(app()).length);
        assertEquals(1, shadowOf(manager).getRequestCount());

        // a blob: download is read by the page's script and handed to the app's script interface
        shadowOf(mPage).getDownloadListener().onDownloadStart("blob:http://page.example/0f1e", "UA", null, "text/plain", 5);
        // A blob: url cannot be fetched by the app, so the browser loads a javascript: url that
        // names the blob and leaves the page to read it.
        assertTrue(shadowOf(mPage).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(mPage).getLastLoadedUrl().contains("blob:http://page.example/0f1e"));
        ((JavaScriptInterface) shadowOf(mPage).getJavascriptInterface("Android"))
                .getBase64FromBlobData("data:text/plain;base64,aGVsbG8=", "blob:http://page.example/0f1e", "text/plain");
        // The saved name is the blob's last path segment plus an extension from the type, 0f1e
        // plus .txt.
        File blob = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "0f1e.txt");
        assertEquals("hello", new String(Files.readAllBytes(blob.toPath()), StandardCharsets.UTF_8));
        // a type with a plus sign in it
        ((JavaScriptInterface) shadowOf(mPage).getJavascriptInterface("Android"))
                .getBase64FromBlobData("data:image/svg+xml;base64,PHN2Zy8+", "blob:http://page.example/5a6b", "image/svg+xml");
        // The name for the plus-sign type is worked out with URLUtil.guessFileName on the blob url
        // without its blob: prefix, so the test accepts whatever extension the platform maps that
        // type to.
        File svg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                URLUtil.guessFileName("http://page.example/5a6b", null, "image/svg+xml"));
        assertEquals("<svg/>", new String(Files.readAllBytes(svg.toPath()), StandardCharsets.UTF_8));
    }

    /** A site's request for camera, microphone or location, as the WebView hands it over. */
    static class SiteRequest extends PermissionRequest {
        private final String mOrigin;
        private final String[] mResources;
        /**
         * Stays null until grant or deny runs, so tests can tell no answer apart from a yes or a
         * no.
         */
        Boolean granted;

        SiteRequest(String origin, String... resources) {
            mOrigin = origin;
            mResources = resources;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse(mOrigin);
        }

        @Override
        public String[] getResources() {
            return mResources;
        }

        @Override
        public void grant(String[] resources) {
            // Records only that a grant happened, not which resources were granted.
            granted = true;
        }

        @Override
        public void deny() {
            granted = false;
        }
    }

    /** The question the browser asks when a site makes the request. */
    private String asked(SiteRequest request) {
        // Shows the prompt and returns its message text; the request's granted field stays null
        // until answer is called.
        chrome().onPermissionRequest(request);
        settle();
        // Reads the standard AlertDialog message view of the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast fails.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    @Test
    public void sitePermissionsAreAskedOnceAndRemembered() {
        // The app itself holds every Android permission it could need, so only the site prompt
        // stands between the page and the device.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        openPage("http://page.example/");
        // a request cancelled or a prompt hidden before any was asked
        chrome().onPermissionRequestCanceled(new SiteRequest("https://cam.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        // A cancel or a hidden prompt that arrives before anything was asked must not throw or
        // show a dialog.
        chrome().onGeolocationPermissionsHidePrompt();
        SiteRequest camera = new SiteRequest("https://cam.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome().onPermissionRequest(camera);
        settle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The prompt names the host without its scheme, followed by the resource's display name.
        assertEquals(app().getString(R.string.request, "cam.example", app().getString(R.string.camera)),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Boolean.TRUE, camera.granted);
        // A yes is stored under the host, keyed by the resource name VIDEO.
        assertTrue(BrowserPermissionDBOperator.getInstance().getWebHostPermissionBean("cam.example").getPermissionStatus("VIDEO"));

        SiteRequest again = new SiteRequest("https://cam.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome().onPermissionRequest(again);
        settle();
        assertEquals(Boolean.TRUE, again.granted);
        // The same request again is granted from storage: the latest dialog is still the first
        // one, so no new prompt was shown.
        assertTrue(ShadowDialog.getLatestDialog() == ask);

        SiteRequest microphone = new SiteRequest("https://mic.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome().onPermissionRequest(microphone);
        settle();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Boolean.FALSE, microphone.granted);
        SiteRequest denied = new SiteRequest("https://mic.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome().onPermissionRequest(denied);
        settle();
        // A no is remembered as well and refused without asking.
        assertEquals(Boolean.FALSE, denied.granted);

        // a second kind for the same site keeps the first answer
        SiteRequest camMicrophone = new SiteRequest("https://cam.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // Answers are kept per resource, so the microphone for a host whose camera is allowed is
        // still asked about.
        assertEquals(app().getString(R.string.request, "cam.example", app().getString(R.string.microphone)), asked(camMicrophone));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Boolean.FALSE, camMicrophone.granted);
        SiteRequest camAgain = new SiteRequest("https://cam.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome().onPermissionRequest(camAgain);
        settle();
        // Refusing the microphone leaves the earlier camera yes in place.
        assertEquals(Boolean.TRUE, camAgain.granted);

        // protected media asked with the camera: only the camera is named, and a no is stored for it
        SiteRequest media = new SiteRequest("https://drm.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        // The protected-media id is left out of the question; only the camera is named.
        assertEquals(app().getString(R.string.request, "drm.example", app().getString(R.string.camera)), asked(media));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Boolean.FALSE, media.granted);
        // The no is stored under VIDEO for that host.
        assertFalse(BrowserPermissionDBOperator.getInstance().getWebHostPermissionBean("drm.example").getPermissionStatus("VIDEO"));

        boolean[] located = new boolean[1];
        // The geolocation callback records only the allow flag; origin and retain are ignored
        // here.
        chrome().onGeolocationPermissionsShowPrompt("https://map.example", (origin, allow, retain) -> located[0] = allow);
        settle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(located[0]);
        // Location answers are stored under the key LOCATION.
        assertTrue(BrowserPermissionDBOperator.getInstance().getWebHostPermissionBean("map.example").getPermissionStatus("LOCATION"));
    }

    /**
     * A message bound to the main looper whose obj is a WebViewTransport of the opener; when the
     * browser opens the pop-up it puts the new view into the transport and sends the message.
     */
    private static Message popupMessage(WebView opener) {
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = opener.new WebViewTransport();
        return message;
    }

    @Test
    public void popupsOpenTabsOrAreBlockedOrAsked() {
        openPage("http://page.example/");
        Message withGesture = popupMessage(mPage);
        // With a user gesture the pop-up opens a tab straight away with no question, and the
        // transport is given the new view.
        assertTrue(chrome().onCreateWindow(mPage, false, true, withGesture));
        assertEquals(2, WvManager.getInstance().getTabSize());
        assertNotNull(((WebView.WebViewTransport) withGesture.obj).getWebView());
        // the pop-up's tab is now in front and gets the browser's callbacks
        mPage = webView(mActivity);
        // The front tab's view is the same object that was handed back to the opener.
        assertTrue(mPage == ((WebView.WebViewTransport) withGesture.obj).getWebView());

        WebView ads = pageAt(mActivity, "http://ad.doubleclick.net/x");
        // A host on the ad list is refused outright: false, and no tab.
        assertFalse(chrome().onCreateWindow(ads, false, false, popupMessage(ads)));

        WebView asking = pageAt(mActivity, "http://pop.example/");
        // An unknown host gets true while the question is pending; allowing it opens the third
        // tab.
        assertTrue(chrome().onCreateWindow(asking, false, false, popupMessage(asking)));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, WvManager.getInstance().getTabSize());
        mPage = webView(mActivity);
        // The yes is stored for the host, so the next pop-up from it opens a fourth tab with no
        // dialog.
        assertEquals(Boolean.TRUE, BrowserPermissionDBOperator.getInstance().getPopupWindowStatus("pop.example"));
        Dialog allowDialog = ShadowDialog.getLatestDialog();
        assertTrue(chrome().onCreateWindow(asking, false, false, popupMessage(asking)));
        assertEquals(4, WvManager.getInstance().getTabSize());
        mPage = webView(mActivity);
        assertTrue(ShadowDialog.getLatestDialog() == allowDialog);

        WebView blocked = pageAt(mActivity, "http://nopop.example/");
        assertTrue(chrome().onCreateWindow(blocked, false, false, popupMessage(blocked)));
        // Refusing stores FALSE, and the next pop-up from that host returns false and leaves the
        // tab count at 4.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Boolean.FALSE, BrowserPermissionDBOperator.getInstance().getPopupWindowStatus("nopop.example"));
        assertFalse(chrome().onCreateWindow(blocked, false, false, popupMessage(blocked)));
        assertEquals(4, WvManager.getInstance().getTabSize());

        // with ad blocking off, a listed host is asked about like any other
        SharePreferenceUtils.putBoolean(app(), "adsBlockStatus", false);
        // The browser is restarted after the preference change, and mPage is fetched again so
        // chrome() uses the new activity's callbacks.
        mActivity = startBrowser().get();
        mPage = webView(mActivity);
        // With ad blocking off the listed host returns true, meaning it is asked about like any
        // other.
        assertTrue(chrome().onCreateWindow(ads, false, false, popupMessage(ads)));
    }

    /** The WebView's answer to a TLS error, as the page sees it. */
    static class Answer extends SslErrorHandler {
        /**
         * Stays null while the dialog is still open.
         */
        String given;

        @Override
        public void proceed() {
            given = "proceed";
        }

        @Override
        public void cancel() {
            given = "cancel";
        }
    }

    /**
     * The page and the failing request share one url, so the host in question is the page's own
     * host.
     */
    private Answer tlsError(String url) {
        return tlsError(url, url);
    }

    /** A TLS error of a request to url, made by the page at page. */
    private Answer tlsError(String page, String url) {
        Answer answer = new Answer();
        // Always an untrusted error with no certificate; the view passed in carries the page url,
        // while the error carries the request url.
        client().onReceivedSslError(pageAt(mActivity, page), answer, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        settle();
        return answer;
    }

    @Test
    public void tlsErrorsAskAndRememberPerHost() {
        openPage("http://page.example/");
        Answer first = tlsError("https://bad.example/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SslErrorDialog);
        String detail = ((TextView) dialog.findViewById(R.id.tv_ssl_error)).getText().toString();
        assertTrue(detail.contains("bad.example"));
        // The detail text takes the entry at index SSL_UNTRUSTED from ssl_error_type, so that
        // array has to stay in the order of the SslError constants.
        assertTrue(detail.contains(app().getResources().getStringArray(R.array.ssl_error_type)[SslError.SSL_UNTRUSTED]));
        // Ticking remember before confirming is what makes the next error from this host proceed
        // without a dialog.
        dialog.findViewById(R.id.cb_ssl_remember).performClick();
        click(dialog.getWindow().getDecorView(), R.id.btn_ssl_confirm);
        assertEquals("proceed", first.given);
        // Another path on the same host proceeds, and the latest dialog is still the first one.
        assertEquals("proceed", tlsError("https://bad.example/other").given);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        // the page's host was allowed, not another host that it loads from
        Answer other = tlsError("https://bad.example/", "https://cdn.example/lib.js");
        // A remembered page host does not cover a request to another host: cdn.example is asked
        // about, and the answer is pending.
        assertNull(other.given);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked != dialog && asked.isShowing());
        assertTrue(((TextView) asked.findViewById(R.id.tv_ssl_error)).getText().toString().contains("cdn.example"));
        click(asked.getWindow().getDecorView(), R.id.btn_ssl_cancel);
        assertEquals("cancel", other.given);

        Answer refused = tlsError("https://worse.example/");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_ssl_cancel);
        // A refusal without remember is not stored.
        assertEquals("cancel", refused.given);
        Answer askedAgain = tlsError("https://worse.example/");
        // So the same host is asked again, and the handler waits for the new dialog.
        assertNull(askedAgain.given);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The WebView's side of an HTTP auth challenge. */
    static class Credentials extends HttpAuthHandler {
        /**
         * Holds name and password joined by a colon, or cancel, or null while no answer has been
         * given.
         */
        String given;

        @Override
        public void proceed(String username, String password) {
            given = username + ":" + password;
        }

        @Override
        public void cancel() {
            given = "cancel";
        }
    }

    @Test
    public void httpAuthProceedsWithTheTypedNameAndPassword() {
        openPage("http://page.example/");
        Credentials login = new Credentials();
        // The host and realm passed in are the page's host and the realm members.
        client().onReceivedHttpAuthRequest(mPage, login, "page.example", "members");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HttpAuthDialog);
        ((EditText) dialog.findViewById(R.id.et_http_auth_username)).setText("ann");
        ((EditText) dialog.findViewById(R.id.et_http_auth_pwd)).setText("secret");
        click(dialog.getWindow().getDecorView(), R.id.btn_http_auth_confirm);
        // The typed name and password reach proceed unchanged, and the dialog closes afterwards.
        assertEquals("ann:secret", login.given);
        assertFalse(dialog.isShowing());

        Credentials cancelled = new Credentials();
        client().onReceivedHttpAuthRequest(mPage, cancelled, "page.example", "members");
        settle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_http_auth_cancel);
        // Cancel reaches the handler's cancel.
        assertEquals("cancel", cancelled.given);
    }

    @Test
    public void otherSchemesGoToTheAppsThatHandleThem() {
        openPage("http://page.example/");
        // A tel: link is taken over (true) and first confirmed in a dialog; only after the yes
        // does the dial intent start with the number unchanged.
        assertTrue(client().shouldOverrideUrlLoading(mPage, request("tel:12345")));
        settle();
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        assertTrue(client().shouldOverrideUrlLoading(mPage, request("mailto:ann@example.com")));
        // A mailto: link starts a chooser straight away, with no dialog in between; the address
        // arrives as a one-element EXTRA_EMAIL array in the wrapped intent.
        Intent mail = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList("ann@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        // Registers an app whose activity takes VIEW with DEFAULT and BROWSABLE for the zxing
        // scheme, so an intent: link to it can be resolved.
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(scanner, filter);
        // Kept so the test can tell that a new dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(client().shouldOverrideUrlLoading(mPage, request("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end")));
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != before && confirm.isShowing());
        // The confirm dialog names the package that will open the link.
        assertTrue(((TextView) confirm.findViewById(R.id.tv_deeplink_message)).getText().toString().contains("com.example.scanner"));
        click(confirm.getWindow().getDecorView(), R.id.tv_deeplink_confirm);
        // Confirming starts an intent aimed at that package.
        assertEquals(scanner.getPackageName(), shadowOf(mActivity).getNextStartedActivity().getPackage());

        // a link that names an activity opens nothing that is not offered to links
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.scanner", "com.example.scanner.Admin"));
        // The Admin activity exists but has no browsable filter, so the link is taken over and
        // nothing opens: the latest dialog is still the old, closed one.
        assertTrue(client().shouldOverrideUrlLoading(mPage, request("intent:#Intent;component=com.example.scanner/.Admin;end")));
        settle();
        assertTrue(ShadowDialog.getLatestDialog() == confirm && !confirm.isShowing());

        // no app takes market: links here, so nothing is offered
        assertTrue(client().shouldOverrideUrlLoading(mPage, request("market://details?id=x")));
        settle();
        // Passes only if no new dialog is showing.
        assertFalse(ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());

        // with the query-packages switch off nothing is offered either
        SharePreferenceUtils.putBoolean(app(), "SP_QUERY_PACKAGES_ENABLE", false);
        // Restarted so the switch is read again; mPage is refreshed because the old activity's
        // view is no longer the one in front.
        mActivity = startBrowser().get();
        mPage = webView(mActivity);
        // The zxing scheme would resolve to the scanner, yet with the switch off no dialog is
        // shown.
        assertTrue(client().shouldOverrideUrlLoading(mPage, request("zxing://scan/")));
        settle();
        assertTrue(ShadowDialog.getLatestDialog() == confirm);
    }

    /**
     * A down event at fromY and an up event 50 ms later at toY, at the same x; the looper then
     * idles 400 ms so any pending animation finishes before layout params are read.
     */
    private void swipe(float fromY, float toY) {
        BrowserConstraintLayout screen = mActivity.findViewById(R.id.cons_webpage);
        screen.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        screen.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }

    @Test
    public void swipesHideAndShowTheToolbarsFullScreenAndFileChooser() {
        openPage("http://page.example/");
        // Swiping up from 600 to 300 pins the back button's top to the parent's bottom, which
        // moves the toolbar below the screen.
        swipe(600, 300);
        ConstraintLayout.LayoutParams back = (ConstraintLayout.LayoutParams) mActivity.findViewById(R.id.btn_back).getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, back.topToBottom);
        swipe(300, 600);
        back = (ConstraintLayout.LayoutParams) mActivity.findViewById(R.id.btn_back).getLayoutParams();
        // Swiping back down pins its bottom to the parent's bottom, which brings the toolbar into
        // view again.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, back.bottomToBottom);

        View video = new View(mActivity);
        boolean[] hidden = new boolean[1];
        // Full screen puts the view straight into the window's decor view.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.getParent() == mActivity.getWindow().getDecorView());
        pressBack(mActivity);
        // Back takes it out and clears the full-screen view the manager holds.
        assertNull(video.getParent());
        assertNull(WvManager.getInstance().getFullScreenView());

        Uri[][] picked = new Uri[1][];
        chrome().onShowFileChooser(mPage, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        settle();
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/1");
        // The picked uri comes back as the result data, and the callback gets it as the first
        // element of its array.
        shadowOf(mActivity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        settle();
        assertEquals(photo, picked[0][0]);
    }
}
