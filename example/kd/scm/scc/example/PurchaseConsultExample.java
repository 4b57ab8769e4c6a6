/*
 * Runs the supplier consult flow from start to finish against the host. It first saves a
 * business-partner user with consult permission and a pending purchase agreement that carries two
 * attachment rows. It then opens the agreement list, selects that bill and runs the consult
 * operation: one confirm with nothing filled in, then one with two uploaded files and an opinion.
 * Last, it reloads the bill and prints its confirm status, attachment count and attachment rows,
 * plus every call the host dispatched to conm. The partner user and the grant are set up before
 * the list loads, because the list filter and the consult check use them.
 */
package kd.scm.scc.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.scc.formplugin.SccNegotiateEditPlugin;

/**
 * 	示例：扮演苍穹宿主，供应商在采购协议列表上对一张协议发起磋商
 * 
 */
public class PurchaseConsultExample {

    public static void main(String[] args) {
        // 当前用户 1001（组织 2001）属于商务伙伴 3001，有磋商权限
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setOrgId(2001L);
        // This record links user 1001 to partner 3001. The list keeps only bills whose
        // bizpartner_id is among the current user's partners.
        DynamicObject partnerUser = new DynamicObject(new DynamicObjectType("bd_bizpartneruser"));
        partnerUser.set("user_id", 1001L);
        partnerUser.set("bizpartner_id", 3001L);
        SaveServiceHelper.save(new DynamicObject[] {partnerUser});
        // Without this grant, pressing OK in the consult dialog only shows a no-permission tip and
        // leaves the bill unchanged.
        Host.grant(1001L, 2001L, SccNegotiateEditPlugin.APPID, "scc_purchase", SccNegotiateEditPlugin.CONSULTPERMID);

        // 采购方推来的采购协议：一行采购方附件（A），一行供应商在单据上传的附件（B）
        DynamicObject bill = new DynamicObject(MetadataServiceHelper.getDataEntityType("scc_purchase"));
        bill.set("billno", "CGXY-2026-0001");
        bill.set("bizpartner_id", 3001L);
        // Confirm status B is the pending state. A successful consult moves it to D. Valid status
        // A means unvalidated.
        bill.set("confirmstatus", "B");
        bill.set("validstatus", "A");
        // The source bill id is what the conm sync calls carry as the contract bill id.
        bill.set("srcbillid", 9001L);
        // The count of 2 matches the two rows added below. Consulting with two more files raises
        // it to 4.
        bill.set("attachmentcount", 2);
        bill.getDynamicObjectCollection("attachentry").add(attachRow("A", 5001L, "采购合同.pdf"));
        bill.getDynamicObjectCollection("attachentry").add(attachRow("B", 1001L, "资质证明.pdf"));
        SaveServiceHelper.save(new DynamicObject[] {bill});

        // The licence check refuses the open, so shown is false and cancelMessage holds the
        // licence text.
        ListView list = Host.openList("scc_purchase");
        System.out.println("打开采购协议列表：" + (list.shown ? "已打开" : list.cancelMessage));

        // 以下在许可校验之后
        list.loadData();
        System.out.println("列表过滤：" + list.filters + "，单据 " + list.rows.size() + " 张");
        // Exactly one row must be selected. With several rows selected, consult only gives a
        // single-row tip.
        list.selectRows(bill.getPkValue());
        list.doOperation("consult");
        // The consult dialog is the first and only form shown from this list.
        FormView dialog = list.shownForms.get(0);
        // With no file and no opinion, OK only adds a tip asking for both, and the dialog stays
        // open.
        dialog.click("btnok");
        System.out.println("未上传、未填意见就确定：" + dialog.tips);
        dialog.upload("attachmentpanelap", file("磋商说明.docx", 20480));
        dialog.upload("attachmentpanelap", file("报价单.xlsx", 8192));
        dialog.getModel().setValue("consultopinion", "交货期请延后两周。");
        // This confirm succeeds: it saves the consult row, sets the status, dispatches the syncs
        // and closes the dialog.
        dialog.click("btnok");
        System.out.println("磋商界面已关闭：" + dialog.closed);

        // The reloaded bill should show confirm status D and count 4. It should have a third row
        // with source B, isconsult true, the opinion as remark and a mapping id taken from the
        // sync.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "scc_purchase");
        System.out.println("确认状态：" + saved.getString("confirmstatus") + "，附件数：" + saved.getInt("attachmentcount"));
        for (DynamicObject row : saved.getDynamicObjectCollection("attachentry")) {
            System.out.println("协同附件：来源 " + row.getString("filesource") + "，磋商 " + row.getBoolean("isconsult")
                    + "，" + row.getString("attachname") + "，备注 " + row.getString("remark") + "，映射 " + row.get("mappingid"));
        }
        // Each dispatched entry keeps the operation name at index 3 and its argument array at
        // index 4. A consult yields fileSync followed by operateInfoSync.
        for (Object[] call : Host.DISPATCHED) {
            System.out.println("发往 conm：" + call[3] + " " + Arrays.deepToString((Object[]) call[4]));
        }
    }

    /**
     * The bd_attachment record is saved first, so the row's attachment item points at a stored
     * record. Every row built here has isconsult false and mappingid 0.
     */
    private static DynamicObject attachRow(String filesource, long uploaderId, String fileName) {
        DynamicObject attachment = new DynamicObject(new DynamicObjectType("bd_attachment"));
        attachment.set("name", fileName);
        attachment.set("uid", "uid-" + fileName);
        SaveServiceHelper.save(new DynamicObject[] {attachment});
        DynamicObject item = new DynamicObject(new DynamicObjectType("attachment"));
        item.set("fbasedataid", attachment);
        DynamicObject row = new DynamicObject(new DynamicObjectType("attachentry"));
        row.getDynamicObjectCollection("attachment").add(item);
        row.set("attachname", fileName);
        row.set("filesource", filesource);
        row.set("isconsult", false);
        row.set("uploadtime", TimeServiceHelper.now());
        row.set("uploader_id", uploaderId);
        row.set("mappingid", 0L);
        return row;
    }

    /**
     * Builds the map an attachment-panel upload takes: file name, size, an upload uid and a
     * temporary url, all derived from the name.
     */
    private static Map<String, Object> file(String name, int size) {
        Map<String, Object> file = new HashMap<String, Object>();
        file.put("name", name);
        file.put("size", size);
        file.put("uid", "rc-upload-" + name);
        file.put("url", "tempfile/" + name);
        return file;
    }
}
