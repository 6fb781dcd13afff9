/*
 * Drives the browser's first launch under Robolectric and checks the consent flow it starts with.
 * A launcher intent builds WebPageActivity. The tests then check the consent dialog, what agreeing
 * and denying store under the "showPrivacy" preference, and the two links in the dialog text. They
 * also check how VIEW, WEB_SEARCH and SEARCH intents reach the web view. Preferences written by
 * one launch are read by a later launch in the same test, which is what the second launch in the
 * first test relies on.
 */
package jp.co.draratro.mc.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draratro.mc.browser.custom.PrivacyDialog;
import jp.co.draratro.mc.browser.home.HomeUiView;
import jp.co.draratro.mc.browser.settings.PrivacyPolicyActivity;
import jp.co.draratro.mc.browser.settings.ServiceTermActivity;
import jp.co.draratro.mc.browser.utils.SearchUtil;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

public class StartTest extends BrowserTest {

    /**
     * Builds a new WebPageActivity from a MAIN/LAUNCHER intent and takes it through create, start
     * and resume with setup(). settle runs both before the build and after it.
     */
    private static ActivityController<WebPageActivity> launch() {
        settle();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, intent).setup();
        settle();
        return controller;
    }

    @Test
    public void firstStartAsksForConsentAndAgreeOpensTheHomePage() {
        WebPageActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before consent, the dialog is up and no fragment is attached yet.
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertNull(fragment(activity));

        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // The default passed here is true, so this only passes if agreeing actually stored false.
        assertFalse(SharePreferenceUtils.getBoolean(app(), "showPrivacy", true));
        ViewGroup home = activity.findViewById(R.id.fr_content_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertTrue(home.getChildAt(0) instanceof HomeUiView);

        WebPageActivity second = launch().get();
        // This passes if the latest dialog is still the first one, or is a newer one that is not
        // showing, so the second launch shows no consent prompt and gets its fragment at once.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(fragment(second) != null);
    }

    @Test
    public void denyEndsTheTask() {
        WebPageActivity activity = launch().get();
        // Denying finishes the activity and stores nothing, so the preference still reads as its
        // default true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_deny).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(SharePreferenceUtils.getBoolean(app(), "showPrivacy", true));
    }

    @Test
    public void consentLinksOpenTheBundledTermsAndPolicy() throws Exception {
        WebPageActivity activity = launch().get();
        TextView links = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_detail_2nd);
        // The second detail line must carry exactly two clickable spans. They are taken in text
        // order: the terms link first, then the policy link.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);

        spans[0].onClick(links);
        // getNextStartedActivity removes the intent it returns, so each call sees only the intent
        // started by the span just clicked.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceTermActivity.class.getName(), terms.getComponent().getClassName());
        spans[1].onClick(links);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());

        // The captured intents build the two pages, and each page must load its HTML from the
        // app's assets.
        ServiceTermActivity termsPage = Robolectric.buildActivity(ServiceTermActivity.class, terms).setup().get();
        WebView termsWeb = termsPage.findViewById(R.id.service_term_web);
        assertEquals("file:///android_asset/service_term.html", shadowOf(termsWeb).getLastLoadedUrl());
        PrivacyPolicyActivity policyPage = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        WebView policyWeb = policyPage.findViewById(R.id.privacy_policy_web);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(policyWeb).getLastLoadedUrl());
        // read() returns -1 at end of stream, so a value above zero shows that the asset exists
        // and its first byte is not zero.
        assertTrue(app().getAssets().open("service_term.html").read() > 0);
        assertTrue(app().getAssets().open("privacy_policy.html").read() > 0);
    }

    @Test
    public void viewIntentLoadsItsUrlAndWebSearchSearches() {
        ActivityController<WebPageActivity> controller = startBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page")));
        WebPageActivity viewed = controller.get();
        assertEquals("http://example.com/page", shadowOf(webView(viewed)).getLastLoadedUrl());
        // recreated, the screen keeps its tab and does not open the link again
        controller.recreate();
        settle();
        viewed = controller.get();
        // Both counts staying at 1 shows that recreating the activity reused its tab instead of
        // adding a tab or a second entry.
        assertEquals(1, WvManager.getInstance().getTabSize());
        assertEquals(1, WvManager.getInstance().getCurrentTab().getSize());
        assertEquals("http://example.com/page", shadowOf(webView(viewed)).getLastLoadedUrl());

        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "robolectric");
        // A web search delivered to the running activity is loaded as the URL SearchUtil builds
        // from the query.
        viewed.onNewIntent(search);
        settle();
        assertEquals(SearchUtil.getSearchUrl("robolectric"), shadowOf(webView(viewed)).getLastLoadedUrl());

        // ACTION_SEARCH at start goes through the same search URL.
        WebPageActivity searched = startBrowser(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "maven")).get();
        assertEquals(SearchUtil.getSearchUrl("maven"), shadowOf(webView(searched)).getLastLoadedUrl());
    }
}
