/*
 * Tests the downloads list with DownloadManager replaced by ShadowMediaDownloadManager. download()
 * queues a request through DownloadUtil, reads back its id, and sets its status and size on the
 * shadow. For a finished download it also writes a zero-filled file of that size under the public
 * Downloads folder. The tests then check which entries DownloadActivity lists and the size text it
 * shows. They also check the intent sent to open a file and how deletes reach DownloadManager.
 */
package jp.co.draratro.mc.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.BrowserTest;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.utils.DownloadUtil;

/**
 * The downloads list: what DownloadUtil recorded and DownloadManager finished.
 */
@Config(shadows = ShadowMediaDownloadManager.class)
public class DownloadTest extends BrowserTest {

    /** A page download the user confirmed, and, unless still running, finished into Downloads. */
    private static long download(String url, String name, String mime, int bytes, boolean finished) throws IOException {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mime);
        request.setTitle(name);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        DownloadUtil.getInstance().enqueue(request);
        long[] ids = DownloadUtil.getDownloadIds(app());
        // The new id is taken as the last one DownloadUtil returns, so ids must come back in the
        // order they were queued.
        long id = ids[ids.length - 1];
        // A running request stays in DownloadManager but, as the first test shows, is not listed.
        shadowOf(request).setStatus(finished ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(bytes);
        if (finished) {
            // The name may include a subfolder, such as papers/paper.pdf, hence mkdirs on the
            // parent.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[bytes]);
        }
        return id;
    }

    private static List<String> rows(DownloadActivity activity) {
        RecyclerView list = activity.findViewById(R.id.file_recycler);
        List<String> rows = new ArrayList<>();
        // Only children that have a title view count as rows. Each row reads as "title size", for
        // laid-out children only.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_file_title);
            if (title != null) {
                rows.add(title.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_file_size)).getText());
            }
        }
        return rows;
    }

    private static View row(DownloadActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.file_recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static DownloadActivity open() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void finishedDownloadsAreListedAndOpenWithTheirViewer() throws Exception {
        // Registered under the "media" authority, so the content URIs the activity builds can be
        // compared with uriOf for each id.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        // An app able to open PDFs from content URIs is registered, so the open intent can
        // resolve.
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.View");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/pdf");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        long report = download("http://files.example/report.pdf", "report.pdf", "application/pdf", 1572864, true);
        download("http://files.example/big.iso", "big.iso", "application/octet-stream", 10, false);
        long notes = download("http://files.example/notes.pdf", "notes.pdf", "application/pdf", 2048, true);

        DownloadActivity activity = open();
        // big.iso is still running, so it is not listed. Sizes show in MB with two decimals:
        // 1572864 / 1048576 gives 1.50, and 2048 bytes gives 0.0019, shown as 0.00.
        assertEquals(List.of("report.pdf 1.50 MB", "notes.pdf 0.00 MB"), rows(activity));
        assertNotNull(((ImageView) row(activity, 0).findViewById(R.id.iv_file)).getDrawable());

        row(activity, 0).performClick();
        settle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(MediaStoreStandIn.uriOf(report)), view.getData());
        assertEquals("application/pdf", view.getType());

        // a file deleted since is dropped from the list and from DownloadManager
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.pdf").delete();
        row(activity, 1).performClick();
        settle();
        // Opening the missing file shows the file_not_exist toast and drops it from the list and
        // from the shadow.
        assertEquals(app().getString(R.string.file_not_exist), toast());
        assertEquals(List.of("report.pdf 1.50 MB"), rows(activity));
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertNull(shadowOf(manager).getRequest(notes));

        // one saved in a folder under Downloads is there, and opens
        long paper = download("http://files.example/paper.pdf", "papers/paper.pdf", "application/pdf", 1024, true);
        DownloadActivity again = open();
        // On the reopened screen the rows are report then paper, so position 1 is the file in the
        // subfolder.
        row(again, 1).performClick();
        settle();
        assertEquals(Uri.parse(MediaStoreStandIn.uriOf(paper)), shadowOf(again).getNextStartedActivity().getData());
    }

    @Test
    public void contextMenuAndClearAllRemoveDownloads() throws IOException {
        long first = download("http://files.example/a.zip", "a.zip", "application/zip", 10, true);
        download("http://files.example/b.zip", "b.zip", "application/zip", 10, true);
        DownloadActivity activity = open();
        contextMenu(row(activity, 0), R.string.copy_url);
        assertEquals("http://files.example/a.zip",
                ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Deleting from the context menu removes the row and its DownloadManager request.
        contextMenu(row(activity, 0), R.string.delete);
        assertEquals(1, rows(activity).size());
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertNull(shadowOf(manager).getRequest(first));

        // Clear all goes through a confirm dialog and removes every request. It hides the
        // clear-all bar, which a reopened screen also keeps hidden.
        activity.findViewById(R.id.tv_clear_all_download).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_confirm);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_clear_all_download).getVisibility());
        assertNotNull(activity.findViewById(R.id.tv_no_data));
        assertFalse(open().findViewById(R.id.rl_clear_all_download).isShown());
    }
}
