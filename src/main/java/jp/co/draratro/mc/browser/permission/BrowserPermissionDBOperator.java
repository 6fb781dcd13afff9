/*
 * Keeps per-host permission answers in the "Permission" table and mirrors them in a host-keyed map
 * of PermissionBean objects, held by one shared instance. updatePermissionMap loads table rows
 * into the map, updatePermission writes one host and kind to both table and map, and removeWebHost
 * and clearPermissionTable delete from both. getPermissionMap and getPopupWindowStatus read only
 * the map, while getWebHostPermissionBean reads the table directly. Grants are stored as 0 and
 * denials as -1.
 */
package jp.co.draratro.mc.browser.permission;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.bean.PermissionBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.utils.Log;

public class BrowserPermissionDBOperator {
    private final static String TAG = "BrowserPermissionDBOper";
    /**
     * Built on the first use of the class, and the constructor hands App.getInstance() to the
     * helper, so the application object must be ready by the first getInstance call.
     */
    private static final BrowserPermissionDBOperator INSTANCE = new BrowserPermissionDBOperator();
    private BrowserDBHelper mDbHelper;
    /**
     * Host name to that host's answers; getPermissionMap hands out this same map object.
     */
    private Map<String, PermissionBean> mPermissionMap = new HashMap<>();

    private BrowserPermissionDBOperator() {
        mDbHelper = BrowserDBHelper.getInstance(App.getInstance());
    }

    public static BrowserPermissionDBOperator getInstance() {
        return INSTANCE;
    }

    /**
     * Merges every row into the map without clearing it first, so entries already present stay
     * unless a row overwrites the same host and kind. An empty table leaves the map as it is.
     */
    public void updatePermissionMap() {
        Log.d(TAG, "updatePermissionMap: ");
        Cursor cursor = mDbHelper.query("Permission", null, null,
                null, null, null, null);
        int hostNameId = cursor.getColumnIndex("webHost");
        int permissionId = cursor.getColumnIndex("permission");
        int grantedId = cursor.getColumnIndex("granted");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String host = cursor.getString(hostNameId);
                String permission = cursor.getString(permissionId);
                PermissionBean permissionBean;
                // a stored value of 0 means granted
                boolean granted = cursor.getInt(grantedId) == 0;
                // Rows for one host fill one bean: rows (a, camera) and (a, mic) give a single
                // bean for a that holds both kinds.
                if (mPermissionMap.containsKey(host)) {
                    permissionBean = mPermissionMap.get(host);
                    permissionBean.setPermission(permission, granted);
                } else {
                    permissionBean = new PermissionBean(host);
                    permissionBean.setPermission(permission, granted);
                    mPermissionMap.put(host, permissionBean);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Exactly one matching row is updated in place, no matching row leads to an insert, and more
     * than one row only logs an error and changes nothing.
     */
    public void updatePermission(String webHost, String permission, boolean granted) {
        Log.d(TAG, "updatePermission: [" + permission + ":" + granted + "] for " + webHost);
        Cursor cursor = mDbHelper.query("Permission", null, "webHost =? AND permission =?",
                new String[] {webHost, permission}, null,
                null, null);
        int hostNameId = cursor.getColumnIndex("webHost");
        int permissionId = cursor.getColumnIndex("permission");
        int grantedId = cursor.getColumnIndex("granted");
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            String permissionStr = cursor.getString(permissionId);
            String hostNameStr = cursor.getString(hostNameId);
            int grantStr = cursor.getInt(grantedId);
            Log.d(TAG, "updatePermission webHost: [" + hostNameId + ","+ hostNameStr);
            Log.d(TAG, "updatePermission permission: [" + permissionId + ","+ permissionStr);
            Log.d(TAG, "updatePermission granted: [" + grantedId + ","+ grantStr);
            //dont't update the same data.
            if ((cursor.getInt(grantedId) == 0) == granted) {
                Log.d(TAG, "updatePermission no need to update");
                cursor.close();
                return;
            }
            ContentValues updatedValues = new ContentValues();
            // The inverse of the == 0 test used when reading: true becomes 0, false becomes -1.
            updatedValues.put("granted", granted ? 0 : -1);
            mDbHelper.update("Permission", updatedValues, "webHost =? AND permission =?",
                    new String[] {webHost, permission});
            // Relies on the map already holding a bean for this host, such as one loaded by
            // updatePermissionMap from the row just found.
            mPermissionMap.get(webHost).setPermission(permission, granted);
        } else if (cursor.getCount() <= 0) {
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("webHost", webHost);
            updatedValues.put("permission", permission);
            updatedValues.put("granted", granted ? 0 : -1);
            mDbHelper.insert("Permission", updatedValues);
            // Reuses the host's existing bean so kinds already stored for that host stay alongside
            // the new one.
            PermissionBean permissionBean = mPermissionMap.containsKey(webHost)
                    ? mPermissionMap.get(webHost) : new PermissionBean(webHost);
            permissionBean.setPermission(permission, granted);
            mPermissionMap.put(webHost, permissionBean);
        } else {
            Log.e(TAG, "updatePermission: more than one " + permission +"log for " + webHost);
        }
        cursor.close();
    }

    /**
     * Builds a fresh bean from the table and leaves the map untouched; returns null when the host
     * has no rows.
     */
    public PermissionBean getWebHostPermissionBean(String webHost) {
        Cursor cursor = mDbHelper.query("Permission", null, "webHost=?",
                new String[]{webHost}, null,
                null, null);
        int permissionId = cursor.getColumnIndex("permission");
        int grantedId = cursor.getColumnIndex("granted");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            PermissionBean permissionBean = new PermissionBean(webHost);
            do {
                permissionBean.setPermission(cursor.getString(permissionId), cursor.getInt(grantedId) == 0);
            } while (cursor.moveToNext());
            cursor.close();
            return permissionBean;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * The reload after the delete re-adds every remaining row, but this host no longer has any, so
     * it stays out of the map.
     */
    public void removeWebHost(String webHost) {
        mDbHelper.delete("Permission", "webHost=?",
                new String[] {webHost});
        mPermissionMap.remove(webHost);
        updatePermissionMap();
    }

    public Map<String, PermissionBean> getPermissionMap() {
        return mPermissionMap;
    }
    // return null if not used
    public Boolean getPopupWindowStatus(String host){
        // Looks only at the map, so callers must test the Boolean for null before treating it as a
        // yes or no.
        PermissionBean permissionBean = mPermissionMap.get(host);
        if(permissionBean == null){
            return null;
        }
        if(!permissionBean.getRequestedPermissions().contains("WEBKIT_POPUP_WINDOW")) {
            return null;
        }else {
            return permissionBean.getPermissionStatus("WEBKIT_POPUP_WINDOW");
        }
    }
    /**
     * Empties table and map together so later lookups in either find no host.
     */
    public void clearPermissionTable(){
        mDbHelper.delete("Permission", null, null);
        mPermissionMap.clear();
    }
}
