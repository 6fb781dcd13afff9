package jp.co.draratro.mc.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric records activities started for a result, but not those started with
 * startActivityIfNeeded; the system starts those the same way when another activity is the target.
 */
@Implements(Activity.class)
public class ShadowStartIfNeededActivity extends ShadowActivity {
    @RealObject
    private Activity mActivity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        mActivity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
