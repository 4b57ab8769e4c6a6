/* 苍穹（Kingdee Cosmic）替身：表单的主实体类型。 */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Host;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Host.entityType(entityNumber);
    }
}
