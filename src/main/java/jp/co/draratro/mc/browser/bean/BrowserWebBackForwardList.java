package jp.co.draratro.mc.browser.bean;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.WvManager;
import jp.co.draratro.mc.browser.utils.Log;

/**
 * App-managed back/forward history: an ordered list of items with a current index. Each item's
 * getItemId keys a web view in WvManager, which is removed when the item is dropped.
 */
public class BrowserWebBackForwardList extends WebBackForwardList {

    private final static String TAG = BrowserWebBackForwardList.class.getSimpleName();
    /**
     * -1 means empty. The first goToNewForwardItem moves it to 0.
     */
    private int mCurrentIndex = -1;
    private List<BrowserWebHistoryItem> mHistoryList = new ArrayList<>();
    private BrowserWebBackForwardList mStarterTab;

    /**
     * Check if the bfl can goForward
     *
     * @return true if going forward is available from the current item.
     * False otherwise.
     */
    public boolean canGoForward() {
        // When the list is empty, -1 equals size - 1, so this returns false. Example: size 3 and
        // index 2 give false.
        if (getCurrentIndex() == getSize() - 1) {
            return false;
        } else {
            return getItemAtIndex(getCurrentIndex() + 1) != null;
        }
    }

    /**
     * Check if the bfl can goBack
     *
     * @return true if going back is available from the current item.
     * False otherwise.
     */
    public boolean canGoBack() {
        // When the list is empty, index -2 is looked up, which yields null, so this returns false.
        if (getCurrentIndex() == 0) {
            return false;
        } else {
            return getItemAtIndex(getCurrentIndex() - 1) != null;
        }
    }

    /**
     * Return the next item in the history if it exists and update the current
     * item. If it doesn't exist, null is returned and the current item is not
     * changed.
     *
     * @return The next item in the WebBackForwardList, or null.
     */
    public WebHistoryItem goForward() {
        WebHistoryItem item = getItemAtIndex(getCurrentIndex() + 1);
        if (item != null) mCurrentIndex++;
        return item;
    }

    /**
     * Return the previous item in the history if it exists and update the
     * current item. If it doesn't exist, null is returned and the current item
     * is not changed.
     *
     * @return The previous item in the WebBackForwardList, or null.
     */
    public WebHistoryItem goBack() {
        WebHistoryItem item = getItemAtIndex(getCurrentIndex() - 1);
        if (item != null) mCurrentIndex--;
        return item;
    }

    /**
     * Drop every item after the current one (removing their web views), then
     * append the given item and make it current.
     */
    public void goToNewForwardItem(BrowserWebHistoryItem item) {
        if (getCurrentIndex() < getSize() - 1) {
            // Example: 5 items with current index 1. Items 2 to 4 lose their web views, the list
            // is cut to 2 items, and the new item lands at index 2.
            List<BrowserWebHistoryItem> removeList = mHistoryList.subList(getCurrentIndex() + 1, getSize());
            Log.d(TAG, "goToNewForwardItem: " + removeList.size());
            for (int i = 0; i < removeList.size(); i++) {
                Log.d(TAG, "goToNewForwardItem removeList: " + i + " || " + removeList.get(i).getTitle());
                WvManager.getInstance().removeWebView(removeList.get(i).getItemId());
            }
            // The items kept are copied into a list of their own, so no view of the old list stays.
            mHistoryList = new ArrayList<>(mHistoryList.subList(0, getCurrentIndex() + 1));
            for (int i = 0; i < mHistoryList.size(); i++) {
                Log.d(TAG, "goToNewForwardItem subList: " + i + " || " + mHistoryList.get(i).getTitle());
            }
        }
        mHistoryList.add(item);
        // The new item is always the last one, because the list now ends at the old current index.
        mCurrentIndex++;
    }

    /**
     * Return the current history item.
     */
    @Override
    public WebHistoryItem getCurrentItem() {
        if (getSize() == 0) {
            return null;
        }
        return getItemAtIndex(getCurrentIndex());
    }

    /**
     * Return the current index.
     *
     * @return The current index.
     */
    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Get the history item at the given index. If the index is invalid, null
     * will be returned.
     *
     * @param index The index of the item to be returned.
     * @return The item associated with index or null.
     */
    @Override
    public WebHistoryItem getItemAtIndex(int index) {
        if (index >= getSize() || index < 0) {
            return null;
        }
        return mHistoryList.get(index);
    }

    /**
     * Gets the size of the back/forward list.
     *
     * @return the size of the list
     */
    @Override
    public int getSize() {
        return mHistoryList.size();
    }

    @Override
    protected WebBackForwardList clone() {
        return null;
    }

    public BrowserWebBackForwardList getStarterTab() {
        return mStarterTab;
    }

    public void setStarterTab(BrowserWebBackForwardList starterTab) {
        this.mStarterTab = starterTab;
    }
}
