/*
 * Tests the consult dialog and the effects of a successful consult. The dialog's checks are
 * permission first, then the opinion and files. A confirmed consult saves the files into a new
 * attachment row, moves the bill to status D and dispatches file and operation syncs to conm,
 * whether started from a list or from a bill form.
 */
package kd.scm.scc.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 	磋商：磋商界面的校验，磋商结果从列表和单据界面保存并同步到合同
 * 
 */
public class SccConsultPluginTest extends SccTestSupport {

    /**
     * Confirming without permission adds only a permission tip. After the grant, the tips follow
     * what is missing. The first dialog, already filled in, then succeeds, and only that success
     * moves the status from B to D.
     */
    @Test
    public void consultDialogNeedsPermissionFilesAndOpinion() {
        Object pk = bill("scc_purchase").getPkValue();
        ListView list = openList("scc_purchase");
        list.selectRows(pk);
        FormView dialog = consult(list, "交货期请延后两周。", "说明.docx");
        FormShowParameter parameter = dialog.getFormShowParameter();
        assertEquals("scc_contract_negotiation", parameter.getFormId());
        assertEquals(ShowType.Modal, parameter.getOpenStyle().getShowType());
        assertEquals("scc_purchase", parameter.getCustomParams().get("entityname"));

        // This dialog has no files and an empty opinion. Its first OK, before the grant, adds the
        // permission tip at index 0.
        FormView empty = consult(list, "");
        grantConsult("scc_purchase");
        empty.click("btnok");
        empty.getModel().setValue("consultopinion", "交货期请延后两周。");
        empty.click("btnok");
        // An opinion made only of blanks counts as empty, so with a file uploaded only the opinion
        // tip appears.
        empty.getModel().setValue("consultopinion", "  ");
        empty.upload("attachmentpanelap", file("说明.docx"));
        empty.click("btnok");
        assertEquals(Arrays.asList("请先填写磋商意见和上传附件。", "请先上传附件。", "请先填写磋商意见。"), empty.tips.subList(1, 4));
        assertEquals("无磋商权限，请联系管理员。", dialog.tips.get(0));
        assertFalse(dialog.closed || empty.closed);
        assertEquals("B", BusinessDataServiceHelper.loadSingle(pk, "scc_purchase").getString("confirmstatus"));

        dialog.click("btnok");
        assertTrue(dialog.closed);
        assertEquals("D", BusinessDataServiceHelper.loadSingle(pk, "scc_purchase").getString("confirmstatus"));
    }

