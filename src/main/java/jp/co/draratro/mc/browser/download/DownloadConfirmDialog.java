/*
 * Shows a non-cancelable confirmation dialog for a pending download, with the file name and a size
 * label worked out in the constructor. The caller builds the DownloadManager.Request beforehand.
 * The dialog hands it to the DownloadUtil singleton's enqueue only when the confirm button is
 * pressed, so cancelling simply drops it. A third button copies the download URL to the clipboard
 * instead of downloading. All three button handlers end by dismissing the dialog.
 */
package jp.co.draratro.mc.browser.download;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.utils.DownloadUtil;
import jp.co.draratro.mc.browser.utils.OperateUtil;
import jp.co.draratro.mc.browser.utils.ToastUtil;

public class DownloadConfirmDialog extends Dialog implements View.OnClickListener {
    private DownloadManager.Request mRequest;
    private TextView mTvFileName, mTvFileSize, mBtnConfirm, mBtnCancel, mBtnCopyLink;
    private String mFileSize;
    private String mFileName;
    private String mDownloadUrl;

    public DownloadConfirmDialog(@NonNull Context context, DownloadManager.Request request, String fileName, long fileSize,
                                 String downloadUrl) {
        super(context);
        mRequest = request;
        mFileName = fileName;
        // The size label is built here, before onCreate, so mFileSize is ready when the views are
        // bound; getContext() can be used because super(context) has already run.
        calFileSize(fileSize);
        mDownloadUrl = downloadUrl;
    }

    /**
     * Picks the largest unit whose threshold the size exceeds, and integer division truncates. For
     * example, 5,500,000 bytes is over 1,048,576 and becomes 5 MB, and 2048 bytes becomes 2 KB.
     * Exactly 1024 is not over 1024, so it is shown in bytes. Zero is treated as an unknown size.
     */
    private void calFileSize(long fileSize) {
        if (fileSize > 1024 * 1024) {
            fileSize /= (1024 * 1024);
            mFileSize = getContext().getResources().getString(R.string.file_size_is_MB, fileSize);
        } else if (fileSize > 1024) {
            fileSize /= (1024);
            mFileSize = getContext().getResources().getString(R.string.file_size_is_KB, fileSize);
        } else if (fileSize == 0) {
            mFileSize = getContext().getResources().getString(R.string.file_size_unknown);
        } else {
            mFileSize = getContext().getResources().getString(R.string.file_size_is_B, fileSize);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_confirm);
        mTvFileName = findViewById(R.id.tv_download_dialog_filename);
        mTvFileSize = findViewById(R.id.tv_download_dialog_file_size);
        mBtnConfirm = findViewById(R.id.tv_download_dialog_confirm);
        mBtnCancel = findViewById(R.id.tv_download_dialog_cancel);
        mBtnCopyLink = findViewById(R.id.tv_download_dialog_copy_link);
        mTvFileName.setText(mFileName);
        mTvFileSize.setText(mFileSize);
        mBtnCopyLink.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);
        // Back presses cannot close the dialog, so the user has to choose one of the three
        // buttons.
        setCancelable(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download_dialog_cancel: {
                dismiss();
                break;
            }
            case R.id.tv_download_dialog_confirm: {
                // The request is enqueued first and the dialog is dismissed afterwards.
                DownloadUtil.getInstance().enqueue(mRequest);
                dismiss();
                // Toast: Download Started.
                ToastUtil.showToast(App.getInstance(), getContext().getString(R.string.download_start),
                        Toast.LENGTH_SHORT);
                break;
            }
            case R.id.tv_download_dialog_copy_link: {
                // Only the raw URL is copied; nothing is enqueued on this path.
                OperateUtil.setClipboard(App.getInstance(), mDownloadUrl);
                ToastUtil.showToast(App.getInstance(), getContext().getString(R.string.link_has_been_copied),
                        Toast.LENGTH_SHORT);
                dismiss();
                break;
            }
        }
    }
}
