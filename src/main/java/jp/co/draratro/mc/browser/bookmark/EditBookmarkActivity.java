/*
 * Lets the user edit one bookmark's title, URL and folder, then writes those changes to its
 * database row. onCreate reads the bookmark passed in the launching intent and fills the form from
 * it. Tapping the folder row opens a folder picker whose result replaces the folder label. Tapping
 * complete copies the form into the bookmark, normalises the URL and validates it. If the URL and
 * title pass, it updates the row matched by the bookmark's id and closes the screen. With no
 * bookmark in the intent, the form stays empty and complete does nothing.
 */
package jp.co.draratro.mc.browser.bookmark;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.addbookmark.CreateFolderActivity;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.utils.ToastUtil;

public class EditBookmarkActivity extends BaseActivity implements View.OnClickListener {
    private EditText mModifyBookmarkTitle;
    private EditText mModifyBookmarkUrl;
    private TextView mChooseFolder;
    /**
     * Bookmark being edited, taken from the "bookmarkBean" intent extra; it stays null when the
     * extra is absent.
     */
    private BookmarkBean mBookmarkBean;
    private BrowserDBHelper mBrowserDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);

        if (getIntent() != null) {
            // Must run before initView, which uses this bean to fill in the form fields.
            mBookmarkBean = (BookmarkBean) getIntent().getSerializableExtra("bookmarkBean");
        }
        initView();
    }


    private void initView() {
        mModifyBookmarkTitle = findViewById(R.id.edt_modify_bookmark_title);
        mModifyBookmarkUrl = findViewById(R.id.edt_modify_bookmark_url);
        mChooseFolder = findViewById(R.id.tv_choose_file_location);
        ImageView ivBack = findViewById(R.id.iv_back);
        ImageView ivComplete = findViewById(R.id.iv_complete);
        ImageView ivChooseFolder = findViewById(R.id.iv_choose_folder);

        ivBack.setOnClickListener(this);
        ivComplete.setOnClickListener(this);
        ivChooseFolder.setOnClickListener(this);
        findViewById(R.id.rl_choose_folder).setOnClickListener(this);

        if (mBookmarkBean != null) {
            mModifyBookmarkTitle.setText(mBookmarkBean.getTitle());
            mModifyBookmarkUrl.setText(mBookmarkBean.getUrl());
            // A null folder means the bookmark sits at the top level, so it is shown with the
            // root-directory label; onClick turns that label back into null.
            mChooseFolder.setText(mBookmarkBean.getFolderName() == null ? getString(R.string.root_directory) : mBookmarkBean.getFolderName());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_complete:
                String newTitle = mModifyBookmarkTitle.getText().toString();
                String newUrl = mModifyBookmarkUrl.getText().toString();
                String folder = mChooseFolder.getText().toString();

                if (mBookmarkBean != null) {
                    mBookmarkBean.setTitle(newTitle);
                    mBookmarkBean.setUrl(newUrl);
                    // Turns the root-directory label back into null, so top-level bookmarks are
                    // stored with no folder name.
                    if (App.getInstance().getString(R.string.root_directory).equals(folder)) {
                        folder = null;
                    }
                    mBookmarkBean.setFolderName(folder);

                    if (!URLUtil.isValidUrl(newUrl)) {
                        newUrl = "http://" + newUrl;
                        mBookmarkBean.setUrl(newUrl);

                    }

                    // The prefixed URL must still match the web-URL pattern. On failure a toast is
                    // shown, the screen stays open and the database row is not touched.
                    if (!Patterns.WEB_URL.matcher(newUrl).matches()) {
                        ToastUtil.showToast(this, getString(R.string.toast_msg_url), Toast.LENGTH_SHORT);
                        return;
                    }

                    // Rejects empty and whitespace-only titles such as "   ", again leaving the
                    // screen open.
                    if (newTitle.isEmpty() || newTitle.trim().equals("")) {
                        ToastUtil.showToast(this, getString(R.string.toast_msg_bookmark_title_empty), Toast.LENGTH_SHORT);
                        return;
                    }

                    updateBookmarkDBInfo();
                    finish();
                }
                break;
            case R.id.iv_choose_folder:
            case R.id.rl_choose_folder:
                Intent intent = new Intent(this, CreateFolderActivity.class);
                // Request code 1 is the value onActivityResult checks for the folder picker's
                // reply.
                startActivityIfNeeded(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the bean's title, URL and folder name to the Bookmark row whose id matches the bean.
     * A null folder name is stored as a null column.
     */
    private void updateBookmarkDBInfo() {
        mBrowserDBHelper = BrowserDBHelper.getInstance(this);
        ContentValues cv = new ContentValues();
        cv.put("title", mBookmarkBean.getTitle());
        cv.put("url", mBookmarkBean.getUrl());
        cv.put("folderName", mBookmarkBean.getFolderName());
        mBrowserDBHelper.update("Bookmark", cv, "id=?", new String[]{String.valueOf(mBookmarkBean.getId())});

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the folder picker changes the label. If the returned name equals
        // the root label, it is saved as null on complete.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String folderName = data.getStringExtra("folderName");
            mChooseFolder.setText(folderName);
        }

    }
}
