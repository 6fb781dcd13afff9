/*
 * Feeds SuggestionQueryHandler one Message per source: what 0 carries bookmark rows, 1 history
 * rows and 2 network rows. merge records the list the ready listener last delivered. Each
 * assertion varies the arrival order or passes null for a failed source.
 */
package jp.co.draratro.mc.browser.home;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.mc.browser.BrowserTest;
import jp.co.draratro.mc.browser.bean.SuggestionDetailBean;

/**
 * How SuggestionQueryHandler merges the three results, whatever order they arrive in.
 */
public class SuggestionMergeTest extends BrowserTest {

    private static SuggestionDetailBean row(int type, String url) {
        SuggestionDetailBean bean = new SuggestionDetailBean();
        bean.setType(type);
        bean.setSuggestionText(url);
        bean.setSuggestionUrl(url);
        return bean;
    }

    private static Message result(int what, List<SuggestionDetailBean> rows) {
        Message message = new Message();
        message.what = what;
        message.obj = rows;
        return message;
    }

    private static List<String> merge(Message... results) {
        List<String> urls = new ArrayList<>();
        SuggestionQueryHandler handler = new SuggestionQueryHandler();
        handler.setSuggestionReadyListener((text, list) -> {
            // The listener may fire after each message; clearing the list keeps only the latest
            // merged result.
            urls.clear();
            for (SuggestionDetailBean bean : list) {
                urls.add(bean.getSuggestionUrl());
            }
        });
        for (Message message : results) {
            handler.handleMessage(message);
        }
        return urls;
    }

    @Test
    public void duplicatesAreDroppedAndRowsCappedWhenTheNetworkAnswersLastOrFails() {
        List<SuggestionDetailBean> bookmarks = Arrays.asList(row(0, "a"), row(0, "b"), row(0, "c"));
        List<SuggestionDetailBean> history = Arrays.asList(row(1, "a"), row(1, "h"), row(1, "i"));
        List<SuggestionDetailBean> network = Arrays.asList(row(2, "n1"), row(2, "n2"), row(2, "n3"), row(2, "n4"));

        // Although history arrives first, the result runs bookmarks, history, then network.
        // Duplicate a appears once, only a, b and h remain from the local rows, and network adds
        // n1 to n3 but not n4, six rows in all.
        assertEquals(Arrays.asList("a", "b", "h", "n1", "n2", "n3"),
                merge(result(1, history), result(0, bookmarks), result(2, network)));
        // A failed network lookup still lets the local rows through.
        assertEquals(Arrays.asList("a", "b", "h"),
                merge(result(0, bookmarks), result(1, history), result(2, null)));
        // With both local sources failed, all four network rows are kept, so the limit of three
        // network rows applies only alongside local rows.
        assertEquals(Arrays.asList("n1", "n2", "n3", "n4"),
                merge(result(2, network), result(0, null), result(1, null)));
    }
}
