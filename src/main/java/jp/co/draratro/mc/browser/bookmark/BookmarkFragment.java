/*
 * Shows the rows of the Bookmark table one folder level at a time in a RecyclerView, and offers a
 * context menu to open, copy, edit, delete or pin a bookmark, or to rename or delete a folder.
 * mAllBookmarkList caches every row read from the database, and mBookmarkBeansList holds only the
 * rows of the open level. mCurrentFolder, null at the root, decides which rows are shown.
 * initData, the folder click handler and backToRoot each refill the shown list and then sort
 * folders first. The fragment talks to its host only through the parent FragmentManager's result
 * API: it answers go-back, go-forward and state requests, and it sends title, back/forward enable
 * and finish results.
 */
package jp.co.draratro.mc.browser.bookmark;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.WvManager;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.bean.BrowserWebBackForwardList;
import jp.co.draratro.mc.browser.bean.BrowserWebHistoryItem;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.OperateUtil;
import jp.co.draratro.mc.browser.utils.ToastUtil;

/**
 * Built through newInstance so the mode argument is present; onCreate reads it and registers the
 * host's request listeners before any view exists.
 */
public class BookmarkFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BookmarkFragment";

    public static final String BOOKMARK_PAGE_MODE = "BOOKMARK_PAGE_MODE";

    /**
     * Values for BOOKMARK_PAGE_MODE. In MODE_WEBPAGE the title bar is hidden and the back arrow
     * appears only inside a folder. In MODE_ACTIVITY, going back at the root sends
     * REQUEST_DO_FINISH.
     */
    public static final int MODE_WEBPAGE = 0;
    public static final int MODE_ACTIVITY = 1;

    private RecyclerView mBookmarkListview;
    /**
     * Rows now on screen. The adapter is built on this very list object, so the list is only
     * cleared and refilled and is never reassigned.
     */
    private List<BookmarkBean> mBookmarkBeansList = new ArrayList<>();
    /**
     * Every Bookmark row as last read by getBookmarkListFromDB. Folder navigation filters this
     * cache instead of querying again, and delete and rename edit it along with the database.
     */
    private List<BookmarkBean> mAllBookmarkList = new ArrayList<>();
    private BrowserDBHelper mBrowserDBHelper;
    private Context mContext;
    /**
     * Title of the open folder, or null at the root; it is compared to each row's folderName to
     * choose what is shown.
     */
    private String mCurrentFolder = null;
    private AlertDialog mChangeFolderNameDialog;
    private BookmarkAdapter mBookmarkAdapter;
    /**
     * Last values sent with REQUEST_SET_BACK_ENABLE and REQUEST_SET_FORWARD_ENABLE, kept so that
     * REQUEST_GET_BACK_FORWARD can answer with them.
     */
    private boolean mBackEnable;
    private boolean mForwardEnable;
    /**
     * Row the context menu acts on. It is copied from bookmarkBeanLong only when that row has a
     * title, so the untitled placeholder row is never a target.
     */
    private BookmarkBean mBookmarkBean;
    /**
     * Title of the folder under the context menu, used to prefill the rename field and in the
     * delete message; it is left unchanged when a bookmark is long-pressed.
     */
    private String mTitle;
    private View mBack;
    private Dialog mDialog;
    /**
     * Either MODE_WEBPAGE or MODE_ACTIVITY, read from the arguments; it stays 0, the MODE_WEBPAGE
     * value, when there are no arguments.
     */
    private int mMode;
    /**
     * Title of the folder opened last, reused by doGoForward. It stays null until a named folder
     * has been opened.
     */
    private String mLastFolder = null;


    /**
     * Row last long-pressed, set by the long-click listener before onCreateContextMenu reads it.
     */
    BookmarkBean bookmarkBeanLong;
    public BookmarkFragment() {
        // Required empty public constructor
    }

    public static final String REQUEST_DO_GO_BACK = "REQUEST_DO_GO_BACK";
    public static final String REQUEST_DO_FINISH = "REQUEST_DO_FINISH";

    public static final String REQUEST_GO_BACK_RESULT = "REQUEST_GO_BACK_RESULT";
    public static final String REQUEST_UPDATE_TITLE = "REQUEST_UPDATE_TITLE";
    public static final String REQUEST_SET_BACK_ENABLE = "REQUEST_SET_BACK_ENABLE";
    public static final String REQUEST_SET_FORWARD_ENABLE = "REQUEST_SET_FORWARD_ENABLE";

    public static final String REQUEST_GET_BACK_FORWARD = "REQUEST_GET_BACK_FORWARD";
    public static final String RESPONSE_GET_BACK_FORWARD = "RESPONSE_GET_BACK_FORWARD";

    public static final String REQUEST_DO_GO_FORWARD = "REQUEST_DO_GO_FORWARD";
    public static final String REQUEST_GO_FORWARD_RESULT = "REQUEST_GO_FORWARD_RESULT";

    public static BookmarkFragment newInstance( int mode) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putInt(BOOKMARK_PAGE_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = new MutableContextWrapper(requireContext());


        if (getArguments() != null) {
            mMode = getArguments().getInt(BOOKMARK_PAGE_MODE);
        }
        // Answers the host's back request. The reply is false when a folder was left for the root
        // and true when the fragment was already at the root and did nothing.
        getParentFragmentManager().setFragmentResultListener(REQUEST_DO_GO_BACK, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                Log.d(TAG, "onFragmentResult: "+requestKey+" || "+result);
                boolean reuslt = goBack();
                Bundle bundle = new Bundle();
                bundle.putBoolean(REQUEST_GO_BACK_RESULT, reuslt);
                getParentFragmentManager().setFragmentResult(REQUEST_GO_BACK_RESULT, bundle);

            }
        });
        // The reply is false when a folder was reopened and true when nothing was done; see
        // doGoForward.
        getParentFragmentManager().setFragmentResultListener(REQUEST_DO_GO_FORWARD, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                boolean doGoForwardResult = doGoForward();
                Bundle bundle = new Bundle();
                bundle.putBoolean(REQUEST_GO_FORWARD_RESULT, doGoForwardResult);
                Log.d(TAG, "onFragmentResult REQUEST_GO_FORWARD_RESULT doGoForwardResult: "+doGoForwardResult);
                getParentFragmentManager().setFragmentResult(REQUEST_GO_FORWARD_RESULT, bundle);

            }
        });

        // Answers a state request with the stored flags under the keys back and forward, then
        // sends the title of the current level again so the host toolbar matches.
        getParentFragmentManager().setFragmentResultListener(REQUEST_GET_BACK_FORWARD, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("back",mBackEnable);
                bundle.putBoolean("forward",mForwardEnable);
                Log.d(TAG, "onFragmentResult REQUEST_GO_FORWARD_RESULT doGoForwardResult: "+bundle);
                getParentFragmentManager().setFragmentResult(RESPONSE_GET_BACK_FORWARD, bundle);
                if (mCurrentFolder==null){
                    updateTitle(getString(R.string.bookmark));
                }else {
                    updateTitle(mCurrentFolder);
                }
            }
        });


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        // initView must run first, because it creates the database helper and the adapter that
        // initData uses.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the database each time the fragment resumes, for example after
        // EditBookmarkActivity returns, while staying in the open folder.
        initData();
    }

    private void initView(View view) {
        mBack = view.findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        View bookmarkTitle = view.findViewById(R.id.linear_bookmark_title);
        // In web page mode the fragment's own title bar is removed, and the title reaches the host
        // only through updateTitle.
        if (mMode==MODE_WEBPAGE){
            bookmarkTitle.setVisibility(View.GONE);
        }
        mBookmarkListview = view.findViewById(R.id.bookmark_listview);
        mBrowserDBHelper = BrowserDBHelper.getInstance(mContext);
        initAdapter();
        setClickListener();
        updateTitle(mContext.getString(R.string.bookmark));
    }

    public void initData() {
        mAllBookmarkList = getBookmarkListFromDB();
        // Objects.equals lets a null mCurrentFolder match the rows whose folderName is null, which
        // are the root rows.
        List<BookmarkBean> folderRows = mAllBookmarkList.stream().filter(bean -> Objects.equals(bean.getFolderName(),mCurrentFolder)).collect(Collectors.toList());
        initBookmarkList(folderRows);
        // Inside a folder an untitled folder row is added. Clicking it matches folderName null and
        // so returns to the root, and because its title is null the context menu gives it no
        // items.
        if (mCurrentFolder!=null){
            BookmarkBean e = new BookmarkBean();
            e.setFolder(true);
            mBookmarkBeansList.add(e);
        }
        // Booleans sort false before true, so reversed puts folder rows first. List.sort is
        // stable, so each group keeps database order. Example: [bookmark A, folder F, bookmark B]
        // becomes [F, A, B].
        mBookmarkBeansList.sort(Comparator.comparing(BookmarkBean::getFolder).reversed());
        // The adapter is null only if initData runs before initView.
        if (mBookmarkAdapter!=null){
            mBookmarkAdapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        mBookmarkAdapter = new BookmarkAdapter(R.layout.item_bookmark_listview_layout, mBookmarkBeansList);
        mBookmarkListview.setLayoutManager(new LinearLayoutManager(mContext));
        mBookmarkListview.setAdapter(mBookmarkAdapter);
        mBookmarkAdapter.setEmptyView(R.layout.view_empty);
        // Long presses on the list open the menu built in onCreateContextMenu; onDestroyView
        // undoes this registration.
        registerForContextMenu(mBookmarkListview);
    }

    private void setClickListener() {
        mBookmarkAdapter.setOnItemClickListener((adapter, view, position) -> {
            BookmarkBean bookmarkBean = mBookmarkBeansList.get(position);
            // A folder row lists the cached rows whose folderName equals its title. The untitled
            // placeholder row instead lists the rows with a null folderName, which is the root.
            if (bookmarkBean.getFolder()) {
                List<BookmarkBean> filterList = mAllBookmarkList.stream()
                        .filter(bean -> bookmarkBean.getTitle() != null ? bookmarkBean.getTitle().equals(bean.getFolderName()) : bean.getFolderName() == null)
                        .collect(Collectors.toList());

                initBookmarkList(filterList);
                // Only a named folder gets the placeholder row that leads back to the root.
                if (bookmarkBean.getTitle() != null) {
                    BookmarkBean e = new BookmarkBean();
                    e.setFolder(true);
                    mBookmarkBeansList.add(e);
                }
                mCurrentFolder = bookmarkBean.getTitle();
                if (mMode==MODE_WEBPAGE){
                    mBack.setVisibility(View.VISIBLE);
                }
                mBookmarkBeansList.sort(Comparator.comparing(BookmarkBean::getFolder).reversed());
                mBookmarkAdapter.notifyDataSetChanged();
                //Update toolbar title
                Log.d(TAG, "setClickListener currentFolder: "+mCurrentFolder);
                // Opening a named folder turns back on and forward off and records mLastFolder for
                // doGoForward. Returning to the root through the placeholder, or a folder with an
                // empty title, does the opposite, as backToRoot does.
                if (mCurrentFolder!=null&&!mCurrentFolder.isEmpty()){
                    updateTitle(mCurrentFolder);
                    mLastFolder = mCurrentFolder;
                    setBackEnable(true);
                    setForwardEnable(false);

                }else {
                    updateTitle(getResources().getString(R.string.bookmark));
                    setBackEnable(false);
                    setForwardEnable(true);

                }

            } else {
                // A plain bookmark loads in the current tab. A history item built from the
                // bookmark URL and the current item's URL is pushed as the new forward item, then
                // the host is asked to finish.
                BrowserWebBackForwardList tab = WvManager.getInstance().getCurrentTab();
                BrowserWebHistoryItem item = new BrowserWebHistoryItem(bookmarkBean.getUrl(), tab.getCurrentItem().getUrl());
                tab.goToNewForwardItem(item);

                doFinish();
            }
        });
        mBookmarkAdapter.setOnItemLongClickListener((adapter, view, position) -> {

            // Remembers the row so that onCreateContextMenu knows what was pressed; returning
            // false does not consume the long press.
            bookmarkBeanLong = mBookmarkBeansList.get(position);
            return false;
        });
    }

    /**
     * 初始化上下文菜单
     *
     * @param menu
     * @param view
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater menuInflater = getActivity().getMenuInflater();
        // Rows without a title, such as the placeholder, get no menu items and leave mBookmarkBean
        // as it was.
        if (bookmarkBeanLong.getTitle() != null) {
            mBookmarkBean = bookmarkBeanLong;
            // mTitle is set only for folders, since only the rename and folder-delete items read
            // it.
            if (bookmarkBeanLong.getFolder()) {
                mTitle = bookmarkBeanLong.getTitle();
            }

            if (bookmarkBeanLong.getFolder()) {
                menuInflater.inflate(R.menu.folder_menu, menu);
            } else {
                menuInflater.inflate(R.menu.bookmark_menu, menu);
            }
        }
    }

    /**
     * 上下文菜单点击回调
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookmark_copy_url:
                if (mBookmarkBean != null && mBookmarkBean.getUrl() != null) {
                    OperateUtil.setClipboard(getContext(), mBookmarkBean.getUrl());
                    ToastUtil.showToast(getContext(), getString(R.string.toast_msg_copy), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.bookmark_open:
                // Opens the bookmark through a new-tab intent rather than in the current tab, then
                // asks the host to finish.
                Intent intent = WvManager.crateNewTabIntent(mBookmarkBean.getUrl());
                startActivity(intent);
                doFinish();
                break;
            case R.id.bookmark_delete:
                // A bookmark is deleted at once, with no confirmation dialog; folder deletion
                // below asks first.
                deleteBookmark();
                ToastUtil.showToast(mContext, getString(R.string.toast_msg_delete_bookmark), Toast.LENGTH_SHORT);
                break;

            case R.id.bookmark_edit:
                Intent editIntent = new Intent();
                Bundle bundle = new Bundle();
                // The bean is passed as a Serializable extra under the key bookmarkBean. This
                // fragment reloads from the database in onResume when it comes back.
                bundle.putSerializable("bookmarkBean", mBookmarkBean);
                editIntent.putExtras(bundle);
                editIntent.setClass(mContext, EditBookmarkActivity.class);
                startActivity(editIntent);
                break;

            case R.id.bookmark_toPage:
                SQLiteDatabase database = BrowserDBHelper.getInstance(App.getInstance()).getWritableDatabase();
                BookmarkHandler.getInstance().addToHomePage(mBookmarkBean.getId(), database);
                ToastUtil.showToast(mContext, getString(R.string.toast_msg_added_homepage), Toast.LENGTH_SHORT);
                break;

            case R.id.folder_edit:
                View changeFolderNameView = LayoutInflater.from(mContext).inflate(R.layout.edit_folder_name_dialog, null);
                EditText modifyFolderName = changeFolderNameView.findViewById(R.id.edt_modify_folder_name);
                // Prefilled with the folder title that onCreateContextMenu stored.
                modifyFolderName.setText(mTitle);
                mChangeFolderNameDialog = new MaterialAlertDialogBuilder(mContext)
                        .setTitle(getResources().getString(R.string.edit_folder))
                        .setView(changeFolderNameView)
                        .setBackground(AppCompatResources.getDrawable(mContext, R.drawable.drawable_toolbox_dialog))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newFolderName = modifyFolderName.getText().toString();
                                // Names that are empty after trimming are rejected, and the dialog
                                // closes with nothing changed.
                                if (newFolderName.trim().equals("")) {
                                    ToastUtil.showToast(mContext, getString(R.string.toast_msg_folder_name_empty), Toast.LENGTH_SHORT);
                                    return;
                                }
                                // Any folder row whose title equals the new name blocks the
                                // rename. The comparison is exact and untrimmed, and the folder's
                                // own row counts too, so confirming the unchanged name shows the
                                // repeat toast.
                                List<BookmarkBean> filterList = mAllBookmarkList.stream()
                                        .filter(bean -> bean.getFolder() && newFolderName.equals(bean.getTitle()))
                                        .collect(Collectors.toList());
                                if (filterList.size() > 0) {
                                    ToastUtil.showToast(mContext, getString(R.string.toast_msg_folder_name_repeat), Toast.LENGTH_SHORT);
                                    return;
                                }
                                //Update itself
                                ContentValues titleContentValues = new ContentValues();
                                titleContentValues.put("title", newFolderName);
                                mBrowserDBHelper.update("Bookmark", titleContentValues,
                                        "id=?",
                                        new String[]{String.valueOf(mBookmarkBean.getId())});
                                //Update child
                                ContentValues childFolderNameContentValues = new ContentValues();
                                childFolderNameContentValues.put("folderName", newFolderName);

                                // Children are found by the old title. Example: renaming News to
                                // Daily sets the folder row's title to Daily and changes every row
                                // with folderName News to folderName Daily.
                                mBrowserDBHelper.update("Bookmark", childFolderNameContentValues,
                                        "folderName=?",
                                        new String[]{mBookmarkBean.getTitle()});

                                // The cache is updated the same way, so folder navigation finds
                                // the children without a reload.
                                for (int i = 0; i < mAllBookmarkList.size(); i++) {
                                    if (mBookmarkBean.getTitle().equals(mAllBookmarkList.get(i).getFolderName())) {
                                        mAllBookmarkList.get(i).setFolderName(newFolderName);
                                    }
                                }
                                // mBookmarkBean is the same object held in both lists, so setting
                                // its title last also updates the shown row.
                                mBookmarkBean.setTitle(newFolderName);
                                mBookmarkAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                mChangeFolderNameDialog.show();
                break;

            case R.id.folder_delete:
                new MaterialAlertDialogBuilder(mContext)
                        .setTitle(getResources().getString(R.string.delete_folder_dialog_title))
                        .setMessage(getResources().getString(R.string.delete_folder_dialog_msg1) + mTitle + " "
                                + getResources().getString(R.string.delete_folder_dialog_msg2))
                        .setBackground(AppCompatResources.getDrawable(mContext, R.drawable.drawable_toolbox_dialog))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms the dialog.
                                deleteBookmark();
                                ToastUtil.showToast(mContext, getString(R.string.toast_msg_delete_folder), Toast.LENGTH_SHORT);
                            }
                        })
                        .show();
                break;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Removes mBookmarkBean by id from the shown list and from the cache. For a folder it also
     * drops the children, whose folderName equals its title, from the cache and the table before
     * deleting the folder's own row.
     */
    private void deleteBookmark() {
        List<BookmarkBean> remainingRows = mBookmarkBeansList.stream().filter(bean -> !Objects.equals(bean.getId(), mBookmarkBean.getId())).collect(Collectors.toList());
        initBookmarkList(remainingRows);

        mAllBookmarkList = mAllBookmarkList.stream().filter(bean -> !Objects.equals(bean.getId(), mBookmarkBean.getId()))
                .collect(Collectors.toList());
        if (mBookmarkBean.getFolder()) {
            // The children are removed only from the cache here, because the shown list holds the
            // folder's own level and not its contents.
            mAllBookmarkList = mAllBookmarkList.stream().filter(bean -> !mBookmarkBean.getTitle().equals(bean.getFolderName()))
                    .collect(Collectors.toList());
            mBrowserDBHelper.delete("Bookmark",
                    "folderName=?",
                    new String[]{mBookmarkBean.getTitle()});
        }
        mBrowserDBHelper.delete("Bookmark",
                "id=?",
                new String[]{String.valueOf(mBookmarkBean.getId())});
        mBookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * Only mBack uses this listener. Inside a folder it returns to the root; at the root it
     * finishes in activity mode and does nothing in web page mode.
     */
    @Override
    public void onClick(View v) {
        if (mCurrentFolder != null) {
            backToRoot();
        } else {
            if (mMode == MODE_ACTIVITY) {
                doFinish();
            }
        }
    }

    /**
     * Returns false after leaving a folder for the root, and true when already at the root with
     * nothing changed.
     */
    private boolean goBack(){
        if (mCurrentFolder!=null){
            backToRoot();
            return false;
        }else {
            return true;
        }
    }

    /**
     * Returns false when the folder was reopened and true when nothing happened.
     */
    private boolean doGoForward(){
        // Only from the root, and only after a named folder was opened; replays the click on the
        // row of the folder named mLastFolder, wherever the list is scrolled, while it is listed.
        if (mCurrentFolder==null&&mLastFolder!=null){
            for (int i = 0; i < mBookmarkBeansList.size(); i++) {
                if (mBookmarkBeansList.get(i).getFolder() && mLastFolder.equals(mBookmarkBeansList.get(i).getTitle())) {
                    // Calling the adapter's own click listener runs the full folder-open path, so
                    // the list, mCurrentFolder, the title and the back/forward flags change just
                    // as they do for a tap.
                    mBookmarkAdapter.getOnItemClickListener().onItemClick(mBookmarkAdapter, mBookmarkListview, i);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Returns true when the back key was used, either to leave a folder or to finish at the root
     * in activity mode. Other keys, and the back key at the web page root, return false.
     */
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // 返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDownChild: move to back");
            if (mCurrentFolder != null) {
                backToRoot();
                return true;
            }

            if (mMode == MODE_ACTIVITY) {
                doFinish();
                return true;
            }
        }
        return false;
    }



    /*
     * Bookmark MainListView DataSource
     */

    private List<BookmarkBean> getBookmarkListFromDB() {
        // Reads every row of the Bookmark table by column position: 0 id, 2 title, 3 folderName, 4
        // folder flag where 1 means folder, and 5 url. These positions must match the table's
        // column order.
        List<BookmarkBean> bookmarkBeans = new ArrayList<>();
        Cursor cursor = mBrowserDBHelper.query("Bookmark", null, null,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String title = cursor.getString(2);
                    String url = cursor.getString(5);
                    int isFolder = cursor.getInt(4);
                    String folderName = cursor.getString(3);
                    BookmarkBean bookmarkBean = new BookmarkBean();
                    bookmarkBean.setId(id);
                    bookmarkBean.setTitle(title);
                    bookmarkBean.setUrl(url);
                    bookmarkBean.setFolder(isFolder == 1);
                    bookmarkBean.setFolderName(folderName);
                    bookmarkBeans.add(bookmarkBean);
                }
            }
            // The cursor is closed after reading, including when it holds no rows.
            cursor.close();
        }
        return bookmarkBeans;
    }

    /**
     * Shows the root rows, those with a null folderName, and clears mCurrentFolder. It hides the
     * back arrow in web page mode and tells the host that back is off, forward is on and the title
     * is the bookmark label.
     */
    private void backToRoot() {
        initBookmarkList(mAllBookmarkList.stream().filter(bean -> bean.getFolderName() == null).collect(Collectors.toList()));
        mCurrentFolder = null;
        mBookmarkBeansList.sort(Comparator.comparing(BookmarkBean::getFolder).reversed());
        mBookmarkAdapter.notifyDataSetChanged();
        if (mMode==MODE_WEBPAGE){
            mBack.setVisibility(View.INVISIBLE);
        }
        setBackEnable(false);
        setForwardEnable(true);
        updateTitle(getResources().getString(R.string.bookmark));


    }

    /**
     * removeAll on itself empties the list in place, so the adapter keeps its list object. The
     * elements are then copied in, so later changes to the source list do not touch the shown
     * rows.
     */
    private void initBookmarkList(List<BookmarkBean> list) {
        mBookmarkBeansList.removeAll(mBookmarkBeansList);
        mBookmarkBeansList.addAll(list);
    }


    private void doFinish() {

        getParentFragmentManager().setFragmentResult(REQUEST_DO_FINISH, new Bundle());
    }

    /**
     * The title travels under REQUEST_UPDATE_TITLE, which serves as both the request key and the
     * bundle key.
     */
    private void updateTitle(String title){
        Bundle bundle = new Bundle();
        bundle.putString(REQUEST_UPDATE_TITLE,title);
        getParentFragmentManager().setFragmentResult(REQUEST_UPDATE_TITLE,bundle);
    }

    /**
     * The flag is stored before it is sent, so REQUEST_GET_BACK_FORWARD can repeat it later.
     */
    private void setBackEnable(boolean enable){
        mBackEnable = enable;
        Bundle bundle = new Bundle();
        bundle.putBoolean(REQUEST_SET_BACK_ENABLE,enable);
        getParentFragmentManager().setFragmentResult(REQUEST_SET_BACK_ENABLE,bundle);
    }
    private void setForwardEnable(boolean enable){
        Log.d(TAG, "setForwardEnable: onFragmentResult || "+enable);
        mForwardEnable = enable;
        Bundle bundle = new Bundle();
        bundle.putBoolean(REQUEST_SET_FORWARD_ENABLE,enable);
        getParentFragmentManager().setFragmentResult(REQUEST_SET_FORWARD_ENABLE,bundle);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("",mBackEnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        // Closes an open rename dialog when the fragment pauses; a name typed but not confirmed is
        // dropped.
        if (mChangeFolderNameDialog!=null&&mChangeFolderNameDialog.isShowing()){
            mChangeFolderNameDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerForContextMenu in initAdapter, since the list view goes away with the
        // fragment's view.
        unregisterForContextMenu(mBookmarkListview);
    }
}
