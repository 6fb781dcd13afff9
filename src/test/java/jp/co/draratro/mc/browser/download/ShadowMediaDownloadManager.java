package jp.co.draratro.mc.browser.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's DownloadManager answers a query without the status filter and without the media
 * type and media provider URI columns of the platform's; this one adds them. A successful download
 * gets the content URI that MediaStoreStandIn serves, as the platform's media provider does.
 */
@Implements(DownloadManager.class)
public class ShadowMediaDownloadManager extends ShadowDownloadManager {

    @Override
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE,
                DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_URI,
                DownloadManager.COLUMN_MEDIAPROVIDER_URI, DownloadManager.COLUMN_MEDIA_TYPE, DownloadManager.COLUMN_STATUS});
        Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
        long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
        for (long id : ids == null ? new long[0] : ids) {
            DownloadManager.Request request = getRequest(id);
            if (request == null) {
                continue;
            }
            ShadowRequest download = Shadow.extract(request);
            if (statusFlags != null && (download.getStatus() & statusFlags) == 0) {
                continue;
            }
            boolean done = download.getStatus() == DownloadManager.STATUS_SUCCESSFUL;
            cursor.addRow(new Object[]{id, download.getTitle(), download.getDestination(), download.getTotalSize(),
                    download.getUri(), done ? MediaStoreStandIn.uriOf(id) : null, download.getMimeType(), download.getStatus()});
        }
        return cursor;
    }
}
