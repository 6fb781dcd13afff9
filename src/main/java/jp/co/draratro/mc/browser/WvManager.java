/*
 * Keeps a process-wide registry of browser tabs and of the WebViews behind their history items.
 * Tabs are BrowserWebBackForwardList objects kept in a list in display order, and mCurrentTabIndex
 * marks the selected tab, starting at -1. WebViews are keyed by history item id, so each item can
 * own a view, and getWebView remembers the last id it handed out so it can pause and disable that
 * view when another one is requested. removeTab and clear destroy the WebViews of the items they
 * drop. getInstance creates the instance lazily with no locking.
 */
package jp.co.draratro.mc.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.draratro.mc.browser.bean.BrowserWebBackForwardList;
import jp.co.draratro.mc.browser.bean.BrowserWebHistoryItem;
import jp.co.draratro.mc.browser.utils.Log;

public class WvManager {
    private static final String TAG = "WvManager";
    private static WvManager INSTANCE;
    /**
     * These default clients replace a view's own clients so that a background page no longer calls
     * back into the browser UI.
     */
    private WebChromeClient mWvNullChromeClient;
    private WebViewClient mWvNullClient;
    private Map<String, WebView> mWebViewMap;
    private List<BrowserWebBackForwardList> mTabs;
    /**
     * The index stays -1 until a tab is selected; getCurrentTab creates and selects a first tab
     * when the list is empty.
     */
    private int mCurrentTabIndex = -1;
    /**
     * The id of the WebView last returned by getWebView; both getWebView and removeCurrentClients
     * act on the view it names.
     */
    private String mLastItemId;
    private View mFullScreenView;

    private WvManager() {
        mWvNullChromeClient = new WebChromeClient();
        mWvNullClient = new WebViewClient();
        mWebViewMap = new HashMap<>();
        mTabs = new ArrayList<>();
    }

