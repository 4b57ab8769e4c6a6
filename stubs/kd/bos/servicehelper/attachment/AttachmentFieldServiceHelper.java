/* 苍穹（Kingdee Cosmic）替身：附件字段的附件保存为存储里的 bd_attachment，页面的临时附件再关联到单据。 */
package kd.bos.servicehelper.attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.orm.query.QFilter;

public class AttachmentFieldServiceHelper {
    public static List<DynamicObject> saveAttachments(String entityNum, String pageId, List<Map<String, Object>> attachments) {
        List<DynamicObject> saved = new ArrayList<>(attachments.size());
        for (Map<String, Object> file : attachments) {
            DynamicObject attachment = new DynamicObject(new DynamicObjectType("bd_attachment"));
            file.forEach(attachment::set);
            attachment.set("entityNum", entityNum);
            attachment.set("pageId", pageId);
            attachment.set("interId", "");
            Host.save(attachment);
            saved.add(attachment);
        }
        return saved;
    }

    /** 参数为 JSON {PkId, PageId}：该页面尚未关联的附件关联到单据 PkId。 */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String param) {
        Map<String, Object> map = SerializationUtils.fromJsonString(param, Map.class);
        QFilter filter = new QFilter("pageId", "=", map.get("PageId")).and(new QFilter("interId", "=", ""));
        for (DynamicObject attachment : BusinessDataServiceHelper.load("bd_attachment", "id", new QFilter[] {filter})) {
            attachment.set("interId", map.get("PkId"));
            Host.save(attachment);
        }
    }
}
