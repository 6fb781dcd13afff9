/*
 * Serves download IDs as content URIs in Robolectric tests. uriOf builds the URI, and query and
 * openFile both resolve it through file. file looks the ID up among the requests recorded by the
 * shadowed DownloadManager and takes that request's destination path. A URI whose ID has no
 * recorded request, or whose destination file is absent, gives a null cursor from query and a
 * FileNotFoundException from openFile. The write methods change nothing and report nothing
 * changed.
 */
package jp.co.draratro.mc.browser.download;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the platform's media provider, for downloads only:
 * content://media/external/downloads/ID names and opens the file that download ID was saved to,
 * as long as that file exists.
 */
public class MediaStoreStandIn extends ContentProvider {

    static String uriOf(long id) {
        return "content://media/external/downloads/" + id;
    }

    private static File file(Uri uri) {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The last path segment must parse as a long; a non-numeric segment throws
        // NumberFormatException instead of returning null.
        DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(manager)).getRequest(Long.parseLong(uri.getLastPathSegment()));
        if (request == null) {
            return null;
        }
        File file = new File(((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getDestination().getPath());
        // A recorded request whose destination file has not been created resolves to nothing,
        // exactly like an unknown ID.
        return file.exists() ? file : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        if (file == null) {
            return null;
        }
        // Only these two OpenableColumns are returned, whatever projection the caller asks for.
        // For example, a 1,024-byte file named a.pdf gives the single row (a.pdf, 1024).
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
