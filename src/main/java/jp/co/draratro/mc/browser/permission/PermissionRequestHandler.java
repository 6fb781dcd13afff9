/*
 * Wraps one WebView PermissionRequest and keeps three parallel arrays indexed like its resources:
 * an Android permission name, a stored-answer type from PermissionUtil, and an Android check
 * result set by callers. dbPermissionCheck compares the request with the answers in
 * BrowserPermissionDBOperator's map to decide whether to grant, deny or ask. makeRequestString
 * builds the prompt text. grant or deny answer the request once and record the answer for the
 * origin's host.
 */
package jp.co.draratro.mc.browser.permission;

import android.webkit.PermissionRequest;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.PermissionBean;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.PermissionUtil;

public class PermissionRequestHandler {
    private final static String TAG = "PermissionRequestHandle";
    private final PermissionRequest mPermissionRequest;
    private final String[] mAndroidPermissionArray;
    private final String[] mPermissionDbTypeArray;
    private final int[] mAndroidPermissionCheckResult;
    /**
     * Set by the first grant or deny so any later call returns at once; the request is answered
     * only once.
     */
    private boolean mHasBeenHandled = false;
    public PermissionRequestHandler(PermissionRequest permissionRequest) {
        mPermissionRequest = permissionRequest;
        this.mAndroidPermissionArray = new String[mPermissionRequest.getResources().length];
        this.mPermissionDbTypeArray = new String[mPermissionRequest.getResources().length];
        // Filled only through setAndroidPermissionCheckResult; entries stay 0 until set.
        this.mAndroidPermissionCheckResult = new int[mPermissionRequest.getResources().length];
        for (int i = 0; i < mPermissionRequest.getResources().length; i++) {
            this.mAndroidPermissionArray[i] = PermissionUtil.castWebkitP2AndroidP(mPermissionRequest.getResources()[i]);
            this.mPermissionDbTypeArray[i] = PermissionUtil.castWebKitPermission2DbType(mPermissionRequest.getResources()[i]);
        }
    }

    /**
     * Grants every resource of the request, then stores a grant for each resource whose stored
     * type is non-null. Resources with a null type are granted but not saved.
     */
    public void grant() {
        Log.d(TAG, "grant: ");
        if (mHasBeenHandled) {
            return;
        }
        Log.d(TAG, "grant: " + Thread.currentThread());
        this.mPermissionRequest.grant(this.mPermissionRequest.getResources());
        for (String dbPermission : mPermissionDbTypeArray) {
            if (dbPermission != null){
                BrowserPermissionDBOperator.getInstance().updatePermission(this.mPermissionRequest.getOrigin().getHost(), dbPermission, true);
            }
        }
        mHasBeenHandled = true;
    }

    public void deny() {
        if (mHasBeenHandled) {
            return;
        }
        Log.d(TAG, "deny: " + Thread.currentThread());
        this.mPermissionRequest.deny();
        for (String dbPermission : mPermissionDbTypeArray) {
            if (dbPermission != null) {
                BrowserPermissionDBOperator.getInstance().updatePermission(this.mPermissionRequest.getOrigin().getHost(), dbPermission,false);
            }
        }
        mHasBeenHandled = true;
    }

    public boolean isGeo() {
        // True only for a request whose one resource is WEBKIT_GEO, the shape GeoPermissionRequest
        // produces.
        if (this.mPermissionRequest.getResources().length == 1 &&
                this.mPermissionRequest.getResources()[0].equals("WEBKIT_GEO")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Positions match those of the request's getResources().
     */
    public String getAndroidPermissionAt(int position) {
        return mAndroidPermissionArray[position];
    }

    public String getDbPermissionAt(int position) {
        return mPermissionDbTypeArray[position];
    }

    public PermissionRequest getPermissionRequest() {
        return mPermissionRequest;
    }

    public void setAndroidPermissionCheckResult(int position, int permissionCheckResult) {
        this.mAndroidPermissionCheckResult[position] = permissionCheckResult;
    }

    public int getAndroidPermissionCheckResultAt(int position) {
        return mAndroidPermissionCheckResult[position];
    }

    // returns 0 for full grant, -1 for full deny, 1 when the dialog has to be shown
    public int dbPermissionCheck() {
        // MIDI sysex and protected media resources count as allowed without a lookup. Any other
        // resource must already have a stored answer, or the method returns 1 at once.
        int allowCount = 0;
        int denyCount = 0;
        String webHost = this.getPermissionRequest().getOrigin().getHost();
        PermissionBean permissionBean = BrowserPermissionDBOperator.getInstance().getPermissionMap().get(webHost);
        String[] dbPermissionArray = this.getPermissionRequest().getResources();
        for (int i = 0; i < dbPermissionArray.length; i++) {

            if(dbPermissionArray[i].equals(PermissionRequest.RESOURCE_MIDI_SYSEX) || dbPermissionArray[i].equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)){
                allowCount++;
                Log.d(TAG, "dbPermissionCheck: grant MIDI/DRM");
                continue;
            }

            // A site with no stored answer for this kind is asked.
            if (permissionBean == null || !permissionBean.getRequestedPermissions().contains(getDbPermissionAt(i))) {
                return 1;
            }
            if (permissionBean.getPermissionStatus(getDbPermissionAt(i))) {
                allowCount++;
                Log.d(TAG, "dbPermissionCheck grant count: " + allowCount);
            } else {
                denyCount++;
                Log.d(TAG, "dbPermissionCheck deny count: " + denyCount);
            }
        }
        // Only an all-grant or all-deny outcome is final. With two resources, one stored grant and
        // one stored denial, allowCount 1 and denyCount 1 are both below 2, so 1 is returned and
        // the user is asked.
        if ((!(denyCount == 0) && denyCount < dbPermissionArray.length) ||
                (!(allowCount == 0) && allowCount < dbPermissionArray.length) ) {
            Log.d(TAG, "dbPermissionCheck part grant of part deny");
            return 1;

        } else if (denyCount == dbPermissionArray.length) {
            Log.d(TAG, "dbPermissionCheck: full deny");
            return -1;
        } else if (allowCount == dbPermissionArray.length) {
            Log.d(TAG, "dbPermissionCheck: full grant");
            return 0;
        }
        return -1;
    }

    public String makeRequestString() {
        String webHost = this.mPermissionRequest.getOrigin().getHost();
        StringBuilder permissionString = new StringBuilder();
        for (int i = 0; i < this.mPermissionRequest.getResources().length; i++) {
            // Resources with no stored type, such as protected media, have no label to show.
            if (mPermissionDbTypeArray[i] == null) {
                continue;
            }
            // Labels are joined with a comma and space, so two labelled resources give "first,
            // second". That list and the origin host fill the arguments of R.string.request.
            if (permissionString.length() != 0) {
                permissionString.append(", ");
            }
            permissionString.append(PermissionUtil.castDbType2RequestString(mPermissionDbTypeArray[i]));
        }
        String requestString = App.getInstance().getString(R.string.request, webHost, permissionString);
        Log.d(TAG, "makeRequestString: " + requestString);
        return requestString;

    }

}
