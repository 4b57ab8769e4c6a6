/* 苍穹（Kingdee Cosmic）替身：实体状态，给出脏属性。 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {
    private final Set<String> dirty;

    DataEntityState(Set<String> dirty) {
        this.dirty = dirty;
    }

    public List<IDataEntityProperty> GetDirtyProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        for (String name : dirty) {
            properties.add(() -> name);
        }
        return properties;
    }
}
