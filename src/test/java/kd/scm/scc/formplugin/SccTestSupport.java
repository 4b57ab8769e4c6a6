/*
 * Shared setup for the plugin tests. Before each test it resets the host, sets the current user
 * and org, and saves the record that links the user to PARTNER. Its helpers save bills,
 * attachments and attachment rows, build upload maps, and run the consult dialog. The open helpers
 * first assert that the licence check refused the open and then load data anyway, so the tests can
 * reach the plugin logic behind that gate.
 */
package kd.scm.scc.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.FeatureCheckUtil;

/**
 * 	测试的宿主准备：当前用户属于商务伙伴 PARTNER；单据、附件行由各测试自己保存
 */
public abstract class SccTestSupport {
    protected static final long USER = 1001L;
    protected static final long ORG = 2001L;
    protected static final long PARTNER = 3001L;
    /**
     * Read once when the class loads, from the same feature check the host uses.
     */
    protected static final String LICENSE_MSG = (String) FeatureCheckUtil.checkScFeature().get("licenseMsg");

    @Before
    public void setUpHost() {
        // The reset comes first, so the context and partner record below are set up on a fresh
        // host before every test.
        Host.reset();
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setOrgId(ORG);
        DynamicObject partnerUser = new DynamicObject(new DynamicObjectType("bd_bizpartneruser"));
        partnerUser.set("user_id", USER);
        partnerUser.set("bizpartner_id", PARTNER);
        save(partnerUser);
    }

    protected static DynamicObject save(DynamicObject data) {
        SaveServiceHelper.save(new DynamicObject[] {data});
        return data;
    }

    /** 已保存的单据：本伙伴、未生效（A）、待确认（B）；fields 依次为字段和值，attachentry 的值为一行协同附件。 */
    protected static DynamicObject bill(String entity, Object... fields) {
        DynamicObject bill = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        bill.set("bizpartner_id", PARTNER);
        bill.set("validstatus", "A");
        bill.set("confirmstatus", "B");
        bill.set("srcbillid", 9001L);
        // The fields come in name and value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. An attachentry pair adds a row, so repeating it adds
        // rows in order. Any other pair overrides a default, as with validstatus "B".
        for (int i = 0; i < fields.length; i += 2) {
            if ("attachentry".equals(fields[i])) {
                bill.getDynamicObjectCollection("attachentry").add((DynamicObject) fields[i + 1]);
            } else {
                bill.set((String) fields[i], fields[i + 1]);
            }
        }
        return save(bill);
    }

    /** 已保存的附件 bd_attachment。 */
    protected static DynamicObject attachment(String name) {
        DynamicObject attachment = new DynamicObject(new DynamicObjectType("bd_attachment"));
        attachment.set("name", name);
        attachment.set("uid", "uid-" + name);
        return save(attachment);
    }

    /** 一行协同附件：采购方（A）或供应商（B）上传，上传人经 uploader_id 设置。 */
    protected static DynamicObject row(String filesource, boolean isconsult, String... fileNames) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("attachentry"));
        for (String fileName : fileNames) {
            DynamicObject item = new DynamicObject(new DynamicObjectType("attachment"));
            item.set("fbasedataid", attachment(fileName));
            row.getDynamicObjectCollection("attachment").add(item);
        }
        // The names are joined with ";", so ("资质.pdf", "报价.xlsx") gives "资质.pdf;报价.xlsx".
        row.set("attachname", String.join(";", fileNames));
        row.set("filesource", filesource);
        row.set("isconsult", isconsult);
        // Purchaser rows (A) get uploader 5001. Every other row gets the test user.
        row.set("uploader_id", "A".equals(filesource) ? 5001L : USER);
        row.set("mappingid", 0L);
        return row;
    }

    /**
     * Unlike the example's upload map, this one has no size entry.
     */
    protected static Map<String, Object> file(String name) {
        Map<String, Object> file = new HashMap<String, Object>();
        file.put("name", name);
        file.put("uid", "rc-upload-" + name);
        file.put("url", "tempfile/" + name);
        return file;
    }

    /** 列表的打开被许可校验拒绝；之后加载数据。 */
    protected static ListView openList(String entity) {
        // Fails the test if the licence check ever lets the list open.
        ListView list = Host.openList(entity);
        assertFalse(list.shown);
        assertEquals(LICENSE_MSG, list.cancelMessage);
        list.loadData();
        return list;
    }

    /** 单据界面的打开被许可校验拒绝；之后加载数据。uploadfile 为真时如同从列表上传附件打开。 */
    protected static FormView openBill(String entity, Object pk, boolean uploadfile, String appId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entity);
        parameter.setPkId(pk);
        parameter.setAppId(appId);
        // This mimics the list's uploadfile operation, which passes uploadfile=view.
        if (uploadfile) {
            parameter.setCustomParam("uploadfile", "view");
        }
        FormView form = Host.open(parameter);
        assertFalse(form.shown);
        assertEquals(LICENSE_MSG, form.cancelMessage);
        form.loadData();
        return form;
    }

    /** 磋商：执行磋商操作，在打开的磋商界面上传文件、填写意见并确定，返回磋商界面。 */
    protected static FormView consult(FormView view, String opinion, String... fileNames) {
        view.doOperation("consult");
        // The newest shown form is the dialog just opened, so repeated consults on one view each
        // use their own dialog.
        FormView dialog = view.shownForms.get(view.shownForms.size() - 1);
        for (String fileName : fileNames) {
            dialog.upload("attachmentpanelap", file(fileName));
        }
        // The opinion is set after the uploads, and OK is clicked once. The caller checks closed
        // or the tips to see whether the consult went through.
        dialog.getModel().setValue("consultopinion", opinion);
        dialog.click("btnok");
        return dialog;
    }
}
