/*
 * 苍穹（Kingdee Cosmic）宿主的替身：一个打开的表单，持有插件、控件、模型和页面缓存，
 * 执行用户的动作（操作、点击、上传、关闭），并记下界面被告知的一切。
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {
    final FormShowParameter showParameter;
    final FormView parent;
    final String pageId = UUID.randomUUID().toString();
    final DataModel model;
    final Map<String, String> pageCache = new HashMap<>();
    final Map<String, Control> controls = new HashMap<>();
    public final List<AbstractFormPlugin> plugins = new ArrayList<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Map<String, Boolean> enabled = new LinkedHashMap<>();
    public final List<String> tips = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> invokedOperations = new ArrayList<>();
    public final List<String> updatedViews = new ArrayList<>();
    public final List<FormView> shownForms = new ArrayList<>();
    public String cancelMessage;
    public boolean shown;
    public boolean closed;
    Object returnData;

    FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
        this.model = new DataModel(this, Host.entityType(getEntityId()));
    }

    /** 加载数据：注册监听，新建或按主键加载单据，绑定数据。 */
    public void loadData() {
        EventObject e = new EventObject(this);
        plugins.forEach(plugin -> plugin.registerListener(e));
        Object pkId = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        if (pkId == null) {
            model.dataEntity = new DynamicObject(model.getDataEntityType());
            plugins.forEach(plugin -> plugin.afterCreateNewData(e));
        } else {
            model.dataEntity = BusinessDataServiceHelper.loadSingle(pkId, getEntityId());
        }
        plugins.forEach(plugin -> plugin.beforeBindData(e));
        plugins.forEach(plugin -> plugin.afterBindData(e));
    }

    ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(model.getDataEntity().getPkValue()));
        return rows;
    }

    /** 执行操作：操作前事件未取消时，把成功的结果交给操作后事件。 */
    public boolean doOperation(String operateKey) {
        ListSelectedRowCollection rows = selectedRows();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey, getEntityId()), rows);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, operateKey, new OperationResult(true));
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return true;
    }

    /** 点击按钮：交给控件的点击监听，点击前事件未取消时再点击。 */
    public void click(String key) {
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        control.getClickListeners().forEach(plugin -> plugin.beforeClick(before));
        if (!before.isCancel()) {
            control.getClickListeners().forEach(plugin -> plugin.click(new EventObject(control)));
        }
    }

    /** 向附件面板上传文件：文件放进页面缓存 "TampAttCache"+pageId，JSON {面板: [文件]}。 */
    @SuppressWarnings("unchecked")
    public void upload(String panelKey, Map<String, Object> file) {
        String cacheKey = "TampAttCache" + pageId;
        Map<String, Object> panels = pageCache.containsKey(cacheKey)
                ? SerializationUtils.fromJsonString(pageCache.get(cacheKey), Map.class) : new HashMap<>();
        ((List<Object>) panels.computeIfAbsent(panelKey, k -> new ArrayList<>())).add(file);
        pageCache.put(cacheKey, SerializationUtils.toJsonString(panels));
    }

    public DataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return pageCache.get(key);
            }

            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    public String getPageId() {
        return pageId;
    }

    public String getEntityId() {
        return showParameter.getFormId();
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /**
     * This only records the flag for later checks, and nothing is rendered.
     */
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /**
     * This only appends the tip to tips, and no notification is shown.
     */
    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    public void showMessage(String message) {
        messages.add(message);
    }

    /**
     * This only records the key. Unlike the platform, no operation runs, and plugins receive no
     * beforeDoOperation or afterDoOperation event.
     */
    public void invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
    }

    /** 打开子界面，与宿主打开表单一样，子界面留在 shownForms 里。 */
    public void showForm(FormShowParameter parameter) {
        shownForms.add(Host.open(parameter, this, false));
    }

    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** 关闭：关闭前事件，然后把返回的数据交给父界面里回调指向的插件。 */
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(plugin -> plugin.beforeClosed(e));
        closed = true;
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            for (AbstractFormPlugin plugin : parent.plugins) {
                if (plugin.getClass().getName().equals(callBack.getClassName())) {
                    plugin.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
                }
            }
        }
    }

    public void updateView(String key) {
        updatedViews.add(key);
    }
}
