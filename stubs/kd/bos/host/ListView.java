/* 苍穹（Kingdee Cosmic）宿主的替身：一个打开的单据列表，按插件设置的过滤条件列出存储里的单据。 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView implements IListView {
    public final List<QFilter> filters = new ArrayList<>();
    public final List<DynamicObject> rows = new ArrayList<>();

    ListView(FormShowParameter showParameter) {
        super(showParameter, null);
    }

    public String getBillFormId() {
        return (String) showParameter.getCustomParams().get("billFormId");
    }

    @Override
    public void loadData() {
        EventObject e = new EventObject(this);
        plugins.forEach(plugin -> plugin.registerListener(e));
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        plugins.forEach(plugin -> ((AbstractListPlugin) plugin).setFilter(filterEvent));
        filters.clear();
        filters.addAll(filterEvent.getQFilters());
        rows.clear();
        rows.addAll(Arrays.asList(BusinessDataServiceHelper.load(getBillFormId(), "id", filters.toArray(new QFilter[0]))));
    }

    /** 勾选列表行。 */
    public void selectRows(Object... pks) {
        ListSelectedRowCollection selected = ((BillList) getControl("billlistap")).getSelectedRows();
        selected.clear();
        for (Object pk : pks) {
            selected.add(new ListSelectedRow(pk));
        }
    }

    @Override
    ListSelectedRowCollection selectedRows() {
        return ((BillList) getControl("billlistap")).getSelectedRows();
    }

    /** 点击某行某字段的超链接。 */
    public void clickHyperLink(String fieldName, Object pk) {
        BillList billList = getControl("billlistap");
        billList.setCurrentSelectedRowInfo(new ListSelectedRow(pk));
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(billList), fieldName);
        plugins.forEach(plugin -> ((AbstractListPlugin) plugin).billListHyperLinkClick(args));
    }
}
