/*
 * Reports whether any pbd_apiconfig record has type CQ and is enabled, loading only the id field
 * of the matching records.
 */
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 	接口配置工具
 * 
 */
public class ApiConfigUtil {

    /**
     * 	是否有启用的苍穹（CQ）采购方接口配置（pbd_apiconfig）
     */
    public static boolean hasCQScmConfig() {
        QFilter filter = new QFilter("type", "=", "CQ").and(new QFilter("enable", "=", true));
        return BusinessDataServiceHelper.load("pbd_apiconfig", "id", new QFilter[] {filter}).length > 0;
    }
}
