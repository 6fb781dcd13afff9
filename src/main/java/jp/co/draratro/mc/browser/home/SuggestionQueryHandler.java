/*
 * Gathers suggestions for one typed text from three sources: bookmark and history lookups on the
 * app executor, and optional network suggestions from a web service. Each source posts a Message
 * to a Handler on the main looper, and its what code matches the bean type, so all merging runs on
 * the main thread. handleMessage counts results by shifting a bit in mSuggestionCompleteStatus.
 * After the third result, addSuggestion drops rows with repeated URLs, fills up to six rows with
 * network suggestions, and the listener gets the merged list. The listener and the network flag
 * must be set before setCurrentText.
 */
package jp.co.draratro.mc.browser.home;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.bean.SuggestionDetailBean;
import jp.co.draratro.mc.browser.database.SuggestionOperator;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.NetworkUtil;
import jp.co.draratro.mc.browser.utils.SearchUtil;

public class SuggestionQueryHandler implements Handler.Callback {
    private static final String TAG = "SuggestionQueryHandler";
    /**
     * Bookmarks and history are trimmed to two rows each in addSuggestion, and network rows only
     * fill the room left up to six in total.
     */
    private static final int MAX_BOOKMARK_COUNT = 2;
    private static final int MAX_HISTORY_COUNT = 2;
    private static final int MAX_SUGGESTION_COUNT = 6;
    private SuggestionReadyListener mListener;
    /**
     * Read once inside setCurrentText, so it must be set before that call. When false, the network
     * source is skipped but still counted as a result.
     */
    private boolean mEnableNetSuggestion = false;
    private ExecutorService mExecutor = App.getAppExecutor();
    private String mCurrentText;
    /**
     * Bookmark rows sit at the front and history rows after them until the merge appends network
     * rows. This same list object is what the listener receives.
     */
    private List<SuggestionDetailBean> mSuggestionDetailBeans = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so handleMessage and addSuggestion run on the main thread
     * whichever thread a lookup finishes on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Network rows wait here until the bookmark and history results are in, because they only fill
     * the room those leave.
     */
    private List<SuggestionDetailBean> mTempNetSuggestionBeans;
    /**
     * Futures of the bookmark and history tasks, kept for cancelAll. The network request is not
     * among them.
     */
    private List<Future<?>> mLookups = new ArrayList<>();
    // Shifted left once per finished query; 0b1000 means bookmark, history and network are all done
    private AtomicInteger mSuggestionCompleteStatus = new AtomicInteger(0x1);

    /**
     * The text is passed back with the rows; SuggestionWatcher compares it with its current text
     * before using them.
     */
    interface SuggestionReadyListener {
        void onSuggestionReady(String text, List<SuggestionDetailBean> list);
    }

    public void setSuggestionReadyListener(SuggestionReadyListener listener) {
        this.mListener = listener;
    }

    public void setEnableNetSuggestion(boolean enableNetSuggestion) {
        this.mEnableNetSuggestion = enableNetSuggestion;
    }

