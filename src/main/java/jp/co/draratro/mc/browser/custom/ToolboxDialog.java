/*
 * Presents a bottom-anchored dialog of tool entries and forwards every entry click to a
 * ToolIconsListener. The four-argument constructor stores the page URL and listener and reads all
 * bookmarks from the database straight away. onCreate then calls initView, which uses that list to
 * show either the add-bookmark or the already-added entry for the URL. initView also shows the
 * night-mode or the light-mode entry according to the current uiMode. With the one-argument
 * constructor the listener and URL stay null and the bookmark list stays empty.
 */
package jp.co.draratro.mc.browser.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;

public class ToolboxDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ToolIconsListener mToolIconsListener;
    /**
     * Filled once at construction; later bookmark changes are not seen by an already built dialog.
     */
    private List<BookmarkBean> allBookmarkList = new ArrayList<>();
    private String mUrl;

    public ToolboxDialog(Context context) {
        super(context);
        mContext = context;
    }

    public ToolboxDialog(Context context, int theme, String url, ToolIconsListener toolIconsListener) {
        super(context, theme);
        mContext = context;
        mToolIconsListener = toolIconsListener;
        mUrl = url;
        allBookmarkList = getBookmarkListFromDB();
    }

    @Override
    public void onClick(View v) {
        // Every entry shares this handler; the listener tells the entries apart by the clicked
        // view.
        mToolIconsListener.onClick(v);
    }

    public interface ToolIconsListener {
        void onClick(View v);
    }

    private List<BookmarkBean> getBookmarkListFromDB() {
        BrowserDBHelper dbHelper = BrowserDBHelper.getInstance(mContext);
        List<BookmarkBean> list = new ArrayList<>();
        // Reads every row and column of the Bookmark table; a null cursor or no rows gives an
        // empty list.
        Cursor cursor = dbHelper.query("Bookmark", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Columns are read by index, so this relies on the table's column order: 0 id,
                    // 2 title, 3 folder name, 4 folder flag, 5 URL.
                    long id = cursor.getLong(0);
                    String title = cursor.getString(2);
                    String url = cursor.getString(5);
                    int isFolder = cursor.getInt(4);
                    String folderName = cursor.getString(3);
                    BookmarkBean bookmarkBean = new BookmarkBean();
                    bookmarkBean.setId(id);
                    bookmarkBean.setTitle(title);
                    bookmarkBean.setUrl(url);
                    // Only a stored value of 1 marks a folder; any other value counts as a plain
                    // bookmark.
                    bookmarkBean.setFolder(isFolder == 1);
                    bookmarkBean.setFolderName(folderName);
                    list.add(bookmarkBean);
                }
            }
            // The cursor is closed after all rows are copied into beans, so the returned list does
            // not depend on it.
            cursor.close();
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first so the content view exists before the window is sized and
        // styled.
        initView();
        Window window = this.getWindow();
        // Anchors the dialog to the bottom edge at full width and content height.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        Objects.requireNonNull(window).setBackgroundDrawableResource(R.drawable.drawable_tool_box_dialog);
        window.setDimAmount(0.06f);
    }

    /**
     * Every entry is wired to this dialog's onClick, which forwards to the listener.
     */
    protected void initView() {
        setContentView(R.layout.toolbox_dialog_layout);
        LinearLayout bookmarkLayout = findViewById(R.id.ll_bookmark);
        LinearLayout historyLayout = findViewById(R.id.ll_history);
        LinearLayout downloadLayout = findViewById(R.id.ll_download);
        LinearLayout shareLayout = findViewById(R.id.ll_share);
        LinearLayout addBookmarkLayout = findViewById(R.id.ll_add_bookmark);
        LinearLayout addedBookmarkLayout = findViewById(R.id.ll_added_bookmark);
        LinearLayout settingLayout = findViewById(R.id.ll_setting);
        LinearLayout nightModelLayout = findViewById(R.id.ll_night_mode);
        LinearLayout lightModelLayout = findViewById(R.id.ll_light_mode);
        LinearLayout quitLayout = findViewById(R.id.ll_quit);

        bookmarkLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        addBookmarkLayout.setOnClickListener(this);
        addedBookmarkLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        nightModelLayout.setOnClickListener(this);
        lightModelLayout.setOnClickListener(this);
        quitLayout.setOnClickListener(this);

        // With a null URL or no bookmarks, both bookmark entries keep the visibility set in the
        // layout.
        if (mUrl != null && allBookmarkList.size() > 0) {
            // Matching is exact string equality, so URLs differing only by a trailing slash or
            // case count as different.
            boolean result = allBookmarkList.stream().anyMatch(bookmarkBean -> mUrl.equals(bookmarkBean.getUrl()));
            if (result) {
                addBookmarkLayout.setVisibility(View.GONE);
                addedBookmarkLayout.setVisibility(View.VISIBLE);
            } else {
                addBookmarkLayout.setVisibility(View.VISIBLE);
                addedBookmarkLayout.setVisibility(View.GONE);
            }
        }
        // Masks uiMode down to its night bits; in night mode the entry offered is light mode, and
        // the other way round.
        if ((mContext.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES) {
            nightModelLayout.setVisibility(View.GONE);
            lightModelLayout.setVisibility(View.VISIBLE);
        } else {
            nightModelLayout.setVisibility(View.VISIBLE);
            lightModelLayout.setVisibility(View.GONE);
        }
    }
}
