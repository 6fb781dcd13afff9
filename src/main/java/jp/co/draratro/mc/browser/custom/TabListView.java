/*
 * Builds a tab-list panel, adds it hidden to its parent anchored above the back button, and shows,
 * refreshes or hides it. The inflated view is kept in a static field. As a result, the static
 * dismiss, isShowing and shouldCancel act on whichever panel was constructed last. dismiss and
 * shouldCancel need a constructor call first, while isShowing returns false before one.
 */
package jp.co.draratro.mc.browser.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.TabRecyclerViewAdapter;
import jp.co.draratro.mc.browser.WvManager;
import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.Log;

public class TabListView {
    private static final String TAG = "TabListView";
    private RecyclerView mRecyclerTabs;
    private TabRecyclerViewAdapter.OnClickListener mListener;
    private TabRecyclerViewAdapter mAdapter;
    private static View mTabListView;
    private ViewGroup mParent;

    /**
     * The parent is given ConstraintLayout.LayoutParams that point to btn_back, so it is expected
     * to be a ConstraintLayout containing that view.
     */
    public TabListView(TabRecyclerViewAdapter.OnClickListener listener, ViewGroup parent) {
        mTabListView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_tab_list, parent, false);
        mTabListView.setId(R.id.tab_list);
        mListener = listener;
        mRecyclerTabs = mTabListView.findViewById(R.id.recycler_tabs);
        mAdapter = new TabRecyclerViewAdapter(mListener);
        // 加载显示的数据
        mRecyclerTabs.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        mRecyclerTabs.setAdapter(mAdapter);
        mParent = parent;
        mTabListView.setVisibility(View.GONE);
        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomToTop = R.id.btn_back;
        // Caps the panel height at the screen height minus 128dp, so a long tab list scrolls
        // inside the panel.
        layoutParams.matchConstraintMaxHeight = (int) (CommonUtils.getScreenHeight() - CommonUtils.dip2px(parent.getContext(), 128));
        mTabListView.setAlpha(0.97f);
        mParent.addView(mTabListView, layoutParams);
    }

    public void updateView() {
        Log.d(TAG, "updateView: " + mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Refreshes a single row rather than rebinding the whole list.
     */
    public void updateView(int position) {
        mAdapter.notifyItemChanged(position);
        mTabListView.invalidate();
    }

    public void show() {
        // Rebinds all rows before showing, so the panel reflects tabs opened or closed while it
        // was hidden.
        mAdapter.notifyDataSetChanged();    // full refresh
        int index = WvManager.getInstance().getCurrentPosition();
        // Scrolls to one position past the current tab index reported by WvManager.
        mRecyclerTabs.smoothScrollToPosition(index + 1);
        mTabListView.setVisibility(View.VISIBLE);
    }

    public static void dismiss() {
        Log.d(TAG, "dismiss: ");
        mTabListView.setVisibility(View.GONE);
    }

    public static boolean isShowing() {
        return mTabListView != null && mTabListView.getVisibility() == View.VISIBLE;
    }

    public static void shouldCancel(float inputY) {
        int[] location = new int[2];
        mTabListView.getLocationOnScreen(location);
        // getTop and getBottom are in the parent's coordinates, and inputY is compared with them
        // directly. A touch above the top edge or below the bottom edge hides the panel.
        if (inputY < mTabListView.getTop() || inputY > mTabListView.getBottom()) {
            dismiss();
        }
    }
}