    /**
     * Starts the three lookups for text, which must not be null because equals is called on it.
     * For the two internal browser pages nothing starts, no message arrives and the listener is
     * never called.
     */
    public void setCurrentText(String text) {
        this.mCurrentText = text;
        if(!text.equals("browser://bookmark") && !text.equals("browser://home")) {
            Runnable bookmarkRunnable = () -> {
                Log.d(TAG, "setCurrentText: bookmark runnable");
                List<SuggestionDetailBean> suggestionDetailBeans = SuggestionOperator.getInstance().queryBookmarkSuggestion(text);
                Log.d(TAG, "setCurrentText: bookmark get");
                // Code 0 marks a bookmark result, and the list rides in obj to the main thread.
                Message message = new Message();
                message.what = 0;
                message.obj = suggestionDetailBeans;
                mHandler.sendMessage(message);
                Log.d(TAG, "setCurrentText: " + message);
            };
            Runnable historyRunnable = () -> {
                Log.d(TAG, "setCurrentText: history runnable");
                List<SuggestionDetailBean> suggestionDetailBeans = SuggestionOperator.getInstance().queryHistorySuggestion(text);
                Log.d(TAG, "setCurrentText: history get");
                Message message = new Message();
                message.what = 1;
                message.obj = suggestionDetailBeans;
                mHandler.sendMessage(message);
                Log.d(TAG, "setCurrentText: " + message);
            };
            if (mEnableNetSuggestion) {
                // Uri.encode percent-encodes the typed text so spaces and non-ASCII characters
                // survive in the query string.
                String url = "https://m.baidu.com/su?from=8625&ie=utf-8&action=opensearch&wd=" + Uri.encode(text);
                NetworkUtil.getInstance().get(url, new NetworkUtil.Callback() {
                    @Override
                    public void onSuccess(int code, String result) {
                        Log.d(TAG, "onSuccess: " + result);

                        // Splitting on double quotes leaves the quoted strings as pieces between
                        // the punctuation. For a reply such as ["ab",["abc","abd"]] with text ab,
                        // the pieces are [, ab, ,[, abc, ,, abd and ]]. The test below drops the
                        // punctuation pieces and ab itself, keeping abc and abd.
                        String[] strs = result.split("\"");
                        List<SuggestionDetailBean> list = new ArrayList<>();
                        for (String str : strs) {
                            Log.d(TAG, "onSuccess: " + str + "\r\n");
                            if (!str.startsWith("[") && !str.startsWith(",") && !str.startsWith("]") && !str.equals(text)) {
                                SuggestionDetailBean bean = new SuggestionDetailBean();
                                bean.setType(2);
                                bean.setSuggestionText(str);
                                // The search URL built for each row is what the merge later
                                // compares to find duplicates.
                                bean.setSuggestionUrl(SearchUtil.getSearchUrl(str));
                                Log.d(TAG, "onSuccess new suggestion: "  + bean);
                                list.add(bean);
                            }
                        }
                        Message message = new Message();
                        message.what = 2;
                        message.obj = list;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: ", e);
                        // An empty type-2 message still completes the status, so the bookmark and
                        // history rows are delivered without network suggestions.
                        Message message = new Message();
                        message.what = 2;
                        mHandler.sendMessage(message);
                    }
                });
            } else {
                // With network suggestions off, an empty type-2 message is posted at once so the
                // count still reaches three. Its obj is null, which addSuggestion turns into an
                // empty list.
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
            }
            // Both lookups run on the shared app executor, and their futures are kept so cancelAll
            // can stop any that have not started.
            mLookups.add(mExecutor.submit(bookmarkRunnable));
            mLookups.add(mExecutor.submit(historyRunnable));
        }
    }

