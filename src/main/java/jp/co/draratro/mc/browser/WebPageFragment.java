/*
 * Runs a tabbed browser screen. It builds web views and gives every one of them the same page
 * client, chrome client, long-press menu listener and download listener. It then swaps the active
 * view into a content frame. Tab and item history lives in the WvManager singleton, and
 * back/forward moves either the active web view inside its own list or switch to the web view of a
 * neighbouring tab item; calToNotRecordedBackItemSteps chooses between the two. Internal home and
 * bookmark urls get empty responses, and a separate home frame drawn over the page shows them;
 * homeUiSwitch picks which layout is visible. Page permission requests wait in a queue and are
 * handled one at a time: stored decision, user dialog, then Android runtime permissions. A
 * main-looper Handler applies progress, toolbar animation, shortcut lists and web view recreation
 * on the UI thread.
 */
package jp.co.draratro.mc.browser;

import android.Manifest;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.transition.TransitionManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import jp.co.draratro.mc.browser.addbookmark.AddBookmarkActivity;
import jp.co.draratro.mc.browser.bean.BrowserWebBackForwardList;
import jp.co.draratro.mc.browser.bean.BrowserWebHistoryItem;
import jp.co.draratro.mc.browser.bookmark.BookmarkActivity;
import jp.co.draratro.mc.browser.bookmark.BookmarkFragment;
import jp.co.draratro.mc.browser.custom.BrowserConstraintLayout;
import jp.co.draratro.mc.browser.custom.DeepLinkConfirmDialog;
import jp.co.draratro.mc.browser.custom.HttpAuthDialog;
import jp.co.draratro.mc.browser.custom.SslErrorDialog;
import jp.co.draratro.mc.browser.custom.TabListView;
import jp.co.draratro.mc.browser.custom.ToolboxDialog;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.download.DownloadActivity;
import jp.co.draratro.mc.browser.history.HistoryActivity;
import jp.co.draratro.mc.browser.home.BookmarkHandler;
import jp.co.draratro.mc.browser.home.HomeUiView;
import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;
import jp.co.draratro.mc.browser.permission.GeoPermissionRequest;
import jp.co.draratro.mc.browser.permission.PermissionRequestDialog;
import jp.co.draratro.mc.browser.permission.PermissionRequestHandler;
import jp.co.draratro.mc.browser.settings.SettingsActivity;
import jp.co.draratro.mc.browser.utils.AdsBlocker;
import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.DownloadUtil;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.NetworkUtil;
import jp.co.draratro.mc.browser.utils.OperateUtil;
import jp.co.draratro.mc.browser.utils.SearchUtil;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;
import jp.co.draratro.mc.browser.utils.ToastUtil;

/**
 * Implements the button, editor, handler, tab list, permission dialog, home view and
 * child-fragment result callbacks itself, so the fragment is the single listener each of those
 * components reports to.
 */
