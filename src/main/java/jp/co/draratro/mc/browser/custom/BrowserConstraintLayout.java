/*
 * Root layout that closes the tab list when the user touches away from it and reports vertical
 * swipes to a listener. onLayout caches the bounds of the tabs button and the tab list in this
 * layout's coordinates. onInterceptTouchEvent checks each down event against those cached bounds.
 * It also compares the up position with the down position to detect a swipe. The cached bounds are
 * only valid after the first layout pass.
 */
package jp.co.draratro.mc.browser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.utils.Log;

public class BrowserConstraintLayout extends ConstraintLayout {

    private static final String TAG = "BrowserConstraintLayout";
    /**
     * Bounds of the tabs button and vertical extent of the tab list, refreshed on every layout and
     * read by the touch check.
     */
    private int mTabBtnStart;
    private int mTabBtnEnd;
    private int mTabBtnTop;
    private int mTabBtnBottom;
    private int mTabsTop;
    private int mTabsBottom;
    /**
     * Y position of the last down event. The up event uses it to measure how far the finger moved.
     */
    private float mDownY;

    private ScrollListener mScrollListener;

    public BrowserConstraintLayout(Context context) {
        super(context);
    }

    public BrowserConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrowserConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Button tabsButton = findViewById(R.id.btn_tabs);

        mTabBtnStart = tabsButton.getLeft();
        mTabBtnEnd = tabsButton.getRight();
        mTabBtnTop = tabsButton.getTop();
        mTabBtnBottom = tabsButton.getBottom();

        View tabList = findViewById(R.id.tab_list);
        mTabsTop = tabList.getTop();
        mTabsBottom = tabList.getBottom();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            // A down outside the tab list's vertical band that is also not on the tabs button
            // counts as a touch away from the list. A touch on the button is excluded from that
            // rule.
            if ((event.getY() < mTabsTop || event.getY() > mTabsBottom)
                    && !(event.getX() > mTabBtnStart && event.getX() < mTabBtnEnd && event.getY() > mTabBtnTop && event.getY() < mTabBtnBottom)) {
                if (TabListView.isShowing()) {
                    TabListView.dismiss();
                    // Returning true consumes the gesture that closed the list, so children do not
                    // also receive it.
                    return true;
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (TabListView.isShowing()) {
                TabListView.dismiss();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - mDownY;
            Log.d(TAG, "onInterceptTouchEvent dy: " + dy);
            // Moves of 30 pixels or less are ignored. For example, down at y=500 and up at y=450
            // gives dy=-50, which reports scrollUp=true. A listener must be set before such a
            // swipe reaches this point.
            if (Math.abs(dy) > 30) {
                mScrollListener.onScrollVertical(dy < 0);
            }
        }
        return super.onInterceptTouchEvent(event);
    }


    public interface ScrollListener {
        void onScrollVertical(boolean scrollUp);
    }
}
