/* 苍穹（Kingdee Cosmic）替身：把业务数据保存到宿主的内存存储。 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject data : dataEntities) {
            Host.save(data);
        }
    }
}
