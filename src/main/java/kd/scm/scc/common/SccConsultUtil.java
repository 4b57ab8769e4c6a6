/*
 * Supports the consult flow: it copies attachment-panel data into attachment-field form, appends a
 * single consult row to a bill's attachentry collection, and maps each collaboration bill entity
 * to its contract source entity and source-id field. The map is filled once in the static block
 * and never written to after that.
 */
package kd.scm.scc.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 	磋商工具：磋商附件写入协同附件分录，以及协同单据对应的合同源单
 * 
 */
public class SccConsultUtil {

    /** 协同单据 -> {源单实体, 源单id字段} */
    private static final Map<String, String[]> SRC_BILLS = new HashMap<String, String[]>();

    static {
        SRC_BILLS.put("scc_purchase", new String[] {"conm_purcontract", "srcbillid"});
        SRC_BILLS.put("scc_change", new String[] {"conm_purchange", "srcbillid"});
        SRC_BILLS.put("scc_supplement", new String[] {"conm_supplement", "srcbillid"});
    }

    /**
     * 	附件面板的附件转为附件字段的附件
     */
    public static Map<String, Object> transAttaPanel2AttaField(Map<String, Object> attaPanelMap, String attaFieldKey, String entityId) {
        // The panel map's entries are copied into a new map, and entityNum and attKey are added
        // after the copy, so they replace any same-named keys. The input map itself is left
        // unchanged.
        Map<String, Object> attaFieldMap = new HashMap<String, Object>();
        attaFieldMap.putAll(attaPanelMap);
        attaFieldMap.put("entityNum", entityId);
        attaFieldMap.put("attKey", attaFieldKey);
        return attaFieldMap;
    }

    /**
     * 	磋商附件新增一行协同附件分录：供应商上传（B），磋商生成，磋商意见为备注
     */
    public static void bindDataToAttachEntry(Map<String, Object> returnMap, DynamicObject data, String attachKey, List<DynamicObject> attaList) {
        // The new row is appended after the existing rows, so with two rows already present it
        // becomes row index 2.
        DynamicObjectCollection attachentry = data.getDynamicObjectCollection("attachentry");
        DynamicObject entry = new DynamicObject(new DynamicObjectType("attachentry"));
        DynamicObjectCollection attachments = entry.getDynamicObjectCollection(attachKey);
        StringBuilder attachName = new StringBuilder();
        // Every file goes into the same row. The names are joined with ";", so "说明.docx" and
        // "报价单.xlsx" become "说明.docx;报价单.xlsx". An empty list gives a row with no files and an
        // empty name.
        for (DynamicObject atta : attaList) {
            DynamicObject attachment = new DynamicObject(new DynamicObjectType(attachKey));
            attachment.set("fbasedataid", atta);
            attachments.add(attachment);
            if (attachName.length() > 0) {
                attachName.append(";");
            }
            attachName.append(atta.getString("name"));
        }
        entry.set("attachname", attachName.toString());
        entry.set("uploadtime", TimeServiceHelper.now());
        entry.set("uploader_id", RequestContext.get().getCurrUserId());
        entry.set("filesource", "B");
        entry.set("isconsult", true);
        // The remark comes from the consultOpinion key and is null if the map lacks that key.
        // mappingid starts at 0 until the sync gives the row its own id.
        entry.set("remark", returnMap.get("consultOpinion"));
        entry.set("mappingid", 0L);
        attachentry.add(entry);
    }

    public static String getSrcEntityName(String entityId) {
        // An entity missing from the map gets null from the lookup, and indexing that null throws
        // NullPointerException. The same holds for getSrcIdName.
        return SRC_BILLS.get(entityId)[0];
    }

    public static String getSrcIdName(String entityId) {
        return SRC_BILLS.get(entityId)[1];
    }
}
