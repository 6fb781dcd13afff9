/*
 * Builds a home screen in code: a search field with an embedded search button, plus either a home
 * layout (logo, hot-word web page, five-column shortcut grid) or a suggestion layout (Cancel text
 * and a suggestion list). switchMode is the single place that swaps layouts: it detaches every
 * mode-specific child and re-adds the ones the new mode needs, using layout params built once in
 * init. Focus on the search field drives the mode: gaining focus enters suggestion mode and losing
 * it returns home. Loads from the field, the button, shortcuts, suggestions and hot words all go
 * through doLoadAction to HomeUiCallback.onEnter. setHomeUiCallback must be called before any
 * load, leave or reset, because those paths use mCallback without a null check.
 */
package jp.co.draratro.mc.browser.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.bean.SuggestionDetailBean;
import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.Log;

/**
 * Acts as the SuggestionWatcher's callback, so the watcher it creates in init can show or hide the
 * suggestion list through setSuggestionVisibility.
 */
public class HomeUiView extends ConstraintLayout implements SuggestionWatcher.SuggestionCallback {
    private static final String TAG = "HomeUiView";
    /**
     * HOME_MODE_SUGGESTION and HOME_MODE_SUGGESTION_WV share one layout. In WV mode, leaving goes
     * through doLeaveAction and leaveEnterMode, and the WV-to-UI switch is not reported through
     * onModeChange.
     */
    public static final int HOME_MODE_UI = 0;
    public static final int HOME_MODE_SUGGESTION = 1;
    public static final int HOME_MODE_SUGGESTION_WV = 2;

    private Context mContext;
    private HomeUiCallback mCallback;
    /**
     * Changed by switchMode, and directly by resetForSuggestionMode just before reset calls
     * switchMode.
     */
    private int mHomeUiMode;

    private EditText mEtHomeSearch;
    private ImageView mBrowserLogo;
    private TextView mTvCancel;
    private ImageButton mBtnSearch;
    private RecyclerView mRecyclerShortcuts;
    private RecyclerView mRecyclerSuggestion;
    private HotWordView mHotWordView;

    private HomeShortcutRecyclerAdapter mShortcutAdapter;
    private SuggestionAdapter mSuggestionAdapter;
    private TextWatcher mTwSuggestion;

    /**
     * This list instance is handed to the shortcut adapter, so it is edited in place and never
     * reassigned.
     */
    private List<BookmarkBean> mShortcuts = new ArrayList<BookmarkBean>();
    private List<SuggestionDetailBean> mSuggestions = new ArrayList<SuggestionDetailBean>();
    /**
     * Built once in init and reused on every switchMode; the search field alternates between
     * mLpEtHomeUI and mLpEtSuggestion.
     */
    private ConstraintLayout.LayoutParams mLpEtHomeUI;
    private ConstraintLayout.LayoutParams mLpEtSuggestion;
    private ConstraintLayout.LayoutParams mLpRecycler;
    private ConstraintLayout.LayoutParams mLpRecyclerSuggestion;
    private ConstraintLayout.LayoutParams mLpBrowserLogo;
    private ConstraintLayout.LayoutParams mLpBtnSearch;
    private ConstraintLayout.LayoutParams mLpTvCancel;
    private ConstraintLayout.LayoutParams mLpHotWord;
    private InputMethodManager mImeManager;
    /**
     * Wall-clock time in milliseconds of the last switchMode, used by handleBackPress to swallow a
     * back press within 50 ms of a mode change.
     */
    private long mLastUpdateModeTime;

    public HomeUiView(@NonNull Context context, int homeUiMode) {
        super(context);
        mContext = context;
        mHomeUiMode = homeUiMode;

        // init reads mContext and mHomeUiMode and ends by applying the mode, so both must be set
        // before it runs; each constructor keeps this order.
        init();
    }

    public HomeUiView(@NonNull Context context, @Nullable AttributeSet attrs, int homeUiMode) {
        super(context, attrs);
        mContext = context;
        mHomeUiMode = homeUiMode;

        init();
    }

