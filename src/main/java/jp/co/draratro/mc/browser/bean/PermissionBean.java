/*
 * Records, for one web host, which permissions were granted or denied. The map is created on the
 * first setPermission call. Permissions that were never set, or set on a bean with no map, read as
 * false.
 */
package jp.co.draratro.mc.browser.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PermissionBean {

    private String webHost;
    private Map<String, Boolean> permissionMap;

    public PermissionBean(String webHost) {
        this.webHost = webHost;
    }

    public void setPermission(String permission, boolean status) {
        if (permissionMap == null) {
            permissionMap = new HashMap<>();
        }
        // Whether the key exists or not, the result is the same: the permission ends up mapped to
        // the new status.
        if (permissionMap.containsKey(permission)) {
            permissionMap.replace(permission, status);
        } else {
            permissionMap.put(permission, status);
        }
    }

    public boolean getPermissionStatus(String permission) {
        if (permissionMap == null) {
            return false;
        }
        if (permissionMap.containsKey(permission)) {
            // Boolean.TRUE.equals also turns a null value into false.
            return Boolean.TRUE.equals(permissionMap.get(permission));
        } else {
            return false;
        }
    }

    public Set<String> getRequestedPermissions() {
        // Call setPermission at least once first, since the map only exists after that call.
        return permissionMap.keySet();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PermissionBean that = (PermissionBean) o;
        if (!Objects.equals(webHost, that.webHost)) return false;
        // Equality needs both the host and the whole map to match; two beans for one host with no
        // permissions set both hold null maps and compare equal.
        return Objects.equals(permissionMap, that.permissionMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(webHost, permissionMap);
    }
}
