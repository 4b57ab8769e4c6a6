/* 苍穹（Kingdee Cosmic）替身：跨应用服务调用；被调的 conm 应用不在这里，调用记在 Host.DISPATCHED。 */
package kd.bos.servicehelper;

import kd.bos.host.Host;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Host.DISPATCHED.add(new Object[] {cloudId, appId, serviceName, methodName, params});
        // Only records the call and returns null, whereas the platform's helper runs the named
        // service in the target app and returns its result.
        return null;
    }
}
