/*
 * Checks the rules that other code relies on, by calling AdsBlocker, CommonUtils, DownloadUtil and
 * the tab manager directly rather than through a screen. The tab test works on WvManager's shared
 * instance: it builds four tabs, removes some, then walks one tab's back/forward list. Web views
 * are registered under history item ids so that the test can see which ones are destroyed and
 * which are handed back.
 */
package jp.co.draratro.mc.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.junit.Test;

import java.net.MalformedURLException;

import jp.co.draratro.mc.browser.bean.BrowserWebBackForwardList;
import jp.co.draratro.mc.browser.bean.BrowserWebHistoryItem;
import jp.co.draratro.mc.browser.utils.AdsBlocker;
import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.DownloadUtil;

/**
 * The rules the jobs rest on: host lookup for the ad-block list, file names and icons, recorded
 * download ids, and the tab and history bookkeeping.
 */
public class RulesTest extends BrowserTest {

    @Test
    public void adBlockHostsComeFromBareHostsAndUrls() throws Exception {
        assertEquals("ads.example.com", AdsBlocker.getHost("ads.example.com"));
        assertEquals("ads.example.com", AdsBlocker.getHost("https://Ads.Example.com:8443/x?y"));
        assertThrows(MalformedURLException.class, () -> AdsBlocker.getHost(null));
        assertThrows(MalformedURLException.class, () -> AdsBlocker.getHost("file:///sdcard/x"));
    }

    @Test
    public void fileNamesAndIconsFollowTheirTypes() {
        // The extension follows the MIME type: .bin becomes .png, a missing extension is added,
        // and parameters after ';' are ignored. A name that already matches, or a null type,
        // leaves the name unchanged.
        assertEquals("photo.png", CommonUtils.fileNameAdjust("photo.bin", "image/png"));
        assertEquals("photo.jpg", CommonUtils.fileNameAdjust("photo", "image/jpeg; charset=binary"));
        assertEquals("photo.webp", CommonUtils.fileNameAdjust("photo.webp", "image/webp"));
        assertEquals("photo.bin", CommonUtils.fileNameAdjust("photo.bin", null));

        assertNull(CommonUtils.bitmapToBase64(null));
        // A 4x3 bitmap encoded and decoded comes back 4 pixels wide, and a data: URL prefix is
        // accepted. Empty or non-base64 input gives null rather than throwing.
        String icon = CommonUtils.bitmapToBase64(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        assertEquals(4, CommonUtils.base64ToBitmap(icon).getWidth());
        assertNotNull(CommonUtils.base64ToBitmap("data:image/png;base64," + icon));
        assertNull(CommonUtils.base64ToBitmap(""));
        assertNull(CommonUtils.base64ToBitmap("not base64 !"));
        // 1572864 / 1048576 = 1.5, which is printed with two decimals as "1.50 MB".
        assertEquals("1.50 MB", CommonUtils.byteToMB(1572864));
    }

    @Test
    public void downloadIdsAreRecordedInOrder() {
        // When nothing has been recorded the result is null, not an empty array. Ids come back in
        // the order they were saved (7 then 3), not sorted.
        assertNull(DownloadUtil.getDownloadIds(app()));
        DownloadUtil.saveDownloadId(app(), 7);
        DownloadUtil.saveDownloadId(app(), 3);
        assertArrayEquals(new long[]{7, 3}, DownloadUtil.getDownloadIds(app()));
    }

    @Test
    public void tabsAndTheirHistoryKeepTheCurrentPlace() {
        WvManager tabs = WvManager.getInstance();
        for (int i = 0; i < 4; i++) {
            tabs.updateCurrentTabIndex(tabs.newTab());
            tabs.newNextHistoryItem("http://tab" + i + ".example/", "");
        }
        tabs.updateCurrentTabIndex(3);
        // With tab 3 current, removing tab 2 returns 1, and the current position moves down to 2
        // while still showing tab3. Removing tab 0 returns 0, and an out-of-range index returns
        // -1.
        assertEquals(1, tabs.removeTab(2));
        assertEquals(2, tabs.getCurrentPosition());
        assertEquals("http://tab3.example/", tabs.getCurrentItem().getUrl());
        assertEquals(0, tabs.removeTab(0));
        assertEquals(-1, tabs.removeTab(5));

        // a new page after going back drops the pages ahead and their web views
        BrowserWebBackForwardList history = tabs.getCurrentTab();
        history.goToNewForwardItem(new BrowserWebHistoryItem("http://b.example/", ""));
        BrowserWebHistoryItem ahead = new BrowserWebHistoryItem("http://c.example/", "");
        history.goToNewForwardItem(ahead);
        WebView aheadView = new BrowserWebView(app());
        tabs.putWebView(ahead.getItemId(), aheadView);
        // The list now holds tab3, b and c. Two steps back reach tab3, so adding d there drops b
        // and c, which leaves 2 items. The web view kept under c's item id must also be destroyed.
        history.goBack();
        history.goBack();
        history.goToNewForwardItem(new BrowserWebHistoryItem("http://d.example/", ""));
        assertEquals(2, history.getSize());
        assertEquals("http://d.example/", history.getCurrentItem().getUrl());
        assertFalse(history.canGoForward());
        assertTrue(history.canGoBack());
        assertTrue(shadowOf(aheadView).wasDestroyCalled());

        // the current tab's web view, handed out again, keeps running
        WebView current = new BrowserWebView(app());
        current.getSettings().setJavaScriptEnabled(true);
        // Registered under the current item's id, the same web view must be returned on every
        // call, with JavaScript still enabled.
        tabs.putWebView(((BrowserWebHistoryItem) history.getCurrentItem()).getItemId(), current);
        assertTrue(tabs.getCurrentWebView() == current);
        assertTrue(tabs.getCurrentWebView() == current);
        assertTrue(current.getSettings().getJavaScriptEnabled());
    }
}