    public HomeUiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int homeUiMode) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mHomeUiMode = homeUiMode;

        init();
    }

    public HomeUiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, int homeUiMode) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mHomeUiMode = homeUiMode;

        init();
    }

    /**
     * Creates every child view and its layout params once. It ends with switchMode, which attaches
     * the children for the starting mode.
     */
    private void init() {
        int pxHeightEt = CommonUtils.dip2px(mContext, 44);
        int pxEtPaddingSmall = CommonUtils.dip2px(mContext, 4);
        int pxEtPaddingLarge = CommonUtils.dip2px(mContext, 20);
        int pxBtnSearchSize = CommonUtils.dip2px(mContext, 34);
        int pxHotWordBottom = CommonUtils.dip2px(mContext, 26);
        int pxBrowserLogoWidth = CommonUtils.dip2px(mContext, 112);
        int pxBrowserLogoHeight = CommonUtils.dip2px(mContext, 108);

        Log.d(TAG, "init pxHeightEt: " + pxHeightEt);

        // Used throughout to show the keyboard on focus and to hide it on load, leave or blur.
        mImeManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // A MATCH_CONSTRAINT width with both start and end constrained makes the field stretch
        // between the margins. Top and bottom constraints to the parent centre it vertically in
        // home mode.
        mLpEtHomeUI = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                pxHeightEt
        );
        mLpEtHomeUI.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpEtHomeUI.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpEtHomeUI.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpEtHomeUI.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpEtHomeUI.setMarginStart(pxEtPaddingLarge);
        mLpEtHomeUI.setMarginEnd(pxEtPaddingLarge);

        mLpEtSuggestion = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                pxHeightEt
        );
        mLpEtSuggestion.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpEtSuggestion.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        // Ending at the Cancel text's start makes the field shrink to leave room for Cancel. With
        // no bottom constraint, the field sits at the top instead of the centre.
        mLpEtSuggestion.endToStart = R.id.tv_suggestion_cancel;
        mLpEtSuggestion.setMarginStart(pxEtPaddingLarge);
        mLpEtSuggestion.setMarginEnd(pxEtPaddingLarge);

        mEtHomeSearch = new EditText(mContext);
        mEtHomeSearch.setId(R.id.et_home);
        mEtHomeSearch.setBackground(mContext.getDrawable(R.drawable.drawable_address_bar));
        mEtHomeSearch.setTextSize(14);
        mEtHomeSearch.setMaxLines(1);
        mEtHomeSearch.setLines(1);
        mEtHomeSearch.setHint(R.string.search_content);
        // Selecting all on focus means typing replaces any URL placed by setEditText.
        mEtHomeSearch.setSelectAllOnFocus(true);
        mEtHomeSearch.setInputType(InputType.TYPE_NULL | InputType.TYPE_CLASS_TEXT);
        mEtHomeSearch.setTextColor(mContext.getColor(R.color.edt_address_text_color));
        // The end padding is twice the large margin plus the button size (dip2px of 20, 20 and
        // 34), which keeps typed text from running under the search button drawn over the field's
        // end.
        mEtHomeSearch.setPaddingRelative(40, 0,
                (2 * pxEtPaddingLarge + pxBtnSearchSize), 0);
        mEtHomeSearch.setImeActionLabel(mContext.getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        mEtHomeSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction: " + actionId);
                // Done and Next both load whatever is typed, including an empty string. Clearing
                // afterwards fires the SuggestionWatcher like any other edit.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    doLoadAction(mEtHomeSearch.getText().toString());
                    mEtHomeSearch.getText().clear();
                    return true;
                }
                return false;
            }
        });
        mEtHomeSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange: " + hasFocus);
                // In WV mode, focus does not swap layouts: losing focus leaves the mode through
                // doLeaveAction, and gaining focus only shows the keyboard.
                if (mHomeUiMode == HOME_MODE_SUGGESTION_WV) {
                    if (!hasFocus) {
                        doLeaveAction();
                    } else {
                        mImeManager.showSoftInput(mEtHomeSearch, 0);
                    }
                    return;
                }
                if (hasFocus) {
                    // The layout is switched to the suggestion form before the keyboard is
                    // requested for the re-laid-out field.
                    switchMode(HOME_MODE_SUGGESTION);
                    mImeManager.showSoftInput(mEtHomeSearch, 0);
                } else {
                    // When switchMode cleared the focus itself, the mode is already the home layout.
                    if (mHomeUiMode != HOME_MODE_UI) {
                        switchMode(HOME_MODE_UI);
                    }
                    if (mImeManager.isActive()) {
                        mImeManager.hideSoftInputFromWindow(mEtHomeSearch.getWindowToken(), 0);
                    }
                }
            }
        });

        mEtHomeSearch.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "onKey: " + keyCode + "," + event);
                // Only key-up triggers the blur, so one back press clears focus once. The focus
                // listener then returns home or leaves WV mode. Returning false leaves the key
                // event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mEtHomeSearch.clearFocus();
                }
                return false;
            }
        });

        mBrowserLogo = new ImageView(mContext);
        mBrowserLogo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.browser));
        mLpBrowserLogo = new ConstraintLayout.LayoutParams(
                pxBrowserLogoWidth,
                pxBrowserLogoHeight
        );
        mLpBrowserLogo.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
        mLpBrowserLogo.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        // Centred horizontally by its start and end, with its bottom edge resting on the search
        // field.
        mLpBrowserLogo.bottomToTop = mEtHomeSearch.getId();
        mLpBrowserLogo.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpBrowserLogo.topMargin = pxEtPaddingLarge;
        mLpBrowserLogo.setMargins(0, 0, 0, pxHotWordBottom);

        mBtnSearch = new ImageButton(mContext, null, androidx.appcompat.R.attr.borderlessButtonStyle);
        mBtnSearch.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.search));
        mBtnSearch.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.icon_color)));
        mBtnSearch.setImageTintMode(PorterDuff.Mode.SRC_IN);
        mLpBtnSearch = new ConstraintLayout.LayoutParams(
                pxBtnSearchSize,
                pxBtnSearchSize
                );
        // These constraints refer to the field's id, so the id must already be set on the field
        // before this point.
        mLpBtnSearch.topToTop = mEtHomeSearch.getId();
        mLpBtnSearch.bottomToBottom = mEtHomeSearch.getId();
        mLpBtnSearch.endToEnd = mEtHomeSearch.getId();
        mLpBtnSearch.setMarginEnd(pxEtPaddingSmall);
        mBtnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same load-then-clear path as the Done key.
                doLoadAction(mEtHomeSearch.getText().toString());
                mEtHomeSearch.getText().clear();
            }
        });

        mTvCancel = new TextView(mContext);
        mTvCancel.setId(R.id.tv_suggestion_cancel);
        mTvCancel.setText(mContext.getString(R.string.cancel));
        mTvCancel.setTextSize(14);
        mTvCancel.setTextColor(getContext().getColor(R.color.edt_address_text_color));
        mTvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick cancel: " + mHomeUiMode);
                // Text is cleared in every mode. In SUGGESTION mode, if the field had focus,
                // clearFocus already returns home through the focus listener; the explicit switch
                // covers the case where it had no focus.
                mEtHomeSearch.getText().clear();
                if (mHomeUiMode == HOME_MODE_SUGGESTION) {
                    if (mEtHomeSearch.hasFocus()) {
                        mEtHomeSearch.clearFocus();
                    }
                    switchMode(HOME_MODE_UI);
                } else if (mHomeUiMode == HOME_MODE_SUGGESTION_WV) {
                    doLeaveAction();
                }
            }
        });
        mLpTvCancel = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Uses the field's resource id to centre Cancel vertically on it, pinned to the parent's
        // end.
        mLpTvCancel.topToTop = R.id.et_home;
        mLpTvCancel.bottomToBottom = R.id.et_home;
        mLpTvCancel.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpTvCancel.setMarginEnd(pxEtPaddingLarge);

        // The hot-word page sits under the search field, above the shortcut grid.
        mHotWordView = new HotWordView(mContext, this);
        // A generated id is needed because the shortcut grid's top is constrained to this view.
        mHotWordView.setId(View.generateViewId());
        mLpHotWord = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        mLpHotWord.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpHotWord.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpHotWord.topToBottom = mEtHomeSearch.getId();
        mLpHotWord.setMargins(pxEtPaddingLarge, pxEtPaddingSmall, pxEtPaddingLarge, pxHotWordBottom);
        // Starts loading the hot-word page at construction, before the view is attached to the
        // home layout.
        mHotWordView.reload();

        mRecyclerShortcuts = new RecyclerView(mContext);
        // A MATCH_CONSTRAINT height fills the space between the hot words and the parent's bottom.
        mLpRecycler = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        // Only start and bottom are tied to the parent; MATCH_PARENT width plus the start and end
        // margins sets the horizontal span.
        mLpRecycler.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpRecycler.topToBottom = mHotWordView.getId();
        mLpRecycler.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpRecycler.topMargin = pxEtPaddingLarge;
        mLpRecycler.setMarginStart(pxEtPaddingLarge);
        mLpRecycler.setMarginEnd(pxEtPaddingLarge);
        // Five columns, scrolling vertically.
        mRecyclerShortcuts.setLayoutManager(new GridLayoutManager(mContext, 5, GridLayoutManager.VERTICAL, false));
        mShortcutAdapter = new HomeShortcutRecyclerAdapter(mShortcuts);
        mShortcutAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Log.d(TAG, "onItemClick: " + position + "," + mShortcutAdapter.isInEditMode());
                // In edit mode, a tap deletes the shortcut: the item is removed from the shared
                // list, BookmarkHandler is told its id, and the adapter is notified. Removing the
                // last item also turns edit mode off.
                if (mShortcutAdapter.isInEditMode()) {
                    // delete
                    BookmarkBean bean = mShortcuts.remove(position);
                    BookmarkHandler.getInstance().removeShortcut(bean.getId());
                    mShortcutAdapter.notifyItemRemoved(position);
                    if (mShortcutAdapter.getData().isEmpty()) {
                        Log.d(TAG, "onItemClick switch back to normal mode cause of list is null: ");
                        if (mShortcutAdapter.isInEditMode()) {
                            mShortcutAdapter.switchEditMode();
                        }
                    }
                } else {
                    // Outside edit mode, a tap opens the shortcut's URL.
                    doLoadAction(mShortcuts.get(position).getUrl());
                }
            }
        });
        mRecyclerShortcuts.setAdapter(mShortcutAdapter);

        mRecyclerSuggestion = new RecyclerView(mContext);
        mLpRecyclerSuggestion = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        mLpRecyclerSuggestion.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpRecyclerSuggestion.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        mLpRecyclerSuggestion.topToBottom = mEtHomeSearch.getId();
        mRecyclerSuggestion.setLayoutManager(new LinearLayoutManager(mContext));
        mSuggestionAdapter = new SuggestionAdapter(mSuggestions);
        mSuggestionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Loads the tapped suggestion's URL.
                doLoadAction(mSuggestions.get(position).getSuggestionUrl());
            }
        });
        mRecyclerSuggestion.setAdapter(mSuggestionAdapter);
        // The watcher receives the adapter and this view, so typing can both refresh suggestions
        // and toggle the list's visibility.
        mTwSuggestion = new SuggestionWatcher(mSuggestionAdapter, this);
        mEtHomeSearch.addTextChangedListener(mTwSuggestion);

        // mCallback is still null here, so the starting mode is never reported through
        // onModeChange.
        switchMode(mHomeUiMode);

    }

    /**
     * Copies into the existing list rather than swapping the reference, so the adapter keeps
     * seeing the same list. shortcuts must not be null, because size() is called on it first.
     */
    public void setShortcuts(List<BookmarkBean> shortcuts) {
        int listSize = shortcuts.size();
        Log.d(TAG, "setShortcuts listSize: " + listSize);
        mShortcuts.clear();
        mShortcuts.addAll(shortcuts);
        if (mShortcutAdapter != null) {
            mShortcutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also called by HotWordView. The keyboard is hidden before the callback receives the URL or
     * typed text.
     */
    public void doLoadAction(String url) {
        if (mImeManager.isActive()) {
            Log.d(TAG, "doLoadAction: ime active");
            mImeManager.hideSoftInputFromWindow(mEtHomeSearch.getWindowToken(), 0);
        }
        mCallback.onEnter(url);
    }

    /**
     * leaveEnterMode runs while the mode is still WV, so its switch to the home layout skips
     * onModeChange for this WV-to-UI change; the switch here then runs only if it did not switch.
     */
    private void doLeaveAction() {
        if (mImeManager.isActive()) {
            Log.d(TAG, "onLeaveEnterMode: ime active");
            mImeManager.hideSoftInputFromWindow(mEtHomeSearch.getWindowToken(), 0);
        }
        mCallback.leaveEnterMode();
        if (mHomeUiMode != HOME_MODE_UI) {
            switchMode(HOME_MODE_UI);
        }
    }

    /**
     * The callback is told about the change before mHomeUiMode is updated, so getHomeUiMode still
     * returns the old mode during onModeChange. The callback is skipped when it is unset and for
     * WV to UI.
     */
    public void switchMode(int mode) {
        Log.d(TAG, "switchMode: " + mHomeUiMode + " , " + mode);
        if (mCallback != null ) {
            if (mHomeUiMode == HOME_MODE_SUGGESTION_WV && mode == HOME_MODE_UI) {
                Log.d(TAG, "switchMode: wv suggestion to home ui, no need to change");
            } else {
                mCallback.onModeChange(mode);
            }
        }
        mHomeUiMode = mode;
        mLastUpdateModeTime = System.currentTimeMillis();
        // Every mode-specific child is detached first, so each call rebuilds from just the field
        // and button; removing a view that is not attached does nothing.
        removeView(mRecyclerShortcuts);
        removeView(mTvCancel);
        removeView(mRecyclerSuggestion);
        removeView(mBrowserLogo);
        removeView(mHotWordView);
        // The field and button are attached only on the first call; later calls only swap the
        // field's params.
        if (mEtHomeSearch.getParent() == null) {
            addView(mEtHomeSearch, mLpEtHomeUI);
        }
        if (mBtnSearch.getParent() == null) {
            addView(mBtnSearch, mLpBtnSearch);
        }
        switch (mHomeUiMode) {
            case HOME_MODE_UI:
                mEtHomeSearch.setLayoutParams(mLpEtHomeUI);
                addView(mRecyclerShortcuts, mLpRecycler);
                addView(mBrowserLogo, mLpBrowserLogo);
                addView(mHotWordView, mLpHotWord);
                // Clearing focus here fires the focus listener while the mode is already UI, so
                // that listener only hides the keyboard and does not switch again.
                if (mEtHomeSearch != null) {
                    mEtHomeSearch.clearFocus();
                    mEtHomeSearch.getText().clear();
                }
                break;
            case HOME_MODE_SUGGESTION:
            // Both suggestion modes use the same layout; they differ only in how leaving is
            // handled.
            case HOME_MODE_SUGGESTION_WV:
                mEtHomeSearch.setLayoutParams(mLpEtSuggestion);
                addView(mTvCancel, mLpTvCancel);
                addView(mRecyclerSuggestion, mLpRecyclerSuggestion);
                break;
        }
    }

    public void changeShortCutEditMode(boolean isEditMode) {
        Log.d(TAG, "changeShortCutEditMode: " + isEditMode);
        // switchEditMode toggles, so it runs only when the current state differs from the
        // requested one; repeated calls with the same value do nothing.
        if (mShortcutAdapter.isInEditMode() != isEditMode) {
            mShortcutAdapter.switchEditMode();
        }
    }

    public int getHomeUiMode() {
        return mHomeUiMode;
    }

    public interface HomeUiCallback {
        /**
         * Called by reset when the view is in HOME_MODE_UI.
         */
        void shortCutReload();
        /**
         * Receives the target mode before the stored mode changes; it is not called for WV to UI.
         */
        void onModeChange(int targetMode);
        /**
         * Receives a URL, or raw typed text that may be empty.
         */
        void onEnter(String url);
        /**
         * Called from doLeaveAction, before any switch back to the home layout.
         */
        void leaveEnterMode();
        /**
         * Its result becomes handleBackPress's result in the home layout once the 50 ms window and
         * edit mode have been checked.
         */
        boolean webViewGoBack();
    }

    public void setHomeUiCallback(HomeUiCallback callback) {
        mCallback = callback;
    }

    public void reset() {
        Log.d(TAG, "reset: ");
        // Each case clears the field. The closing switchMode then re-applies the layout for the
        // resulting mode, which the SUGGESTION case has just changed to UI.
        switch (mHomeUiMode) {
            case HOME_MODE_UI:
                resetForHomeUiMode();
                break;
            case HOME_MODE_SUGGESTION:
                resetForSuggestionMode();
                break;
            case HOME_MODE_SUGGESTION_WV:
                resetForSuggestionWvMode();
                break;
        }
        switchMode(mHomeUiMode);
    }

    private void resetForHomeUiMode() {
        mEtHomeSearch.clearFocus();
        mEtHomeSearch.getText().clear();

        // Only a reset of the home layout asks the callback to reload shortcuts.
        mCallback.shortCutReload();
    }

    private void resetForSuggestionMode() {
        mEtHomeSearch.clearFocus();
        mEtHomeSearch.getText().clear();
        // Sets the mode directly without switching; reset's following switchMode applies the home
        // layout and reports UI.
        mHomeUiMode = HOME_MODE_UI;
    }

    private void resetForSuggestionWvMode() {
        // If the field had focus, clearFocus runs the focus listener, which in WV mode leaves
        // through doLeaveAction. The mode reset then re-applies may therefore already be UI.
        mEtHomeSearch.clearFocus();
        mEtHomeSearch.getText().clear();
    }

    @Override
    public void setSuggestionVisibility(boolean isHide) {
        if (isHide) {
            // GONE rather than INVISIBLE, so the hidden list takes no space.
            mRecyclerSuggestion.setVisibility(GONE);
        } else {
            mRecyclerSuggestion.setVisibility(VISIBLE);
        }
    }

    public boolean handleBackPress() {
        switch (mHomeUiMode) {
            case HOME_MODE_UI:
                // Example: a mode change 30 ms ago gives a gap of 30, which is below 50, so the
                // press is consumed and nothing else happens. At 80 ms, the press goes on to the
                // edit-mode check.
                long gapTime = System.currentTimeMillis() - mLastUpdateModeTime;
                Log.d(TAG, "handleBackPress gap: " + gapTime);
                if (gapTime < 50) {
                    // a back press right after a mode change is swallowed
                    return true;
                }
                // Leaving shortcut edit mode takes priority over browser back navigation.
                if (mShortcutAdapter.isInEditMode()) {
                    mShortcutAdapter.switchEditMode();
                    return true;
                } else {
                    return mCallback.webViewGoBack();
                }
            case HOME_MODE_SUGGESTION:
                // Returns true, so a back press in suggestion mode never reaches the web view.
                switchMode(HOME_MODE_UI);
                return true;
            case HOME_MODE_SUGGESTION_WV:
                doLeaveAction();
                return true;
            default:
                return false;
        }
    }

    public void setEditText(String url, boolean needDealy) {
        // Clears then sets the text, firing the watcher for both edits, and selects the whole text
        // so the next keystroke replaces it.
        mEtHomeSearch.getText().clear();
        mEtHomeSearch.setText(url);
        mEtHomeSearch.setSelection(0, mEtHomeSearch.getText().length());
    }

    public void requestFocusForEt() {
        // Gaining focus runs the focus listener, which enters suggestion mode, or in WV mode only
        // shows the keyboard.
        mEtHomeSearch.requestFocus();
    }
}
