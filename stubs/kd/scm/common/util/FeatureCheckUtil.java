/*
 * 许可校验的替身：这里没有许可服务器，总是拒绝（hasLicense 为 false，licenseMsg 说明原因）。
 * 没有任何密钥、开关或设置能通过它。
 */
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

public class FeatureCheckUtil {
    public static Map<String, Object> checkScFeature() {
        Map<String, Object> result = new HashMap<>(2);
        result.put("hasLicense", Boolean.FALSE);
        result.put("licenseMsg", "未获得供应商协同的许可，请联系管理员。");
        return result;
    }
}
