/*
 * Handles hyperlink clicks in a bill list. A click on attachmentcount opens a modal that lists
 * every file in the bill's attachentry rows, and a click on signattachmentcount opens a modal for
 * the bill's sign attachments. Other fields fall through to the list's default hyperlink handling.
 * Each path loads the clicked bill by its primary key and the list's bill form id before building
 * the popup's custom parameters.
 */
package kd.scm.scc.formplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SccOpenAttachListPlugin extends AbstractListPlugin {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
		// The clicked row, not the checked selection, supplies the bill key.
		ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
		Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
		String fieldName = args.getFieldName();

		switch (fieldName) {
		case "attachmentcount":
			// Cancelling stops the default hyperlink action, so only the custom popup opens.
			args.setCancel(true);
			this.openAttachment(primaryKeyValue);
			break;
		case "signattachmentcount":
			args.setCancel(true);
			this.openSignAttachment(primaryKeyValue);
			break;
		}
	}

	/**
	 * Gathers the file id of every attachment in every attachentry row, in row order; a bill with
	 * no rows gives an empty list.
	 */
	private void openAttachment(Object primaryKey) {
		String billFormId = ((IListView) this.getView()).getBillFormId();
		DynamicObject sccBill = BusinessDataServiceHelper.loadSingle(primaryKey, billFormId);
		DynamicObjectCollection attachentrys = sccBill.getDynamicObjectCollection("attachentry");
		List<Object> list = new ArrayList<Object>();
		for (DynamicObject attachentry : attachentrys) {
			DynamicObjectCollection attachments = attachentry.getDynamicObjectCollection("attachment");
			for (DynamicObject attachment : attachments) {
				list.add(attachment.get("fbasedataid_id"));
			}
		}

		Map<String, Object> value = new HashMap<String, Object>();
		// The collected ids go under v; the other keys set up the download form, which sorts files
		// by upload time in ascending order.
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
		// A null key becomes an empty string, not the text null.
		value.put("billPkId", pkValue == null ? "" : pkValue.toString());

		value.put("attKey", "attachmentfield");
		value.put("k", "attachmentfield");
		// The attachment field key and the table name are fixed values passed to the download
		// form.
		value.put("tableName", "t_scc_purchase_fj");

		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("scc_attachment_download");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setCustomParams(value);
		this.getView().showForm(formShowParameter);
	}

	private void openSignAttachment(Object primaryKeyValue) {
		String billFormId = ((IListView) this.getView()).getBillFormId();
		// Loaded only to get the bill's entity name for the popup.
		DynamicObject sccBill = BusinessDataServiceHelper.loadSingle(primaryKeyValue, billFormId);

		// 显示签署附件
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("scc_signattach_download");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		Map<String, Object> param = new HashMap<String, Object>();
		// The popup gets the raw primary key and the entity name, not the file list.
		param.put("billId", primaryKeyValue);
		param.put("entity", sccBill.getDataEntityType().getName());
		formShowParameter.setCustomParams(param);
		this.getView().showForm(formShowParameter);
	}
}
