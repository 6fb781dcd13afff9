/*
 * showDownloadConfirm turns a page's download offer into a DownloadManager.Request and hands it to
 * DownloadConfirmDialog. enqueue gives a request to the system DownloadManager and appends the
 * returned id to a long array kept in SharePreferenceUtils under one key. getDownloadIds reads
 * that array back. The singleton has no fields of its own, so the id list lives only in
 * preferences and outlasts the process.
 */
package jp.co.draratro.mc.browser.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.util.Arrays;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.download.DownloadConfirmDialog;

/**
 * Starts page downloads through DownloadManager and records their ids, which the downloads list
 * reads back.
 */
public class DownloadUtil {

    private static final String KEY_DOWNLOAD_IDS = "downloadIds";
    private static DownloadUtil INSTANCE;

    /**
     * Created on the first call and reused after that. The null check has no lock.
     */
    public static DownloadUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadUtil();
        }
        return INSTANCE;
    }

    /**
     * Builds the request for a file the page offers and asks the user to confirm it.
     */
    public void showDownloadConfirm(Context context, String url, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
        // guessFileName takes the name from Content-Disposition when it is present, otherwise from
        // the URL path, and fits the extension to the MIME type.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.addRequestHeader("User-Agent", userAgent);
        // Sending the page's cookies and user agent lets DownloadManager fetch files that need the
        // same session the WebView had.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.addRequestHeader("Cookie", cookie);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the public Downloads folder in shared storage under the guessed name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        request.setDescription(fileName);
        new DownloadConfirmDialog(context, request, fileName, contentLength, url).show();
    }

    public void enqueue(DownloadManager.Request request) {
        DownloadManager manager = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is the key DownloadManager uses for later queries about this
        // download.
        saveDownloadId(App.getInstance(), manager.enqueue(request));
    }

    public static void saveDownloadId(Context context, long id) {
        long[] ids = getDownloadIds(context);
        // Each save copies into an array one longer. With [3, 7] stored, saving 9 writes [3, 7,
        // 9], and the first save writes [id]. Duplicate ids are not checked.
        long[] newIds = ids == null ? new long[1] : Arrays.copyOf(ids, ids.length + 1);
        newIds[newIds.length - 1] = id;
        SharePreferenceUtils.putObject(context, KEY_DOWNLOAD_IDS, newIds);
    }

    /**
     * Every recorded id, oldest first, or null when none has been recorded.
     */
    public static long[] getDownloadIds(Context context) {
        return SharePreferenceUtils.getObject(context, KEY_DOWNLOAD_IDS);
    }
}