public class WebPageFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, Handler.Callback,
        TabRecyclerViewAdapter.OnClickListener, PermissionRequestDialog.OnGrantListener, HomeUiView.HomeUiCallback, FragmentResultListener {
    // Handler msg
    private static final int MSG_DISMISS_PROGRESS_BAR = 1001;
    /**
     * Target of requestFocusNodeHref when a long-press menu opens; the reply's "title" value is
     * kept in mClipboardTemp for the "copy text" action.
     */
    private static final int MSG_GET_WV_LAST_FOCUS_ANCHOR_TITLE = 1002;
    /**
     * Handled by passing the message obj, cast to a raw List, to mHomeUiView.setShortcuts; the
     * same handler is given to BookmarkHandler.getShortcutAsync.
     */
    public static final int MSG_GET_SHORTCUT = 1003;
    /**
     * Sent by the one-shot layout listener in postInitWebView when the screen density differs from
     * the one the web view first laid out with; handled by rebuilding the web view from saved
     * state.
     */
    private static final int MSG_WV_RESTORE = 1004;
    /**
     * Both toolbar messages are sent with ANIMATE_TOOLBAR_DELAY by the scroll listener, and each
     * send removes the pending opposite message first, so only the latest scroll direction is
     * acted on.
     */
    private static final int MSG_SHOW_TOOLBAR = 1005;
    private static final int MSG_HIDE_TOOLBAR = 1006;
    //button action mode
    private static final int ACTION_MODE_STOP = 0;
    /**
     * The action button's mode decides what handleButtonWvAction does: STOP stops loading, GO
     * loads the address text, REFRESH reloads; onLoading sets STOP and onLoadFinish and
     * changeAddressBarContent set REFRESH.
     */
    private static final int ACTION_MODE_GO = 1;
    private static final int ACTION_MODE_REFRESH = 2;
    /**
     * Delay in milliseconds before a toolbar show or hide message runs; a scroll in the other
     * direction within this time cancels the pending animation.
     */
    private static final int ANIMATE_TOOLBAR_DELAY = 300;
    private static final String TAG = "WebPageFragment";
    // Permission related value
    private final Queue<PermissionRequestHandler> mPermissionHandlerQueue = new LinkedList<>();
    private final Set<PermissionRequestHandler> mCanceledRequest = new HashSet<>();
    // Context related to app, note: it may get new theme.
    private MutableContextWrapper mContext;
    private FrameLayout.LayoutParams mLpHomeUi;
    private BrowserConstraintLayout mConsWebPage;
    private FrameLayout mFrContent;
    private FrameLayout mFrContentHome;
    private ImageView mImgIcon;
    private TextView mTvAddress;
    private ImageView mBtnWvAction;
    /**
     * Holds one of the ACTION_MODE_* values and is read only when the action button is clicked;
     * the drawable on the button is swapped alongside it.
     */
    private int mBtnActionMode;
    private TextView mTvTabs;
    private ImageButton mBtnBack;
    private ImageButton mBtnForward;
    private ImageButton mBtnHome;
    private Button mBtnTabs;
    private ImageButton mBtnMenu;
    private ProgressBar mPB;
    /**
     * Read from preferences on each resume; when false, showDeepLinkConfirm returns at once, so
     * links to other apps are dropped without a prompt.
     */
    private boolean mQueryPackageEnable;
    private WebView mWebView;
    private WebViewClient mWvClient;
    private WebChromeClient mWChromeClient;
    private String mHomePageUrl;
    private TabListView mTabListDialog;
    private Handler mHandler;
    /**
     * True while the home frame (home view or bookmark page) is shown. It is saved across
     * recreation, stops the scroll listener from moving the toolbar, and keeps the progress bar
     * hidden.
     */
    private boolean mCurrentHomeUiSwitch;
    /**
     * Anchor title captured by the MSG_GET_WV_LAST_FOCUS_ANCHOR_TITLE reply; "copy text" copies it
     * and then resets it to an empty string.
     */
    private String mClipboardTemp;
    /**
     * Last request seen by shouldOverrideUrlLoading; the download listener compares a download url
     * with it to tell whether that download opened a page of its own.
     */
    private WebResourceRequest mWebResourceRequest;
    // key is the host url, value is judgement: "true" is allow, "false" is deny.
    private Map<String, Boolean> mSslIgnoreMap;
    /**
     * True while an SSL error dialog is open; SSL errors that arrive meanwhile are queued in
     * mSslErrorHandlerList and answered with the same choice when the dialog closes.
     */
    private boolean mHasShownSslErrorDialog;
    /**
     * Text of the ad host rules; onCreateWindow blocks a popup that opens without a user gesture
     * when this text contains a space followed by the page's host.
     */
    private String mAdHosts;
    /**
     * Refreshed from preferences on each resume; when false, popups are not checked against
     * mAdHosts.
     */
    private boolean mAdsBlockStatus = true;
    /**
     * Replaced with a new empty list on every initWebView, so queued SSL handlers never carry over
     * to another web view.
     */
    private List<SslErrorHandler> mSslErrorHandlerList;
    // File upload callback
    private ValueCallback<Uri[]> mUploadMessage;
    private View.OnCreateContextMenuListener mOnCreateContextMenuListener;
    private DownloadListener mDownloadListener;
    private HomeUiView mHomeUiView;
    private HttpAuthDialog mHttpAuthDialog;
    private DeepLinkConfirmDialog mDeepLinkConfirmDialog;
    private PermissionRequestDialog mPermissionRequestDialog;
    // Activity result API for open file
    private ActivityResultLauncher<String> mFileChooser;
    // Activity result multiple file mMultiFileChooser
    private ActivityResultLauncher<String> mMultiFileChooser;
    // Activity result API for permission request
    private ActivityResultLauncher<String[]> mPermissionRequester;
    // Fragment
    private Fragment mBookmarkFragment;
    /**
     * True while the full toolbar constraint set is applied; the show and hide animations flip it,
     * and homeUiSwitch reads it to bring the toolbar back on home pages.
     */
    boolean mToolbarShown = true;
    private ToolboxDialog toolboxDialog;
    /**
     * A new receiver is created and registered in every onResume and unregistered in onPause, so
     * at most one is registered at a time.
     */
    private BroadcastReceiver mUpgradeDoneReceiver;
    /**
     * ETag stored from the last successful rule download; getADBlockEtag downloads again only when
     * the server reports a different one.
     */
    private String mEtag;

    public WebPageFragment() {
        // Cookie acceptance is set on the process-wide CookieManager when the fragment is
        // constructed, before any web view is built.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: " + savedInstanceState);
        // Wraps the host context once per fragment instance; every web view made here, and every
        // dialog, is created on this wrapper.
        mContext = new MutableContextWrapper(requireContext());
        // The stored ETag must be loaded before getADBlockEtag runs, because its callback compares
        // the server ETag against this field.
        mEtag = SharePreferenceUtils.getString(mContext, "etag");
        // The ETag check may replace mAdHosts from its callbacks; the block below loads rules
        // locally first so popup blocking has rules even before any reply.
        getADBlockEtag();
        // At the very beginning, we should load the AD block rules firstly.
        if (mAdHosts == null) {
            // A previously downloaded rule file in the app's files dir takes priority; without it
            // the copy bundled in assets is used.
            boolean fileIsExist = CommonUtils.fileIsExists(mContext.getFilesDir().getPath() + "/hosts.txt");
            Log.d(TAG, "onCreate: file is exist: " + fileIsExist);
            if (!fileIsExist) {
                mAdHosts = CommonUtils.getFromAssets(mContext, "hosts.txt");
                Log.d(TAG, "onCreate: getFromAssets: " + mAdHosts);
            } else {
                mAdHosts = CommonUtils.readFile(mContext);
                Log.d(TAG, "onCreate: readLocalFile\uff1a" + mAdHosts);
            }
        }
        // Restores whether the home frame was shown, so the toolbar and progress bar logic start
        // in the right mode after recreation.
        if (savedInstanceState != null) {
            mCurrentHomeUiSwitch = savedInstanceState.getBoolean("homeUi");
            Log.d(TAG, "onCreate: " + mCurrentHomeUiSwitch);
        }
        // Listen for results sent by child fragments.
        FragmentManager fragmentManager = getChildFragmentManager();
        // Every bookmark child-fragment key is routed to onFragmentResult in this class; the
        // listeners are bound to this fragment's lifecycle.
        fragmentManager.setFragmentResultListener(BookmarkFragment.REQUEST_GO_BACK_RESULT, this, this);
        fragmentManager.setFragmentResultListener(BookmarkFragment.REQUEST_SET_BACK_ENABLE, this, this);
        fragmentManager.setFragmentResultListener(BookmarkFragment.REQUEST_SET_FORWARD_ENABLE, this, this);
        fragmentManager.setFragmentResultListener(BookmarkFragment.REQUEST_DO_FINISH, this, this);
        fragmentManager.setFragmentResultListener(BookmarkFragment.REQUEST_UPDATE_TITLE, this, this);
        fragmentManager.setFragmentResultListener(BookmarkFragment.REQUEST_GO_FORWARD_RESULT, this, this);
        fragmentManager.setFragmentResultListener(BookmarkFragment.RESPONSE_GET_BACK_FORWARD, this, this);
        // Seeded with the internal urls as allowed. The map lives only in memory, so a choice
        // remembered in the SSL dialog lasts until the fragment is recreated.
        mSslIgnoreMap = new HashMap<>();
        mSslIgnoreMap.put("browser://home", true);
        mSslIgnoreMap.put("browser://bookmark", true);
        mSslIgnoreMap.put("about:blank", true);
        // Handler on the main looper with this fragment as callback, so handleMessage always runs
        // on the UI thread whichever thread sends the message.
        mHandler = new Handler(Looper.getMainLooper(), this);
        // Initialize http auth dialog
        mHttpAuthDialog = new HttpAuthDialog(mContext);
        // Initialize Deep link confirm dialog
        mDeepLinkConfirmDialog = new DeepLinkConfirmDialog(mContext);
        // Open file operation
        mFileChooser = this.registerForActivityResult(new ActivityResultContracts.GetContent(),
                uri -> {
                    // Nothing is waiting for a result, for example when the callback was already
                    // answered with null by a later chooser request.
                    if (mUploadMessage == null) {
                        return;
                    }
                    if (uri == null) {
                        // If we got a null we should still send it back to Android, so it can reset its internal state.
                        mUploadMessage.onReceiveValue(null);
                    } else {
                        // The result is a Uri, but WebChromeClient uses a Uri[] for this value.
                        mUploadMessage.onReceiveValue(new Uri[]{uri});
                    }

                    // Each ValueCallback may be answered only once, so it is cleared here and
                    // onShowFileChooser will not answer it again.
                    mUploadMessage = null;
                });

        // Open multiple files operation
        mMultiFileChooser = this.registerForActivityResult(new ActivityResultContracts.GetMultipleContents(),
                uris -> {
                    if (mUploadMessage == null) {
                        return;
                    }
                    // GetMultipleContents returns an empty list when the picker is cancelled,
                    // which is translated to null for the web view.
                    if (uris.isEmpty()) {
                        // If we got nothing we should still send null back to Android, so it can reset its internal state.
                        mUploadMessage.onReceiveValue(null);
                    } else {
                        // WebChromeClient expects a Uri array, so the returned list is copied into
                        // one of the same size.
                        Uri[] dataUris = new Uri[uris.size()];
                        for (int i = 0; i < uris.size(); i++) {
                            dataUris[i] = uris.get(i);
                        }
                        mUploadMessage.onReceiveValue(dataUris);
                    }

                    mUploadMessage = null;
                });

        // Permission request
        mPermissionRequester = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> permissionResult) {
                        // The head of the queue is the request that launched this system dialog;
                        // it is read with peek because doNextRequest is the one that removes it.
                        PermissionRequestHandler handler = mPermissionHandlerQueue.peek();
                        for (String key : permissionResult.keySet()) {
                            Log.d(TAG, "onActivityResult keySet: [" + key + ", " + permissionResult.get(key) + "]");
                        }
                        // Only permissions present in the result are counted and a missing entry
                        // counts as no objection. Example: camera true and microphone absent gives
                        // grant; camera true and microphone false gives deny.
                        boolean allGrant = true;
                        for (int i = 0; i < handler.getPermissionRequest().getResources().length; i++) {
                            Boolean result = permissionResult.get(handler.getAndroidPermissionAt(i));
                            if (result != null) {
                                allGrant = allGrant && result;
                            }
                        }
                        // The host comparison only writes a log line and does not change the
                        // outcome.
                        String wvUrl = mWebView.getUrl();
                        if (Uri.parse(wvUrl).getHost().equals(handler.getPermissionRequest().getOrigin().getHost())) {
                            Log.d(TAG, "onActivityResult: same host");
                        }
                        if (allGrant) {
                            Log.d(TAG, "onActivityResult: all grant");
                            handler.grant();
                        } else {
                            Log.d(TAG, "onActivityResult: not all grant");
                            handler.deny();
                        }
                        // Removes the finished request from the queue and starts the next one, if
                        // any.
                        doNextRequest();
                    }
                });

        // One WebViewClient instance shared by every web view; it records history, routes
        // navigation into tab items, and answers SSL and HTTP auth prompts.
        mWvClient = new WebViewClient() {

            // Record the visitedHistoryUrl from doUpdateVisitedHistory(),
            // then we can get the exact title and add to new record.
            String visitedHistoryUrl = "";

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Log.d(TAG, "doUpdateVisitedHistory: " + isReload + ", " + url + " || " + mWebView.getTitle());
                // Reloads leave visitedHistoryUrl unchanged, so the reloaded page is still
                // recorded by onPageFinished when its url matches the last real visit.
                if (isReload) {
                    // do nothing
                } else {
                    visitedHistoryUrl = url;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Decisions are keyed by host, so one remembered choice applies to every url and
                // every tab on that host without showing the dialog.
                String host = Uri.parse(error.getUrl()).getHost();
                boolean canProceed = false;
                if (mSslIgnoreMap.containsKey(host)) {
                    canProceed = mSslIgnoreMap.get(host);
                    if (canProceed) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                    return;
                }

                // Only one SSL dialog is shown at a time; later handlers wait in the list and get
                // the same answer as the open dialog.
                if (mHasShownSslErrorDialog) {
                    mSslErrorHandlerList.add(handler);
                    return;
                }

                Log.d(TAG, "onReceivedSslError: " + error.toString());
                // The label is picked by indexing the string array with getPrimaryError, so the
                // array must have an entry at every primary error code that can occur.
                String[] kindOfErrors = mContext.getResources().getStringArray(R.array.ssl_error_type);
                mHasShownSslErrorDialog = true;
                // The user's choice is applied to every queued handler first, then the flag and
                // list are reset, and finally the handler that opened the dialog is answered.
                SslErrorDialog.Callback callback = new SslErrorDialog.Callback() {
                    @Override
                    public void onConfirm(boolean canProceed, boolean rememberSetting) {
                        if (canProceed) {
                            if (rememberSetting) {
                                // Remembered choices go only into mSslIgnoreMap, so they are lost
                                // when the fragment is recreated.
                                mSslIgnoreMap.put(host, true);
                            }
                            for (SslErrorHandler h : mSslErrorHandlerList) {
                                h.proceed();
                            }
                            mHasShownSslErrorDialog = false;
                            mSslErrorHandlerList.clear();
                            handler.proceed();

                        } else {
                            if (rememberSetting) {
                                mSslIgnoreMap.put(host, false);
                            }
                            for (SslErrorHandler h : mSslErrorHandlerList) {
                                h.cancel();
                            }
                            mHasShownSslErrorDialog = false;
                            mSslErrorHandlerList.clear();
                            handler.cancel();
                        }
                    }
                };
                // The dialog is built on mContext, so it uses the wrapper's current theme.
                SslErrorDialog sslErrorDialog = new SslErrorDialog(mContext, host, kindOfErrors[error.getPrimaryError()], callback);
                sslErrorDialog.show();
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);
                // onLoading switches between home frame and web page and puts the action button
                // into stop mode.
                onLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                Log.d(TAG, "onPageFinished: " + url + " || " + view.getTitle());
                onLoadFinish();

                // Only record the url reported by doUpdateVisitedHistory() into the history DB.
                if (visitedHistoryUrl.equals(url)) {
                    String title = view.getTitle();
                    if (title == null || title.isEmpty()) {
                        title = url;
                    }
                    addHistoryDBInfo(title, url, String.valueOf(new Date().getTime()));
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                Log.d(TAG, "onPageCommitVisible: " + url);
                // The visual content for this navigation has been loaded and is now visible to the user.
                WvManager.getInstance().getCurrentItem().setItemLoadDone(true);

                // Show the title in the address bar, or the url if there is no title.
                if (mWebView.getTitle() != null && !mWebView.getTitle().equals("")) {
                    Log.d(TAG, "onPageCommitVisible title: " + mWebView.getTitle());
                    mTvAddress.setText(mWebView.getTitle());
                } else {
                    Log.d(TAG, "onPageCommitVisible url: " + mWebView.getUrl());
                    mTvAddress.setText(mWebView.getUrl());
                }
                if (!canGoBack()) {
                    mBtnBack.setEnabled(false);
                } else {
                    mBtnBack.setEnabled(true);
                }
                if (!canGoForward()) {
                    mBtnForward.setEnabled(false);
                } else {
                    mBtnForward.setEnabled(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Stored for the download listener, which checks whether a download url was the
                // navigation that started it.
                mWebResourceRequest = request;
                Log.d(TAG, "shouldOverrideUrlLoading start: " + view.getUrl() + "\r\n" + view.getOriginalUrl());
                Log.d(TAG, "shouldOverrideUrlLoading request url: " + request.getUrl().toString());
                Log.d(TAG, "shouldOverrideUrlLoading isForMainFrame: " + request.isForMainFrame());
                Log.d(TAG, "shouldOverrideUrlLoading method: " + request.getMethod());
                Log.d(TAG, "shouldOverrideUrlLoading isRedirect: " + request.isRedirect());
                Log.d(TAG, "shouldOverrideUrlLoading request headers: " + request.getRequestHeaders());
                Log.d(TAG, "shouldOverrideUrlLoading hasGesture: " + request.hasGesture());
                // The following lines only log the current tab's items; the decision starts at the
                // popup check.
                Log.d(TAG, "shouldOverrideUrlLoading currentItem: " + WvManager.getInstance().getCurrentItem().getUrl());
                for (int i = 0; i < WvManager.getInstance().getCurrentTab().getSize(); i++) {
                    Log.d(TAG, "shouldOverrideUrlLoading current tab back stat item: " + i + " || " + WvManager.getInstance().getCurrentTab().getItemAtIndex(i).getUrl());
                }
                boolean openByTempPopup = false;
                // A popup tab starts with the placeholder item made by makeNewWindowForPopup; its
                // first navigation gives the item the real url and loads in the same web view.
                if (WvManager.getInstance().getCurrentItem().getUrl().equals("browser://temp_popup")) {
                    openByTempPopup = true;
                    WvManager.getInstance().getCurrentItem().setUrl(request.getUrl().toString());
                }
                final String scheme = request.getUrl().getScheme();
                Log.d(TAG, "scheme: " + scheme);
                // http and https are routed in order: full screen, popup placeholder, redirect or
                // subframe, first load of the item, and otherwise a new history item with its own
                // web view.
                if (scheme.equals("http") || scheme.equals("https")) {
                    // While a full-screen custom view is shown, navigation stays in the current
                    // web view so the view under it is not swapped.
                    if (WvManager.getInstance().getFullScreenView() != null) {
                        Log.d(TAG, "shouldOverrideUrlLoading inFullScreenMode: " + request.getUrl());
                        return false;
                    }

                    if (openByTempPopup) {
                        Log.d(TAG, "shouldOverrideUrlLoading: from popup open in current item");
                        return false;
                    }

                    // For HOME and BOOKMARK, we use shouldInterceptRequest()
                    // For initial load and re-direct URL using current tab', other cases always create new tab
                    if (request.isRedirect() || !request.isForMainFrame()) {
                        Log.d(TAG, "shouldOverrideUrlLoading: redirect open in current item");
                        BrowserWebHistoryItem currentItem = WvManager.getInstance().getCurrentItem();
                        currentItem.addUrl(request.getUrl().toString());
                        return false;
                    }

                    // An item that has not yet loaded, such as a new tab's first page, lets the
                    // current web view load the url itself.
                    if (!WvManager.getInstance().getCurrentItem().getItemLoadStatus()) {
                        // Here we can update the exist new item.
                        Log.d(TAG, "shouldOverrideUrlLoading: first load open in current item");
                        return false;
                    } else {
                        Log.d(TAG, "shouldOverrideUrlLoading old current: " + WvManager.getInstance().getCurrentItem());
                        // Any other link becomes the next history item in this tab with the
                        // opening page's url as origin; returning true stops the old web view from
                        // loading it, so the old page stays on its own item.
                        WvManager.getInstance().newNextHistoryItem(request.getUrl().toString(), view.getOriginalUrl());

                        BrowserWebHistoryItem currentItem = WvManager.getInstance().getCurrentItem();

                        // Keep the method and request header to load the request again.
                        currentItem.setMethod(request.getMethod());
                        currentItem.setRequestHeader(request.getRequestHeaders());
                        if (!mToolbarShown) {
                            animateShowToolbar();
                        }
                        // If the manager has no web view for the new item, initWebView creates one
                        // and loads the item's url and headers.
                        initWebView(WvManager.getInstance().getWebView(currentItem.getItemId()));
                        // 'initWebView' has set current web view
                        Log.d(TAG, "shouldOverrideUrlLoading new Current: " + WvManager.getInstance().getCurrentItem().getUrl());
                        return true;
                    }
                } else if (scheme.equals("tel")) {
                    // tel links ask first and then open the dialer with ACTION_DIAL; the number is
                    // shown but not dialled automatically.
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.make_phone_call))
                            .setMessage(request.getUrl().getSchemeSpecificPart())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(request.getUrl());
                                    startActivity(intent);
                                    Log.d(TAG, "started ACTION_DIAL.");
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .create();
                    dialog.show();
                    return true;
                } else if (scheme.equals("mailto")) {
                    Log.d(TAG, "start ACTION_SEND.");
                    // mailto opens a share chooser with the scheme-specific part as the recipient
                    // and empty subject and body.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{request.getUrl().getSchemeSpecificPart()});
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent,
                            mContext.getString(R.string.send_to, request.getUrl().getSchemeSpecificPart())));
                    Log.d(TAG, "started ACTION_SEND.");
                    return true;
                } else if (scheme.equals("intent")) {
                    Intent intent = null;
                    try {
                        // A malformed intent url is logged, leaves intent null and falls through
                        // to return false, so the web view then tries the url itself.
                        intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        Log.e(TAG, "shouldOverrideUrlLoading: ", e);
                    }
                    if (intent != null) {
                        // A page may only open what a browsable link may: no named component or selector.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        showDeepLinkConfirm(intent);
                        return true;
                    }
                } else {
                    // Any other scheme is offered to an external app with ACTION_VIEW through the
                    // confirmation dialog, and the web view never loads it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    showDeepLinkConfirm(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Log.d(TAG, "onReceivedHttpAuthRequest: ");
                // The dialog is recreated if missing; the newest auth handler replaces the
                // previous one.
                if (mHttpAuthDialog == null) {
                    mHttpAuthDialog = new HttpAuthDialog(mContext);
                }
                mHttpAuthDialog.setHandle(handler);
                // An open dialog is dismissed and shown again so it is tied to the handler that
                // just arrived.
                if (mHttpAuthDialog.isShowing()) {
                    mHttpAuthDialog.dismiss();
                }
                mHttpAuthDialog.show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
                // Internal home and bookmark urls get an empty text response, so the web view
                // keeps a blank page under the home frame rather than failing the load.
                if (request.getUrl().toString().equals("browser://home") ||
                        request.getUrl().toString().equals("browser://bookmark")) {
                    Log.d(TAG, "shouldInterceptRequest: " + request.getUrl());
                    // always 0 byte to avoid new page load
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                }
                return super.shouldInterceptRequest(view, request);
            }
        };

        mWChromeClient = new WebChromeClient() {
            // flag used to avoid persistent none-user-gesture window popup dialog.
            private boolean isNonUserGesturePopupPermissionDialogShown = false;

            // check the none-user-gesture window popup permission of given host.
            private Boolean getNonUserGesturePopupPermission(String host) {
                // Returns null when the host has no stored decision, which onCreateWindow treats
                // as the cue to ask the user.
                return BrowserPermissionDBOperator.getInstance().getPopupWindowStatus(host);
            }

            // Update none-user-gesture window popup value in permission db.
            private void setNonUserGesturePopupPermission(String host, boolean status) {
                Log.d(TAG, host + " - set to" + status);
                BrowserPermissionDBOperator.getInstance().updatePermission(host, "WEBKIT_POPUP_WINDOW", status);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.d(TAG, "onCreateWindow, isDialog: " + isDialog + ", isUserGesture: " + isUserGesture
                        + ", resultMsg: " + resultMsg);
                // Popups opened without a user gesture go through the ad rules and then the
                // per-host popup permission; popups from a gesture skip both.
                if (!isUserGesture) {
                    Log.d(TAG, "onCreateWindow: is nonUserGesture");
                    String host = Uri.parse(view.getUrl()).getHost();
                    try {
                        if (mAdHosts.contains(" ".concat(AdsBlocker.getHost(host))) && mAdsBlockStatus) {
                            Log.d(TAG, "onCreateWindow block: " + host);
                            return false;
                        }
                    } catch (MalformedURLException e) {
                        Log.e(TAG, "onCreateWindow: ", e);
                    }

                    // check defined popup-allowance for certain host (url = view.getUrl())
                    Boolean hasPermission = getNonUserGesturePopupPermission(host);

                    // With no stored decision, at most one prompt is shown at a time; true is
                    // returned even before the answer, and only "allow" later creates the window
                    // with resultMsg.
                    if (hasPermission == null) {
                        // no record, might need to notify the user.
                        if (!isNonUserGesturePopupPermissionDialogShown) {
                            isNonUserGesturePopupPermissionDialogShown = true;
                            new MaterialAlertDialogBuilder(mContext)
                                    .setTitle(mContext.getResources().getString(R.string.none_user_gesture_popup_window))
                                    .setMessage(host)
                                    .setBackground(mContext.getDrawable(R.drawable.drawable_toolbox_dialog))
                                    .setNegativeButton(R.string.disallow, (dialog, which) -> {
                                        isNonUserGesturePopupPermissionDialogShown = false;
                                        setNonUserGesturePopupPermission(host, false);
                                    })
                                    .setPositiveButton(R.string.allow, (dialog, which) -> {
                                        isNonUserGesturePopupPermissionDialogShown = false;
                                        setNonUserGesturePopupPermission(host, true);
                                        WebPageFragment.this.makeNewWindowForPopup(resultMsg);
                                    })
                                    .setOnDismissListener(dialog -> {
                                        // back pressed
                                        isNonUserGesturePopupPermissionDialogShown = false;
                                    })
                                    .show();
                        }
                        return true;
                    } else if (!hasPermission) {
                        return false;
                    }

                }
                // Dialog windows are not treated specially; they open as a new tab like any other
                // popup.
                if (isDialog) {
                    Log.d(TAG, "onCreateWindow: asking for a dialog, ignored by far.");
                }
                WebPageFragment.this.makeNewWindowForPopup(resultMsg);
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                Log.d(TAG, "onCloseWindow: ");
                // Closing the window removes the current tab. removeTab returns -1 when no tab is
                // left, which opens a fresh tab on the home page; otherwise the returned position
                // becomes current.
                int currentPos = WvManager.getInstance().getCurrentPosition();
                int newPos = WvManager.getInstance().removeTab(currentPos);
                if (newPos == -1) {
                    createNewTab(mHomePageUrl, "");
                } else {
                    WvManager.getInstance().updateCurrentTabIndex(newPos);
                    initWebView(WvManager.getInstance().getCurrentWebView());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "onProgressChanged: " + newProgress);
                // Progress goes through the handler as an Integer so the bar is updated on the
                // main thread.
                Message message = new Message();
                message.what = MSG_DISMISS_PROGRESS_BAR;
                message.obj = newProgress;
                mHandler.sendMessage(message);
                // A load that reports progress while the bar is hidden is treated as a start,
                // showing the bar and calling onLoading; progress 100 runs onLoadFinish.
                if (newProgress > 0 && newProgress < 100 && mPB.getVisibility() == View.GONE) {
                    Log.d(TAG, "onProgressChanged: pb set visible");
                    mPB.setVisibility(View.VISIBLE);
                    onLoading(view.getUrl());
                } else if (newProgress == 100) {
                    onLoadFinish();
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                Log.d(TAG, "onReceivedIcon: " + icon);
                // The icon is also saved on the current item so the tab list can show it; an open
                // tab list row is refreshed.
                mImgIcon.setImageBitmap(icon);
                // Store to backForwardList
                WvManager.getInstance().getCurrentItem().setFavicon(icon);
                if (mTabListDialog != null && TabListView.isShowing()) {
                    mTabListDialog.updateView(WvManager.getInstance().getCurrentPosition());
                }
            }

            @Override
            public void onReceivedTitle(final WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d(TAG, "onReceivedTitle: " + title);
                // Titles reported by web views other than the shown one are ignored, so the
                // address bar always matches the visible page.
                if (view != mWebView) {
                    Log.d(TAG, "onReceivedTitle not current wv: " + view.getUrl());
                    return;
                }
                mTvAddress.setText(title);
                // Store to backForwardList
                WvManager.getInstance().getCurrentItem().setTitle(title);
                if (mTabListDialog != null && TabListView.isShowing()) {
                    mTabListDialog.updateView(WvManager.getInstance().getCurrentPosition());
                }

                if (!canGoBack()) {
                    mBtnBack.setEnabled(false);
                } else {
                    mBtnBack.setEnabled(true);
                }
                if (!canGoForward()) {
                    mBtnForward.setEnabled(false);
                } else {
                    mBtnForward.setEnabled(true);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                // Returning true marks the message as handled after it is logged here.
                return true;
            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                Log.d(TAG, "onShowFileChooser:" + fileChooserParams.getTitle());
                // A chooser that is still pending is answered with null first, because each
                // callback must be answered once before it is replaced.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = filePathCallback;
                String[] acceptedTypes = fileChooserParams.getAcceptTypes();

                String intentType = "";
                for (int i = 0; i < acceptedTypes.length; ++i) {
                    if (i == 0) {
                        intentType = acceptedTypes[0];
                    } else {
                        intentType = intentType + ",";
                        intentType = intentType + acceptedTypes[i];
                    }
                }
                if (intentType.isEmpty()) {
                    intentType = "*/*";
                }
                try {
                    // MODE_OPEN uses the single picker and MODE_OPEN_MULTIPLE the multiple one;
                    // any other mode is only logged, leaving the callback pending until the next
                    // chooser replaces it with null.
                    switch (fileChooserParams.getMode()) {
                        case WebChromeClient.FileChooserParams.MODE_OPEN:
                            mFileChooser.launch(intentType);
                            break;
                        case WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE:
                            mMultiFileChooser.launch(intentType);
                            break;
                        default:
                            Log.e(TAG, "cannot handle mode: " + fileChooserParams.getMode());
                            break;
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "cannot find activity for handling: " + intentType);
                }
                // True tells the web view this fragment will answer filePathCallback.
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // The full-screen view is stored in the manager so onCreateView can put it back
                // over the window after recreation.
                WvManager.getInstance().setFullScreenView(view);
                Log.d(TAG, "onShowCustomView view id: " + view.getId());
                handleCustomViewForFullScreen(WvManager.getInstance().getFullScreenView());
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // hideCustomViewFromFullScreen reads the manager's view, so it must run before the
                // view is cleared.
                hideCustomViewFromFullScreen();
                WvManager.getInstance().setFullScreenView(null);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Log.d(TAG, "onPermissionRequest " + request.getOrigin() + " : " + Arrays.toString(request.getResources()));
                // Page permission requests join the same queue as geolocation prompts.
                handleBrowserPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                Log.d(TAG, "onPermissionRequestCanceled: ");
                // Only the request currently shown in the dialog is dismissed here, after which
                // the queue moves on.
                if (mPermissionRequestDialog != null && mPermissionRequestDialog.isShowing(request)) {
                    mPermissionRequestDialog.dismiss();
                    doNextRequest();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                Log.d(TAG, "onGeolocationPermissionsShowPrompt: ");
                // Geolocation prompts are wrapped as a PermissionRequest so they share the queue,
                // stored decisions and dialog with other permissions.
                GeoPermissionRequest geoPermissionRequest = new GeoPermissionRequest(origin, callback);
                handleBrowserPermissionRequest(geoPermissionRequest);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
                Log.d(TAG, "onGeolocationPermissionsHidePrompt: ");
                if (mPermissionRequestDialog != null && mPermissionRequestDialog.isShowingGeoRequest()) {
                    mPermissionRequestDialog.dismiss();
                    doNextRequest();
                }
            }
        };

        mOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The hit test gives the kind of element long-pressed and its url in getExtra.
                WebView.HitTestResult result = mWebView.getHitTestResult();
                // Request the anchor title of the focused node, delivered to the handler.
                Message msg = Message.obtain(mHandler, MSG_GET_WV_LAST_FOCUS_ANCHOR_TITLE);
                // The title of the focused anchor arrives later through the handler and is stored
                // in mClipboardTemp for "copy text".
                mWebView.requestFocusNodeHref(msg);
                Log.d(TAG, "initWebView requestFocusNodeHref: " + msg);
                int type = result.getType();
                String url = result.getExtra();
                Context context = mContext;
                Log.d(TAG, "HitTestResult type is: " + type);
                Log.d(TAG, "HitTestResult url is: " + url);
                if (type == WebView.HitTestResult.UNKNOWN_TYPE ||
                        type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    // no menu for these types
                } else if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    // Menu actions are matched by comparing the clicked label with the resource
                    // strings, so the labels must stay distinct.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.recycler_list_item_1);
                    adapter.add(mContext.getResources().getString(R.string.open_image));
                    adapter.add(mContext.getResources().getString(R.string.save_image));
                    adapter.add(mContext.getResources().getString(R.string.share_image));
                    new MaterialAlertDialogBuilder(context)
                            .setAdapter(adapter, (dialogInterface, i) -> {
                                String s = adapter.getItem(i);
                                if (s.equals(mContext.getResources().getString(R.string.open_image))) {
                                    Log.d(TAG, "open image: ....." + url);
                                    openInNewTabForPopupMenu(url);
                                } else if (s.equals(mContext.getResources().getString(R.string.save_image))) {
                                    saveLongPressImage(url);
                                } else if (s.equals(mContext.getResources().getString(R.string.share_image))) {
                                    CommonUtils.shareImage(context, url);
                                }
                            }).show();
                } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // For image+link(Anchor) type, real url should be acquired by callback
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.recycler_list_item_1);
                    adapter.add(mContext.getResources().getString(R.string.open_in_new_tab));
                    adapter.add(mContext.getResources().getString(R.string.open_image));
                    adapter.add(mContext.getResources().getString(R.string.save_image));
                    adapter.add(mContext.getResources().getString(R.string.copy_url));
                    adapter.add(mContext.getResources().getString(R.string.share_url));
                    adapter.add(mContext.getResources().getString(R.string.share_image));
                    new MaterialAlertDialogBuilder(context)
                            .setAdapter(adapter, (dialogInterface, i) -> {
                                String s = adapter.getItem(i);
                                if (s.equals(mContext.getResources().getString(R.string.open_image))) {
                                    Log.d(TAG, "open image: ....." + url);
                                    openInNewTabForPopupMenu(url);
                                } else if (s.equals(mContext.getResources().getString(R.string.save_image))) {
                                    saveLongPressImage(url);
                                } else if (s.equals(mContext.getResources().getString(R.string.copy_url))) {
                                    // An http(s) url is copied at once; otherwise the link's href
                                    // is requested from the web view and copied when the reply
                                    // reaches a one-off handler.
                                    if (url.startsWith("https://") || url.startsWith("http://")) {
                                        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", url));
                                        ToastUtil.showToast(context, url, Toast.LENGTH_SHORT);
                                    } else {
                                        Message hrefMsg = new Message();
                                        // A Handler built without a looper binds to the current
                                        // thread's looper; this runs in a dialog click, so the
                                        // reply is handled on the UI thread.
                                        class MsgHandler extends Handler {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                String url = msg.getData().getString("url");
                                                if (url != null) {
                                                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", url));
                                                    ToastUtil.showToast(context, url, Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }
                                        hrefMsg.setTarget(new MsgHandler());
                                        mWebView.requestFocusNodeHref(hrefMsg);
                                    }
                                } else if (s.equals(mContext.getResources().getString(R.string.share_url))) {
                                    CommonUtils.shareUrl(context, url);
                                } else if (s.equals(mContext.getResources().getString(R.string.open_in_new_tab))) {
                                    Log.d(TAG, "open in new tab: .....");
                                    openInNewTabForPopupMenu(url);
                                } else if (s.equals(mContext.getResources().getString(R.string.share_image))) {
                                    CommonUtils.shareImage(context, url);
                                }
                            }).show();
                } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    // Plain links offer open, copy, share and copying the anchor text captured
                    // when the menu opened.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.recycler_list_item_1);
                    adapter.add(mContext.getResources().getString(R.string.open_in_new_tab));
                    adapter.add(mContext.getResources().getString(R.string.copy_url));
                    adapter.add(mContext.getResources().getString(R.string.share_url));
                    adapter.add(mContext.getResources().getString(R.string.copy_text));
                    new MaterialAlertDialogBuilder(context)
                            .setAdapter(adapter, (dialogInterface, i) -> {
                                String s = adapter.getItem(i);
                                if (s.equals(mContext.getResources().getString(R.string.copy_url))) {
                                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", url));
                                    ToastUtil.showToast(context, url, Toast.LENGTH_SHORT);
                                } else if (s.equals(mContext.getResources().getString(R.string.share_url))) {
                                    CommonUtils.shareUrl(context, url);
                                } else if (s.equals(mContext.getResources().getString(R.string.open_in_new_tab))) {
                                    Log.d(TAG, "open in new tab: .....");
                                    openInNewTabForPopupMenu(url);
                                } else if (s.equals(mContext.getResources().getString(R.string.copy_text))) {
                                    // An empty value means no title reply has arrived; after
                                    // copying it is reset so the same text is not copied twice.
                                    if (!mClipboardTemp.equals("")) {
                                        OperateUtil.setClipboard(requireActivity(), mClipboardTemp);
                                        ToastUtil.showToast(context, mContext.getResources().getString(R.string.text_been_copied), Toast.LENGTH_SHORT);
                                        mClipboardTemp = "";
                                    }
                                }
                            }).show();
                }
            }
        };
        mDownloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Log.d(TAG, "onDownloadStart url: " + url + " ,ua: " + userAgent + " ,contentDisposition: " + contentDisposition
                        + " ,mimeType: " + mimeType + " ,contentLength: " + contentLength);
                // For http(s), if the download url was the navigation that created the current
                // page, the tab goes back or returns to the tab that opened it, so a blank page is
                // not left behind.
                if (url.startsWith("https://") || url.startsWith("http://")) {
                    // If the download url was opened as a page, leave that page first.
                    if (mWebResourceRequest != null && url.equals(mWebResourceRequest.getUrl().toString())) {
                        if (canGoBack()) {
                            doGoBack();
                        } else {
                            BrowserWebBackForwardList tab = WvManager.getInstance().getCurrentTab();
                            BrowserWebBackForwardList starterTab = tab.getStarterTab();
                            if (starterTab != null) {
                                goToStarterTab(starterTab);
                            }
                        }
                    }

                    DownloadUtil.getInstance().showDownloadConfirm(mContext,
                            url, userAgent, contentDisposition, mimeType, contentLength);
                } else if (url.startsWith("blob:")) {
                    mWebView.loadUrl(JavaScriptInterface.getBase64StringFromBlobUrl(url, mimeType));
                } else {
                    Log.e(TAG, "onDownloadStart: not supported URL: " + url);
                }
            }
        };
    }

    private void getADBlockEtag() {
        // Asks the server for the rule file's ETag; only a different value triggers a download.
        NetworkUtil.getInstance().
                getEtag("https://raw.githubusercontent.com/AdAway/adaway.github.io/master/hosts.txt", new NetworkUtil.Callback() {
                    @Override
                    public void onSuccess(int code, String etag) {
                        Log.d(TAG, "onSuccess: getEtag: " + etag);
                        if (!etag.equals(WebPageFragment.this.mEtag)) {
                            NetworkUtil.getInstance().downloadFile(mContext, "https://raw.githubusercontent.com/AdAway/adaway.github.io/master/hosts.txt", new NetworkUtil.Callback() {
                                @Override
                                public void onSuccess(int code, String etagString) {
                                    if (code == HttpURLConnection.HTTP_OK) {
                                        // The new ETag is stored only after a successful download,
                                        // so a failed download is tried again on the next start.
                                        SharePreferenceUtils.putString(mContext, "etag", etag);
                                        mAdHosts = CommonUtils.readFile(mContext);
                                        Log.d(TAG, "onSuccess get ad host success: ");
                                    } else {
                                        // A non-OK download or any error falls back to the bundled
                                        // rules from assets.
                                        mAdHosts = CommonUtils.getFromAssets(mContext, "hosts.txt");
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.e(TAG, "onError get ad block rules: ", e);
                                    mAdHosts = CommonUtils.getFromAssets(mContext, "hosts.txt");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("DEBUG_TAG", "onError: ", e);
                        mAdHosts = CommonUtils.getFromAssets(mContext, "hosts.txt");
                    }
                });
    }

    private void getADBlockList() {
        // Rules are cleared first, so until the reply arrives popups are checked against an empty
        // rule text.
        mAdHosts = "";
        NetworkUtil.getInstance().
                get("https://raw.githubusercontent.com/AdAway/adaway.github.io/master/hosts.txt", new NetworkUtil.Callback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        if (code == HttpURLConnection.HTTP_OK) {
                            Scanner scanner = new Scanner(content);
                            StringBuilder adHosts = new StringBuilder();
                            String line;
                            while (scanner.hasNextLine()) {
                                line = scanner.nextLine();
                                //ignoring /comments & other metadata in the hosts file
                                if (line.startsWith("127.0.0.1 ")) {
                                    adHosts.append(line).append(CommonUtils.LINE_SEPARATOR());
                                }
                            }
                            mAdHosts = adHosts.toString();
                            Log.d(TAG, "onSuccess: " + mAdHosts.length());
                        } else {
                            // A non-OK reply or an error leaves the rules null rather than empty.
                            mAdHosts = null;
                            Log.d(TAG, "onSuccess: " + content);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        mAdHosts = null;
                        Log.e("DEBUG_TAG", "onError: ", e);
                    }
                });
    }

    private void handleCustomViewForFullScreen(View view) {
        FrameLayout decorView = (FrameLayout) requireActivity().getWindow().getDecorView();
        // System bars are hidden through the decor view's insets controller for the duration of
        // full screen.
        decorView.getWindowInsetsController().hide(WindowInsets.Type.systemBars());
        FrameLayout.LayoutParams fullScreenLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A view can have only one parent, so it is detached from its current one before being
        // added to the decor view at full size.
        if (view.getParent() != null) {
            ((FrameLayout) view.getParent()).removeView(view);
        }
        decorView.addView(view, fullScreenLP);
    }

    private void hideCustomViewFromFullScreen() {
        if (WvManager.getInstance().getFullScreenView() != null) {
            View fullScreenView = WvManager.getInstance().getFullScreenView();
            FrameLayout decorView = (FrameLayout) requireActivity().getWindow().getDecorView();
            // System bars come back before the custom view is removed from the decor view.
            decorView.getWindowInsetsController().show(WindowInsets.Type.systemBars());
            decorView.removeView(fullScreenView);
        }
    }

    private void makeNewWindowForPopup(Message resultMsg) {
        // The popup tab records the current tab as its starter, so closing or backing out of it
        // returns to the opener.
        int newTabPos = WvManager.getInstance().newTab(WvManager.getInstance().getCurrentTab());
        BrowserWebBackForwardList tab = WvManager.getInstance().updateCurrentTabIndex(newTabPos);
        // Placeholder item; shouldOverrideUrlLoading replaces its url with the popup's first real
        // url.
        WvManager.getInstance().newNextHistoryItem("browser://temp_popup", "");
        BrowserWebHistoryItem item = (BrowserWebHistoryItem) tab.getCurrentItem();
        Log.d(TAG, "makeNewWindowForPopup: " + item.getUrl());

        // A web view is created only when the new item has none yet, and it is registered under
        // the item's id.
        if (WvManager.getInstance().getCurrentWebView() == null) {
            mWebView = createSetupWebView();
            WvManager.getInstance().putWebView(item.getItemId(), mWebView);
        }

        mImgIcon.setImageResource(R.drawable.ic_launcher_foreground);

        if (!mToolbarShown) {
            animateShowToolbar();
        }
        // The new web view must be attached and assigned to mWebView before it is handed to the
        // opener.
        postInitWebView();
        // Hand the new web view to the page that opened the popup.
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(mWebView);
        // Sending the message completes window creation; the opening page then loads the popup
        // into this web view.
        resultMsg.sendToTarget();
    }

    private void handleBrowserPermissionRequest(PermissionRequest request) {
        PermissionRequestHandler permissionRequestHandler = new PermissionRequestHandler(request);
        mPermissionHandlerQueue.add(permissionRequestHandler);
        // Processing starts only if the new request is at the head, which means the queue was
        // empty; otherwise it waits for doNextRequest.
        PermissionRequestHandler current = mPermissionHandlerQueue.peek();
        Log.d(TAG, "handleBrowserPermissionRequest: " + current);
        if (current != null && current.equals(permissionRequestHandler)) {
            doBrowserPermissionRequest();
        }
        // else if is not; do nothing, wait for prior request handled.
    }

    private void doBrowserPermissionRequest() {
        PermissionRequestHandler current = mPermissionHandlerQueue.peek();
        if (current != null) {
            // The stored decision maps to 0 grant, -1 deny and 1 ask the user.
            int dbCheckResult = current.dbPermissionCheck();
            switch (dbCheckResult) {
                case 0:
                    Log.d(TAG, "doBrowserPermissionRequest: grant");
                    doGrantAction(current);
                    break;
                case -1:
                    Log.d(TAG, "doBrowserPermissionRequest: deny");
                    doDenyAction(current);
                    break;
                case 1:
                    Log.d(TAG, "doBrowserPermissionRequest: show");
                    requestUserPermission(current);
                    break;
            }

        }
    }

    private void doGrantAction(PermissionRequestHandler current) {
        Log.d(TAG, "doGrantAction: " + current);
        // Even after the user or stored decision allows it, Android runtime permissions are
        // checked and requested for the underlying resources.
        androidPermissionCheck(current);
        boolean allGrant = makeAndroidPermissionRequest(current);
        // When nothing needs a system prompt, the request is granted and the queue advances at
        // once; otherwise the permission result callback finishes it.
        if (allGrant) {
            current.grant();
            doNextRequest();
        }
        // do nothing here to wait for PermissionRequestResultCallback receiving
    }

    private void doDenyAction(PermissionRequestHandler current) {
        current.deny();
        doNextRequest();
    }

    private void doNextRequest() {
        // Removes the finished head, then processes the new head, if any.
        mPermissionHandlerQueue.poll();
        if (mPermissionHandlerQueue.peek() != null) {
            doBrowserPermissionRequest();
        }
    }

    private void androidPermissionCheck(PermissionRequestHandler prh) {
        String[] resource = prh.getPermissionRequest().getResources();
        for (int i = 0; i < resource.length; i++) {
            String androidPermission = prh.getAndroidPermissionAt(i);
            int result = -1;
            // A resource with no Android permission behind it counts as granted.
            if (androidPermission == null) {
                result = PackageManager.PERMISSION_GRANTED;
            } else {
                result = requireActivity().checkSelfPermission(androidPermission);
            }
            Log.d(TAG, "androidPermissionCheck: " + androidPermission + " || " + result);
            prh.setAndroidPermissionCheckResult(i, result);
        }
    }

    private boolean makeAndroidPermissionRequest(PermissionRequestHandler prh) {
        List<String> permissionRequest = new ArrayList<>();
        String[] resource = prh.getPermissionRequest().getResources();
        for (int i = 0; i < resource.length; i++) {
            if (prh.getAndroidPermissionCheckResultAt(i) == PackageManager.PERMISSION_DENIED) {
                permissionRequest.add(prh.getAndroidPermissionAt(i));
                // Coarse location is requested together with fine location. Example: resources
                // [camera, location] with only location denied launch a request for coarse and
                // fine location and return false.
                if (prh.getAndroidPermissionAt(i).equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Coarse location is requested together with fine location.
                    permissionRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }
        if (permissionRequest.size() > 0) {
            String[] requestList = new String[permissionRequest.size()];
            permissionRequest.toArray(requestList);
            mPermissionRequester.launch(requestList);
            Log.d(TAG, "makeAndroidPermissionRequest do permission request");
            return false;
        }
        Log.d(TAG, "makeAndroidPermissionRequest: request");
        return true;
    }

    private void requestUserPermission(PermissionRequestHandler prh) {
        // Any dialog still open is dismissed; the new one reports through onGrant.
        if (mPermissionRequestDialog != null && mPermissionRequestDialog.isShowing()) {
            mPermissionRequestDialog.dismiss();
        }
        mPermissionRequestDialog = new PermissionRequestDialog(requireActivity(), prh, WebPageFragment.this);
        mPermissionRequestDialog.show();
        Log.d(TAG, "requestUserPermission: show dialog");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView savedInstanceState: " + savedInstanceState);
        Log.d(TAG, "onCreateView getArguments: " + getArguments());
        View fragView = inflater.inflate(R.layout.fragment_web_page, container, false);
        initView(fragView, savedInstanceState);
        // The home page url must be known before the first item is created.
        getHomePage();

        BrowserWebBackForwardList tab = WvManager.getInstance().getCurrentTab();
        // Launch arguments from outside apps are consumed once and cleared, so recreating the
        // fragment does not open them again.
        if (getArguments() != null) {
            // For launch from outside apps, we check the query and uri
            String uriFromArg = getArguments().getString("uri");
            String queryFromArg = getArguments().getString(SearchManager.QUERY);

            String url = "";
            // A non-empty uri wins over a search query; with neither, the new item has an empty
            // url.
            if (uriFromArg != null && !uriFromArg.isEmpty()) {
                url = uriFromArg;
                Log.d(TAG, "initWebView get url from arg: " + url);
            } else if (queryFromArg != null) {
                Log.d(TAG, "initWebView get query from arg: " + queryFromArg);
                url = SearchUtil.getSearchUrl(queryFromArg);
            }
            setArguments(null);
            tab.goToNewForwardItem(new BrowserWebHistoryItem(url, ""));
        } else {
            // A tab with no items starts on the home page; a tab that already has items keeps
            // them.
            if (tab.getSize() == 0) {
                tab.goToNewForwardItem(new BrowserWebHistoryItem(mHomePageUrl, ""));
            }
        }
        initWebView(WvManager.getInstance().getCurrentWebView());

        // To restore from full screen mode.
        boolean fullScreen = false;
        if (savedInstanceState != null) {
            fullScreen = savedInstanceState.getBoolean("inFullScreen", false);
        }
        // The full-screen view kept by the manager is put back over the window after recreation.
        if (fullScreen) {
            handleCustomViewForFullScreen(WvManager.getInstance().getFullScreenView());
        }
        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initReceiver();
        // Preferences may have changed in other screens, so the home page, home UI and flags are
        // read again.
        getHomePage();
        homeUiSwitch();
        mQueryPackageEnable = SharePreferenceUtils.getBoolean(mContext, "SP_QUERY_PACKAGES_ENABLE", true);
        mAdsBlockStatus = SharePreferenceUtils.getBoolean(mContext, "adsBlockStatus", true);
        // initWebView rechecks the kept web view's settings, calls onResume on it and restores its
        // clients.
        initWebView(WvManager.getInstance().getCurrentWebView());
        Log.d(TAG, "onResume current home ui status: " + mCurrentHomeUiSwitch);
    }

    /**
     * Init the receiver for the upgrade done broadcast.
     */
    private void initReceiver() {
        mUpgradeDoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive: " + intent);
                // Only the upgrade-done action is handled; other intents are ignored.
                if (!"jp.co.draratro.mc.browser.UPGRADE_DONE".equals(intent.getAction())) {
                    return;
                }

                String actionKey = intent.getStringExtra("UPGRADE_ACTION_KEY");
                if ("UpgradeAddAppCenterBookmark".equals(actionKey)) {
                    // Only the page currently shown is refreshed: home shortcuts or the bookmark
                    // list.
                    if ("browser://home".equals(mWebView.getUrl())) {
                        // load shortcuts (including the added App Center one)
                        shortCutReload();
                    } else if ("browser://bookmark".equals(mWebView.getUrl())) {
                        // load bookmark list (including the added App Center one)
                        ((BookmarkFragment) mBookmarkFragment).initData();
                    }
                }
            }
        };
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("jp.co.draratro.mc.browser.UPGRADE_DONE");
        // Since TIRAMISU, an export flag is required for registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUpgradeDoneReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUpgradeDoneReceiver, updateFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // JavaScript is turned off while paused; webViewSettingRecheck turns it back on from the
        // preference on resume.
        mWebView.onPause();
        mWebView.getSettings().setJavaScriptEnabled(false);
        // Matches the registration made in onResume.
        mContext.unregisterReceiver(mUpgradeDoneReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // Clients are removed from the kept web views while stopped; webViewSettingRecheck sets
        // them again when the fragment returns.
        WvManager.getInstance().removeCurrentClients();
        CookieManager.getInstance().flush();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: " + mCurrentHomeUiSwitch);
        outState.putBoolean("homeUi", mCurrentHomeUiSwitch);
        outState.putBoolean("inFullScreen", WvManager.getInstance().getFullScreenView() != null);

        // BEWARE: WebView should not be retained by Fragment.
        if (mWebView != null) {
            outState.putBoolean("canGoBack", canGoBack());
            outState.putBoolean("canGoForward", canGoForward());
        }

        outState.putBoolean("isDarkTheme", isDarkTheme(mContext));
    }

    private void initView(View view, Bundle savedInstanceState) {
        mImgIcon = view.findViewById(R.id.img_icon);
        mTvAddress = view.findViewById(R.id.tv_address);
        mTvAddress.setEllipsize(TextUtils.TruncateAt.END);
        mFrContent = view.findViewById(R.id.fr_content);
        mFrContentHome = view.findViewById(R.id.fr_content_home);
        mBtnBack = view.findViewById(R.id.btn_back);
        mBtnForward = view.findViewById(R.id.btn_forward);
        mBtnWvAction = view.findViewById(R.id.btn_wv_action);
        mBtnHome = view.findViewById(R.id.btn_home);
        mBtnTabs = view.findViewById(R.id.btn_tabs);
        mBtnMenu = view.findViewById(R.id.btn_menu);
        mPB = view.findViewById(R.id.pb_load);
        mTvTabs = view.findViewById(R.id.tv_tabs_num);
        mConsWebPage = view.findViewById(R.id.cons_webpage);

        // The tab list is built over this fragment's layout and reports clicks through
        // onItemClicked.
        mTabListDialog = new TabListView(this, mConsWebPage);

        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick mTvAddress: ");
                // switch to enter mode
                mHomeUiView.switchMode(HomeUiView.HOME_MODE_SUGGESTION_WV);
                mHomeUiView.setEditText(mWebView.getUrl(), true);
                homeUiSwitch(true);
            }
        });
        mBtnBack.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        mBtnWvAction.setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);
        mBtnHome.setOnClickListener(this);
        mBtnTabs.setOnClickListener(this);

        // Restore the back/forward enable state after the fragment is recreated.
        if (savedInstanceState != null) {
            boolean canGoBack = savedInstanceState.getBoolean("canGoBack", false);
            boolean canGoForward = savedInstanceState.getBoolean("canGoForward", false);
            mBtnBack.setEnabled(canGoBack);
            mBtnForward.setEnabled(canGoForward);
        } else {
            mBtnBack.setEnabled(false);
            mBtnForward.setEnabled(false);
        }

        // Hide or show the toolbar according to the scroll callback.
        mConsWebPage.setScrollListener(hideToolbar -> {
            // The toolbar moves only when its state differs from the request and the home frame is
            // hidden; cancelling the opposite message means the last direction within the delay
            // wins.
            if (hideToolbar) {
                if (mToolbarShown) {
                    if (!mCurrentHomeUiSwitch) {
                        mHandler.removeMessages(MSG_SHOW_TOOLBAR);
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, ANIMATE_TOOLBAR_DELAY);
                    }
                }
            } else {
                if (!mToolbarShown) {
                    if (!mCurrentHomeUiSwitch) {
                        mHandler.removeMessages(MSG_HIDE_TOOLBAR);
                        mHandler.sendEmptyMessageDelayed(MSG_SHOW_TOOLBAR, ANIMATE_TOOLBAR_DELAY);
                    }
                }
            }
        });
    }

    /**
     * Animates the toolbar into view.
     */
    private void animateShowToolbar() {
        Log.d(TAG, "animateShowToolbar: ");

        // Applying a constraint set loaded from a layout also applies that layout's visibility to
        // the views, so homeUiSwitch runs afterwards to restore the home or web visibility.
        ConstraintSet cSetForWebPage = new ConstraintSet();
        cSetForWebPage.load(mContext, R.layout.fragment_web_page);
        TransitionManager.beginDelayedTransition(mConsWebPage);
        cSetForWebPage.applyTo(mConsWebPage);
        // The flag is set before homeUiSwitch, which would otherwise call this method again on a
        // home page.
        mToolbarShown = true;
        homeUiSwitch();
    }

    /**
     * Animates the toolbar out of view.
     */
    private void animateHideToolbar() {
        Log.d(TAG, "animateHideToolbar: ");

        // The flag is cleared first; on a home page homeUiSwitch then brings the toolbar straight
        // back.
        mToolbarShown = false;
        ConstraintSet cSetForWebPageNoToolbar = new ConstraintSet();
        cSetForWebPageNoToolbar.load(mContext, R.layout.fragment_web_page_no_toolbar);
        TransitionManager.beginDelayedTransition(mConsWebPage);
        cSetForWebPageNoToolbar.applyTo(mConsWebPage);
        homeUiSwitch();
    }

    private void saveLongPressImage(String imgUrl) {
        if (imgUrl.startsWith("https://") || imgUrl.startsWith("http://")) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgUrl));
            // Referer is the page url, or the image url itself when the page has none; the web
            // view's user agent is sent as well.
            request.addRequestHeader("Referer", mWebView.getUrl() == null ? imgUrl : mWebView.getUrl());
            request.addRequestHeader("User-Agent", mWebView.getSettings().getUserAgentString());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name comes from the server's content type; on failure it is guessed from
            // the url's extension.
            NetworkUtil.getInstance().getContentType(imgUrl, new NetworkUtil.Callback() {
                @Override
                public void onSuccess(int code, String result) {
                    Log.d(TAG, "saveLongPressImage onSuccess: " + result);
                    String newFileName = URLUtil.guessFileName(imgUrl, null, result);
                    newFileName = CommonUtils.fileNameAdjust(newFileName, result);
                    Log.d(TAG, "saveLongPressImage filename=" + newFileName);
                    request.setMimeType(result);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newFileName);
                    request.setTitle(newFileName);
                    request.setDescription(newFileName);
                    DownloadManager manager = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                    long downloadId = manager.enqueue(request); // Perform the download
                    DownloadUtil.saveDownloadId(mContext, downloadId);
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "onError: " + e);
                    String newFileName = URLUtil.guessFileName(imgUrl, null, null);
                    Log.d(TAG, "filename=" + newFileName);
                    // Only webp, png and jpg names are adjusted in the fallback; other names are
                    // used as guessed.
                    if (newFileName.contains(".webp")) {
                        newFileName = CommonUtils.fileNameAdjust(newFileName, "image/webp");
                    } else if (newFileName.contains(".png")) {
                        newFileName = CommonUtils.fileNameAdjust(newFileName, "image/png");
                    } else if (newFileName.contains(".jpg")) {
                        newFileName = CommonUtils.fileNameAdjust(newFileName, "image/jpeg");
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newFileName);
                    request.setTitle(newFileName);
                    request.setDescription(newFileName);
                    DownloadManager manager = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                    long downloadId = manager.enqueue(request); // Perform the download
                    DownloadUtil.saveDownloadId(mContext, downloadId);
                }
            });
        } else if (imgUrl.startsWith("data:")) {
            File pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // For "data:image/png;base64,AAAA" the media type is "image/png;base64", the mime is
            // "image/png", the data is base64, and the file is a random UUID with the extension
            // for that mime.
            String mediaType = imgUrl.substring(imgUrl.indexOf(":") + 1, imgUrl.indexOf(","));
            int index = mediaType.indexOf(";");
            String mimeType = index < 0 ? mediaType : mediaType.substring(0, index);
            boolean isBase64 = mediaType.contains("base64");
            String filename = UUID.randomUUID().toString() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            File imageFile = new File(pathFile, filename);
            try {
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                // Everything after the first comma is the payload, decoded from base64 or written
                // as raw bytes.
                String content = imgUrl.substring(imgUrl.indexOf(",") + 1);
                try (OutputStream os = new FileOutputStream(imageFile)) {
                    os.write(isBase64 ? Base64.decode(content, Base64.DEFAULT) : content.getBytes());
                }
                // The media scan makes the saved file visible to other apps; failures only reach
                // the log.
                MediaScannerConnection.scanFile(mContext, new String[]{imageFile.toString()}, new String[]{"image/*"}, null);
                ToastUtil.showToast(mContext, (mContext.getResources().getString(R.string.image_download_to) + imageFile.getPath()), Toast.LENGTH_SHORT);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    private void initHomeUi(int uiMode) {
        // The home view and its layout params are made once and reused.
        if (mHomeUiView == null) {
            mHomeUiView = new HomeUiView(mContext, uiMode);
            mLpHomeUi = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mHomeUiView.setHomeUiCallback(this);
        }
        // The bookmark home page already shown stays, with its open folder.
        if (!mHomePageUrl.equals("browser://bookmark") || !isBookmarkPageShown()) {
            mFrContentHome.removeAllViews();
        }
        if (mFrContentHome.getChildCount() == 0) {
            // Only the two internal home urls fill the frame; any other home page leaves it empty.
            if (mHomePageUrl.equals("browser://home")) {
                mFrContentHome.addView(mHomeUiView, mLpHomeUi);
            } else if (mHomePageUrl.equals("browser://bookmark")) {
                getChildFragmentManager().beginTransaction().replace(R.id.fr_content_home, mBookmarkFragment).commit();
            }
        }
    }

    /**
     * Whether the bookmark page's view is in fr_content_home, where it keeps its open folder.
     */
    private boolean isBookmarkPageShown() {
        return mBookmarkFragment != null && mBookmarkFragment.getView() != null
                && mBookmarkFragment.getView().getParent() == mFrContentHome;
    }

    private void getHomePage() {
        // Preference index: 0 home view with shortcuts loaded in the background, 1 blank page, 2
        // bookmark page, 3 a custom url from preferences; other values keep the previous url.
        int index = SharePreferenceUtils.getInt(mContext, "homepageIndex");
        switch (index) {
            case 0:
                mHomePageUrl = "browser://home";
                BookmarkHandler.getInstance().getShortcutAsync(mHandler);
                break;
            case 1:
                mHomePageUrl = "about:blank";
                break;
            case 2:
                mHomePageUrl = "browser://bookmark";
                if (mBookmarkFragment == null) {
                    mBookmarkFragment = BookmarkFragment.newInstance(BookmarkFragment.MODE_WEBPAGE);
                }
                break;
            case 3:
                mHomePageUrl = SharePreferenceUtils.getString(mContext, "homepageType");
                break;
            default:
                break;
        }
        // The home view is rebuilt only when it is missing or detached.
        if (mHomeUiView == null || mHomeUiView.getParent() == null) {
            initHomeUi(HomeUiView.HOME_MODE_UI);
        }
    }

    private void openInNewTabForPopupMenu(String url) {
        // The new tab records the current tab as its starter, so back from it returns here.
        createNewTabWithStarterTab(url, "");
    }

    /**
     * Create a webView and setup basic parameters & callbacks
     *
     * @return The new setup webView instance.
     */
    private WebView createSetupWebView() {
        // Built on the fragment's MutableContextWrapper, which webViewSettingRecheck relies on
        // when it casts the view's context.
        final WebView webView = new BrowserWebView(mContext);
        webView.getSettings().setJavaScriptEnabled(SharePreferenceUtils.getBoolean(mContext, "jsEnable", true));
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(SharePreferenceUtils.getFontSizeInt(mContext, "textZoom"));
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Multiple windows plus script-opened windows make pages go through onCreateWindow.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // modify UA
        String newUA = webView.getSettings().getUserAgentString().replace("; wv)", ")");
        Log.d(TAG, "set UserAgent: " + newUA);
        webView.getSettings().setUserAgentString(newUA);

        webView.addJavascriptInterface(new JavaScriptInterface(getContext()), "Android");
        // Algorithmic darkening is used when supported, otherwise force dark; both follow the
        // app's night mode.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), isDarkTheme(mContext));
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            Log.d(TAG, "createSetupWebView set force dark");
            WebSettingsCompat.setForceDark(webView.getSettings(), isDarkTheme(mContext) ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        }
        // The same listeners are set again by webViewSettingRecheck for web views that were kept.
        webView.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        // Monitor File download request from web page
        webView.setDownloadListener(mDownloadListener);
        webView.setWebViewClient(mWvClient);
        webView.setWebChromeClient(mWChromeClient);
        return webView;
    }

    private void postInitWebView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewParent vp = mWebView.getParent();
        // A kept web view may still sit in an old parent; the parent is emptied so the view can be
        // added to mFrContent.
        if (vp != null) {
            Log.d(TAG, "initWebView webView parent: " + vp);
            ViewGroup parent = (ViewGroup) vp;
            int count = parent.getChildCount();
            // Detach the web view from its old parent before adding it here.
            parent.removeAllViews();
            changeAddressBarContent(mTvAddress.hasFocus());
            Log.d(TAG, "initWebView parent child count: " + count);
        }
        mWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int currentDpi = mContext.getResources().getConfiguration().densityDpi;
                // The first layout records the density on the view; a later postInitWebView that
                // sees a different density asks the handler to rebuild the view.
                int lastDpi = ((BrowserWebView) mWebView).getInitDpi();
                if (lastDpi == 0) {
                    ((BrowserWebView) mWebView).setInitDpi(currentDpi);
                } else if (currentDpi != lastDpi) {
                    // The density changed: recreate the web view through the handler.
                    mHandler.sendEmptyMessage(MSG_WV_RESTORE);
                }
                // The listener removes itself after one layout, so the check runs once per attach.
                mWebView.removeOnLayoutChangeListener(this);
            }
        });
        // Only one web view is in the content frame at a time.
        mFrContent.removeAllViews();
        mFrContent.addView(mWebView, lp);
        mTvTabs.setText(String.valueOf(WvManager.getInstance().getTabSize()));
        // update page title and URL
        if (mWebView.getTitle() != null && !mWebView.getTitle().equals("")) {
            Log.d(TAG, "postInitWebView title: " + mWebView.getTitle());
            mTvAddress.setText(mWebView.getTitle());
        } else if (mWebView.getUrl() != null && !mWebView.getUrl().equals("")) {
            Log.d(TAG, "postInitWebView url: " + mWebView.getUrl());
            mTvAddress.setText(mWebView.getUrl());
        }
        if (mWebView.getFavicon() != null) {
            mImgIcon.setImageBitmap(mWebView.getFavicon());
        }
        // Check the back-forward button enabled whe web page setup.
        mBtnBack.setEnabled(canGoBack());
        mBtnForward.setEnabled(canGoForward());
    }

    private void initWebView(WebView webView) {
        Log.d(TAG, "initWebView: " + webView);
        // mWebView must be assigned before anything below, which all read it.
        mWebView = webView;
        // SSL dialog state is per shown web view; handlers queued for the previous view are
        // dropped with the old list.
        mHasShownSslErrorDialog = false;
        mSslErrorHandlerList = new ArrayList<>();
        if (mWebView == null) {
            CookieManager.getInstance().flush();
            // With no web view for the current item, one is created, given the item's url and
            // headers, and registered under the item's id.
            mWebView = createSetupWebView();
            BrowserWebHistoryItem currentItem = WvManager.getInstance().getCurrentItem();
            mWebView.loadUrl(currentItem.getUrl(), currentItem.getRequestHeader());
            WvManager.getInstance().putWebView(currentItem.getItemId(), mWebView);
        } else {
            // An existing WebView should recheck all its properties.
            webViewSettingRecheck();
        }
        // Attaches the view and refreshes the address bar and buttons, then homeUiSwitch chooses
        // home frame or page.
        postInitWebView();
        homeUiSwitch();
    }

    private void showDeepLinkConfirm(Intent intent) {
        if (!mQueryPackageEnable) {
            Log.d(TAG, "showDeepLinkConfirm: query package not enable");
            return;
        }
        // Nothing is shown when no app resolves the intent; callers have already cancelled the
        // navigation.
        ComponentName activity = intent.resolveActivity(mContext.getPackageManager());
        if (activity != null) {
            String packageName = activity.getPackageName();
            PackageManager pm = mContext.getPackageManager();
            String displayName = null;
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                // The app label comes from the resolved package; when it cannot be read the
                // generic "other apps" string is used.
                displayName = String.valueOf(info.applicationInfo.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "showDeepLinkConfirm: ", e);
            }
            if (displayName == null) {
                displayName = mContext.getString(R.string.other_apps);
            }
            String content = mContext.getString(R.string.allow_website_open, displayName);
            // A dialog that is still open is replaced by one for the newest intent.
            if (mDeepLinkConfirmDialog.isShowing()) {
                mDeepLinkConfirmDialog.dismiss();
            }
            Log.d(TAG, "showDeepLinkConfirm: show");
            mDeepLinkConfirmDialog.setInfo(content, intent);
            mDeepLinkConfirmDialog.show();
        } else {
            // no app can handle the intent
            Log.d(TAG, "showDeepLinkConfirm: not show");
        }
    }

    private void webViewSettingRecheck() {
        Log.d(TAG, "webViewSettingRecheck: ");
        boolean currentDarkTheme = isDarkTheme(mContext);
        ((MutableContextWrapper) mWebView.getContext()).setBaseContext(mContext.getBaseContext());
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            if (WebSettingsCompat.isAlgorithmicDarkeningAllowed(mWebView.getSettings()) != currentDarkTheme) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(mWebView.getSettings(), currentDarkTheme);
                Log.d(TAG, "webViewSettingRecheck: change wv dark theme");
            }
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            Log.d(TAG, "createSetupWebView set force dark");
            WebSettingsCompat.setForceDark(mWebView.getSettings(), isDarkTheme(mContext) ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        }

        // Background goes idle with onPause, might reset it before any further operations
        mWebView.onResume();
        // font size recheck
        int textViewSize = SharePreferenceUtils.getFontSizeInt(mContext, "textZoom");
        if (mWebView.getSettings().getTextZoom() != textViewSize) {
            mWebView.getSettings().setTextZoom(textViewSize);
        }
        // JS enable recheck
        boolean jsEnable = SharePreferenceUtils.getBoolean(mContext, "jsEnable", true);
        // onPause turned JavaScript off, so the preference is applied again here.
        if (jsEnable != mWebView.getSettings().getJavaScriptEnabled()) {
            mWebView.getSettings().setJavaScriptEnabled(jsEnable);
        }
        // due to client replaced, we need to set client again
        WebViewClient currentWvClient = mWebView.getWebViewClient();
        // onStop removes the clients, so they are set again here when they differ.
        if (currentWvClient != mWvClient) {
            mWebView.setWebViewClient(mWvClient);
        }
        WebChromeClient currentWvChromeClient = mWebView.getWebChromeClient();
        if (currentWvChromeClient != mWChromeClient) {
            mWebView.setWebChromeClient(mWChromeClient);
        }
        mWebView.setDownloadListener(mDownloadListener);
        mWebView.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        // Registers this view as the current item's web view, which also covers a view rebuilt
        // after a density change.
        WvManager.getInstance().putWebView(WvManager.getInstance().getCurrentItem().getItemId(), mWebView);
    }

    private void addHistoryDBInfo(String title, String url, String date) {
        // Internal pages are never written to history.
        if (url.equals("browser://home") || url.equals("browser://bookmark") || url.equals("about:blank")) {
            return;
        }
        BrowserDBHelper dbHelper = BrowserDBHelper.getInstance(mContext);
        // if the url is the same, we will update information in the DB.
        dbHelper.delete("History", "url=?", new String[]{url});
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("url", url);
        cv.put("dateHistory", date);
        dbHelper.insert("History", cv);
    }

    public void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent: " + intent);
        if (intent.getExtras() != null) {
            Log.d(TAG, "handleIntent extras: " + intent.getExtras());
        }
        // handle ACTION_VIEW, ACTION_SEARCH and ACTION_WEB_SEARCH
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            Log.d(TAG, "handleIntent: " + intent.getDataString());
            String url = intent.getDataString();
            if (url != null) {
                createNewTab(url, "");
            }
        } else if (intent.getAction().equals(Intent.ACTION_SEARCH) || intent.getAction().equals(Intent.ACTION_WEB_SEARCH)) {
            Log.d(TAG, "handleIntent: " + intent.getExtras());
            // Search intents turn the query into a search url in a new tab; with no extras an
            // empty query is used.
            String url = intent.getExtras() == null ? SearchUtil.getSearchUrl("") :
                    SearchUtil.getSearchUrl(intent.getExtras().getString(SearchManager.QUERY));
            createNewTab(url, "");
        }
    }

    private void clearFocusForAddressBar() {
        // Focus moves back to the web view and away from the address bar.
        mWebView.setOnTouchListener(null);
        mWebView.requestFocus();
        mTvAddress.clearFocus();
    }

    private void onLoading(String url) {
        Log.d(TAG, "onLoading: " + mWebView.getUrl());
        // Internal urls show the home frame with the app icon; any other url shows the page with
        // the action button in stop mode.
        if (url.equals("browser://home") || url.equals("browser://bookmark")) {
            Log.d(TAG, "onLoading: home UI");
            homeUiSwitch(true);
            mImgIcon.setImageResource(R.drawable.ic_launcher_foreground);
        } else {
            Log.d(TAG, "onLoading homeUiSwitch: ");
            homeUiSwitch(false);
            mBtnActionMode = ACTION_MODE_STOP;
            mBtnWvAction.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.close, mContext.getTheme()));
            // The title is shown unless it is one of the internal urls, which a blank internal
            // page reports as its title; otherwise the web view's url is shown.
            if (mWebView.getTitle() != null && !mWebView.getTitle().equals("browser://home")
                    && !mWebView.getTitle().equals("browser://bookmark")) {
                Log.d(TAG, "onLoading title: " + mWebView.getTitle());
                mTvAddress.setText(mWebView.getTitle());
            } else if (mWebView.getUrl() != null || url != null) {
                Log.d(TAG, "onLoading url: " + mWebView.getUrl());
                mTvAddress.setText(mWebView.getUrl());
            }
            mBtnBack.setEnabled(canGoBack());
            mBtnForward.setEnabled(canGoForward());
        }
    }

    private void homeUiSwitch() {
        boolean needHomeUi = false;
        // The decision uses the current item's url, not the web view's, so it is correct even
        // before the web view has loaded.
        if (WvManager.getInstance().getCurrentItem().getUrl().equals("browser://bookmark")
                || WvManager.getInstance().getCurrentItem().getUrl().equals("browser://home")) {
            needHomeUi = true;
        }
        Log.d(TAG, "homeUiSwitch null check: " + needHomeUi);
        homeUiSwitch(needHomeUi);
    }

    private void homeUiSwitch(boolean needSwitchToHomeUi) {
        Log.d(TAG, "homeUiSwitch: " + needSwitchToHomeUi);
        // Page views and the home frame always take opposite visibility.
        int wvVisibility = needSwitchToHomeUi ? View.GONE : View.VISIBLE;
        int frContentHomeVisibility = needSwitchToHomeUi ? View.VISIBLE : View.GONE;
        mTvAddress.setVisibility(wvVisibility);
        mImgIcon.setVisibility(wvVisibility);
        mBtnWvAction.setVisibility(wvVisibility);
        mFrContent.setVisibility(wvVisibility);
        mFrContentHome.setVisibility(frContentHomeVisibility);
        ConstraintLayout.LayoutParams clpFrContentHome = (ConstraintLayout.LayoutParams) mFrContentHome.getLayoutParams();
        ConstraintLayout.LayoutParams clpTvAddress = (ConstraintLayout.LayoutParams) mTvAddress.getLayoutParams();
        // The address bar anchors to the page content by default; the bookmark layout re-anchors
        // it to the home frame.
        clpTvAddress.bottomToTop = R.id.fr_content;
        mTvAddress.setLayoutParams(clpTvAddress);
        if (needSwitchToHomeUi) {
            mPB.setVisibility(View.GONE);

            // HOME_MODE_SUGGESTION_WV is the enter mode
            if (mWebView.getUrl() != null && mWebView.getUrl().equals("browser://bookmark")
                    && mHomeUiView.getHomeUiMode() != HomeUiView.HOME_MODE_SUGGESTION_WV) {
                Log.d(TAG, "homeUiSwitch: to bookmark");
                //set fr_content_home related layout parameters
                clpFrContentHome.bottomToTop = mBtnBack.getId();
                clpFrContentHome.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                mFrContentHome.setLayoutParams(clpFrContentHome);

                mBtnBack.setVisibility(View.VISIBLE);
                mBtnForward.setVisibility(View.VISIBLE);
                mBtnHome.setVisibility(View.VISIBLE);
                mBtnTabs.setVisibility(View.VISIBLE);
                mBtnMenu.setVisibility(View.VISIBLE);
                mTvTabs.setVisibility(View.VISIBLE);
                if (!mToolbarShown) {
                    animateShowToolbar();
                }

                clpTvAddress.bottomToTop = R.id.fr_content_home;
                mTvAddress.setLayoutParams(clpTvAddress);
                // The address bar, icon and action button stay visible over the bookmark page so
                // its title can be shown.
                mImgIcon.setVisibility(View.VISIBLE);
                mTvAddress.setVisibility(View.VISIBLE);
                mBtnWvAction.setVisibility(View.VISIBLE);
                // The home view is detached so the bookmark fragment can use the frame.
                if (mHomeUiView != null && mHomeUiView.getParent() != null) {
                    ((FrameLayout) mHomeUiView.getParent()).removeView(mHomeUiView);
                }

                // The bookmark page already shown keeps its folder; a new one is made only when none is shown.
                if (!isBookmarkPageShown()) {
                    mBookmarkFragment = BookmarkFragment.newInstance(BookmarkFragment.MODE_WEBPAGE);
                }

                Log.d(TAG, "homeUiSwitch fragment is added: " + mBookmarkFragment.isAdded());
                // The fragment is added only once; replace commits asynchronously.
                if (!mBookmarkFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fr_content_home, mBookmarkFragment).commit();
                }
                // Asks the bookmark fragment for its own back/forward state; its reply only ever
                // enables the buttons.
                getChildFragmentManager().setFragmentResult(BookmarkFragment.REQUEST_GET_BACK_FORWARD, new Bundle());
                mImgIcon.setImageResource(R.mipmap.homepage_icon);
            } else if (mHomeUiView.getHomeUiMode() == HomeUiView.HOME_MODE_UI) {
                // Normal home mode leaves shortcut edit mode and re-adds the home view above the
                // toolbar.
                mHomeUiView.changeShortCutEditMode(false);
                //set fr_content_home related layout parameters
                clpFrContentHome.bottomToTop = mBtnBack.getId();
                clpFrContentHome.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                mFrContentHome.setLayoutParams(clpFrContentHome);

                mBtnBack.setVisibility(View.VISIBLE);
                mBtnForward.setVisibility(View.VISIBLE);
                mBtnHome.setVisibility(View.VISIBLE);
                mBtnTabs.setVisibility(View.VISIBLE);
                mBtnMenu.setVisibility(View.VISIBLE);
                mTvTabs.setVisibility(View.VISIBLE);

                if (!mToolbarShown) {
                    animateShowToolbar();
                }

                // Emptying the frame also removes a bookmark fragment's view before the home view
                // is added.
                mFrContentHome.removeAllViews();
                if (mHomeUiView.getParent() == null) {
                    mFrContentHome.addView(mHomeUiView, mLpHomeUi);
                }
            } else if (mHomeUiView.getHomeUiMode() == HomeUiView.HOME_MODE_SUGGESTION_WV) {
                Log.d(TAG, "homeUiSwitch: to suggestion");
                //set fr_content_home related layout parameters
                clpFrContentHome.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                clpFrContentHome.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                mFrContentHome.setLayoutParams(clpFrContentHome);

                mBtnBack.setVisibility(View.GONE);
                mBtnForward.setVisibility(View.GONE);
                mBtnHome.setVisibility(View.GONE);
                mBtnTabs.setVisibility(View.GONE);
                mBtnMenu.setVisibility(View.GONE);
                mTvTabs.setVisibility(View.GONE);
                mPB.setVisibility(View.GONE);

                mFrContentHome.removeAllViews();
                if (mHomeUiView.getParent() == null) {
                    mFrContentHome.addView(mHomeUiView, mLpHomeUi);
                }
                mHomeUiView.requestFocusForEt();
            }
        } else {
            // visible for all the buttons in normal mode
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnForward.setVisibility(View.VISIBLE);
            mBtnHome.setVisibility(View.VISIBLE);
            mBtnTabs.setVisibility(View.VISIBLE);
            mBtnMenu.setVisibility(View.VISIBLE);
            mTvTabs.setVisibility(View.VISIBLE);
            clpTvAddress.bottomToTop = R.id.fr_content;
            mTvAddress.setLayoutParams(clpTvAddress);
        }
        // Recorded last; the scroll listener and progress handling read it.
        mCurrentHomeUiSwitch = needSwitchToHomeUi;
    }

    private void onLoadFinish() {
        Log.d(TAG, "onLoadFinish icon: " + mWebView.getFavicon());
        // Loading is done, so the action button reloads; the title is also saved on the current
        // item for the tab list.
        mBtnActionMode = ACTION_MODE_REFRESH;
        mBtnWvAction.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.refresh, mContext.getTheme()));
        mBtnBack.setEnabled(canGoBack());
        mBtnForward.setEnabled(canGoForward());
        // Show the title in the address bar, or the url if there is no title.
        if (mWebView.getTitle() != null && !mWebView.getTitle().equals("")) {
            Log.d(TAG, "onLoadFinish title: " + mWebView.getTitle());
            mTvAddress.setText(mWebView.getTitle());
            WvManager.getInstance().getCurrentItem().setTitle(mWebView.getTitle());
        } else {
            Log.d(TAG, "onLoadFinish url: " + mWebView.getUrl());
            mTvAddress.setText(mWebView.getUrl());
        }
    }

    private void changeAddressBarContent(boolean hasFocus) {
        // Used when a view is re-attached or a tab changes; it sets refresh mode and the title or
        // url and icon of the shown view.
        mBtnActionMode = ACTION_MODE_REFRESH;
        mBtnWvAction.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.refresh, mContext.getTheme()));
        // Show the title in the address bar, or the url if there is no title.
        if (mWebView.getTitle() != null && !mWebView.getTitle().equals("")) {
            Log.d(TAG, "changeAddressBarContent title: " + mWebView.getTitle());
            mTvAddress.setText(mWebView.getTitle());
        } else {
            Log.d(TAG, "changeAddressBarContent url: " + mWebView.getUrl());
            mTvAddress.setText(mWebView.getUrl());
        }
        Bitmap icon = mWebView.getFavicon();
        if (icon != null) {
            mImgIcon.setImageBitmap(icon);
        }
    }

    private void doLoadAction() {
        // Loads whatever the address bar currently holds.
        doLoadAction(mTvAddress.getText().toString());
    }

    private void doLoadAction(String url) {
        Log.d(TAG, "doLoadAction: " + url);
        // Blank input falls back to a fixed default url.
        if (url == null || url.isEmpty() || url.trim().isEmpty()) {
            url = "http://m.baidu.com/?from=1007729p";
        }
        url = url.trim();
        mTvAddress.setText(url);
        // Internal urls are passed on unchanged.
        if (url.equals("browser://bookmark") || url.equals("browser://home") || url.equals("about:blank")) {
            // do nothing;
        } else if (!URLUtil.isValidUrl(url)) {
            if (Patterns.WEB_URL.matcher("http://" + url).matches()) {
                url = "http://" + url;
                Log.d(TAG, "doLoadAction guess url: " + url);
            } else {
                String searchUrl = SearchUtil.getSearchUrl(url);
                if (searchUrl != null) {
                    url = searchUrl;
                    Log.d(TAG, "doLoadAction search url: " + url);
                }
            }
        }
        // The url becomes a new history item after the current one, with the current page as
        // origin; initWebView then shows that item's web view, creating and loading one if needed.
        WvManager.getInstance().newNextHistoryItem(url, mWebView.getUrl());
        initWebView(WvManager.getInstance().getCurrentWebView());
    }

    private void handleButtonWvAction() {
        switch (mBtnActionMode) {
            case ACTION_MODE_STOP:
                mWebView.stopLoading();
                Log.d(TAG, "handleButtonWvAction: " + mWebView.getUrl());
                // Stopping on the home url shows the home frame again.
                if (mWebView.getUrl().equals("browser://home")) {
                    homeUiSwitch(true);
                }
                // A progress of 100 is sent so the handler hides the bar at once.
                Message message = new Message();
                message.what = MSG_DISMISS_PROGRESS_BAR;
                message.obj = 100;
                mHandler.sendMessage(message);
                break;
            case ACTION_MODE_GO:
                doLoadAction();
                break;
            case ACTION_MODE_REFRESH:
                mWebView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // On the bookmark page, back and forward go to the fragment first; its reply,
                // handled in onFragmentResult, decides whether the tab moves.
                if (mFrContentHome.getVisibility() == View.VISIBLE && mWebView.getUrl().equals("browser://bookmark")) {
                    getChildFragmentManager().setFragmentResult(BookmarkFragment.REQUEST_DO_GO_BACK, new Bundle());
                } else {
                    doGoBack();
                }
                break;
            case R.id.btn_forward:
                if (mFrContentHome.getVisibility() == View.VISIBLE && mWebView.getUrl().equals("browser://bookmark")) {
                    getChildFragmentManager().setFragmentResult(BookmarkFragment.REQUEST_DO_GO_FORWARD, new Bundle());
                } else {
                    doGoForward();
                }
                break;
            case R.id.btn_home:
                // Home loads the home page as a new item only when the current page is not already
                // it.
                if (mWebView != null && mWebView.getUrl() != null && !mWebView.getUrl().equals(mHomePageUrl)) {
                    doLoadAction(mHomePageUrl);
                    Log.d(TAG, "onClick: go home");
                }
                break;
            case R.id.btn_menu:
                // show dialog options here
                toolboxDialog = new ToolboxDialog(mContext, R.style.toolbox_dialog_style, mWebView.getUrl(), new ToolboxDialog.ToolIconsListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before any action runs.
                        toolboxDialog.dismiss();
                        switch (v.getId()) {
                            case R.id.ll_add_bookmark:
                                Intent intent = new Intent();
                                intent.putExtra("title", mWebView.getTitle());
                                intent.putExtra("url", mWebView.getUrl());
                                // The favicon is passed to the add-bookmark screen as base64 text.
                                intent.putExtra("icon", CommonUtils.bitmapToBase64(mWebView.getFavicon()));
                                intent.setClass(mContext, AddBookmarkActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.ll_added_bookmark:
                                new MaterialAlertDialogBuilder(mContext)
                                        .setTitle(mContext.getResources().getString(R.string.remove_bookmark))
                                        .setMessage(mContext.getResources().getString(R.string.remove_bookmark_msg))
                                        .setBackground(mContext.getDrawable(R.drawable.drawable_toolbox_dialog))
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Every bookmark row with exactly this url is
                                                // removed, then the home shortcuts are reloaded.
                                                BrowserDBHelper dbHelper = BrowserDBHelper.getInstance(mContext);
                                                dbHelper.delete("Bookmark",
                                                        "url=?",
                                                        new String[]{mWebView.getUrl()});
                                                ToastUtil.showToast(mContext,
                                                        getString(R.string.toast_msg_bookmark_remove), Toast.LENGTH_SHORT);
                                                BookmarkHandler.getInstance().getShortcutAsync(mHandler);
                                            }
                                        }).show();
                                break;
                            case R.id.ll_bookmark:
                                startActivity(new Intent(mContext, BookmarkActivity.class));
                                break;
                            case R.id.ll_download:
                                startActivity(new Intent(mContext, DownloadActivity.class));
                                break;
                            case R.id.ll_history:
                                startActivity(new Intent(mContext, HistoryActivity.class));
                                break;
                            case R.id.ll_night_mode:
                            case R.id.ll_light_mode:
                                UiModeManager uiModeManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
                                // Flips the app's night mode against the current configuration.
                                if (isDarkTheme(mContext)) {
                                    uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
                                } else {
                                    uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES);
                                }
                                break;
                            case R.id.ll_quit:
                                // The activity is finished and the manager's tab state cleared.
                                requireActivity().finish();
                                WvManager.getInstance().clear();
                                break;
                            case R.id.ll_setting:
                                startActivity(new Intent(mContext, SettingsActivity.class));
                                break;
                            case R.id.ll_share:
                                CommonUtils.shareUrl(mContext, mWebView.getUrl());
                                break;
                        }
                    }
                });
                toolboxDialog.show();
                break;
            case R.id.btn_tabs:
                // Show goes through the instance, while isShowing and dismiss are static on
                // TabListView.
                if (TabListView.isShowing()) {
                    TabListView.dismiss();
                } else {
                    mTabListDialog.show();
                }
                break;
            case R.id.btn_wv_action:
                handleButtonWvAction();
                break;
            default:
                break;
        }
    }

    private boolean isDarkTheme(Context context) {
        // Night mode is read from the uiMode night bits of the given context's configuration.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Log.d(TAG, "onEditorAction: " + actionId + "," + keyEvent);
        // Only the IME "done" action loads the address text; other actions are not consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doLoadAction();
            return true;
        }
        return false;
    }

    public boolean handleBackPress() {
        Log.d(TAG, "handleBackPress: ");
        // Leave the full-screen view first if it is shown
        if (WvManager.getInstance().getFullScreenView() != null) {
            mWChromeClient.onHideCustomView();
            Log.d(TAG, "handleBackPress: hide fullscreen view");
            return true;
        }
        if (TabListView.isShowing()) {
            TabListView.dismiss();
            return true;
        }

        // for Home UI and Bookmark UI, the back logic is highest to manage
        if (mFrContentHome.getVisibility() == View.VISIBLE) {
            boolean ret = false;
            if (mWebView.getUrl().equals("browser://bookmark")) {
                ret = ((BookmarkFragment) mBookmarkFragment).onKeyDownChild(KeyEvent.KEYCODE_BACK, null);
                Log.d(TAG, "handleBackPress: handle by bookmark " + ret);
            } else {
                ret = mHomeUiView.handleBackPress();
                Log.d(TAG, "handleBackPress: handle by homeUiView " + ret);
            }
            return ret;
        }
        // if focus on address bar, just clear it out
        if (mTvAddress.hasFocus()) {
            Log.d(TAG, "handleBackPress: should clear address bar focus");
            clearFocusForAddressBar();
            return true;
        }

        BrowserWebBackForwardList tab = WvManager.getInstance().getCurrentTab();
        BrowserWebBackForwardList starterTab = tab.getStarterTab();
        // History in the current tab comes first; at its start, a tab opened from another tab
        // returns to that tab.
        if (canGoBack()) {
            Log.d(TAG, "handleBackPress: should go back ");
            doGoBack();
            return true;
        } else if (starterTab != null) {
            return goToStarterTab(starterTab);
        }
        return false;
    }

    private boolean goToStarterTab(BrowserWebBackForwardList starterTab) {
        int starterTabIdx = WvManager.getInstance().getTabIndex(starterTab);
        // Only a starter tab that still exists and is not the current tab is used; the current tab
        // is removed before switching.
        if (starterTabIdx != -1 && WvManager.getInstance().getCurrentTab() != starterTab) {
            WvManager.getInstance().removeTab(WvManager.getInstance().getCurrentPosition());
            WvManager.getInstance().updateCurrentTabIndex(starterTabIdx);
            initWebView(WvManager.getInstance().getCurrentWebView());
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message message) {
        Log.d(TAG, "handleMessage: " + message.what);
        switch (message.what) {
            case MSG_DISMISS_PROGRESS_BAR:
                // Progress travels as an Integer in obj; the bar becomes visible only outside the
                // home frame and hides at 100.
                int progress = (int) message.obj;
                if (!mCurrentHomeUiSwitch) {
                    mPB.setVisibility(View.VISIBLE);
                }
                mPB.setProgress(progress);
                if (progress == 100) {
                    mPB.setVisibility(View.GONE);
                }
                break;
            case MSG_GET_WV_LAST_FOCUS_ANCHOR_TITLE:
                // The reply's "title" value defaults to an empty string when absent.
                mClipboardTemp = message.getData().getString("title", "");
                Log.d(TAG, "MSG_GET_WV_LAST_FOCUS_ANCHOR_TITLE: " + mClipboardTemp);
                break;
            case MSG_GET_SHORTCUT:
                mHomeUiView.setShortcuts((List) message.obj);
                break;
            case MSG_WV_RESTORE:
                // Recreate the web view from its saved state.
                Bundle bundle = new Bundle();
                // The old view's state is saved into a bundle and restored into a fresh view,
                // which initWebView then attaches and registers for the current item.
                mWebView.saveState(bundle);
                WebView newWebView = createSetupWebView();
                newWebView.restoreState(bundle);
                initWebView(newWebView);
                break;
            case MSG_SHOW_TOOLBAR:
                animateShowToolbar();
                break;
            case MSG_HIDE_TOOLBAR:
                animateHideToolbar();
                break;
            default:
                // Unknown messages return false so they are not reported as handled.
                return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toolboxDialog != null) {
            toolboxDialog.dismiss();
        }
    }

    @Override
    public void onItemClicked(View view, int position) {
        Log.d(TAG, "onClick: " + view + "," + position);
        boolean sameTabClicked = false;
        // Whether the clicked row is the shown tab decides if closing it must switch views.
        if (WvManager.getInstance().getCurrentPosition() == position) {
            sameTabClicked = true;
        } else {
            sameTabClicked = false;
        }
        switch (view.getId()) {
            case R.id.btn_ri_tabs_close:
                // removeTab returns the position to show next, or -1 when the last tab was closed.
                int newPos = WvManager.getInstance().removeTab(position);
                if (newPos == -1) {
                    // No tab is left, so we create new tab directly.
                    createNewTab(mHomePageUrl, "");
                    TabListView.dismiss();
                    return;
                } else {
                    // Closing the shown tab switches to the returned position; closing another tab
                    // only refreshes the list and the tab count.
                    if (sameTabClicked) {
                        WvManager.getInstance().updateCurrentTabIndex(newPos);
                        initWebView(WvManager.getInstance().getCurrentWebView());
                        mTabListDialog.updateView();
                    } else {
                        mTabListDialog.updateView();
                        mTvTabs.setText(String.valueOf(WvManager.getInstance().getTabSize()));
                    }
                }
                break;
            case R.id.tv_ri_tabs_title:
                if (!sameTabClicked) {
                    // The old view is paused before the selected tab's view is shown; reselecting
                    // the current tab only closes the list.
                    mWebView.onPause();
                    WvManager.getInstance().updateCurrentTabIndex(position);
                    initWebView(WvManager.getInstance().getCurrentWebView());
                }
                TabListView.dismiss();
                break;
            case R.id.btn_ri_tab_add:
                // A new tab starts the home view in normal mode.
                mHomeUiView.switchMode(HomeUiView.HOME_MODE_UI);
                createNewTab(mHomePageUrl, "");
                TabListView.dismiss();
                break;
            default:
                break;
        }
        // After any tab action the home frame is re-chosen: by the current item when the view has
        // a url, else by whether the home page is internal.
        if (mWebView != null && mWebView.getUrl() != null) {
            homeUiSwitch();
        } else {
            homeUiSwitch(mHomePageUrl.equals("browser://home") || mHomePageUrl.equals("browser://bookmark"));
        }
        changeAddressBarContent(false);
    }

    @Override
    public void onGrant(boolean granted) {
        Log.d(TAG, "onGrant: ");
        // The dialog answers for the head of the queue, which stays there until doNextRequest.
        PermissionRequestHandler current = mPermissionHandlerQueue.peek();
        if (mPermissionRequestDialog.isShowing()) {
            mPermissionRequestDialog.dismiss();
        }
        if (granted) {
            // Allowing still goes through the Android permission check in doGrantAction.
            doGrantAction(current);
        } else {
            doDenyAction(current);
        }
    }

    @Override
    public void onEnter(String url) {
        Log.d(TAG, "onEnter: " + url);
        if (mWebView != null) {
            // Input entered in the home view is loaded like address bar input.
            doLoadAction(url);
        }
        mHomeUiView.reset();
    }

    @Override
    public void leaveEnterMode() {
        Log.d(TAG, "onLeaveEnterMode: ");
        // Leaving suggestion mode returns to normal mode and re-chooses the home frame.
        mHomeUiView.switchMode(HomeUiView.HOME_MODE_UI);
        homeUiSwitch();
    }

    @Override
    public void shortCutReload() {
        BookmarkHandler.getInstance().getShortcutAsync(mHandler);
    }

    @Override
    public boolean webViewGoBack() {
        // At the home url on the first web view entry there is nothing to go back to, so the home
        // view handles back itself.
        if (mWebView.getUrl().equals("browser://home") && mWebView.copyBackForwardList().getCurrentIndex() == 0) {
            return false;
        } else {
            if (WvManager.getInstance().getCurrentTab().canGoBack()) {
                doGoBack();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onModeChange(int mode) {
        // Toolbar buttons are shown only in normal mode; other modes hide them.
        boolean goingToNormalMode = mode == HomeUiView.HOME_MODE_UI;
        if (goingToNormalMode) {
            // visible for all the buttons in normal mode
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnForward.setVisibility(View.VISIBLE);
            mBtnHome.setVisibility(View.VISIBLE);
            mBtnTabs.setVisibility(View.VISIBLE);
            mBtnMenu.setVisibility(View.VISIBLE);
            mTvTabs.setVisibility(View.VISIBLE);
        } else {
            mBtnBack.setVisibility(View.GONE);
            mBtnForward.setVisibility(View.GONE);
            mBtnHome.setVisibility(View.GONE);
            mBtnTabs.setVisibility(View.GONE);
            mBtnMenu.setVisibility(View.GONE);
            mTvTabs.setVisibility(View.GONE);
        }
    }


    private boolean canGoForward() {
        mWebView.copyBackForwardList();
        // Back/forward is possible when the tab history has an item on that side, or when the web
        // view has entries outside the current item.
        BrowserWebBackForwardList list = WvManager.getInstance().getCurrentTab();
        int currentIndex = list.getCurrentIndex();
        BrowserWebHistoryItem item = (BrowserWebHistoryItem) list.getCurrentItem();
        if (item == null) {
            return false;
        }
        // A later tab item means forward is possible; otherwise only web view entries outside the
        // current item count.
        if (currentIndex < list.getSize() - 1) {
            return true;
        } else {

            int backItemSteps = calToNotRecordedBackItemSteps(true);
            if (backItemSteps == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    private boolean canGoBack() {
        mWebView.copyBackForwardList();
        BrowserWebBackForwardList list = WvManager.getInstance().getCurrentTab();
        BrowserWebHistoryItem item = (BrowserWebHistoryItem) list.getCurrentItem();
        int currentIndex = list.getCurrentIndex();
        // An earlier tab item means back is possible; otherwise the web view's own list is
        // checked.
        if (currentIndex > 0) {
            return true;
        } else {
            if (item == null) return false;
            // Here we could also judge from the currentTab back backstate, but we do the navigation from webview backstack,
            // so we confirm that with calToNotRecordedBackItemSteps.
            int backItemSteps = calToNotRecordedBackItemSteps(false);
            if (backItemSteps == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    private void doGoBack() {
        Log.d(TAG, "doGoBack start====================: ");
        Log.d(TAG, "doGoBack current in backstack: " + WvManager.getInstance().getCurrentTab().getCurrentIndex());
        // The progress bar should be gone instantly
        mPB.setVisibility(View.GONE);
        for (int i = 0; i < WvManager.getInstance().getCurrentTab().getSize(); i++) {
            Log.d(TAG, "doGoBack back stack items: " + i + " || " + WvManager.getInstance().getCurrentTab().getItemAtIndex(i).getUrl());
        }
        WebBackForwardList wvList = mWebView.copyBackForwardList();
        Log.d(TAG, "doGoBack current in wv: " + wvList.getCurrentIndex());
        for (int i = 0; i < wvList.getSize(); i++) {
            Log.d(TAG, "doGoBack webview back stack items: " + i + " || " + wvList.getItemAtIndex(i));
            Log.d(TAG, "doGoBack webview back stack items: " + i + " || " + wvList.getItemAtIndex(i).getUrl());
        }
        // Example: the web view list is [A, B, B2] at index 2, with B and B2 in the current item
        // and A not. Index 1 is skipped, index 0 is outside, so the result is -2 and
        // goBackOrForward(-2) runs.
        int goBackSteps = calToNotRecordedBackItemSteps(false);
        Log.d(TAG, "doGoBack final goBackStep: " + goBackSteps);
        // Zero means the web view has nothing outside the current item behind it, so the tab moves
        // to its previous item and shows that item's web view.
        if (goBackSteps == 0) {
            // Update the new current item.
            WebHistoryItem currentBackItem = WvManager.getInstance().getCurrentTab().goBack();
            String historyItemUrl = currentBackItem.getUrl();
            Log.d(TAG, "doGoBack url after go back: " + WvManager.getInstance().getCurrentTab().getCurrentIndex() + " || " + historyItemUrl);
            String id = ((BrowserWebHistoryItem) currentBackItem).getItemId();
            mWebView = WvManager.getInstance().getWebView(id);
            initWebView(mWebView);
        } else {
            Log.d(TAG, "doGoBack wv goBackSteps: " + goBackSteps);
            if (goBackSteps == -1) {
                mWebView.goBack();
            } else {
                mWebView.goBackOrForward(goBackSteps);
            }
        }
        Log.d(TAG, "doGoBack end======================: ");
    }

    private void doGoForward() {
        Log.d(TAG, "doGoForward start====================: ");
        mPB.setVisibility(View.GONE);
        Log.d(TAG, "doGoForward current in backstack: " + WvManager.getInstance().getCurrentTab().getCurrentIndex());
        for (int i = 0; i < WvManager.getInstance().getCurrentTab().getSize(); i++) {
            Log.d(TAG, "doGoForward back stack items: " + i + " || " + WvManager.getInstance().getCurrentTab().getItemAtIndex(i).getUrl());
        }
        WebBackForwardList wvList = mWebView.copyBackForwardList();
        int currentIndex = wvList.getCurrentIndex();
        Log.d(TAG, "doGoForward current in wv: " + currentIndex);
        // At the end of the web view's list, forward means the tab's next item and its web view.
        if (currentIndex == wvList.getSize() - 1) {
            // Update the new current item.
            WebHistoryItem currentForwardItem = WvManager.getInstance().getCurrentTab().goForward();
            String historyItemUrl = currentForwardItem.getUrl();
            Log.d(TAG, "doGoForward url after go back: " + WvManager.getInstance().getCurrentTab().getCurrentIndex() + " || " + historyItemUrl);
            String id = ((BrowserWebHistoryItem) currentForwardItem).getItemId();
            mWebView = WvManager.getInstance().getWebView(id);
            initWebView(mWebView);
        } else {
            int forwardSteps = calToNotRecordedBackItemSteps(true);
            Log.d(TAG, "doGoForward final steps: " + forwardSteps);
            // Zero means every later web view entry belongs to the current item, so the tab moves
            // to its next item.
            if (forwardSteps == 0) {
                // Update the new current item.
                WebHistoryItem currentForwardItem = WvManager.getInstance().getCurrentTab().goForward();
                String historyItemUrl = currentForwardItem.getUrl();
                Log.d(TAG, "doGoForward url after go forward: " + WvManager.getInstance().getCurrentTab().getCurrentIndex() + " || " + historyItemUrl);
                String id = ((BrowserWebHistoryItem) currentForwardItem).getItemId();
                mWebView = WvManager.getInstance().getWebView(id);
                initWebView(mWebView);
            } else {
                Log.d(TAG, "doGoForward wv forward: " + forwardSteps);
                if (forwardSteps == 1) {
                    mWebView.goForward();
                } else {
                    mWebView.goBackOrForward(forwardSteps);
                }
            }
        }
        Log.d(TAG, "doGoForward end======================: ");
    }

    /**
     * The webview back/forward list only records part of the total navigation history of web pages:
     * it records the user navigation and skips redirects, so it is mapped onto the tab history
     * by checking which urls the current tab item contains.
     *
     * @param isForward indicate the direction for back and forward, direction of current item in WebBackForwardList
     * @return the delta between current and target item, 0 if the webview should not navigate.
     */
    private int calToNotRecordedBackItemSteps(boolean isForward) {
        Log.d(TAG, "calToNotRecordedBackItemSteps isForward: " + isForward);
        if (mWebView == null) {
            return 0;
        }
        // The step is +1 for forward and -1 for back; the scan moves one entry at a time in that
        // direction.
        int step = isForward ? 1 : -1;
        WebBackForwardList wvList = mWebView.copyBackForwardList();
        WebHistoryItem currentItem = wvList.getCurrentItem();
        if (wvList.getSize() == 0 || currentItem == null) {
            return 0;
        } else {
            // If the web view cannot move in that direction at all, navigation is left to the tab
            // history.
            if (isForward && !mWebView.canGoForward() || !isForward && !mWebView.canGoBack()) {
                return 0;
            } else {
                for (int i = 0; i < wvList.getSize(); i++) {
                    Log.d(TAG, "calToNotRecordedBackItemSteps: " + i + " || " + wvList.getItemAtIndex(i).getUrl());
                }
                int currentIndexInWv = wvList.getCurrentIndex();
                Log.d(TAG, "calToNotRecordedBackItemSteps current index in wv: " + currentIndexInWv);
                // Edge case
                if (isForward && currentIndexInWv == wvList.getSize() - 1) {
                    Log.d(TAG, "calToNotRecordedBackItemSteps edge forward: " + 0);
                    return 0;
                } else if (!isForward && currentIndexInWv == 0) {
                    Log.d(TAG, "calToNotRecordedBackItemSteps edge backward: " + 0);
                    return 0;
                }

                BrowserWebHistoryItem currentBrowserItem = WvManager.getInstance().getCurrentItem();

                // If the current webview item is not recorded in the current tab item,
                // a single webview step is taken.
                if (!currentBrowserItem.containUrlHistory(currentItem.getUrl())) {
                    Log.d(TAG, "calToNotRecordedBackItemSteps current: " + step);
                    return step;
                }

                // For forward check, we skip the next urls which belong to the current item;
                boolean noneMatched = false;
                // Starting next to the current entry, entries whose url belongs to the current
                // item are skipped until one outside it is found or the list ends.
                int nextIndexInWv = currentIndexInWv + step;
                if (isForward) {
                    while (true) {
                        WebHistoryItem nextItem = wvList.getItemAtIndex(nextIndexInWv);
                        // An index with no entry ends the scan with 0.
                        if (nextItem == null) {
                            return 0;
                        } else if (!currentBrowserItem.containUrlHistory(nextItem.getUrl())) {
                            noneMatched = false;
                            break;
                        } else {
                            nextIndexInWv = nextIndexInWv + step;
                            if (nextIndexInWv >= wvList.getSize()) {
                                noneMatched = true;
                                break;
                            }
                        }
                    }
                } else {
                    // For backward check, we skip the previous urls which belong to the current item;
                    while (true) {
                        Log.d(TAG, "calToNotRecordedBackItemSteps nextIndex: " + nextIndexInWv);
                        WebHistoryItem nextItem = wvList.getItemAtIndex(nextIndexInWv);
                        if (nextItem == null) {
                            return 0;
                        }
                        Log.d(TAG, "calToNotRecordedBackItemSteps next contain: " + nextIndexInWv + " || " + nextItem.getUrl());
                        if (!currentBrowserItem.containUrlHistory(nextItem.getUrl())) {
                            noneMatched = false;
                            break;
                        } else {
                            nextIndexInWv = nextIndexInWv + step;
                            if (nextIndexInWv < 0) {
                                noneMatched = true;
                                break;
                            }
                        }
                    }
                }

                // No webview item outside the current item was found.
                if (noneMatched) {
                    return 0;
                } else {
                    Log.d(TAG, "calToNotRecordedBackItemSteps nextIndex, currentIndexInWv: " + nextIndexInWv + "," + currentIndexInWv);
                    // The result is the offset from the current entry to the first entry outside
                    // the item. Example forward: [X, Y, Z] at 0, with X and Y in the item and Z
                    // not, returns 2.
                    int finalSteps = nextIndexInWv - currentIndexInWv;
                    Log.d(TAG, "calToNotRecordedBackItemSteps final steps: " + finalSteps);
                    return finalSteps;
                }
            }
        }

    }

    private void createNewTab(String url, String from) {
        // A plain new tab has no starter, so backing out of its first page does not return to
        // another tab.
        int newTabPos = WvManager.getInstance().newTab();
        WvManager.getInstance().updateCurrentTabIndex(newTabPos);
        // The first item is added to the new tab; initWebView then creates and loads a web view
        // for it.
        WvManager.getInstance().newNextHistoryItem(url, from);
        mImgIcon.setImageResource(R.drawable.ic_launcher_foreground);
        mTvAddress.setText(url);

        if (!mToolbarShown) {
            animateShowToolbar();
        }
        initWebView(WvManager.getInstance().getCurrentWebView());
    }

    private void createNewTabWithStarterTab(String url, String from) {
        // Same as createNewTab, but the current tab is recorded as starter so back returns to it.
        int newTabPos = WvManager.getInstance().newTab(WvManager.getInstance().getCurrentTab());
        WvManager.getInstance().updateCurrentTabIndex(newTabPos);
        WvManager.getInstance().newNextHistoryItem(url, from);
        mImgIcon.setImageResource(R.drawable.ic_launcher_foreground);
        mTvAddress.setText(url);

        if (!mToolbarShown) {
            animateShowToolbar();
        }
        initWebView(WvManager.getInstance().getCurrentWebView());
    }

    /**
     * Writes both histories and both step results to the log without changing any state.
     */
    private void getDebugBackStackInfo() {
        Log.d(TAG, "getDebugBackStackInfo start===============: ");
        Log.d(TAG, "getDebugBackStackInfo current url: " + mWebView.getUrl());
        BrowserWebBackForwardList list = WvManager.getInstance().getCurrentTab();
        Log.d(TAG, "getDebugBackStackInfo current backstack index,size: " + list.getCurrentIndex() + ", " + list.getSize());
        for (int i = 0; i < list.getSize(); i++) {
            BrowserWebHistoryItem item = (BrowserWebHistoryItem) list.getItemAtIndex(i);
            Log.d(TAG, "getDebugBackStackInfo backstack item: " + i + " || " + item.getUrl());
            for (Object str : item.getUrlSet()) {
                Log.d(TAG, "getDebugBackStackInfo url set in backstack item: " + i + " || " + str);
            }
        }
        WebBackForwardList wvList = mWebView.copyBackForwardList();
        Log.d(TAG, "getDebugBackStackInfo current wv backstack index,size: " + wvList.getCurrentIndex() + ", " + wvList.getSize());
        for (int i = 0; i < wvList.getSize(); i++) {
            Log.d(TAG, "getDebugBackStackInfo wv backstack item: " + i + " || " + wvList.getItemAtIndex(i).getUrl());
        }
        calToNotRecordedBackItemSteps(true);
        calToNotRecordedBackItemSteps(false);
        Log.d(TAG, "getDebugBackStackInfo end================: ");
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        Log.d(TAG, "onFragmentResult: " + requestKey + " || " + result);
        switch (requestKey) {
            // The bookmark fragment answers a back or forward press with a flag; true moves the
            // tab's history.
            case BookmarkFragment.REQUEST_GO_BACK_RESULT:
                if (result.getBoolean(BookmarkFragment.REQUEST_GO_BACK_RESULT)) {
                    doGoBack();
                }
                break;
            case BookmarkFragment.REQUEST_SET_BACK_ENABLE:
                boolean enableBack = result.getBoolean(BookmarkFragment.REQUEST_SET_BACK_ENABLE);
                // The fragment's folder state is ORed with the tab history, so either one enables
                // the button.
                mBtnBack.setEnabled(canGoBack() || enableBack);
                break;
            case BookmarkFragment.REQUEST_SET_FORWARD_ENABLE:
                boolean enableForward = result.getBoolean(BookmarkFragment.REQUEST_SET_FORWARD_ENABLE);
                mBtnForward.setEnabled(canGoForward() || enableForward);
                break;
            case BookmarkFragment.REQUEST_DO_FINISH:
                // Leaving the bookmark page shows the current web view again.
                homeUiSwitch(false);
                initWebView(WvManager.getInstance().getCurrentWebView());
                break;
            case BookmarkFragment.REQUEST_UPDATE_TITLE:
                String title = result.getString(BookmarkFragment.REQUEST_UPDATE_TITLE);
                mTvAddress.setText(title);
                break;
            case BookmarkFragment.REQUEST_GO_FORWARD_RESULT:
                if (result.getBoolean(BookmarkFragment.REQUEST_GO_FORWARD_RESULT)) {
                    doGoForward();
                }
                break;
            case BookmarkFragment.RESPONSE_GET_BACK_FORWARD:
                boolean back = result.getBoolean("back");
                boolean forward = result.getBoolean("forward");
                // This reply only ever enables the buttons, never disables them.
                mBtnBack.setEnabled(mBtnBack.isEnabled() || back);
                mBtnForward.setEnabled(mBtnForward.isEnabled() || forward);
                break;
        }
    }
}
