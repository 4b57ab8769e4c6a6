/*
 * An edit form plugin for purchase agreement bills. It blocks opening without a license, shows or
 * hides the electronic-signature button from a field value, and runs an attachment-upload mode.
 * Upload mode starts when the form is opened with an "uploadfile" custom parameter, or after the
 * "uploadfile" operation succeeds. It hides the normal toolbar buttons, enables the attachment
 * page and collapses the other field sets. A snapshot of the attachment entry is kept in the page
 * cache under "attachInfo", and "confirmupload" is cancelled unless the entry differs from it.
 * Both "confirmupload" and "cancelupload" restore the normal layout and refresh; the same code
 * also serves the "scc_change" entity.
 */
package kd.scm.scc.formplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.FeatureCheckUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 	采购协议表单插件
 * 
 */
public class SccConPurchaseEditPlugin extends AbstractFormPlugin {

    /**
     * Cancels opening the form when the supply-chain feature check reports no license, and shows
     * the returned "licenseMsg" as the reason.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        Map<String, Object> checkResult = FeatureCheckUtil.checkScFeature();
        if (!(Boolean) checkResult.get("hasLicense")) {
            e.setCancel(true);
            e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }

    /**
     * Repeats the license check for new data, but here only shows the message and does not cancel
     * anything.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        Map<String, Object> checkResult = FeatureCheckUtil.checkScFeature();
        if (!(Boolean) checkResult.get("hasLicense")) {
            this.getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }

    /**
     * Sets the bill entity type's bill number field to "billno" before binding; afterDoOperation
     * sets it again for the "scc_change" entity.
     */
    @Override
    public void beforeBindData(EventObject e) {
        MainEntityType entityType = getModel().getDataEntityType();
        if (entityType instanceof BillEntityType) {
            ((BillEntityType) entityType).setBillNo("billno");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        ifDisplaySignBar();

        // Outside the "scc" app, "corordition_page" is disabled so it cannot be edited.
        String appId = this.getView().getFormShowParameter().getAppId();
        if (!"scc".equals(appId)) {
            this.getView().setEnable(false, "corordition_page");
        }

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The list plugin's doUploadFile sets this parameter, so a bill opened from there starts
        // directly in upload mode.
        if (customParams.get("uploadfile") != null) {
            setContainerCollapse(true);
            this.getView().setVisible(false, "bar_close", "bar_uploadfile", "sign_page", "bar_refresh", "bar_elecsign", "bar_consult", "bar_confirm1", "bar_unconfirm");
            this.getView().setVisible(true, "addrow_attach", "deleterow_attach");
            this.getView().setEnable(true, "attachment_page");
            selectAttachTab("attachment_page");
            //保存初始附件信息
            HashMap<String, Object> attachInfoMap = getAttachInfoMap();
            // This snapshot is the baseline that checkChange compares against when "confirmupload"
            // runs.
            this.getView().getPageCache().put("attachInfo", SerializationUtils.toJsonString(attachInfoMap));
        } else {
            // In normal mode the upload confirm and cancel buttons and the attachment row buttons
            // are hidden, and the attachment page is read-only.
            this.getView().setVisible(false, "bar_confirmupload", "bar_cancelupload");
            this.getView().setVisible(false, "addrow_attach", "deleterow_attach");
            this.getView().setEnable(false, "attachment_page");
        }
        // The attachment tab is selected in both modes.
        Tab tab_attachment = this.getView().getControl("tab_attachment");
        tab_attachment.selectTab("attachment_page");
    }

    /**
     * 	根据是否电子签章字段判断是否显示电子签章按钮
     */
    private void ifDisplaySignBar() {
        IDataModel model = this.getModel();
        // String.valueOf turns a null field value into "null", which parses as false, so a missing
        // value hides the button.
        if (Boolean.parseBoolean(String.valueOf(model.getValue("iselecsignature")))) {
            this.getView().setVisible(Boolean.TRUE, "bar_elecsign");
        } else {
            this.getView().setVisible(Boolean.FALSE, "bar_elecsign");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate operate = (FormOperate) e.getSource();
        // The snapshot is saved only after the status check passes, so a cancelled upload leaves
        // any earlier cache entry unchanged.
        if ("uploadfile".equals(operate.getOperateKey())) {
            checkStatus(e);
            if (e.isCancel()) {
                return;
            }
            HashMap<String, Object> attachInfoMap = getAttachInfoMap();
            this.getView().getPageCache().put("attachInfo", SerializationUtils.toJsonString(attachInfoMap));
        }
        if ("confirmupload".equals(operate.getOperateKey())) {
            checkStatus(e);
            if (e.isCancel()) {
                return;
            }
            // Runs only when checkStatus did not cancel; it cancels confirmation when no
            // attachment change is found.
            checkChange(e);
        }
        if ("deleteattachentry".equals(operate.getOperateKey())) {
            // Deletion is cancelled for the whole selection if any one selected row has filesource
            // "A" or isconsult set. For example, with three rows selected and one of them "A",
            // none are deleted.
            List<DynamicObject> attachentry = getSelectObject(this.getView(), "attachentry");
            boolean flag = false;
            for (DynamicObject dynamicObject : attachentry) {
                String filesource = dynamicObject.getString("filesource");
                if ("A".equals(filesource) || dynamicObject.getBoolean("isconsult")) {
                    flag = true;
                }
            }
            if (flag) {
                this.getView().showTipNotification(ResManager.loadKDString("采购方上传的附件或磋商生成的附件不能删除。", "SccConPurchaseEditPlugin_2", "scm-scc-formplugin"));
                e.setCancel(true);
            }
        }
    }

    /**
     * Reloads the saved bill by primary key, so the check uses the stored validstatus and not
     * unsaved edits. Only "A" is allowed, which the message describes as not yet effective.
     */
    private void checkStatus(BeforeDoOperationEventArgs e) {
        Object pkValue = getModel().getDataEntity().getPkValue();
        DynamicObject sccPurchase = BusinessDataServiceHelper.loadSingle(pkValue, this.getView().getEntityId());
        if (!"A".equals(sccPurchase.getString("validstatus"))) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("生效状态为未生效才能上传附件。", "SccConPurchaseEditPlugin_3", "scm-scc-formplugin"));
        }
    }

