/*
 * Bottom-sheet dialog that shows the privacy notice with its permission items and reports the
 * user's choice through a Callback. initView fills each text and checkbox from HTML string
 * resources. It also swaps https links in the second paragraph for spans that call the callback.
 * Agree saves the query-packages checkbox to preferences before calling agree, and deny only calls
 * deny. Neither button dismisses the dialog here. The dialog cannot be cancelled, so it stays open
 * until the owner acts on the callback.
 */
package jp.co.draratro.mc.browser.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Objects;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

public class PrivacyDialog extends Dialog {

    private static final String TAG = "PrivacyDialog";

    private CheckBox mCbPrivacyBrowseLog;
    private CheckBox mCbPrivacyNetwork;
    private CheckBox mCbPrivacyFileAccess;
    private CheckBox mCbPrivacyQueryPackages;
    private Context mContext;
    private Callback mCallback;

    public PrivacyDialog(Context context, Callback callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        Objects.requireNonNull(window).setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);
        window.setDimAmount(0.9f);
        // With cancelling and outside touches both off, the agree and deny buttons are the only
        // way to respond.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        setContentView(R.layout.dialog_privacy);


        String str = mContext.getResources().getString(R.string.policy_tips_start);
        Spanned htmlText = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        TextView firstDetail = findViewById(R.id.tv_privacy_detail_1st);
        firstDetail.setText(htmlText);

        str = mContext.getResources().getString(R.string.policy_tips_end);
        htmlText = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        TextView secondDetail = findViewById(R.id.tv_privacy_detail_2nd);
        // LinkMovementMethod is what makes the clickable spans in this paragraph respond to taps;
        // the transparent highlight hides the tap colour.
        secondDetail.setMovementMethod(LinkMovementMethod.getInstance());
        secondDetail.setAutoLinkMask(Linkify.WEB_URLS);
        secondDetail.setHighlightColor(Color.TRANSPARENT);

        if (htmlText instanceof Spannable) {
            int len = htmlText.length();

            Spannable spanned = (Spannable) htmlText;

            URLSpan[] urlSpan = spanned.getSpans(0, len, URLSpan.class);
            // Only text that contains link spans is rebuilt; otherwise the parsed HTML is shown as
            // it is.
            if (urlSpan.length > 0) {

                SpannableStringBuilder spannable = new SpannableStringBuilder(htmlText);

                // Route https links through the callback instead of the default URL handling
                for (URLSpan span : urlSpan) {
                    String clickUrl = span.getURL();
                    Log.d(TAG, "initView: " + clickUrl);
                    // Only links that begin with the https scheme get a callback span, placed over
                    // the same character range as the original link.
                    if (clickUrl.indexOf("https://") == 0) {
                        CustomUrlSpan customSpan = new CustomUrlSpan(clickUrl);
                        spannable.setSpan(customSpan, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                secondDetail.setText(spannable);
            } else {
                secondDetail.setText(htmlText);
            }
        } else {
            secondDetail.setText(htmlText);
        }

        mCbPrivacyNetwork = findViewById(R.id.cb_privacy_network);
        String network = getContext().getResources().getString(R.string.policy_detail_network);
        Spanned html = Html.fromHtml(network, Html.FROM_HTML_MODE_LEGACY);
        mCbPrivacyNetwork.setText(html);

        mCbPrivacyBrowseLog = findViewById(R.id.cb_privacy_read_browse_log);
        str = getContext().getResources().getString(R.string.policy_detail_read_browse_log);
        htmlText = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        mCbPrivacyBrowseLog.setText(htmlText);

        mCbPrivacyFileAccess = findViewById(R.id.cb_privacy_file_access);
        str = getContext().getResources().getString(R.string.policy_detail_file_access);
        htmlText = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        mCbPrivacyFileAccess.setText(htmlText);

        mCbPrivacyQueryPackages = findViewById(R.id.cb_privacy_query_packages);
        str = getContext().getResources().getString(R.string.policy_detail_query_package);
        htmlText = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        mCbPrivacyQueryPackages.setText(htmlText);

        // Stores the checkbox choice first so it is already saved when agree runs.
        findViewById(R.id.btn_privacy_agree).setOnClickListener(v -> {
            saveUserConfig();
            mCallback.agree();
        });

        findViewById(R.id.btn_privacy_deny).setOnClickListener(v -> {
            mCallback.deny();
        });

        str = getContext().getResources().getString(R.string.policy_detail_camera);
        Spanned spannedCamera = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        str = getContext().getResources().getString(R.string.policy_detail_microphone);
        Spanned spannedMicrophone = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);

        str = getContext().getResources().getString(R.string.policy_detail_location);
        Spanned spannedLocation = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);

        CheckBox cbPrivacyCamera = findViewById(R.id.cb_privacy_camera);
        cbPrivacyCamera.setText(spannedCamera);

        CheckBox cbPrivacyMicrophone = findViewById(R.id.cb_privacy_microphone);
        cbPrivacyMicrophone.setText(spannedMicrophone);

        CheckBox cbPrivacyLocation = findViewById(R.id.cb_privacy_location);
        cbPrivacyLocation.setText(spannedLocation);

    }

    /**
     * Of all the checkboxes, only the query-packages one is saved, under the
     * "SP_QUERY_PACKAGES_ENABLE" preference key.
     */
    private void saveUserConfig() {
        boolean enable = mCbPrivacyQueryPackages.isChecked();
        SharePreferenceUtils.putBoolean(getContext(), "SP_QUERY_PACKAGES_ENABLE", enable);
    }

    /**
     * Receives the user's choice: agree or deny from the buttons, and the two show methods from
     * the links in the notice text.
     */
    public interface Callback {
        void agree();

        void deny();

        void showPrivacyPolicy();

        void showServiceTerm();
    }

    class CustomUrlSpan extends ClickableSpan {
        private String url;

        public CustomUrlSpan(String url) {
            this.url = url;
            Log.d(TAG, "CustomUrlSpan: " + url);
        }

        @Override
        public void onClick(View widget) {
            Log.d(TAG, "onClick: " + url);
            if (url.equals("https://www.vendor.example/Products/smartphones/cn/terms-of-use-applications.html")) {
                mCallback.showServiceTerm();
            } else if (url.equals("https://www.vendor.example/Products/smartphones/cn/privacy.html")) {
                mCallback.showPrivacyPolicy();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Every link is drawn in blue. It is underlined unless its URL contains "zh".
            ds.setUnderlineText(!url.contains("zh"));
            ds.setColor(Color.BLUE);
        }
    }
}
