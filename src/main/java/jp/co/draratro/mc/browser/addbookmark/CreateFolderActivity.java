/*
 * Folder picker for bookmarks that can also create new folders. onCreate has to run initView
 * before initData, because initView fetches the database helper that initData queries. initAdapter
 * then binds mNewFolderBeansList, which holds the root entry followed by each Bookmark row marked
 * as a folder. Tapping an entry returns its title as the "folderName" result and closes the
 * screen. The create dialog checks the name against the root name and the listed titles, then adds
 * the folder to the list and to the Bookmark table and refreshes the adapter. The helper is
 * cleared in onDestroy.
 */
package jp.co.draratro.mc.browser.addbookmark;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.utils.ToastUtil;

public class CreateFolderActivity extends BaseActivity implements View.OnClickListener {

    private ListView mFolderListView;
    private BrowserDBHelper mBrowserDBHelper;
    private FolderAdapter mFolderAdapter;

    /**
     * Single list that backs the adapter, the click handler and the duplicate check; index 0 is
     * always the root entry added in initData.
     */
    private List<BookmarkBean> mNewFolderBeansList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_folder);

        // Order matters: initData needs mBrowserDBHelper from initView, and initAdapter needs the
        // list that initData fills.
        initView();
        initData();
        initAdapter();
    }


    private void initAdapter() {
        mFolderAdapter = new FolderAdapter();
        mFolderListView.setAdapter(mFolderAdapter);
        mFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes mNewFolderBeansList directly, since the adapter serves that
                // same list. Position 0 is the root entry.
                String folderName = mNewFolderBeansList.get(position).getTitle();
                // The result extra key must match the one AddBookmarkActivity reads in
                // onActivityResult.
                Intent intent = new Intent();
                intent.putExtra("folderName", folderName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    private void initData() {
        BookmarkBean bookmarkBean = new BookmarkBean();
        bookmarkBean.setTitle(getString(R.string.root_directory));
        mNewFolderBeansList.add(bookmarkBean);
        // All columns and all rows of Bookmark are read; folders are filtered in the loop below.
        Cursor cursor = mBrowserDBHelper.query("Bookmark",
                null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            //Query database once, add folder entries to the list, then close cursor
            while (cursor.moveToNext()) {
                // Columns are read by position (2 as the name, 4 as the folder flag), so this
                // depends on the table's column order.
                String bookmarkName = cursor.getString(2);
                int isFolder = cursor.getInt(4);
                // Only rows flagged 1 become entries; a plain bookmark row with 0 in that column
                // is skipped.
                if (isFolder == 1) {
                    BookmarkBean bean = new BookmarkBean();
                    bean.setTitle(bookmarkName);
                    mNewFolderBeansList.add(bean);
                }
            }
        }
        // Closed outside the count check so that a cursor with zero rows is still released.
        if (cursor != null) {
            cursor.close();
        }
    }


    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        LinearLayout layout = findViewById(R.id.create_new_folder_layout);
        mFolderListView = findViewById(R.id.folder_listview);

        ivBack.setOnClickListener(this);
        layout.setOnClickListener(this);
        mBrowserDBHelper = BrowserDBHelper.getInstance(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.create_new_folder_layout:
                View inflate = LayoutInflater.from(this).inflate(R.layout.create_new_folder_dialog, null);
                EditText edt_folder_name = inflate.findViewById(R.id.edt_folder_name);
                new MaterialAlertDialogBuilder(this)
                        .setTitle(getResources().getString(R.string.new_create_folder))
                        .setView(inflate)
                        .setBackground(getDrawable(R.drawable.drawable_toolbox_dialog))
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String folderName = edt_folder_name.getText().toString();
                                // A blank or all-space name is rejected with a toast, and the
                                // dialog closes without any insert.
                                if (folderName.trim().equals("")) {
                                    ToastUtil.showToast(CreateFolderActivity.this, getString(R.string.toast_msg_folder_name_empty), Toast.LENGTH_SHORT);
                                    return;
                                }
                                // The root label is reserved, so a folder cannot share its name
                                // even after surrounding spaces are trimmed.
                                if (folderName.trim().equals(getString(R.string.root_directory))) {
                                    ToastUtil.showToast(CreateFolderActivity.this, getString(R.string.toast_msg_folder_name_exist), Toast.LENGTH_SHORT);
                                    return;
                                }
                                // Each listed title is compared with the trimmed input, so "  Work
                                // " clashes with an existing "Work".
                                boolean matchResult = mNewFolderBeansList.stream().anyMatch(folder ->
                                        folder.getTitle().equals(folderName.trim()));
                                if (matchResult) {
                                    ToastUtil.showToast(CreateFolderActivity.this, getString(R.string.toast_msg_folder_name_exist), Toast.LENGTH_SHORT);
                                    return;
                                }
                                // The list, the database and the adapter are updated in that
                                // order, so the new row appears at once and again on the next
                                // visit.
                                BookmarkBean bookmarkBean = new BookmarkBean();
                                bookmarkBean.setTitle(folderName);
                                mNewFolderBeansList.add(bookmarkBean);
                                addBookmarkDBInfo(bookmarkBean);
                                mFolderAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();

                break;
            default:
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with getInstance in initView; the helper is cleared once this screen is gone.
        mBrowserDBHelper.clear();
    }


    private void addBookmarkDBInfo(BookmarkBean bookmarkBean) {
        ContentValues values = new ContentValues();
        values.put("title", bookmarkBean.getTitle());
        // isFolder 1 is the flag initData reads from column 4, so this row is listed as a folder
        // next time.
        values.put("isFolder", 1);
        // Creation time is stored as epoch milliseconds in string form.
        values.put("addDateFolder", String.valueOf(new Date().getTime()));
        mBrowserDBHelper.insert("Bookmark", values);
    }


    /**
     * Reads the outer mNewFolderBeansList directly, so notifyDataSetChanged is enough after the
     * list changes; item ids are simply positions.
     */
    class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNewFolderBeansList.size();
        }


        @Override
        public Object getItem(int position) {
            return mNewFolderBeansList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reused row views keep their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(CreateFolderActivity.this).inflate(
                        R.layout.item_new_folder_listview_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_folder_name = convertView.findViewById(R.id.tv_folder_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BookmarkBean bookmarkBean = mNewFolderBeansList.get(position);
            viewHolder.tv_folder_name.setText(bookmarkBean.getTitle());

            return convertView;
        }

        class ViewHolder {
            TextView tv_folder_name;
        }
    }
}
