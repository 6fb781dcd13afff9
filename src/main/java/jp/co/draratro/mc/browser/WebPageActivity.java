/*
 * Hosts the single web page fragment, tagged "WEB_PAGE", in container_main and routes launcher,
 * view and search intents to it, but only after the privacy dialog is accepted. The "showPrivacy"
 * preference, true by default, gates this: while it is set, onCreate and onNewIntent leave the
 * intent pending as getIntent(), and agree() clears the flag and handles it. handleIntent either
 * creates the fragment with arguments taken from the intent or forwards the intent to the existing
 * fragment, and then swaps in a plain launcher intent. Back presses go to the fragment first, and
 * the task is moved to the back when the fragment does not consume them.
 */
package jp.co.draratro.mc.browser;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;
import java.util.Set;

import jp.co.draratro.mc.browser.custom.PrivacyDialog;
import jp.co.draratro.mc.browser.settings.PrivacyPolicyActivity;
import jp.co.draratro.mc.browser.settings.ServiceTermActivity;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

public class WebPageActivity extends BaseActivity implements PrivacyDialog.Callback {
    private static final String TAG = "WebPageActivity";
    private WebPageFragment mWebpageFragment;
    private PrivacyDialog mPrivacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: " + getIntent().getAction());
        // The dialog is built up front so that agree() can dismiss it; showPrivacyDialog still
        // rebuilds it if the field is null.
        mPrivacyDialog = new PrivacyDialog(this, this);
        // A recreated screen keeps its restored fragment, whose launch intent was already handled.
        mWebpageFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("WEB_PAGE");
        // Intents are handled here only for a fresh start that needs no consent; otherwise agree()
        // handles the pending intent later.
        if (!showPrivacyDialog() && savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is checked again on every resume, for example after returning from the terms
        // or policy screen, and isShowing keeps it from being shown twice.
        showPrivacyDialog();
    }

    private boolean showPrivacyDialog() {
        boolean show = SharePreferenceUtils.getBoolean(this, "showPrivacy", true);
        if (show) {
            if (mPrivacyDialog == null) {
                mPrivacyDialog = new PrivacyDialog(this, this);
            }
            if (!mPrivacyDialog.isShowing()) {
                mPrivacyDialog.show();
                // Portrait is locked only while the dialog is up; handleIntent restores the user's
                // orientation once consent is given.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The result is the preference value, so it is true even when the dialog was already
        // showing and nothing new was displayed.
        return show;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: " + intent.getAction());
        WebPageFragment webPageFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("WEB_PAGE");
        Log.d(TAG, "onNewIntent webPageFragment exist: " + (webPageFragment == null));
        // When the dialog is shown, this intent is kept as getIntent() for agree() to handle.
        if (!showPrivacyDialog()) {
            // Once consent exists, a new intent is handled at once by the existing or a new
            // fragment.
            handleIntent(intent);
        } else {
            setIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");

        // Entries on the fragment back stack are popped normally; only the bare web page fragment
        // gets the custom handling.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            WebPageFragment webPageFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("WEB_PAGE");
            // When the fragment has nothing to go back to, the task is sent to the background
            // rather than finished, so the activity stays alive.
            if (!webPageFragment.handleBackPress()) {
                Log.d(TAG, "onBackPressed: move to back");
                moveTaskToBack(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    private void handleIntent(Intent intent) {
        // Handling any intent means consent was given, so the portrait lock from the dialog is
        // lifted here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        String action = intent.getAction();
        Log.d(TAG, "handleIntent action: " + action);
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            for (String categoryItem : categories) {
                Log.d(TAG, "handleIntent categories: " + categoryItem);
            }
        }
        Bundle bundle = null;
        // A null action is treated like a launcher start: the fragment is attached or reused, and
        // no URI is passed to it.
        if (action == null || Objects.equals(action, Intent.ACTION_MAIN)) {
            Log.d(TAG, "handleIntent: launch from home" + mWebpageFragment);
            if (mWebpageFragment == null) {
                WebPageFragment webPageFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("WEB_PAGE");
                if (webPageFragment != null) {
                    mWebpageFragment = webPageFragment;
                } else {
                    mWebpageFragment = new WebPageFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_main, mWebpageFragment, "WEB_PAGE")
                            .commit();
                }
            }
        } else if (Objects.equals(action, Intent.ACTION_VIEW)) {
            // A new fragment receives only the data string under "uri", while an existing fragment
            // receives the whole intent.
            if (mWebpageFragment == null) {
                Log.d(TAG, "handleIntent action_view: null fragment");
                mWebpageFragment = new WebPageFragment();
                bundle = new Bundle();
                bundle.putString("uri", intent.getDataString());
                mWebpageFragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_main, mWebpageFragment, "WEB_PAGE")
                        .commit();
            } else {
                mWebpageFragment.handleIntent(intent);
            }

        } else if (Objects.equals(action, Intent.ACTION_WEB_SEARCH) || Objects.equals(action, Intent.ACTION_SEARCH)) {
            if (mWebpageFragment == null) {
                Log.d(TAG, "handleIntent action websearch: null fragment");
                mWebpageFragment = new WebPageFragment();
                // The extras are copied into a new Bundle; when there are none, an empty QUERY is
                // added so the fragment always finds that key.
                bundle = intent.getExtras();
                if (bundle != null) {
                    bundle = new Bundle(bundle);
                } else {
                    bundle = new Bundle();
                    bundle.putString(SearchManager.QUERY, "");
                    Log.d(TAG, "handleIntent put arg for websearch: " + bundle);
                }
                mWebpageFragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_main, mWebpageFragment, "WEB_PAGE")
                        .commit();
            } else {
                Log.d(TAG, "handleIntent: has fragment");
                bundle = intent.getExtras();
                if (bundle != null) {
                    bundle = new Bundle(bundle);
                } else {
                    bundle = new Bundle();
                    bundle.putString(SearchManager.QUERY, "");
                    Log.d(TAG, "handleIntent put arg for websearch: " + bundle);
                }
                // The same QUERY default is merged back into the intent, so an existing fragment
                // sees the same keys as a new one.
                intent.putExtras(bundle);
                mWebpageFragment.handleIntent(intent);
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            if (keys != null) {
                for (String k : keys) {
                    Log.d(TAG, "handleIntent extras: " + k + "," + extras.get(k));
                }
            }
        }

        Uri data = intent.getData();
        if (data != null) {
            Log.d(TAG, "handleIntent uri: " + data.toString());
        }
        Log.d(TAG, "handleIntent flags: " + Integer.toHexString(intent.getFlags()));
        // Replace the handled intent with a plain launcher intent
        Intent main = new Intent(Intent.ACTION_MAIN);
        // The launcher intent makes a later handleIntent(getIntent()), for example from agree(),
        // only reuse the fragment instead of reopening the old URI or search.
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        setIntent(main);
    }

    @Override
    public void deny() {
        // Refusing consent ends the activity and removes its task, so no page is ever loaded.
        finishAndRemoveTask();
    }

    @Override
    public void agree() {
        // The flag is saved before handleIntent so that later resumes skip the dialog; the intent
        // handled is either the launch intent or one stored by onNewIntent.
        mPrivacyDialog.dismiss();
        SharePreferenceUtils.putBoolean(this, "showPrivacy", false);
        handleIntent(getIntent());
    }

    @Override
    public void showServiceTerm() {
        Intent intent = new Intent(this, ServiceTermActivity.class);
        startActivity(intent);
    }

    @Override
    public void showPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }
}
