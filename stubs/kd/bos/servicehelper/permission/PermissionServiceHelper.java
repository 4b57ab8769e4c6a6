/* 苍穹（Kingdee Cosmic）替身：功能权限校验，按宿主的授予回答：1 有权限，0 无。 */
package kd.bos.servicehelper.permission;

import kd.bos.host.Host;

public class PermissionServiceHelper {
    public static int checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        return Host.granted(userId, orgId, appId, entityNum, permItemId) ? 1 : 0;
    }
}
