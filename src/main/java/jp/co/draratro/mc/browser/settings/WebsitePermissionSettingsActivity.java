/*
 * Lists every host that has stored permissions, sorted by name, taken from the keys of the
 * BrowserPermissionDBOperator map. Tapping a host opens PermissionSettingActivity with the host
 * name in the "webHost" extra. A long press opens a dialog whose delete row removes the host from
 * the list, the database and the adapter. onCreate has to run initView, initData and initAdapter
 * in that order, because the adapter needs both the recycler and the host list.
 */
package jp.co.draratro.mc.browser.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;

public class WebsitePermissionSettingsActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * What handleMessage checks before it refreshes the adapter.
     */
    private static final int MSG_UPDATE_UI = 2001;
    private RecyclerView mWebHostRecycler;
    private PermissionAdapter mPermissionAdapter;
    /**
     * Holds the sorted host names at the same indexes as the adapter rows, so a position from a
     * row callback can index it directly.
     */
    private List<String> mWebHostList;
    private Dialog mDialog;
    /**
     * Row chosen by the last long press, which the dialog's delete handler reads later.
     */
    private int mDelPosition;

    /**
     * Bound to the main looper with this activity as its callback, so handleMessage runs on the UI
     * thread.
     */
    private Handler mUiHanlder = new Handler(Looper.getMainLooper(), this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website_permission_settings);
        initView();
        initData();
        initAdapter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the map from the database so changes made in PermissionSettingActivity are
        // picked up on return, and shows them.
        initData();
        // initData builds a new list object each time, so the adapter has to be given the new one
        // to show it.
        mPermissionAdapter.setList(mWebHostList);
    }

    private void initAdapter() {
        mPermissionAdapter = new PermissionAdapter(R.layout.item_host_listview_layout, mWebHostList);
        mWebHostRecycler.setLayoutManager(new LinearLayoutManager(this));
        mWebHostRecycler.setAdapter(mPermissionAdapter);
        // Shown in place of rows when the host list is empty.
        mPermissionAdapter.setEmptyView(R.layout.view_empty);

        mPermissionAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The adapter's items are host name strings, the same ones used as map keys.
            String item = (String) adapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(this, PermissionSettingActivity.class);
            intent.putExtra("webHost", item);
            startActivity(intent);
        });

        // Long press offers to delete the stored permissions of a host
        mPermissionAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Saved because the delete click happens later and carries no row position of its own.
            mDelPosition = position;
            mDialog = new Dialog(this);
            Window window = mDialog.getWindow();
            View inflate = LayoutInflater.from(this).inflate(R.layout.permission_delete_dialog, null);
            hostDeleteListener(inflate);
            mDialog.setContentView(inflate);
            // Fails at once with a clear exception if the dialog has no window, before any styling
            // is applied.
            Objects.requireNonNull(window).setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);
            window.setDimAmount(0.1f);
            mDialog.show();
            return true;
        });
    }

    private void hostDeleteListener(View inflate) {
        LinearLayout deleteLayout = inflate.findViewById(R.id.ll_permission_delete);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Taking the host out of the activity's list gives its name, which the database
                // removal needs.
                String host = mWebHostList.remove(mDelPosition);
                BrowserPermissionDBOperator.getInstance().removeWebHost(host);
                // The adapter row at the same index is removed next, which keeps the list and the
                // rows aligned.
                mPermissionAdapter.removeAt(mDelPosition);
                mPermissionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        BrowserPermissionDBOperator.getInstance().updatePermissionMap();
        // Keys are sorted by their natural string order, so for example {"b.com", "a.com"} becomes
        // ["a.com", "b.com"].
        mWebHostList = BrowserPermissionDBOperator.getInstance().getPermissionMap().keySet().stream().sorted().collect(Collectors.toList());
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        mWebHostRecycler = findViewById(R.id.webHost_recycler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_UI) {
            mPermissionAdapter.notifyDataSetChanged();
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