    /**
     * Turns the grid's selected row indexes into row entities in selection order; with no
     * selection the list is empty.
     */
    public static List<DynamicObject> getSelectObject(IFormView view, String entryKey) {
        EntryGrid grid = view.getControl(entryKey);
        IDataModel model = view.getModel();
        int[] selectedIndexs = grid.getEntryState().getSelectedRows();
        List<DynamicObject> selectedRows = new ArrayList<>(selectedIndexs.length);
        for (int selectedIndex : selectedIndexs) {
            selectedRows.add(model.getEntryRowEntity(entryKey, selectedIndex));
        }
        return selectedRows;
    }

    /**
     * Treats the entry as changed if any row has dirty properties, or if the row count differs
     * from the cached snapshot. For example, a cached size of 2 against 3 current rows counts as a
     * change. Only the "size" value of the snapshot is read here.
     */
    private void checkChange(BeforeDoOperationEventArgs e) {
        if (!e.isCancel()) {
            DynamicObjectCollection attachentry = this.getModel().getEntryEntity("attachentry");
            boolean changeFlag = false;
            for (DynamicObject attach : attachentry) {
                List<IDataEntityProperty> iDataEntityProperties = attach.getDataEntityState().GetDirtyProperties();
                if (!iDataEntityProperties.isEmpty()) {
                    changeFlag = true;
                    break;
                }
            }
            //再使用保存的初始值总量进行比较
            HashMap<String, Object> attachInfoMap = getAttachInfoMap();
            // The cache entry is written by afterBindData in upload mode or by the "uploadfile"
            // branch of beforeDoOperation, so one of them must run before "confirmupload".
            String attachInfo = this.getView().getPageCache().get("attachInfo");
            HashMap<String, Object> cacheMap = (HashMap<String, Object>) SerializationUtils.fromJsonString(attachInfo, Map.class);
            int oldSize = (Integer) cacheMap.get("size");
            int newSize = (Integer) attachInfoMap.get("size");
            if (oldSize != newSize) {
                changeFlag = true;
            }
            if (!changeFlag) {
                e.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先上传协同附件，再点击确认上传。", "SccConPurchaseEditPlugin_0", "scm-scc-formplugin"));
                return;
            }
        }
    }

    /**
     * Takes the set difference of the uid lists in both directions with CollectionUtils.subtract
     * and returns true if either is non-empty. The first list holds uids only in the cache, the
     * second uids only in the current entry. For example, cached [a,b] and current [b,c] give [a]
     * and [c], so the result is true.
     */
    private boolean compareAttachInfo(HashMap<String, Object> attachInfoMap, HashMap<String, Object> cacheMap) {
        ArrayList<String> oldAttachUidList = (ArrayList<String>) cacheMap.get("attachUidList");
        ArrayList<String> newAttachUidList = (ArrayList<String>) attachInfoMap.get("attachUidList");
        ArrayList<String> addAttachList = (ArrayList<String>) CollectionUtils.subtract(oldAttachUidList, newAttachUidList);
        ArrayList<String> deleteAttachList = (ArrayList<String>) CollectionUtils.subtract(newAttachUidList, oldAttachUidList);
        return addAttachList.size() != 0 || deleteAttachList.size() != 0;
    }