    /**
     * Runs once per bill type. DISPATCHED is cleared by hand at the start of each pass, so the
     * second entity's checks see only its own calls.
     */
    @Test
    public void consultFromListSavesFilesStatusAndSyncsToConm() {
        String[][] bills = {{"scc_purchase", "conm_purcontract"}, {"scc_supplement", "conm_supplement"}};
        for (String[] entity : bills) {
            Host.DISPATCHED.clear();
            Object pk = bill(entity[0], "attachmentcount", 2, "attachentry", row("A", false, "合同.pdf"),
                    "attachentry", row("B", false, "资质.pdf")).getPkValue();
            grantConsult(entity[0]);
            ListView list = openList(entity[0]);
            list.selectRows(pk);
            assertTrue(consult(list, "交货期请延后两周。", "说明.docx", "报价单.xlsx").closed);

            DynamicObject saved = BusinessDataServiceHelper.loadSingle(pk, entity[0]);
            // 2 existing files plus 2 consult files gives 4.
            assertEquals(4, saved.getInt("attachmentcount"));
            assertEquals("D", saved.getString("confirmstatus"));
            assertEquals(USER, saved.get("confirmer"));
            assertNotNull(saved.get("confirmdate"));
            DynamicObjectCollection rows = saved.getDynamicObjectCollection("attachentry");
            assertEquals(3, rows.size());
            DynamicObject row = rows.get(2);
            assertEquals("B", row.getString("filesource"));
            assertTrue(row.getBoolean("isconsult"));
            assertEquals("交货期请延后两周。", row.getString("remark"));
            assertEquals("说明.docx;报价单.xlsx", row.getString("attachname"));
            assertEquals(USER, row.get("uploader_id"));
            assertNotNull(row.get("uploadtime"));
            // Each consult file's bd_attachment has interId set to the bill's primary key as a
            // string.
            HashSet<Object> fileIds = new HashSet<Object>();
            for (DynamicObject file : row.getDynamicObjectCollection("attachment")) {
                fileIds.add(file.get("fbasedataid_id"));
                assertEquals(pk.toString(), BusinessDataServiceHelper.loadSingle(file.get("fbasedataid_id"), "bd_attachment").getString("interId"));
            }
            assertEquals(2, fileIds.size());

            assertEquals(2, Host.DISPATCHED.size());
            // fileSync arguments: [0] the conm entity, [1] the source bill id, [2] "attachSync",
            // [3] the user, [5] the list of file infos.
            Object[] fileSync = (Object[]) Host.DISPATCHED.get(0)[4];
            assertEquals(Arrays.asList("fileSync", entity[1], 9001L, "attachSync", USER),
                    Arrays.asList(Host.DISPATCHED.get(0)[3], fileSync[0], fileSync[1], fileSync[2], fileSync[3]));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> fileInfos = (List<Map<String, Object>>) fileSync[5];
            // There are two infos, one for the existing supplier row and one for the consult row.
            // The purchaser row is not among them.
            assertEquals(2, fileInfos.size());
            assertEquals(USER, fileInfos.get(0).get("uploader"));
            Map<String, Object> consultInfo = fileInfos.get(1);
            assertEquals(fileIds, consultInfo.get("attachIds"));
            assertNotEquals(0L, consultInfo.get("mappingId"));
            // The mapping ids sent in the sync are the ones stored back on the saved supplier and
            // consult rows.
            assertEquals(Arrays.asList(fileInfos.get(0).get("mappingId"), consultInfo.get("mappingId")),
                    Arrays.asList(rows.get(1).get("mappingid"), row.get("mappingid")));
            // isconsult is sent as the string "true", not as a boolean.
            assertEquals(Arrays.asList("说明.docx;报价单.xlsx", "交货期请延后两周。", "true", USER), Arrays.asList(consultInfo.get("attachName"),
                    consultInfo.get("remark"), consultInfo.get("isconsult"), consultInfo.get("uploader")));
            // operateInfoSync arguments: [0] the conm entity, [1] an array starting with the
            // source bill id, [2] "consult".
            Object[] operateSync = (Object[]) Host.DISPATCHED.get(1)[4];
            assertEquals(Arrays.asList("operateInfoSync", entity[1], 9001L, "consult"),
                    Arrays.asList(Host.DISPATCHED.get(1)[3], operateSync[0], ((Object[]) operateSync[1])[0], operateSync[2]));
        }
    }

    /**
     * Closing the dialog without confirming leaves status B and dispatches nothing. A confirmed
     * consult from the bill form appends row 1 after the one existing row and refreshes the form
     * once.
     */
    @Test
    public void consultFromBillFormSavesAndRefreshes() {
        Object pk = bill("scc_change", "attachentry", row("B", false, "资质.pdf")).getPkValue();
        grantConsult("scc_change");
        FormView form = openBill("scc_change", pk, false, "scc");
        form.doOperation("consult");
        form.shownForms.get(0).close();
        assertEquals("B", BusinessDataServiceHelper.loadSingle(pk, "scc_change").getString("confirmstatus"));
        assertTrue(Host.DISPATCHED.isEmpty());

        assertTrue(consult(form, "请确认付款条款。", "条款.docx").closed);
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(pk, "scc_change");
        assertEquals("D", saved.getString("confirmstatus"));
        assertEquals("请确认付款条款。", saved.getDynamicObjectCollection("attachentry").get(1).getString("remark"));
        assertEquals(2, Host.DISPATCHED.size());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> fileInfos = (List<Map<String, Object>>) ((Object[]) Host.DISPATCHED.get(0)[4])[5];
        assertEquals(fileInfos.get(1).get("mappingId"), saved.getDynamicObjectCollection("attachentry").get(1).get("mappingid"));
        assertEquals(Arrays.asList("refresh"), form.invokedOperations);
    }

    /**
     * Grants the consult permission to the test user and org for the given entity under the
     * plugin's app.
     */
    private static void grantConsult(String entity) {
        Host.grant(USER, ORG, SccNegotiateEditPlugin.APPID, entity, SccNegotiateEditPlugin.CONSULTPERMID);
    }
}
