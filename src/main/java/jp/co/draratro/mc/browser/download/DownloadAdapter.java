/*
 * Binds each DownLoadFileBean to a row showing the file size, a Glide thumbnail and a title. The
 * thumbnail and title both come from the media URI, or from the local file URI when the media URI
 * is null, empty or the text "null". This matches the rule DownloadActivity uses when opening an
 * entry. The title prefers the name the URI resolves to and falls back to the stored download
 * title.
 */
package jp.co.draratro.mc.browser.download;

import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.DownLoadFileBean;
import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.Log;

public class DownloadAdapter extends BaseQuickAdapter<DownLoadFileBean, BaseViewHolder> {
    private static final String TAG = "DownloadAdapter";

    public DownloadAdapter(int layoutResId, @Nullable List<DownLoadFileBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DownLoadFileBean item) {
        // CommonUtils.byteToMB formats the byte count from getFileSize for display.
        helper.setText(R.id.tv_file_size, CommonUtils.byteToMB(item.getFileSize()));
        String fileUri;
        Log.d(TAG, "convert: " + getItemPosition(item) + " || " + item);
        if (item.getMediaUri() == null || item.getMediaUri().isEmpty()|| item.getMediaUri().equals("null")) {
            fileUri = item.getFileUri();
        } else {
            fileUri = item.getMediaUri();
        }
        ImageView iv = helper.getView(R.id.iv_file);
        // Crops the image to fill the view and rounds its corners with a 10-pixel radius; the
        // placeholder shows while the image loads.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(10));
        Glide.with(getContext())
                .load(fileUri)
                .placeholder(R.mipmap.download_file)
                .apply(options)
                .into(iv);

        // The resolved document's name replaces the stored title only when it is present and
        // non-empty.
        DocumentFile mediaFile = DocumentFile.fromSingleUri(getContext(), Uri.parse(fileUri));
        if (mediaFile != null && mediaFile.getName() != null && !mediaFile.getName().isEmpty()) {
            helper.setText(R.id.tv_file_title, mediaFile.getName());
        } else {
            helper.setText(R.id.tv_file_title, item.getTitle());
        }
    }
}
