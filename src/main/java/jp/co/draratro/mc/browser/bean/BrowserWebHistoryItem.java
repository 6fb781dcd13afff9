/*
 * History entry used by the app-managed back/forward list. It holds the URL, the original URL, the
 * title, the favicon, the request method and headers, a set of every URL seen within this entry,
 * and a load-done flag. getItemId gives the string that keys the entry's web view, and getId
 * reduces that string to an int.
 */
package jp.co.draratro.mc.browser.bean;

import android.graphics.Bitmap;
import android.webkit.WebHistoryItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.utils.Log;

public class BrowserWebHistoryItem extends WebHistoryItem {

    private static final String TAG = BrowserWebHistoryItem.class.getSimpleName();
    private Bitmap mFavicon;
    private String mTitle;
    private String mUrl;
    private String mOriginalUrl;
    private String mMethod;
    private Map<String, String> mRequestHeader = new HashMap<>();
    /**
     * Home entries get an id taken from the URL hash alone, so every home item shares one id.
     * Other entries get a random prefix, so two items for the same URL get different ids.
     */
    private String mId;
    private boolean mItemLoadDone = false;
    private Set<String> mUrlSet;

    public BrowserWebHistoryItem(String url, String originalUrl) {
        this.mUrl = url;
        this.mOriginalUrl = originalUrl;
        // Requires a non-null url, because equals is called on it here.
        if (url.equals("browser://home")) {
            mId = String.valueOf(mUrl.hashCode());
        } else {
            // The random long and the URL hash are joined as decimal text, for example "-123" +
            // "456" gives "-123456".
            mId = "" + App.getRandom().nextLong() + mUrl.hashCode();
        }
        // The set starts with the constructor URL; addUrl extends it and containUrlHistory tests
        // against it.
        mUrlSet = new HashSet<>();
        mUrlSet.add(url);
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setFavicon(Bitmap icon) {
        this.mFavicon = icon;
    }


    @Override
    public String getUrl() {
        return mUrl;
    }


    @Override
    public String getOriginalUrl() {
        return mOriginalUrl;
    }


    @Override
    public String getTitle() {
        return mTitle;
    }


    @Override
    public Bitmap getFavicon() {
        return mFavicon;
    }

    @Override
    protected WebHistoryItem clone() {
        return null;
    }


    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public Map<String, String> getRequestHeader() {
        return mRequestHeader;
    }

    public void setRequestHeader(Map<String, String> requestHeader) {
        this.mRequestHeader = requestHeader;
    }

    public String getItemId() {
        return mId;
    }

    @Override
    public int getId() {
        // Hashes the id string down to an int, so two different ids can collide here.
        return mId.hashCode();
    }

    public void addUrl(String url) {
        this.mUrlSet.add(url);
    }

    public boolean containUrlHistory(String url) {
        Log.d(TAG, "containUrlHistory: " + url);
        // This loop only logs the stored URLs; the result comes from the contains check below.
        Iterator<String> iterator = mUrlSet.iterator();
        while (iterator.hasNext()) {
            Log.d(TAG, "containUrlHistory list: " + iterator.next());
        }
        return mUrlSet.contains(url);
    }

    /**
     * Returns the live set, so changes made by the caller affect this item.
     */
    public Set<String> getUrlSet() {
        return mUrlSet;
    }

    public void setItemLoadDone(boolean loadDone) {
        this.mItemLoadDone = loadDone;
    }

    public boolean getItemLoadStatus() {
        return mItemLoadDone;
    }
}
