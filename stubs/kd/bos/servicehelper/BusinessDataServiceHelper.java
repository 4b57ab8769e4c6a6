/* 苍穹（Kingdee Cosmic）替身：从宿主的内存存储按主键或条件加载业务数据。 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Host.load(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return Host.load(type.getName(), pk);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Arrays.stream(pks).map(pk -> Host.load(type.getName(), pk)).toArray(DynamicObject[]::new);
    }

    /** 按条件加载；替身总是加载整个对象，selectProperties 不起作用。 */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Host.loadAll(entityName).stream()
                .filter(data -> Arrays.stream(filters).allMatch(filter -> filter.test(data)))
                .toArray(DynamicObject[]::new);
    }
}
