/*
 * Tests the list plugin. It covers the licence gate on lists and bill forms, the partner and
 * status filters, single-row checks for list operations, electronic signing, opening a bill in
 * upload mode, and the two hyperlinks that open the attachment and signed-attachment dialogs.
 */
package kd.scm.scc.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;

/**
 * 	列表：许可、过滤、操作校验、电子签名与上传附件、超链接、签署附件
 * 
 */
public class SccListPluginTest extends SccTestSupport {

    /**
     * openList asserts the refusal itself. A new bill opened from the scc app is refused too, and
     * the licence text appears once in its messages.
     */
    @Test
    public void licenceGateRefusesListsAndBillForms() {
        for (String entity : new String[] {"scc_purchase", "scc_supplement"}) {
            openList(entity);
            FormView newBill = openBill(entity, null, false, "scc");
            assertEquals(Collections.singletonList(LICENSE_MSG), newBill.messages);
        }
    }

    @Test
    public void listsKeepPartnerBillsInConfirmableStates() {
        // This is the status part of the filter as QFilter prints it. Statuses A through D pass,
        // and E passes only with billstatus C.
        String status = "confirmstatus in [A, B, C, D] or (confirmstatus = E and (billstatus = C)";
        String partner = "bizpartner_id in [" + PARTNER + "]";
        for (String entity : new String[] {"scc_purchase", "scc_change", "scc_supplement"}) {
            DynamicObject pending = bill(entity);
            // Five bills: pending; E approved and reviewed (C); E approved but review status A;
            // another partner (3002); E with billstatus A.
            DynamicObject reviewed = bill(entity, "confirmstatus", "E", "billstatus", "C", "reviewstatus", "C");
            DynamicObject unreviewed = bill(entity, "confirmstatus", "E", "billstatus", "C", "reviewstatus", "A");
            bill(entity, "bizpartner_id", 3002L);
            bill(entity, "confirmstatus", "E", "billstatus", "A", "reviewstatus", "C");
            ListView list = openList(entity);
            // scc_change has no review-status clause, so the bill with review status A stays
            // listed. Its filter list also shows the partner filter twice.
            if ("scc_change".equals(entity)) {
                assertEquals("[" + partner + ", " + partner + ", " + status + ")]", list.filters.toString());
                assertEquals(Arrays.asList(pending.getPkValue(), reviewed.getPkValue(), unreviewed.getPkValue()), pks(list.rows));
            } else {
                assertEquals("[" + partner + ", " + status + " and (reviewstatus in [C, E]))]", list.filters.toString());
                assertEquals(Arrays.asList(pending.getPkValue(), reviewed.getPkValue()), pks(list.rows));
            }
        }
    }

    @Test
    public void singleRowOperationsRefuseSeveralRowsAndUploadNeedsUnvalidatedBill() {
        for (String entity : new String[] {"scc_purchase", "scc_supplement"}) {
            Object unvalidated = bill(entity).getPkValue();
            Object validated = bill(entity, "validstatus", "B").getPkValue();
            ListView list = openList(entity);
            // With two rows selected, elecsign, uploadfile and consult each fail with the
            // single-row tip, and no form opens and no operation runs.
            list.selectRows(unvalidated, validated);
            assertFalse(list.doOperation("elecsign"));
            assertFalse(list.doOperation("uploadfile"));
            assertFalse(list.doOperation("consult"));
            list.selectRows(validated);
            assertFalse(list.doOperation("uploadfile"));
            assertEquals(Arrays.asList("只能选择一条数据进行操作。", "只能选择一条数据进行操作。", "只能选择一条数据进行操作。",
                    "生效状态为未生效才能上传附件。"), list.tips);
            assertTrue(list.shownForms.isEmpty());
            assertTrue(list.invokedOperations.isEmpty());
            list.selectRows(unvalidated);
            assertTrue(list.doOperation("uploadfile"));
        }
    }

