/*
 * The list page for supplier supplement records cancels opening without a license. It limits the
 * "elecsign", "uploadfile" and "consult" operations to one selected row. A successful "elecsign"
 * runs "sign". A successful "uploadfile" opens the selected record's edit page with an
 * "uploadfile" parameter, which starts that page in upload mode. setFilter limits the rows to the
 * current business partner and to certain status combinations.
 */
package kd.scm.scc.formplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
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
* 供应商资料补录-列表插件
*/
public class SccSupplementListPlugin extends AbstractListPlugin {


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        //无许可时取消打开
        Map<String, Object> checkResult = FeatureCheckUtil.checkScFeature();
        if (!(boolean) checkResult.get("hasLicense")) {
            e.setCancel(true);
            e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // 电子签名、上传附件、磋商操作只能选择一条数据
        Object[] pks = e.getListSelectedData().getPrimaryKeyValues();
        FormOperate operate = (FormOperate) e.getSource();
        String operateKey = operate.getOperateKey();
        if (operateKey.equals("elecsign") || operateKey.equals("uploadfile") || operateKey.equals("consult")) {
            // Only a multi-row selection is blocked here, so an empty selection is not cancelled
            // by this plugin.
            if (pks.length > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只能选择一条数据进行操作。",
                    "SccSupplementListPlugin_1", "scm-scc-formplugin"));
                e.setCancel(true);
            }
            if(operate.getOperateKey().equals("uploadfile")) {
                // The status check runs only for exactly one selected row. It loads the stored
                // record and requires validstatus "A", the same rule the edit page applies.
                if (pks.length == 1) {
                    String entityName = ((AbstractOperate) e.getSource()).getEntityId();
                    DynamicObject sccSupplement = BusinessDataServiceHelper.loadSingle(pks[0], entityName);
                    String validstatus = sccSupplement.getString("validstatus");
                    if (!"A".equals(validstatus)) {
                        e.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("生效状态为未生效才能上传附件。",
                            "SccSupplementListPlugin_2", "scm-scc-formplugin"));
                    }
                }
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if(e.getOperateKey().equals("elecsign") &&e.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("sign");
        }
        if(e.getOperateKey().equals("uploadfile") &&e.getOperationResult().isSuccess()) {
            this.doUploadFile();
        }
    }
    
    /**
     * This reads the first selected primary key, which must parse as a long. It opens the list's
     * bill form in a new main tab in edit status. The "uploadfile" value "view" is only tested for
     * presence by the edit plugin.
     */
    private void doUploadFile(){
        BillList list = this.getView().getControl("billlistap");
        Object[] pks = list.getSelectedRows().getPrimaryKeyValues();
        Long id = Long.parseLong(pks[0].toString());
        Map<String, Object> paramMap = new HashMap<>(1024);
        paramMap.put("uploadfile",  "view");
        // 设置点击后跳转单据页面的参数
        String entityId = ((IListView) this.getView()).getBillFormId();
        BillShowParameter showParam = BillFormUtil.assembleShowBillFormParam(entityId,
            ShowType.MainNewTabPage,
            OperationStatus.EDIT,
            id, 
            paramMap, null);
        this.getView().showForm(showParam);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> filterArrayList = e.getQFilters();
        filterArrayList.add(BizPartnerUtil.assembleQFilterBizPartner());
        List<String> confirmstatusList = new ArrayList<>(8);
        confirmstatusList.add("A");
        confirmstatusList.add("B");
        confirmstatusList.add("C");
        confirmstatusList.add("D");
        QFilter qfilter1 = new QFilter("confirmstatus", "in", confirmstatusList);
        QFilter qfilter2 = new QFilter("confirmstatus", "=", "E");
        qfilter2.and(new QFilter("billstatus", "=", "C"));
        List<String> reviewstatusList = new ArrayList<>(2);
        reviewstatusList.add("C");
        reviewstatusList.add("E");
        qfilter2.and(new QFilter("reviewstatus", "in", reviewstatusList));
        // qfilter2 carries the billstatus and reviewstatus conditions added with and, and is then
        // combined with qfilter1 by or.
        QFilter filter2 = qfilter1.or(qfilter2);
        filterArrayList.add(filter2);
    }
}
