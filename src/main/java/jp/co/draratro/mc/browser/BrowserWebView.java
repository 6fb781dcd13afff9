/*
 * A WebView that also carries a history item id and an initial dpi, which this class only stores,
 * and whose getUrl and getTitle never return null.
 */
package jp.co.draratro.mc.browser;

import android.content.Context;
import android.webkit.WebView;

public class BrowserWebView extends WebView {

    private static final String TAG = "BrowserWebView";
    private String mHistoryItemId;
    private int mDpi;

    public BrowserWebView(Context context) {
        super(context);
    }

    public int getInitDpi() {
        return mDpi;
    }

    public void setInitDpi(int dpi) {
        mDpi = dpi;
    }

    public String getHistoryItemId() {
        return mHistoryItemId;
    }

    public void setHistoryItemId(String id) {
        mHistoryItemId = id;
    }

    @Override
    public String getUrl() {
        return super.getUrl() == null ? "" : super.getUrl();
    }

    @Override
    public String getTitle() {
        if (getUrl() != null && getUrl().equals("browser://bookmark")) {
            return getResources().getString(R.string.bookmark);
        }
        return super.getTitle() == null ? "" : super.getTitle();
    }
}
