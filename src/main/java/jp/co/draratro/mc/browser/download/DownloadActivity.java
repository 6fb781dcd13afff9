/*
 * Lists the downloads the app recorded that DownloadManager reports as finished, and lets the user
 * open them, delete them, copy their source URL or clear them all. onCreate wires the views, fills
 * mDownLoadFileList from a DownloadManager query, then hands that same list to DownloadAdapter.
 * Every later removal therefore edits the list and calls notifyDataSetChanged. The tap and
 * long-press listeners record the chosen bean and its position in shared fields, and the open,
 * delete and copy paths read those fields. The clear bar is hidden once the list is empty.
 */
package jp.co.draratro.mc.browser.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.DownLoadFileBean;
import jp.co.draratro.mc.browser.utils.DownloadUtil;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.OperateUtil;
import jp.co.draratro.mc.browser.utils.ToastUtil;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mFileRecycler;
    /**
     * Shared by reference with the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private final List<DownLoadFileBean> mDownLoadFileList = new ArrayList<>();
    private DownloadAdapter mDownloadAdapter;
    /**
     * Holds the last tapped or long-pressed entry, together with mOpPosition; the context-menu
     * actions act on this pair.
     */
    private DownLoadFileBean mDownLoadFileBean;
    private DownloadManager downloadManager;
    private static final String TAG = "DownloadActivity";
    private RelativeLayout mRlClearAllDownload;
    private int mOpPosition = 0;
    /**
     * Holds every id from DownloadUtil, including ids left out of the list because the download
     * had not succeeded; clear-all removes all of them.
     */
    private long[] mDownloadIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // initView must run first, because shouldShowClear inside getDownloadFileData uses the
        // clear bar and initAdapter uses the recycler. setClickListener needs the adapter that
        // initAdapter builds.
        initView();
        getDownloadFileData();
        initAdapter();
        setClickListener();
    }

    private void setClickListener() {
        mDownloadAdapter.setOnItemClickListener((adapter, view, position) -> {
            mDownLoadFileBean = (DownLoadFileBean) adapter.getItem(position);
            mOpPosition = position;

            long id = mDownLoadFileBean.getId();
            String mediaUri = mDownLoadFileBean.getMediaUri();
            // A media URI that is null, empty or the literal text "null" falls back to the local
            // file URI; the adapter uses the same rule.
            if (mediaUri == null || mediaUri.isEmpty() || mediaUri.equals("null")) {
                mediaUri = mDownLoadFileBean.getFileUri();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.parse(mediaUri), mDownLoadFileBean.getMediaType());
            // The existence check runs only when some app can view this URI and type; otherwise
            // the tap is only logged.
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL);
            Log.d(TAG, "onItemClick: " + resolveInfo);
            if (resolveInfo != null) {
                Log.d(TAG, "onItemClick has handled activity: " + resolveInfo);
                try {
                    // Existence is judged by the download's own local file, wherever it was saved.
                    DocumentFile mediaFile = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(mediaUri));
                    Log.d(TAG, "onItemClick media file: " + mediaFile);
                    boolean exists = false;
                    File file = null;
                    // The DocumentFile is only tested for null. Whether the file exists is decided
                    // by the local path from getFileUri, and stays false when that URI is null.
                    if (mediaFile != null) {
                        if (mDownLoadFileBean.getFileUri() != null) {
                            // e.g. /storage/emulated/0/Download/<name>
                            file = new File(Uri.parse(mDownLoadFileBean.getFileUri()).getPath());
                            exists = file.exists();
                        }
                        Log.d(TAG, "onItemClick file exist: " + exists + "　|| file: " + file);
                        if (exists) {
                            startActivity(intent);
                        } else {
                            Log.d(TAG, "onItemClick: file is not exists");
                            // A missing file is removed from DownloadManager and from the list, so
                            // it is not shown again.
                            downloadManager.remove(id);
                            mDownLoadFileList.remove(mOpPosition);
                            mDownloadAdapter.notifyDataSetChanged();
                            shouldShowClear();
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.file_not_exist), Toast.LENGTH_SHORT);
                        }
                    } else {
                        Log.d(TAG, "onItemClick: file is not exists");
                        downloadManager.remove(id);
                        mDownLoadFileList.remove(mOpPosition);
                        mDownloadAdapter.notifyDataSetChanged();
                        shouldShowClear();
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.file_not_exist), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onItemClick: ", e);
                }
            } else {
                Log.d(TAG, "onItemClick: no activity");
            }
        });

        mDownloadAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            mDownLoadFileBean = (DownLoadFileBean) adapter.getItem(position);
            mOpPosition = position;
            // Returns false so the long press is not reported as consumed; it only records the
            // target for onContextItemSelected.
            return false;
        });
    }

    private void initAdapter() {
        mDownloadAdapter = new DownloadAdapter(
                R.layout.item_down_listview_layout, mDownLoadFileList);
        mFileRecycler.setLayoutManager(new LinearLayoutManager(this));
        mFileRecycler.setAdapter(mDownloadAdapter);
        // The empty view is shown in place of rows whenever the list is empty.
        mDownloadAdapter.setEmptyView(R.layout.view_empty);
        // The context menu is registered on the whole recycler, so its actions depend on the entry
        // recorded by the long-press listener.
        registerForContextMenu(mFileRecycler);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.download_menu, menu);
    }

    private void getDownloadFileData() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        long[] downloadIds = DownloadUtil.getDownloadIds(DownloadActivity.this);
        mDownloadIds = downloadIds;
        // With no recorded ids there is nothing to query, so the clear bar is hidden and the list
        // stays empty.
        if (downloadIds == null) {
            shouldShowClear();
            return;
        }
        query.setFilterById(downloadIds);
        // Filters by both id and successful status, so pending, running and failed downloads are
        // left out.
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = downloadManager.query(query);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") int fileNameIndex = cursor.getColumnIndex
                        (DownloadManager.COLUMN_TITLE);
                @SuppressLint("Range") int fileLocalUriIndex = cursor.getColumnIndex
                        (DownloadManager.COLUMN_LOCAL_URI);
                @SuppressLint("Range") int totalSize = cursor.getColumnIndex
                        (DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                @SuppressLint("Range") int columnUri = cursor.getColumnIndex
                        (DownloadManager.COLUMN_URI);
                @SuppressLint("Range") int columnMediaUri = cursor.getColumnIndex
                        (DownloadManager.COLUMN_MEDIAPROVIDER_URI);
                @SuppressLint("Range") int columnMediaType = cursor.getColumnIndex
                        (DownloadManager.COLUMN_MEDIA_TYPE);
                @SuppressLint("Range") long id = cursor.getLong
                        (cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                String fileType = cursor.getString(columnMediaType);
                String fileName = cursor.getString(fileNameIndex);
                String fileUri = cursor.getString(fileLocalUriIndex);
                long fileSize = cursor.getLong(totalSize);
                String uri = cursor.getString(columnUri);
                String mediaUri = cursor.getString(columnMediaUri);

                Log.d(TAG, "getDownloadFileData: " + id + "\r\n" + fileName + "\r\n" + uri + "\r\n" + fileUri + "\r\n" + fileType + "\r\n" + mediaUri);
                DownLoadFileBean downLoadFileBean = new DownLoadFileBean();
                downLoadFileBean.setId(id);
                downLoadFileBean.setFileUri(fileUri);
                downLoadFileBean.setTitle(fileName);
                downLoadFileBean.setFileSize(fileSize);
                downLoadFileBean.setUri(uri);
                downLoadFileBean.setMediaUri(mediaUri);
                downLoadFileBean.setMediaType(fileType);
                mDownLoadFileList.add(downLoadFileBean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        shouldShowClear();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Delete and copy use mDownLoadFileBean and mOpPosition as set by the last long press.
            case R.id.download_delete:
                deleteDownloadFile();
                break;
            case R.id.download_copy_url:
                // Copies the original download URL rather than the local path, and only when one
                // was recorded.
                if (mDownLoadFileBean != null && mDownLoadFileBean.getUri() != null) {
                    OperateUtil.setClipboard(this, mDownLoadFileBean.getUri());
                    ToastUtil.showToast(this, getString(R.string.toast_msg_copy), Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Assumes a long press has set mDownLoadFileBean and mOpPosition. DownloadManager.remove drops
     * the record and deletes any downloaded file.
     */
    private void deleteDownloadFile() {
        long id = mDownLoadFileBean.getId();
        Log.d(TAG, "onItemLongClick: id==" + id);
        downloadManager.remove(id);
        mDownLoadFileList.remove(mOpPosition);
        mDownloadAdapter.notifyDataSetChanged();
        shouldShowClear();
    }

    private void initView() {
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        mFileRecycler = findViewById(R.id.file_recycler);
        mRlClearAllDownload = findViewById(R.id.rl_clear_all_download);
        TextView clearAllDownload = findViewById(R.id.tv_clear_all_download);
        clearAllDownload.setOnClickListener(this);
    }

    /**
     * Only ever hides the bar; nothing in this activity shows it again.
     */
    private void shouldShowClear() {
        if (mDownLoadFileList.size() <= 0) {
            mRlClearAllDownload.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.iv_back) {
            finish();
        } else if (resId == R.id.tv_clear_all_download) {
            showClearDownloadDialog();
        }
    }

    private void showClearDownloadDialog() {
        Dialog clearDownloadDialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.clear_download_dialog, null);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        clearDownloadDialog.setContentView(view);
        // Anchors the dialog to the bottom of the screen at full width, with a light 0.2 dim
        // behind it.
        Window dialogWindow = clearDownloadDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);
        dialogWindow.setDimAmount(0.2f);
        clearDownloadDialog.show();
        cancel.setOnClickListener(v -> clearDownloadDialog.dismiss());

        confirm.setOnClickListener(v -> {
            clearDownloadDialog.dismiss();
            // Calling removeAll with the list itself empties it.
            mDownLoadFileList.removeAll(mDownLoadFileList);
            // Removes every recorded id in one call, including ids that were never listed.
            downloadManager.remove(mDownloadIds);
            mDownloadAdapter.notifyDataSetChanged();
            shouldShowClear();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerForContextMenu in initAdapter.
        unregisterForContextMenu(mFileRecycler);
    }
}
