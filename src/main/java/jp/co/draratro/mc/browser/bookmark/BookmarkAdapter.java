package jp.co.draratro.mc.browser.bookmark;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.BookmarkBean;

public class BookmarkAdapter extends BaseQuickAdapter<BookmarkBean, BaseViewHolder> {

    public BookmarkAdapter(int layoutResId, List<BookmarkBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BookmarkBean bookmarkBean) {
        // show only the icon that matches the item type
        boolean isFolder = bookmarkBean.getFolder();

        // A bean with a null title is labelled "../". Folders keep iv_file_icon and hide
        // iv_bookmark_icon.
        baseViewHolder.setText(R.id.tv_bookmark_title, bookmarkBean.getTitle()==null?"../":bookmarkBean.getTitle())
                .setGone(R.id.iv_file_icon, !isFolder)
                .setGone(R.id.iv_bookmark_icon, isFolder);
    }
}
