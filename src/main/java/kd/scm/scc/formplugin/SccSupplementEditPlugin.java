/*
 * The edit page for supplier supplement records blocks opening without a license and switches
 * between a normal mode and an attachment-upload mode. Upload mode starts in one of two ways: the
 * "uploadfile" operation runs on this page, or the list opens the page with an "uploadfile" custom
 * parameter. In upload mode the toolbar buttons change, the other groups collapse, and a snapshot
 * of the attachment entry is written to the page cache under "attachInfo". When the user confirms,
 * "confirmupload" reads that snapshot back and cancels if nothing changed. A successful
 * "confirmupload" or "cancelupload" restores normal mode and refreshes the page.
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

/**
 * 供应商协同系统-供应商资料补录编辑页面插件
 */
public class SccSupplementEditPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The cast unboxes "hasLicense", so a missing key would throw here instead of cancelling.
        super.preOpenForm(e);
        //无许可时取消打开
        Map<String, Object> checkResult = FeatureCheckUtil.checkScFeature();
        if(!(boolean) checkResult.get("hasLicense")) {
            e.setCancel(true);
            e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Unlike preOpenForm, a missing license only shows a message here. The new data is still
        // created.
        super.afterCreateNewData(e);
        //无许可时提示
        Map<String, Object> checkResult = FeatureCheckUtil.checkScFeature();
        if(!(boolean) checkResult.get("hasLicense")) {
            this.getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate operate = (FormOperate) e.getSource();
        // Upload mode can only be entered when checkStatus passes. The snapshot is taken before
        // the upload, so checkChange can later compare against it.
        if ("uploadfile".equals(operate.getOperateKey())) {
            this.checkStatus(e);
            if (e.isCancel()) {
                return;
            } else {
                HashMap<String, Object> attachInfoMap = this.getAttachInfoMap();
                this.getView().getPageCache().put("attachInfo", SerializationUtils.toJsonString(attachInfoMap));
            }
        }
        // The status is checked again on confirm, and the change check runs only if that passes.
        if ("confirmupload".equals(operate.getOperateKey())) {
            this.checkStatus(e);
            if (e.isCancel()) {
                return;
            } else {
                this.checkChange(e);
            }
        }
        // One selected row that has filesource "A" or isconsult set is enough to cancel the whole
        // delete, including the other selected rows.
        if ("deleteattachentry".equals(operate.getOperateKey())) {
            List<DynamicObject> attachentry = getSelectObject(this.getView(), "attachentry");
            boolean flag = false;
            for (DynamicObject dynamicObject : attachentry) {
                String filesource = dynamicObject.getString("filesource");// 文件来源
                if ("A".equals(filesource) || dynamicObject.getBoolean("isconsult")) {
                    flag = true;
                }
            }
            if (flag) {
                this.getView().showTipNotification(ResManager.loadKDString("采购方上传的附件或磋商生成的附件不能删除。",
                        "SccConPurchaseEditPlugin_2", "scm-scc-formplugin"));
                e.setCancel(true);
            }
        }
    }

    /**
     * 判断是否需要确认上传
     */
    private void checkChange(BeforeDoOperationEventArgs e) {
        // Count is compared as entry rows, not attached files. For example, a snapshot size of 2
        // and 3 rows now marks a change. Two rows in both with no dirty row cancel with the tip.
        if (!e.isCancel()) {
            // 是否改变：分录数据是否改变/附件个数是否改变
            DynamicObjectCollection attachentry = this.getModel().getEntryEntity("attachentry");
            boolean changeFlag = false;// 默认不改变，若改变为true
            // 判断分录数据有没有改变
            for (DynamicObject attach : attachentry) {
                // Any row with dirty properties counts as a change, so no size comparison is
                // needed once one is found.
                List<IDataEntityProperty> iDataEntityProperties = attach.getDataEntityState().GetDirtyProperties();
                if (!iDataEntityProperties.isEmpty()) {
                    changeFlag = true;
                    break;
                }
            }
            // 判断附件个数有没有改变
            HashMap<String, Object> attachInfoMap = this.getAttachInfoMap();
            // This reads the snapshot written when upload mode was entered, either by the
            // "uploadfile" branch in beforeDoOperation or by afterBindData.
            String attachInfo = this.getView().getPageCache().get("attachInfo");
            HashMap<String, Object> cacheMap = (HashMap<String, Object>) SerializationUtils.fromJsonString(attachInfo,
                    Map.class);
            // Only "size" is compared here. The stored "attachUidList" is not read by this check.
            int oldSize = (Integer) cacheMap.get("size");
            int newSize = (Integer) attachInfoMap.get("size");
            if (oldSize != newSize) {
                changeFlag = true;
            }
            if (!changeFlag) {
                e.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先上传协同附件，再点击确认上传。",
                        "SccConPurchaseEditPlugin_0", "scm-scc-formplugin"));
            }
        }
    }

    /**
     * 获取协同附件的info信息存在map中 info包括 size:协同附件size attachUidList:每个协同附件的附件对应的uid List
     */
    private HashMap<String, Object> getAttachInfoMap() {
        // "size" is the number of attachentry rows. "attachUidList" holds the uid of every file,
        // taken from each row's "attachment" collection via its "fbasedataid" object, in row order
        // and then file order.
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

    /**
     * 获取分录选中行
     *
     * @param view
     *            表单界面
     * @param entryKey
     *            分录标识
     */
    public static List<DynamicObject> getSelectObject(IFormView view, String entryKey) {
        // The grid's selected indexes are turned into the model's row entities, keeping selection
        // order. An empty selection gives an empty list.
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
     * 上传附件按钮，判断生效状态是否为未生效
     */
    private void checkStatus(BeforeDoOperationEventArgs e) {
        // The record is reloaded by primary key, so the stored validstatus is checked, not unsaved
        // edits on the page. Only "A" passes, which the tip text calls the not-yet-effective
        // state.
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        DynamicObject sccSupplement = BusinessDataServiceHelper.loadSingle(pkValue, this.getView().getEntityId());
        if (!"A".equals(sccSupplement.getString("validstatus"))) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("生效状态为未生效才能上传附件。",
                    "SccConPurchaseEditPlugin_3", "scm-scc-formplugin"));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        // Opening from an app other than "scc" disables the "corordition_page" tab.
        String appId = this.getView().getFormShowParameter().getAppId();
        if(!"scc".equals(appId)){
            //非供应商协同应用进入时，协同页签不可用
            this.getView().setEnable(false, new String[]{"corordition_page"});
        }

        // String.valueOf turns a null value into "null", which parseBoolean reads as false, so
        // "bar_elecsign" is hidden when the field is empty.
        if (Boolean.parseBoolean(String.valueOf(model.getValue("iselecsignature")))) {
            this.getView().setVisible(Boolean.TRUE, new String[] { "bar_elecsign" });
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { "bar_elecsign" });
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Only presence is tested, so any non-null value (the list sends "view") opens the page
        // straight into upload mode. The snapshot is stored here because the "uploadfile"
        // operation does not run on this page in that path.
        if (customParams.get("uploadfile") != null) {
            // 上传附件打开的界面不要签名按钮，不要“确认”“取消”按钮，附件视图可用
            this.getView().setVisible(false, new String[] { "bar_close", "bar_uploadfile", "sign_page","bar_refresh" ,"bar_elecsign","bar_consult","bar_confirm1","bar_unconfirm"});// 电子签名和确认取消等按钮不显示
            this.getView().setVisible(true, new String[] { "addrow_attach", "deleterow_attach" });// 添加行和删除行按钮显示
            this.getView().setEnable(true, new String[] { "attachment_page" });// 附件页签可用
            this.selectAttachTab("attachment_page");
            //收缩容器
            this.setContainerCollapse(true);
            HashMap<String, Object> attachInfoMap = this.getAttachInfoMap();
            this.getView().getPageCache().put("attachInfo", SerializationUtils.toJsonString(attachInfoMap));
        } else {
            this.getView().setVisible(false, new String[] { "bar_confirmupload", "bar_cancelupload" });// 本界面无需显示的确认，取消上传按钮
            this.getView().setVisible(false, new String[] { "addrow_attach", "deleterow_attach" });// 添加行和删除行按钮不显示
            this.getView().setEnable(false, new String[] { "attachment_page" });// 附件页签不可用
        }
        // The attachment tab is selected in both modes, but it is enabled only in upload mode.
        Tab tab_attachment = this.getView().getControl("tab_attachment");
        tab_attachment.selectTab("attachment_page");
    }

    /**
     * The page is both activated and selected on the "tab_attachment" control.
     */
    private void selectAttachTab(String page) {
        Tab tab_attachment = this.getView().getControl("tab_attachment");
        tab_attachment.activeTab(page);
        tab_attachment.selectTab(page);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Mode changes happen only for operations that return a successful result. A null result
        // or a failure leaves the page as it is.
        if (e.getOperationResult() != null && e.getOperationResult().isSuccess()){
            switch(e.getOperateKey()){
                case "elecsign":
                    // A successful "elecsign" runs the "sign" operation next on the same view.
                    this.getView().invokeOperation("sign");
                    break;
                // These are the same settings afterBindData applies when the page opens with the
                // "uploadfile" parameter, and the add and delete row buttons are also enabled.
                case "uploadfile":
                    this.getView().setVisible(false, new String[] { "bar_close", "bar_uploadfile","bar_refresh","sign_page","bar_elecsign","bar_consult","bar_confirm1","bar_unconfirm" });// 关闭、上传、刷新、签名等按钮不显示
                    this.getView().setVisible(true, new String[] { "bar_confirmupload", "bar_cancelupload" });// 确认上传、取消上传按钮显示
                    this.getView().setVisible(true, new String[] { "addrow_attach", "deleterow_attach" });// 添加行和删除行按钮显示
                    this.getView().setEnable(true, new String[] { "addrow_attach", "deleterow_attach" });// 添加行和删除行按钮可用
                    this.getView().setEnable(true, new String[] { "attachment_page" });// 附件页签可用
                    this.selectAttachTab("attachment_page");
                    this.setContainerCollapse(true);
                    break;
                case "cancelupload":
                case "confirmupload":
                    //上传页面点击过确认上传和取消上传后要走这里
                    this.ifDisplaySignBar();
                    // The parameter is removed so that afterBindData takes the normal-mode branch
                    // when it runs again. Otherwise the page would stay in upload mode.
                    this.getView().getFormShowParameter().getCustomParams().remove("uploadfile");// 源界面参数-上传附件删除
                    this.getView().setVisible(true, new String[] { "bar_close", "bar_uploadfile", "bar_refresh","sign_page","bar_consult","bar_confirm1","bar_unconfirm" });// 关闭、上传、刷新、签名等按钮显示
                    this.getView().setVisible(false, new String[] { "addrow_attach", "deleterow_attach" });// 添加行和删除行按钮不显示
                    this.getView().setEnable(false, new String[] { "attachment_page" });// 附件页签不可用
                    // The refresh reloads the stored record after the attachment edits.
                    this.getView().invokeOperation("refresh");
                    this.setContainerCollapse(false);
                    break;
                default:
                    break;
           
            }
        }
    }
    
    /**
     * This is the same rule afterBindData uses for "bar_elecsign", reapplied when leaving upload
     * mode.
     */
    private void ifDisplaySignBar() {
        IDataModel model = this.getModel();
        if (Boolean.parseBoolean(String.valueOf(model.getValue("iselecsignature")))) {
            this.getView().setVisible(Boolean.TRUE, new String[] { "bar_elecsign" });
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { "bar_elecsign" });
        }
    }

    /**
     * The attachment group is always expanded. The base info, details and bill-creation groups
     * collapse when b is true and expand when it is false.
     */
    private void setContainerCollapse(boolean b) {
        Container fs_baseinfo = this.getView().getControl("fs_baseinfo");
        Container fs_details = this.getView().getControl("fs_details");
        Container fs_createbillinfo = this.getView().getControl("fs_createbillinfo");
        Container fs_attachment = this.getView().getControl("fs_attachment");
        fs_attachment.setCollapse(false);
        fs_details.setCollapse(b);
        fs_baseinfo.setCollapse(b);
        fs_createbillinfo.setCollapse(b);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // This applies only to the "attachment" field and only when hasCQScmConfig is true. Only
        // the first change set entry is used to find the row and the new files.
        String proName = e.getProperty().getName();
        if ("attachment".equals(proName)) {
            if (ApiConfigUtil.hasCQScmConfig()) {
                DynamicObjectCollection attachentrys = this.getModel()
                        .getEntryEntity("attachentry");
                int index = e.getChangeSet()[0].getRowIndex();
                DynamicObject attachentry = attachentrys.get(index);
                DynamicObjectCollection newValue = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
                StringBuilder attachName = new StringBuilder();
                // File names are joined with ";" and no trailing separator, so a.pdf and b.doc
                // give "a.pdf;b.doc". An empty collection gives an empty string.
                for (DynamicObject attachfile : newValue) {
                    String filename = attachfile.getDynamicObject("fbasedataid").getString("name");
                    if (attachName.length() == 0) {
                        attachName.append(filename);
                    } else {
                        attachName.append(";").append(filename);
                    }
                }
                // The name, upload time and current user are set between beginInit and endInit.
                // Then updateView redraws the entry grid so the new values show.
                this.getModel().beginInit();
                attachentry.set("attachname", attachName.toString());
                Date now = TimeServiceHelper.now();
                attachentry.set("uploadtime", now);
                attachentry.set("uploader_id", RequestContext.get().getCurrUserId());
                this.getModel().endInit();
                this.getView().updateView("attachentry");
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The groups are expanded again on close, whatever mode the page was in.
        this.setContainerCollapse(false);
    }

}
