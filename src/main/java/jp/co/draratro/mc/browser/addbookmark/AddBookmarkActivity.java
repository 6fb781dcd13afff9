/*
 * Screen for saving a page as a bookmark. onCreate reads the title, url and icon extras, and
 * initView fills the two edit fields from them. The complete button checks the URL and title, then
 * passes them to BookmarkHandler together with the chosen folder and the add-to-homepage flag. The
 * folder row starts CreateFolderActivity with request code 1, and onActivityResult writes the
 * folder name it returns into the location text that addBookmarkDBInfo reads later. The original
 * icon is kept only when the URL being saved equals the one that was passed in.
 */
package jp.co.draratro.mc.browser.addbookmark;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.utils.ToastUtil;

public class AddBookmarkActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mRlCreateFolder;
    private EditText mEdtBookmarkTitle, mEdtBookmarkUrl;
    /**
     * Values from the launching intent; any extra that is absent leaves its field null. mUrl and
     * mIcon are used again at save time to decide whether the icon still applies.
     */
    private String mTitle, mUrl, mIcon;
    private CheckBox mCheckBox;
    /**
     * Shows the chosen folder name; its text is what gets stored as the bookmark's location.
     */
    private TextView mFileLocation;
    private LinearLayout mLayoutCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_bookmark);

        if (getIntent() != null) {
            Intent intent = getIntent();
            mTitle = intent.getStringExtra("title");
            mUrl = intent.getStringExtra("url");
            mIcon = intent.getStringExtra("icon");
        }

        initView();
    }


    private void initView() {
        mEdtBookmarkTitle = findViewById(R.id.edt_bookmark_title);
        mEdtBookmarkUrl = findViewById(R.id.edt_bookmark_url);
        ImageView ivBack = findViewById(R.id.iv_back);
        ImageView ivComplete = findViewById(R.id.iv_complete);
        ImageView ivCreateFolder = findViewById(R.id.iv_create_folder);
        mFileLocation = findViewById(R.id.tv_file_location);
        mLayoutCheck = findViewById(R.id.ll_add_to_homepage);
        mRlCreateFolder = findViewById(R.id.rl_create_folder);

        ivCreateFolder.setOnClickListener(this);
        mLayoutCheck.setOnClickListener(this);
        mRlCreateFolder.setOnClickListener(this);

        mCheckBox = findViewById(R.id.checkbox);
        ivBack.setOnClickListener(this);
        ivComplete.setOnClickListener(this);
        mEdtBookmarkTitle.setText(mTitle);
        mEdtBookmarkUrl.setText(mUrl);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_complete:
                // The checkbox state is passed on as 1 or 0, the form addBookmark takes.
                final int checked = mCheckBox.isChecked() ? 1 : 0;
                String title = mEdtBookmarkTitle.getText().toString();
                String url = mEdtBookmarkUrl.getText().toString();
                if (!URLUtil.isValidUrl(url)) {
                    url = "http://" + url;
                }
                // The URL is checked before the title, so when both are bad only the URL toast is
                // shown.
                if (!Patterns.WEB_URL.matcher(url).matches()) {
                    ToastUtil.showToast(this, getString(R.string.toast_msg_url), Toast.LENGTH_SHORT);
                    return;
                }
                // A title made only of spaces, such as "   ", counts as empty after trim and is
                // rejected.
                if (title.isEmpty() || title.trim().equals("")) {
                    ToastUtil.showToast(this, getString(R.string.toast_msg_bookmark_title_empty), Toast.LENGTH_SHORT);
                    return;
                }
                addBookmarkDBInfo(title, url, checked);
                finish();
                break;
            case R.id.iv_create_folder:
            case R.id.rl_create_folder:
                // Request code 1 must match the check in onActivityResult, or the chosen folder is
                // ignored.
                startActivityIfNeeded(new Intent(AddBookmarkActivity.this, CreateFolderActivity.class), 1);
                break;
            case R.id.ll_add_to_homepage:
                // Tapping the whole row toggles the checkbox, so the box itself does not need to
                // be hit.
                mCheckBox.setChecked(!mCheckBox.isChecked());
                break;
            default:
                break;
        }
    }


    private void addBookmarkDBInfo(String title, String url, final int checked) {
        String fileLocation = mFileLocation.getText().toString();
        String icon = "";
        if (mUrl != null && Objects.equals(mUrl, url)) {
            icon = mIcon;
        }
        BookmarkHandler.getInstance().addBookmark(title, url, checked, fileLocation, icon);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries "folderName" as put by CreateFolderActivity; a cancelled pick leaves
        // the location text unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String folderName = data.getStringExtra("folderName");
            mFileLocation.setText(folderName);
        }
    }
}
