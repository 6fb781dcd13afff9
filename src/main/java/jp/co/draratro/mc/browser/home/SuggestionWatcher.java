/*
 * Turns edits of a text field into suggestion queries. Each non-empty text gets its own
 * SuggestionQueryHandler, stored in a map under that text, and the handler of the text being
 * replaced is cancelled. Finished results refresh the adapter only when they belong to the text
 * now in the field. The callback is also told whether the field is empty.
 */
package jp.co.draratro.mc.browser.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.URLUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.mc.browser.bean.SuggestionDetailBean;
import jp.co.draratro.mc.browser.utils.Log;

public class SuggestionWatcher implements TextWatcher, SuggestionQueryHandler.SuggestionReadyListener {
    private static final String TAG = "SuggestionWatcher";
    /**
     * beforeTextChanged removes the old text's entry before afterTextChanged adds the new one, so
     * in this flow the map mostly holds the handler for the text in the field.
     */
    private Map<String, SuggestionQueryHandler> mSuggestionQueryHandlerMap = new HashMap<>();
    private BaseQuickAdapter<SuggestionDetailBean, BaseViewHolder> mAdapter;
    private String mCurrentText;
    private SuggestionCallback mCallback;
    public SuggestionWatcher(BaseQuickAdapter<SuggestionDetailBean, BaseViewHolder> adapter, SuggestionCallback callback) {
        this.mAdapter = adapter;
        this.mCallback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "beforeTextChanged: " + s);
        // The text being replaced no longer needs its query, so its handler is dropped.
        SuggestionQueryHandler handler = mSuggestionQueryHandlerMap.remove(s.toString());
        if (handler != null) {
            Log.d(TAG, "beforeTextChanged: do cancel");
            handler.cancelAll();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "onTextChanged: " + s);
        if (s == null || s.length() == 0) {
            mCallback.setSuggestionVisibility(true);
        } else {
            mCallback.setSuggestionVisibility(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        mCurrentText = s.toString();
        Log.d(TAG, "afterTextChanged: " + mCurrentText);
        // Empty text starts no query, so the adapter keeps its last rows.
        if (mCurrentText.isEmpty()) {
            return;
        }
        SuggestionQueryHandler handler = new SuggestionQueryHandler();
        handler.setSuggestionReadyListener(this);
        // Network suggestions are requested only when the text is not a valid URL, such as a typed
        // word. This must come before setCurrentText, which reads the flag.
        handler.setEnableNetSuggestion(!URLUtil.isValidUrl(mCurrentText));
        handler.setCurrentText(mCurrentText);
        mSuggestionQueryHandlerMap.put(mCurrentText, handler);
    }

    @Override
    public void onSuggestionReady(String text, List<SuggestionDetailBean> list) {
        Log.d(TAG, "onSuggestionReady: " + text + "\r\n" + list);
        // Results for an older text can arrive after the field has changed, and they are ignored
        // here.
        if (text.equals(mCurrentText)) {
            List<SuggestionDetailBean> oldList = mAdapter.getData();
            Log.d(TAG, "onSuggestionReady data size before change: " + oldList.size());
            // The adapter's own data list is cleared and refilled in place, then the whole list is
            // redrawn.
            oldList.clear();
            oldList.addAll(list);
            Log.d(TAG, "onSuggestionReady data size after change: " + mAdapter.getData().size());
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface SuggestionCallback {
        void setSuggestionVisibility(boolean visible);
    }
}
