/*
 * Lists browsing history from the History table, sorted newest date first, in a RecyclerView with
 * a StickHeaderDecoration. Tapping a row sends the current tab to that URL and closes the screen.
 * A long press records the row in mHistoryBean and mOpPosition, and the context menu's open, copy
 * and delete actions then act on that recorded row. A bottom dialog wipes all history from both
 * the list and the database. The adapter holds the same mHistoryBeans list, so each removal is
 * followed by notifyDataSetChanged and by isShowClear.
 */
package jp.co.draratro.mc.browser.history;

import android.app.Dialog;
import android.database.Cursor;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.WvManager;
import jp.co.draratro.mc.browser.bean.BrowserWebBackForwardList;
import jp.co.draratro.mc.browser.bean.BrowserWebHistoryItem;
import jp.co.draratro.mc.browser.bean.HistoryBean;
import jp.co.draratro.mc.browser.custom.StickHeaderDecoration;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.utils.OperateUtil;
import jp.co.draratro.mc.browser.utils.ToastUtil;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mHistoryListView;
    private HistoryAdapter mHistoryAdapter;
    private List<HistoryBean> mHistoryBeans = new ArrayList<>();
    private BrowserDBHelper mBrowserDBHelper;
    private RelativeLayout mRlClearAllHistory;
    private Dialog mDialog;
    private HistoryBean mHistoryBean;
    /**
     * Index into mHistoryBeans of the last long-pressed row; the delete action uses it.
     */
    private int mOpPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Order matters. initView sets mBrowserDBHelper and mRlClearAllHistory, which initData
        // uses. initAdapter must run before setClickListener because the listeners are attached to
        // mHistoryAdapter.
        initView();
        initData();
        initAdapter();
        setClickListener();
    }

    private void setClickListener() {
        mHistoryAdapter.setOnItemClickListener((adapter, view, position) -> {
            HistoryBean historyBean = (HistoryBean) adapter.getItem(position);
            BrowserWebBackForwardList currentTab = WvManager.getInstance().getCurrentTab();
            // Pushes a forward entry carrying the chosen URL and the current item's URL, then
            // finishes so the browser screen shows it.
            currentTab.goToNewForwardItem(new BrowserWebHistoryItem(historyBean.getUrl(),
                    currentTab.getCurrentItem().getUrl()));
            finish();
        });

        mHistoryAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            mHistoryBean = (HistoryBean) adapter.getItem(position);
            mOpPosition = position;
            // Returning false leaves the long press unconsumed, so the context menu registered on
            // the list can open. That menu reads the two fields set above.
            return false;
        });

    }

    private void deleteHistory() {
        // The list and the database are updated separately: the list by the remembered position,
        // the table by the bean's id.
        mHistoryBeans.remove(mOpPosition);
        mBrowserDBHelper.delete("History", "id=?",
                new String[]{String.valueOf(mHistoryBean.getId())});
        mHistoryAdapter.notifyDataSetChanged();
        isShowClear();
    }


    private void initAdapter() {
        mHistoryAdapter = new HistoryAdapter(R.layout.item_history_listview_layout, mHistoryBeans);
        mHistoryListView.addItemDecoration(new StickHeaderDecoration(HistoryActivity.this));
        mHistoryListView.setLayoutManager(new LinearLayoutManager(this));
        mHistoryListView.setAdapter(mHistoryAdapter);
        mHistoryAdapter.setEmptyView(R.layout.view_empty);
        // Lets long presses on the list open the menu inflated in onCreateContextMenu.
        registerForContextMenu(mHistoryListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        this.getMenuInflater().inflate(R.menu.history_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.history_open:
                startActivity(WvManager.crateNewTabIntent(mHistoryBean.getUrl()));
                finish();
                break;

            case R.id.history_copy_url:
                if (null != mHistoryBean && null != mHistoryBean.getUrl()) {
                    OperateUtil.setClipboard(this, mHistoryBean.getUrl());
                    ToastUtil.showToast(this, getString(R.string.toast_msg_copy), Toast.LENGTH_LONG);
                }
                break;

            case R.id.history_delete:
                deleteHistory();
                break;

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void initData() {
        // query history
        Cursor cursor = mBrowserDBHelper.query("History", null, null, null, null, null,
                "id desc");
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String date = cursor.getString(1);
                    String title = cursor.getString(2);
                    String url = cursor.getString(3);
                    HistoryBean historyBean = new HistoryBean();
                    historyBean.setId(id);
                    historyBean.setDateHistory(date);
                    historyBean.setTitle(title);
                    historyBean.setUrl(url);
                    mHistoryBeans.add(historyBean);
                }
            }
            cursor.close();
        }
        // The lambda's parameters are swapped (o2, o1), which reverses the comparison and sorts by
        // date string descending. The dates are epoch-millisecond strings, so string order matches
        // numeric order when the values have the same digit count. The adapter's header grouping
        // compares neighbouring rows, so it relies on this date order.
        mHistoryBeans.sort((o2, o1) -> o1.getDateHistory().compareTo(o2.getDateHistory()));

        isShowClear();
    }

    /**
     * Hides the clear-all bar once the list is empty; nothing in this class makes it visible
     * again.
     */
    private void isShowClear() {
        if (mHistoryBeans.size() <= 0) {
            mRlClearAllHistory.setVisibility(View.GONE);
        }
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        mHistoryListView = findViewById(R.id.history_listview);
        TextView tvClearAllHistory = findViewById(R.id.tv_clear_all_history);
        mRlClearAllHistory = findViewById(R.id.rl_clear_all_history);
        ivBack.setOnClickListener(this);
        tvClearAllHistory.setOnClickListener(this);
        mBrowserDBHelper = BrowserDBHelper.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear_all_history:
                showClearHistoryDialog();
                break;
            default:
                break;
        }
    }

    private void showClearHistoryDialog() {
        Dialog clearHistoryDialog = new Dialog(this);
        View convertView = LayoutInflater.from(this).inflate(R.layout.clear_history_dialog, null);
        TextView tvCancel = convertView.findViewById(R.id.tv_cancel);
        TextView tvConfirm = convertView.findViewById(R.id.tv_confirm);
        clearHistoryDialog.setContentView(convertView);
        Window window = clearHistoryDialog.getWindow();
        // Anchors the dialog at the bottom, full width and wrap-content height, with a light 0.2
        // dim behind it.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        Objects.requireNonNull(window).setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);
        window.setDimAmount(0.2f);
        clearHistoryDialog.show();
        tvCancel.setOnClickListener(v -> clearHistoryDialog.dismiss());
        tvConfirm.setOnClickListener(v -> {
            clearHistoryDialog.dismiss();
            // Empties the list in place, so the adapter, which holds the same instance, sees it
            // empty.
            mHistoryBeans.removeAll(mHistoryBeans);
            // A null where clause deletes every row of History.
            mBrowserDBHelper.delete("History", null, null);
            mHistoryAdapter.notifyDataSetChanged();
            isShowClear();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBrowserDBHelper.clear();
        unregisterForContextMenu(mHistoryListView);
    }
}