    public static WvManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WvManager();
        }
        return INSTANCE;
    }

    public void putWebView(String id, WebView webView) {
        // The cast requires every registered view to be a BrowserWebView, which also learns its
        // own item id here.
        mWebViewMap.put(id, webView);
        ((BrowserWebView) webView).setHistoryItemId(id);

        Log.d(TAG, "putWebView start===========: ");
        for (String key : mWebViewMap.keySet()) {
            WebView wv = mWebViewMap.get(key);
            Log.d(TAG, "putWebView after WV: " + key + " || " + (wv == null ? null : wv.getUrl()));
        }
        Log.d(TAG, "putWebView end=============: ");
    }

    public WebView getWebView(String id) {
        // Handing out another WebView pauses the previously returned one, turns off its JavaScript
        // and gives it default clients. This keeps a background page from running scripts or
        // calling back into the browser UI.
        if (mLastItemId != null && !mLastItemId.equals(id)) {
            WebView wv = mWebViewMap.get(mLastItemId);
            if (wv != null) {
                wv.onPause();
                wv.getSettings().setJavaScriptEnabled(false);
                wv.setWebViewClient(mWvNullClient);
                wv.setWebChromeClient(mWvNullChromeClient);
            }
        }
        mLastItemId = id;
        // An unknown id returns null but is still recorded, so the view handed out before it has
        // already been paused.
        return mWebViewMap.get(mLastItemId);
    }

    public void removeWebView(String id) {
        // The view is destroyed only after it leaves the map, so no later lookup can return a
        // destroyed view.
        WebView view = mWebViewMap.remove(id);
        if (view != null) {
            view.destroy();
        }
    }

    /**
     * @return tab index
     */
    public int newTab() {
        BrowserWebBackForwardList list = new BrowserWebBackForwardList();
        // ArrayList.add returns true, so the result is the new last index; for example, with two
        // tabs it returns 2.
        if (mTabs.add(list)) {
            return mTabs.size() - 1;
        }
        return -1;
    }

    public int newTab(BrowserWebBackForwardList list) {
        BrowserWebBackForwardList newTab = new BrowserWebBackForwardList();
        // Unlike newTab(), the new list is seeded with the given tab through setStarterTab.
        newTab.setStarterTab(list);
        if (mTabs.add(newTab)) {
            return mTabs.size() - 1;
        }
        return -1;
    }

    public void newNextHistoryItem(String url, String originalUrl) {
        BrowserWebHistoryItem item = new BrowserWebHistoryItem(url, originalUrl);
        // getCurrentTab may create and select a first tab before the item is appended.
        getCurrentTab().goToNewForwardItem(item);

        for (int i = 0; i < getCurrentTab().getSize(); i++) {
            Log.d(TAG, "newNextHistoryItem: " + i + " || " + getCurrentTab().getItemAtIndex(i).getUrl());
        }
    }

    public int getTabSize() {
        return mTabs.size();
    }

    public BrowserWebBackForwardList getTabAtIndex(int index) {
        // A negative index gives null, and an index at or past the end is clamped to the last tab;
        // for example, 5 with three tabs gives tab 2.
        if (index < 0) {
            return null;
        }
        if (index >= getTabSize()) {
            return mTabs.get(getTabSize() - 1);
        }
        return mTabs.get(index);
    }

    public int getTabIndex(BrowserWebBackForwardList tab) {
        return mTabs.indexOf(tab);
    }

    public BrowserWebBackForwardList getCurrentTab() {
        if (getTabSize() == 0) {
            // This call cannot recurse indefinitely: after newTab the size is 1, so the nested
            // getCurrentTab skips this branch.
            updateCurrentTabIndex(newTab());
        }
        return getTabAtIndex(getCurrentPosition());
    }

    public BrowserWebHistoryItem getCurrentItem() {
        return (BrowserWebHistoryItem) getTabAtIndex(getCurrentPosition()).getCurrentItem();
    }

    public WebView getCurrentWebView() {
        if (getCurrentItem() == null) {
            return null;
        }
        // The lookup goes through getWebView, so switching to this item pauses the view that was
        // handed out before it.
        return getWebView(getCurrentItem().getItemId());
    }

    public BrowserWebBackForwardList updateCurrentTabIndex(int index) {
        // The index is not checked here; an index past the end later resolves to the last tab
        // through getTabAtIndex.
        mCurrentTabIndex = index;
        return getCurrentTab();
    }

    public int removeTab(int index) {
        Log.d(TAG, "removeTab: start==============");
        for (String key : mWebViewMap.keySet()) {
            WebView wv = mWebViewMap.get(key);
            Log.d(TAG, "removeTab list all before: " + key + " || " + wv);
        }
        if (index < 0 || mTabs.isEmpty()) {
            return -1;
        }
        if (index >= getTabSize()) {
            return -1;
        }
        int nextIndex = -1;
        // The returned index is the tab to select next: -1 after removing the only tab, 0 after
        // removing the first of several (the tab that moves into slot 0), and otherwise the tab
        // before it, so removing 3 of 5 returns 2.
        if (index == 0 && mTabs.size() == 1) {
            //only 1 tab, do nothing
        } else if (index == 0) {
            nextIndex = 0;
        } else if (index > 0) {
            nextIndex = index - 1;
        }

        // Removing an earlier tab shifts the current one left, so current 3 after removing 1
        // becomes 2; removing the current tab leaves the index as it is for the caller to update.
        if (index < mCurrentTabIndex) {
            mCurrentTabIndex--;
        }
        BrowserWebBackForwardList tab = mTabs.remove(index);
        // The set lets each item id be looked up and destroyed only once, even if an id repeats in
        // the history.
        Set<String> itemIds = new HashSet<>();
        for (int i = 0; i < tab.getSize(); i++) {
            BrowserWebHistoryItem item = (BrowserWebHistoryItem) tab.getItemAtIndex(i);
            itemIds.add(item.getItemId());
        }

        for (String itemId : itemIds) {
            WebView wv = mWebViewMap.remove(itemId);
            if (wv != null) {
                wv.destroy();
            }
        }

        for (String key : mWebViewMap.keySet()) {
            WebView wv = mWebViewMap.get(key);
            Log.d(TAG, "removeTab list all after: " + key + " || " + wv);
        }
        Log.d(TAG, "removeTab remove position & return index: " + index + ", " + nextIndex);
        Log.d(TAG, "removeTab: end===============");
        return nextIndex;
    }

    public int getCurrentPosition() {
        return mCurrentTabIndex;
    }

    public void removeCurrentClients() {
        // Only the last view handed out is detached; unlike getWebView, it is neither paused nor
        // has its JavaScript turned off.
        final WebView wv = mWebViewMap.get(mLastItemId);
        if (mWebViewMap.isEmpty() || wv == null) {
            Log.e(TAG, "removeCurrentClients: current webview is null");
            return;
        }
        wv.setWebViewClient(mWvNullClient);
        wv.setWebChromeClient(mWvNullChromeClient);
    }

    public void clear() {
        // Every registered view is destroyed before the map and tab list are emptied and the index
        // goes back to -1; mLastItemId and mFullScreenView keep their values.
        for (String key : mWebViewMap.keySet()) {
            WebView wv = mWebViewMap.get(key);
            if (wv != null) {
                wv.destroy();
            }
        }
        mWebViewMap.clear();
        mTabs.clear();
        mCurrentTabIndex = -1;
    }

    public View getFullScreenView() {
        return mFullScreenView;
    }

    public void setFullScreenView(View view) {
        mFullScreenView = view;
    }

    public static Intent crateNewTabIntent(String uri) {
        // The ACTION_VIEW intent with the given data is routed by WebPageActivity.handleIntent to
        // the web page fragment.
        Intent intent = new Intent(App.getInstance(), WebPageActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        return intent;
    }
}
