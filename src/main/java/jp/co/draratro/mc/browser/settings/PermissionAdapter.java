/*
 * Shows a list of strings, one per row, by writing each string into the row's tv_web_host text
 * view; rows are built from the layout id passed to the constructor.
 */
package jp.co.draratro.mc.browser.settings;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import jp.co.draratro.mc.browser.R;

public class PermissionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public PermissionAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // The string is shown exactly as stored, with no formatting.
        holder.setText(R.id.tv_web_host, item);
    }
}
