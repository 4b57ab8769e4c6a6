/*
 * A list plugin for purchase agreement bills. It blocks opening without a license and narrows the
 * rows shown by business partner and by confirmation and review status. The "elecsign",
 * "uploadfile" and "consult" operations are limited to a single selected row. A successful
 * "uploadfile" opens the selected bill in upload mode through SccConPurchaseEditPlugin, and a
 * successful "elecsign" runs "sign". Clicks on the two attachment count columns open download
 * dialogs instead of the default link action.
 */
package kd.scm.scc.formplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.FeatureCheckUtil;

/**
 * 	采购协议单据列表插件
 * 
 */
public class SccConPurchaseListPlugin extends AbstractListPlugin {

    /**
     * Cancels opening the list when the license check fails, and uses "licenseMsg" as the reason.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        Map<String, Object> checkResult = FeatureCheckUtil.checkScFeature();
        if (!(Boolean) checkResult.get("hasLicense")) {
            e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            e.setCancel(true);
            return;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        Object[] pks = args.getListSelectedData().getPrimaryKeyValues();
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // These operations are cancelled when more than one row is selected. An empty selection is
        // not stopped by this check.
        if (operateKey.equals("elecsign") || operateKey.equals("uploadfile") || operateKey.equals("consult")) {
            if (pks.length > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只能选择一条数据进行操作。", "SccConChangeEditPlugin_2", "scm-scc-formplugin"));
                args.setCancel(true);
                return;
            }
            // With exactly one row selected, "uploadfile" also loads the stored bill and is
            // cancelled unless validstatus is "A", the same rule as checkStatus in the edit
            // plugin.
            if (operate.getOperateKey().equals("uploadfile") && pks.length == 1) {
                String entityName = ((AbstractOperate) args.getSource()).getEntityId();
                DynamicObject sccPurchase = BusinessDataServiceHelper.loadSingle(pks[0], entityName);
                String validstatus = sccPurchase.getString("validstatus");
                if (!"A".equals(validstatus)) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("生效状态为未生效才能上传附件。", "SccConChangeEditPlugin_3", "scm-scc-formplugin"));
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // A successful "elecsign" runs "sign" and returns, so the upload branch below is skipped.
        if (args.getOperateKey().equals("elecsign") && args.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("sign");
            return;
        }

        if (args.getOperateKey().equals("uploadfile") && args.getOperationResult().isSuccess()) {
            doUploadFile();
        }
    }

    private void doUploadFile() {
        BillList list = this.getView().getControl("billlistap");
        // Reads the selection again from the "billlistap" grid and parses the first primary key as
        // a Long.
        Object[] pks = list.getSelectedRows().getPrimaryKeyValues();

        Long id = Long.parseLong(pks[0].toString());
        Map<String, Object> paramMap = new HashMap<String, Object>(1024);
        // The "uploadfile" parameter makes the edit plugin's afterBindData open the bill in upload
        // mode.
        paramMap.put("uploadfile", "view");
        String entityId = ((IListView) this.getView()).getBillFormId();
        // Opens the bill in edit status in a new main tab.
        BillShowParameter showParam = BillFormUtil.assembleShowBillFormParam(entityId, ShowType.MainNewTabPage, OperationStatus.EDIT, id, paramMap, null);
        this.getView().showForm(showParam);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> filterArrayList = e.getQFilters();
        // Adds the business-partner filter in addition to any existing filters.
        filterArrayList.add(BizPartnerUtil.assembleQFilterBizPartner());

        // A row is shown if confirmstatus is A, B, C or D, or if confirmstatus is E and billstatus
        // is C.
        List<String> confirmstatusList = new ArrayList<String>(8);
        confirmstatusList.add("A");
        confirmstatusList.add("B");
        confirmstatusList.add("C");
        confirmstatusList.add("D");

        QFilter qfilter1 = new QFilter("confirmstatus", "in", confirmstatusList);
        QFilter qfilter2 = new QFilter("confirmstatus", "=", "E");
        qfilter2.and(new QFilter("billstatus", "=", "C"));

        // Except when the "billFormId" custom parameter is "scc_change", the E branch also
        // requires reviewstatus C or E. For example, a row with confirmstatus E, billstatus C and
        // reviewstatus A shows only in the "scc_change" list.
        if (!("scc_change").equals(this.getView().getFormShowParameter().getCustomParams().get("billFormId"))) {
            List<String> reviewstatusList = new ArrayList<String>(2);
            reviewstatusList.add("C");
            reviewstatusList.add("E");
            qfilter2.and(new QFilter("reviewstatus", "in", reviewstatusList));
        }

        QFilter filter1 = qfilter1.or(qfilter2);

        filterArrayList.add(filter1);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
        Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        switch (fieldName) {
            case "attachmentcount":
                args.setCancel(true);
                openAttachment(primaryKeyValue);
                break;
            case "signattachmentcount":
                args.setCancel(true);
                openSignAttachment(primaryKeyValue);
                break;
            default:
                break;
        }

    }

    /**
     * Loads the bill only to get its entity name, then passes that name and the bill id to the
     * modal "scc_signattach_download" form.
     */
    private void openSignAttachment(Object primaryKeyValue) {
        String entity = ((IListView) this.getView()).getBillFormId();
        DynamicObject sccBill = BusinessDataServiceHelper.loadSingle(primaryKeyValue, entity);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("scc_signattach_download");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> param = new HashMap<>();

        param.put("entity", sccBill.getDataEntityType().getName());
        param.put("billId", primaryKeyValue);
        formShowParameter.setCustomParams(param);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Collects the "fbasedataid_id" of every file in every attachment entry row into "v". It then
     * opens "scc_attachment_download" modally with these ids and fixed display, limit and sort
     * settings.
     */
    private void openAttachment(Object primaryKey) {
        String entityName = ((IListView) this.getView()).getBillFormId();
        DynamicObject sccBill = BusinessDataServiceHelper.loadSingle(primaryKey, entityName);
        DynamicObjectCollection attachentrys = sccBill.getDynamicObjectCollection("attachentry");
        List<Object> list = new ArrayList<Object>();
        for (DynamicObject attachentry : attachentrys) {
            DynamicObjectCollection attachments = attachentry.getDynamicObjectCollection("attachment");
            for (DynamicObject attachment : attachments) {
                list.add(attachment.get("fbasedataid_id"));
            }
        }
        Map<String, Object> value = new HashMap<>();
        value.put("v", list);
        value.put("l", true);
        value.put("r", 3);
        value.put("tempAttPageId", this.getView().getPageId());
        value.put("maxAtmCount", 20);
        value.put("maxAtmSize", 10);
        value.put("sortField", "uploadTime");
        value.put("sortType", "ASC");
        value.put("entityNum", sccBill.getDataEntityType().getName());
        value.put("logEntityNum", sccBill.getDataEntityType().getName());

        Object pkValue = sccBill.getPkValue();
        // A null primary key is sent as an empty string.
        value.put("billPkId", pkValue == null ? "" : pkValue.toString());
        value.put("attKey", "attachmentfield");
        value.put("k", "attachmentfield");
        String tableName;
        // The table name is "t_scc_purchase_fj" only for "scc_purchase"; any other bill form uses
        // "t_scc_conpurchase_fj".
        if ("scc_purchase".equals(entityName)) {
            tableName = "t_scc_purchase_fj";
        } else {
            tableName = "t_scc_conpurchase_fj";
        }
        value.put("tableName", tableName);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("scc_attachment_download");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(value);
        this.getView().showForm(formShowParameter);
    }
}
