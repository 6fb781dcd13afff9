/*
 * Hosts a BookmarkFragment in activity mode, passes every key press to it, and closes when the
 * fragment posts a REQUEST_DO_FINISH result.
 */
package jp.co.draratro.mc.browser.bookmark;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;

public class BookmarkActivity extends BaseActivity implements FragmentResultListener {
    /**
     * Typed as Fragment but cast to BookmarkFragment in onKeyDown, so it must always hold a
     * BookmarkFragment.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        mFragment = BookmarkFragment.newInstance(BookmarkFragment.MODE_ACTIVITY);
        getSupportFragmentManager().beginTransaction().replace(R.id.fr_bookmark, mFragment).commit();

        /**
         *  Listen for results sent by the fragment
         */
        getSupportFragmentManager().setFragmentResultListener(BookmarkFragment.REQUEST_DO_FINISH, this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mFragment != null) {
            ((BookmarkFragment) mFragment).onKeyDownChild(keyCode, event);
        }
        // Returning true marks every key as handled, so the default Back handling never runs and
        // closing happens only through the fragment's result.
        return true;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
//      Close the activity when the fragment asks for it
        if (requestKey.equals(BookmarkFragment.REQUEST_DO_FINISH)) {
            finish();
        }
    }
}
