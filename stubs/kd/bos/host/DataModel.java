/* 苍穹（Kingdee Cosmic）宿主的替身：表单的数据模型，改字段值时通知插件（beginInit 到 endInit 之间不通知）。 */
package kd.bos.host;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    DynamicObject dataEntity;
    private boolean initializing;

    DataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    /** 用户改表头字段。 */
    public void setValue(String name, Object value) {
        setValue(null, 0, name, value);
    }

    /** 用户改字段：entryKey 为空时改表头，否则改该分录的第 row 行。 */
    public void setValue(String entryKey, int row, String name, Object value) {
        DynamicObject target = entryKey == null ? dataEntity : getEntryRowEntity(entryKey, row);
        target.set(name, value);
        if (!initializing) {
            PropertyChangedArgs e = new PropertyChangedArgs(this, () -> name, new ChangeData(row, value));
            view.plugins.forEach(plugin -> plugin.propertyChanged(e));
        }
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }
}
