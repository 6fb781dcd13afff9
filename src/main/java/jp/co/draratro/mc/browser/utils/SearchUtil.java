/*
 * Builds a Baidu mobile search URL. A non-blank query is UTF-8 form-encoded onto the search base,
 * while null, empty or whitespace-only input yields the home page URL.
 */
package jp.co.draratro.mc.browser.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchUtil {

    private static final String TAG = "SearchUtil";

    private static String BAIDU_SEARCH_TRADE_ID = "YOUR_BAIDU_SEARCH_TRADE_ID";
    /**
     * Evaluated once at class initialization, so reassigning BAIDU_SEARCH_TRADE_ID later does not
     * change this base.
     */
    private static String BAIDU_SEARCH_URL_BASE =
            "http://m.baidu.com/s?from=" + BAIDU_SEARCH_TRADE_ID + "&word=";

    public static String getSearchUrl(String content) {
        String url = null;
        if (content != null && !content.isEmpty() && !content.trim().isEmpty()) {
            try {
                // Form encoding turns spaces into "+": "a b" gives "...&word=a+b".
                String encode = URLEncoder.encode(content, "UTF-8");
                Log.d(TAG, "getSearchUrl encode: " + encode);
                url = BAIDU_SEARCH_URL_BASE + encode;
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "getSearchUrl: " + content, e);
                url = null;
            }
        } else {
            url = "http://m.baidu.com/?from=YOUR_BAIDU_HOME_TRADE_ID";
        }

        return url;
    }
}
