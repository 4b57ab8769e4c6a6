/*
 * Tests the bill form plugin through the host. It checks how the form looks when opened normally
 * or in upload mode, the upload, confirm and cancel cycle, the protection of purchaser and consult
 * attachment rows, and how a changed attachment fills its row only when a CQ API config exists.
 * Every form comes from openBill, which asserts the licence refusal and then loads data.
 */
package kd.scm.scc.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.FormView;

/**
 * 	单据界面：显示、上传附件流程、删除附件行校验、附件变更
 * 
 */
public class SccBillFormPluginTest extends SccTestSupport {

    /**
     * These are the two forms the upload and delete checks run on.
     */
    private static final String[] BILL_FORMS = {"scc_purchase", "scc_supplement"};

    /**
     * Normal mode, with electronic signature on, shows bar_elecsign, hides the upload bars and
     * disables the attachment page. Upload mode hides the action bars, enables the attachment page
     * and collapses every group except fs_attachment.
     */
    @Test
    public void billFormShowsNormalModeOrUploadMode() {
        FormView normal = openBill("scc_purchase", bill("scc_purchase", "iselecsignature", true).getPkValue(), false, "scc");
        assertEquals("billno", ((BillEntityType) normal.getModel().getDataEntityType()).getBillNo());
        assertTrue(normal.visible.get("bar_elecsign"));
        // In normal mode the plugin never sets the enabled state of corordition_page, so the
        // lookup gives null.
        assertNull(normal.enabled.get("corordition_page"));
        assertFalse(normal.visible.get("bar_confirmupload"));
        assertFalse(normal.visible.get("addrow_attach"));
        assertFalse(normal.enabled.get("attachment_page"));
        assertEquals("attachment_page", ((Tab) normal.getControl("tab_attachment")).getSelectedTab());

        // Each array holds a form id followed by that form's extra groups, which are expected to
        // be collapsed along with fs_baseinfo and fs_createbillinfo.
        String[][] containers = {{"scc_change", "fs_financeinfo", "fs_compontinfo", "fs_changeinfo"}, {"scc_supplement", "fs_details"}};
        for (String[] form : containers) {
            FormView upload = openBill(form[0], bill(form[0]).getPkValue(), true, null);
            assertFalse(upload.visible.get("bar_elecsign"));
            assertFalse(upload.enabled.get("corordition_page"));
            for (String bar : new String[] {"bar_close", "bar_uploadfile", "bar_refresh", "bar_consult", "bar_confirm1", "bar_unconfirm"}) {
                assertFalse(bar, upload.visible.get(bar));
            }
            assertTrue(upload.visible.get("deleterow_attach"));
            assertTrue(upload.enabled.get("attachment_page"));
            assertEquals("attachment_page", ((Tab) upload.getControl("tab_attachment")).getSelectedTab());
            assertFalse(collapsed(upload, "fs_attachment"));
            assertTrue(collapsed(upload, "fs_baseinfo") && collapsed(upload, "fs_createbillinfo"));
            // Starts at 1 to skip the form id at index 0.
            for (int i = 1; i < form.length; i++) {
                assertTrue(form[i], collapsed(upload, form[i]));
            }
        }
    }

    /**
     * Upload is refused on a validated bill. On an unvalidated bill, confirmupload succeeds only
     * after attachentry has changed. Confirm and cancel each invoke refresh and bring back the
     * normal layout.
     */
    @Test
    public void uploadFlowTurnsToUploadModeAndBackWhenAttachmentsChange() {
        for (String entity : BILL_FORMS) {
            FormView validated = openBill(entity, bill(entity, "validstatus", "B").getPkValue(), false, "scc");
            assertFalse(validated.doOperation("uploadfile"));
            assertEquals(Collections.singletonList("生效状态为未生效才能上传附件。"), validated.tips);

            FormView form = openBill(entity, bill(entity, "attachentry", row("A", false, "合同.pdf")).getPkValue(), false, "scc");
            assertTrue(form.doOperation("uploadfile"));
            assertTrue(form.visible.get("bar_confirmupload"));
            assertTrue(collapsed(form, "fs_baseinfo"));
            // Nothing in attachentry has changed yet, so confirm is refused with a tip.
            assertFalse(form.doOperation("confirmupload"));
            assertEquals(Collections.singletonList("请先上传协同附件，再点击确认上传。"), form.tips);
            // 新增一行
            form.getModel().getEntryEntity("attachentry").add(new DynamicObject(new DynamicObjectType("attachentry")));
            assertTrue(form.doOperation("confirmupload"));
            assertTrue(form.visible.get("bar_close"));
            assertFalse(form.visible.get("addrow_attach"));
            assertFalse(collapsed(form, "fs_baseinfo"));
            // One refresh so far, from the first confirm.
            assertEquals(Collections.singletonList("refresh"), form.invokedOperations);
            // 修改一行
            assertTrue(form.doOperation("uploadfile"));
            // A new upload round starts from the saved state, so confirm is refused again until a
            // row changes. Here that change is the remark on row 0.
            assertFalse(form.doOperation("confirmupload"));
            form.getModel().setValue("attachentry", 0, "remark", "盖章版");
            assertTrue(form.doOperation("confirmupload"));

            assertTrue(form.doOperation("uploadfile"));
            assertTrue(form.doOperation("cancelupload"));
            // Three refreshes: two from confirms and one from the cancel.
            assertEquals(Arrays.asList("refresh", "refresh", "refresh"), form.invokedOperations);
            assertFalse(collapsed(form, "fs_baseinfo"));
            assertTrue(form.doOperation("uploadfile"));
            // Closing the form while still in upload mode also expands fs_baseinfo again.
            form.close();
            assertFalse(collapsed(form, "fs_baseinfo"));
        }
    }