    /**
     * Bookmarks go to the front and history to the end, so bookmarks lead whatever order the
     * results arrive in. Network results are held back until all three sources are done. Null or
     * empty lists add nothing, but the last result to arrive still runs the merge below.
     */
    private void addSuggestion(List<SuggestionDetailBean> list) {
        // A null obj comes from the error and disabled-network messages. Replacing it with an
        // empty list lets the size and type checks below run.
        if (list == null || list.isEmpty()) {
            Log.d(TAG, "addSuggestion null ");
            list = new ArrayList<>();
        }
        Log.d(TAG, "addSuggestion: " + list.size());
        // The source is read from the first bean's type. An empty list gives -1, which adds
        // nothing and goes straight to the merge check.
        int type = list.isEmpty() ? -1 : list.get(0).getType();
        Log.d(TAG, "addSuggestion type: " + type);
        List<SuggestionDetailBean> tempList;
        switch (type) {
            case 0:
                // subList is only a view, so it is copied into a new list. For five bookmarks,
                // only the first two are kept.
                if(list.size() > MAX_BOOKMARK_COUNT) {
                    tempList = new CopyOnWriteArrayList<>(list.subList(0,MAX_BOOKMARK_COUNT));
                } else {
                    tempList = new CopyOnWriteArrayList<>(list);
                }
                Log.d(TAG, "addSuggestion temp list: "  + tempList);
                // Inserting at index 0 puts bookmarks ahead of any history rows already added,
                // whichever result arrived first.
                mSuggestionDetailBeans.addAll(0, tempList);
                Log.d(TAG, "addSuggestion after add: "  + list);
                break;
            case 1:
                if(list.size() > MAX_HISTORY_COUNT) {
                    tempList = new CopyOnWriteArrayList<>(list.subList(0,MAX_HISTORY_COUNT));
                } else {
                    tempList = new CopyOnWriteArrayList<>(list);
                }
                mSuggestionDetailBeans.addAll(tempList);
                Log.d(TAG, "addSuggestion temp list: "  + tempList.size());
                Log.d(TAG, "addSuggestion after add: "  + list.size());
                break;
            case 2:
                // Replaces any earlier network set; nothing is shown from it until the merge.
                mTempNetSuggestionBeans = new CopyOnWriteArrayList<>(list);
                break;
            default:
                break;
        }
        Log.d(TAG, "addSuggestion complete status: " + mSuggestionCompleteStatus);
        // The status is shifted in handleMessage before this call, so this block runs only while
        // handling the third result.
        if(mSuggestionCompleteStatus.get() == 0b1000) {
            Set<String> urls = new HashSet<>();
            List<SuggestionDetailBean> tempBeans = new ArrayList<>();
            Log.d(TAG, "addSuggestion: " + mSuggestionDetailBeans);
            // Adding a URL that is already in the set leaves its size unchanged, which marks a
            // later duplicate. The first row with a URL stays, so a page found in both bookmarks
            // and history keeps its bookmark row.
            for (SuggestionDetailBean bean : mSuggestionDetailBeans) {
                int previousSize = urls.size();
                urls.add(bean.getSuggestionUrl());
                if(urls.size() == previousSize) {
                    tempBeans.add(bean);
                    Log.d(TAG, "addSuggestion remove duplicate: " + bean);
                }
            }
            mSuggestionDetailBeans.removeAll(tempBeans);
            if (mTempNetSuggestionBeans != null && !mTempNetSuggestionBeans.isEmpty()) {
                // Room left for network rows. With two bookmarks and one history row after
                // removing duplicates, size is 6 - 3 = 3, then cut to the network list's length if
                // that is shorter.
                int size = MAX_SUGGESTION_COUNT - mSuggestionDetailBeans.size();
                if(size > mTempNetSuggestionBeans.size()) {
                    size = mTempNetSuggestionBeans.size();
                }

                List<SuggestionDetailBean> subList = mTempNetSuggestionBeans.subList(0, size);
                Log.d(TAG, "addSuggestion networkTempSubList: " + subList.size());
                mSuggestionDetailBeans.addAll(subList);
                // Clearing comes after addAll has copied the rows out of the sub list view.
                // Clearing first would leave the view empty.
                mTempNetSuggestionBeans.clear();
                Log.d(TAG, "addSuggestion ready: "  + list.size());
            }
            else {
                Log.d(TAG, "addSuggestion: no network suggestion");
                mListener.onSuggestionReady(mCurrentText, list);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG, "handleMessage: " + msg);
        // obj is null for the error and disabled-network messages, and addSuggestion handles that.
        List<SuggestionDetailBean> list = (List<SuggestionDetailBean>) msg.obj;
        switch (msg.what) {
            case 0:
            case 1:
            case 2:
                // The shift comes before addSuggestion, so on the third result addSuggestion
                // already sees 8 and runs the merge. The value goes 1, 2, 4, 8 whatever order the
                // sources finish in.
                mSuggestionCompleteStatus.set(mSuggestionCompleteStatus.get() << 1);
                addSuggestion(list);
                Log.d(TAG, "handleMessage new status: " + mSuggestionCompleteStatus.get());
                if(mSuggestionCompleteStatus.get() == 0b1000) {
                    Log.d(TAG, "handleMessage: suggestion Ready");
                    mListener.onSuggestionReady(mCurrentText, mSuggestionDetailBeans);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Cancels this text's lookups that have not started, only while results are still outstanding.
     * The executor is the app's own and stays up.
     */
    public void cancelAll() {
        if (mSuggestionCompleteStatus.get() != 0b1000) {
            for (Future<?> lookup : mLookups) {
                // cancel(false) does not interrupt a lookup that is already running. A lookup that
                // never runs posts no message, so the status stays below 8 and the listener is not
                // called for this text.
                lookup.cancel(false);
            }
        }
    }
}