    /**
     * "size" counts attachment entry rows, not files. "attachUidList" holds the uid of every file
     * in every row, in row order. For example, two rows with one and three files give size 2 and
     * four uids.
     */
    private HashMap<String, Object> getAttachInfoMap() {
        HashMap<String, Object> attachInfoMap = new HashMap<>();
        DynamicObjectCollection attachentry = this.getModel().getEntryEntity("attachentry");
        attachInfoMap.put("size", attachentry.size());
        ArrayList<String> attachUidList = new ArrayList<>();
        for (DynamicObject entry : attachentry) {
            DynamicObjectCollection attachments = entry.getDynamicObjectCollection("attachment");
            for (DynamicObject attachment : attachments) {
                attachUidList.add(attachment.getDynamicObject("fbasedataid").getString("uid"));
            }
        }
        attachInfoMap.put("attachUidList", attachUidList);
        return attachInfoMap;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        super.afterDoOperation(args);
        // Sets the bill number field to "billno" again for the "scc_change" entity after every
        // operation, including failed ones.
        if ("scc_change".equals(this.getView().getEntityId())) {
            MainEntityType entityType = getModel().getDataEntityType();
            if (entityType instanceof BillEntityType) {
                ((BillEntityType) entityType).setBillNo("billno");
            }
        }
        // A missing or failed operation result stops here, so the layout only switches after a
        // successful operation.
        if (args.getOperationResult() == null || (!args.getOperationResult().isSuccess())) {
            return;
        }

        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "elecsign":
                // A successful "elecsign" is followed by the "sign" operation.
                this.getView().invokeOperation("sign");
                break;
            case "uploadfile":
                // Switches into upload mode like the upload branch of afterBindData, and also
                // shows the confirm and cancel buttons.
                this.getView().setVisible(false, "bar_close", "bar_uploadfile", "bar_refresh", "sign_page", "bar_elecsign", "bar_consult", "bar_confirm1", "bar_unconfirm");
                this.getView().setVisible(true, "bar_confirmupload", "bar_cancelupload");
                this.getView().setVisible(true, "addrow_attach", "deleterow_attach");
                this.getView().setEnable(true, "attachment_page");
                selectAttachTab("attachment_page");
                setContainerCollapse(true);
                break;
            case "confirmupload":
            case "cancelupload":
                // Restores bar_elecsign from the field value, because the list of buttons shown
                // below leaves it out.
                ifDisplaySignBar();
                // Removes the parameter so that a later afterBindData does not take the upload
                // branch again.
                this.getView().getFormShowParameter().getCustomParams().remove("uploadfile");
                this.getView().setVisible(true, "bar_close", "bar_uploadfile", "bar_refresh", "sign_page", "bar_consult", "bar_confirm1", "bar_unconfirm");
                this.getView().setVisible(false, "addrow_attach", "deleterow_attach");
                this.getView().setEnable(false, "attachment_page");
                this.getView().invokeOperation("refresh");
                setContainerCollapse(false);
                break;
            default:
                break;
        }

    }

    private void selectAttachTab(String page) {
        // The page is both activated and selected on the attachment tab.
        Tab tab_attachment = this.getView().getControl("tab_attachment");
        tab_attachment.activeTab(page);
        tab_attachment.selectTab(page);
    }

    private void setContainerCollapse(boolean b) {
        Container fs_baseinfo = this.getView().getControl("fs_baseinfo");
        Container fs_financeinfo = this.getView().getControl("fs_financeinfo");
        Container fs_compontinfo = this.getView().getControl("fs_compontinfo");
        Container fs_createbillinfo = this.getView().getControl("fs_createbillinfo");
        Container fs_attachment = this.getView().getControl("fs_attachment");
        // The attachment field set is always expanded; the flag only collapses or expands the
        // others.
        fs_attachment.setCollapse(false);
        fs_financeinfo.setCollapse(b);
        fs_baseinfo.setCollapse(b);
        fs_compontinfo.setCollapse(b);
        fs_createbillinfo.setCollapse(b);
        // fs_changeinfo is read only for the "scc_change" entity.
        if (this.getView().getEntityId().equals("scc_change")) {
            Container fs_changeinfo = this.getView().getControl("fs_changeinfo");
            fs_changeinfo.setCollapse(b);
        }
    }


    /**
     * 维护可编辑附件的详细信息
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        // Only changes to the "attachment" field are handled, and only when hasCQScmConfig returns
        // true.
        if (!"attachment".equals(proName)) {
            return;
        }
        if (!ApiConfigUtil.hasCQScmConfig()) {
            return;
        }
        DynamicObjectCollection attachentrys = this.getModel().getEntryEntity("attachentry");
        // Uses only the first change-set entry to find the row and the new file collection.
        int index = e.getChangeSet()[0].getRowIndex();
        DynamicObject attachentry = attachentrys.get(index);
        DynamicObjectCollection newValue = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
        StringBuilder attachName = new StringBuilder();
        // Joins the file names with ";". For example, two files give "a.pdf;b.docx", and no files
        // give an empty string.
        for (DynamicObject attachfile : newValue) {
            String filename = attachfile.getDynamicObject("fbasedataid").getString("name");
            if (attachName.length() == 0) {
                attachName.append(filename);
            } else {
                attachName.append(";").append(filename);
            }
        }
        // The row fields are set between beginInit and endInit, and updateView then redraws the
        // entry grid to show them.
        getModel().beginInit();
        attachentry.set("attachname", attachName.toString());
        Date now = TimeServiceHelper.now();
        attachentry.set("uploadtime", now);
        attachentry.set("uploader_id", RequestContext.get().getCurrUserId());
        getModel().endInit();
        this.getView().updateView("attachentry");
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Expands the field sets again when the form closes, in case it was left in upload mode.
        setContainerCollapse(false);
    }
}