    /**
     * The rows are a purchaser row (0), a consult row (1) and a plain supplier row (2). Any
     * selection that includes row 0 or row 1 is refused, so only row 2 alone can be deleted.
     */
    @Test
    public void purchaserAndConsultAttachmentRowsCannotBeDeleted() {
        for (String entity : BILL_FORMS) {
            DynamicObject bill = bill(entity, "attachentry", row("A", false, "合同.pdf"), "attachentry", row("B", true, "磋商.docx"),
                    "attachentry", row("B", false, "资质.pdf"));
            FormView form = openBill(entity, bill.getPkValue(), true, "scc");
            EntryGrid grid = form.getControl("attachentry");
            // Rows 0 and 2 are selected together. The protected row 0 makes the whole delete fail.
            grid.selectRows(0, 2);
            assertFalse(form.doOperation("deleteattachentry"));
            grid.selectRows(1);
            assertFalse(form.doOperation("deleteattachentry"));
            assertEquals(Collections.nCopies(2, "采购方上传的附件或磋商生成的附件不能删除。"), form.tips);
            grid.selectRows(2);
            assertTrue(form.doOperation("deleteattachentry"));
        }
    }

    /**
     * Before any CQ config exists, setting files leaves attachname empty and updates no view.
     * After an enabled CQ config is saved, the same change fills the name, upload time and
     * uploader and updates the attachentry view once.
     */
    @Test
    public void attachmentChangeFillsTheRowWithCosmicScmConfig() {
        FormView[] forms = new FormView[BILL_FORMS.length];
        for (int i = 0; i < forms.length; i++) {
            forms[i] = openBill(BILL_FORMS[i], bill(BILL_FORMS[i]).getPkValue(), true, "scc");
            forms[i].getModel().getEntryEntity("attachentry").add(new DynamicObject(new DynamicObjectType("attachentry")));
            forms[i].getModel().setValue("attachentry", 0, "attachment", files("报价单.xlsx", "资质.pdf"));
            // The new row was created empty and nothing filled it, so its attachname reads as an
            // empty string.
            assertEquals("", forms[i].getModel().getEntryRowEntity("attachentry", 0).getString("attachname"));
            assertTrue(forms[i].updatedViews.isEmpty());
        }
        DynamicObject config = new DynamicObject(new DynamicObjectType("pbd_apiconfig"));
        config.set("type", "CQ");
        config.set("enable", true);
        save(config);
        for (FormView form : forms) {
            form.getModel().setValue("attachentry", 0, "attachment", files("报价单.xlsx", "资质.pdf"));
            DynamicObject row = form.getModel().getEntryRowEntity("attachentry", 0);
            assertEquals("报价单.xlsx;资质.pdf", row.get("attachname"));
            assertNotNull(row.get("uploadtime"));
            assertEquals(USER, row.get("uploader_id"));
            assertEquals(Collections.singletonList("attachentry"), form.updatedViews);
        }
    }

    /**
     * Each item points at a newly saved bd_attachment, in argument order, which fixes the joined
     * name order checked below.
     */
    private static DynamicObjectCollection files(String... names) {
        DynamicObjectCollection files = new DynamicObjectCollection();
        for (String name : names) {
            DynamicObject item = new DynamicObject(new DynamicObjectType("attachment"));
            item.set("fbasedataid", attachment(name));
            files.add(item);
        }
        return files;
    }

    /**
     * The key must name a container control, or the cast throws ClassCastException.
     */
    private static boolean collapsed(FormView form, String key) {
        return ((Container) form.getControl(key)).isCollapse();
    }
}