    /**
     * elecsign invokes the sign operation. uploadfile opens the bill in a main-window tab in EDIT
     * status with uploadfile=view, and that opened form is itself refused by the licence check.
     */
    @Test
    public void listElecsignSignsAndUploadOpensBillInUploadMode() {
        for (String entity : new String[] {"scc_purchase", "scc_supplement"}) {
            Object pk = bill(entity).getPkValue();
            ListView list = openList(entity);
            list.selectRows(pk);
            assertTrue(list.doOperation("elecsign"));
            assertEquals(Collections.singletonList("sign"), list.invokedOperations);
            assertTrue(list.doOperation("uploadfile"));
            FormView form = list.shownForms.get(0);
            BillShowParameter parameter = (BillShowParameter) form.getFormShowParameter();
            assertEquals(entity, parameter.getFormId());
            assertEquals(ShowType.MainNewTabPage, parameter.getOpenStyle().getShowType());
            assertEquals(OperationStatus.EDIT, parameter.getStatus());
            assertEquals(pk, parameter.getPkId());
            assertEquals("view", parameter.getCustomParams().get("uploadfile"));
            assertEquals(LICENSE_MSG, form.cancelMessage);
        }
    }

    @Test
    public void hyperlinksOpenAttachmentsAndSignAttachments() {
        // Each entry pairs an entity with the attachment table name passed to the download dialog.
        // scc_supplement uses the same table as scc_purchase.
        String[][] tables = {{"scc_purchase", "t_scc_purchase_fj"}, {"scc_change", "t_scc_conpurchase_fj"}, {"scc_supplement", "t_scc_purchase_fj"}};
        for (String[] table : tables) {
            DynamicObject bill = bill(table[0], "attachentry", row("A", false, "合同.pdf"), "attachentry", row("B", false, "资质.pdf", "报价.xlsx"));
            ListView list = openList(table[0]);
            list.clickHyperLink("attachmentcount", bill.getPkValue());
            list.clickHyperLink("signattachmentcount", bill.getPkValue());
            assertEquals(2, list.shownForms.size());

            FormShowParameter attachments = list.shownForms.get(0).getFormShowParameter();
            assertEquals("scc_attachment_download", attachments.getFormId());
            assertEquals(ShowType.Modal, attachments.getOpenStyle().getShowType());
            // The ids follow row order and then file order within each row, and purchaser rows are
            // included.
            List<Object> ids = Arrays.asList(fileId(bill, 0, 0), fileId(bill, 1, 0), fileId(bill, 1, 1));
            assertEquals(ids, attachments.getCustomParams().get("v"));
            assertEquals(table[0], attachments.getCustomParams().get("entityNum"));
            assertEquals(table[1], attachments.getCustomParams().get("tableName"));

            FormShowParameter signAttachments = list.shownForms.get(1).getFormShowParameter();
            assertEquals("scc_signattach_download", signAttachments.getFormId());
            assertEquals(bill.getPkValue(), signAttachments.getCustomParams().get("billId"));
            assertEquals(table[0], signAttachments.getCustomParams().get("entity"));
        }
    }

    /**
     * The signed-attachment dialog binds exactly the files stored under the bill's signattachment
     * key. A bill without any gets an empty list.
     */
    @Test
    public void signAttachmentDialogBindsTheBillsSignAttachments() {
        Object signed = bill("scc_purchase").getPkValue();
        Object unsigned = bill("scc_purchase").getPkValue();
        // The file map is copied into a HashMap so the bound data is compared by map equality.
        Map<String, Object> signFile = new HashMap<String, Object>(file("签署版.pdf"));
        Host.addAttachment("scc_purchase", signed, "signattachment", signFile);
        ListView list = openList("scc_purchase");
        list.clickHyperLink("signattachmentcount", signed);
        list.clickHyperLink("signattachmentcount", unsigned);
        assertEquals(Collections.singletonList(signFile), boundData(list.shownForms.get(0)));
        assertEquals(Collections.emptyList(), boundData(list.shownForms.get(1)));
    }

    private static List<Map<String, Object>> boundData(FormView dialog) {
        return ((AttachmentPanel) dialog.getControl("attachmentpanel")).getBoundData();
    }

    /**
     * Reads the stored attachment id of the given file in the given attachentry row.
     */
    private static Object fileId(DynamicObject bill, int row, int file) {
        return bill.getDynamicObjectCollection("attachentry").get(row).getDynamicObjectCollection("attachment").get(file).get("fbasedataid_id");
    }

    /**
     * Keeps the list's row order, so the assertions also check the order of the bills.
     */
    private static List<Object> pks(List<DynamicObject> rows) {
        return Arrays.asList(rows.stream().map(DynamicObject::getPkValue).toArray());
    }
}
