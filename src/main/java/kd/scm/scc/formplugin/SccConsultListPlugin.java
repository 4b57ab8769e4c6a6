/*
 * Adds a consult step to a bill list. After the consult operation succeeds, it opens the
 * negotiation form as a modal, and when that form closes with data, it attaches the uploaded files
 * to the first selected bill, marks the bill confirmed and sends the change to a remote service.
 * The popup's return map carries a JSON string under tempAttaPanel. Its attachmentpanelap list
 * becomes attachment-field records, which are saved and then bound to the bill's attachentry rows.
 * buildParamMap must run before the save, because it may give entries new mapping ids that are
 * both stored with the bill and sent in the fileSync call.
 */
package kd.scm.scc.formplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.scc.common.SccConsultUtil;

public class SccConsultListPlugin extends AbstractListPlugin {
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		// Opens the popup only when the consult operation succeeded; any other operation key, or a
		// failed consult, leaves the list unchanged.
		if (e.getOperateKey().equals("consult") && e.getOperationResult().isSuccess()) {
			this.doConsult();
		}
	}
	
	private void doConsult() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("scc_contract_negotiation");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The list's bill form id goes to the popup as entityname, where it is cached and used for
		// the consult permission check.
		showParameter.setCustomParam("entityname", ((IListView) getView()).getBillFormId());
        // closedCallBack matches on the action id consult, and the class name routes the callback
        // back to this plugin.
        showParameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "consult"));
        getView().showForm(showParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
        String actionId = evt.getActionId();
        
        if(StringUtils.equalsIgnoreCase("consult",actionId)) {
             @SuppressWarnings("unchecked")
			Map<String, Object> returnMap = (Map<String, Object>) evt.getReturnData();
            
             // The popup returns data only when its temporary attachment cache is non-empty, so a
             // null or empty map means it closed without confirming, and nothing is changed.
             if (returnMap == null || returnMap.isEmpty()) {
            	 return;
             }
	         Object tempAttaObj = returnMap.get("tempAttaPanel");
	         // A missing tempAttaPanel entry becomes null before JSON parsing.
	         String tempAttaStr = tempAttaObj == null ? null : tempAttaObj.toString();
	         @SuppressWarnings("unchecked")
			Map<String, Object> attaPanelMap = (Map<String, Object>) SerializationUtils.fromJsonString(tempAttaStr, Map.class);
	             
	         BillList list = this.getControl("billlistap");
			 ListSelectedRowCollection coll = list.getSelectedRows();
			 String entityNum = ((IListView) this.getView()).getBillFormId();
			 DynamicObjectType type = MetadataServiceHelper.getDataEntityType(entityNum);
			 DynamicObject[] datas = BusinessDataServiceHelper.load(coll.getPrimaryKeyValues(), type);
			 // Every selected row is loaded and later saved, but only the first selected bill gets
			 // the attachments and the status change.
			 DynamicObject data = datas[0];
			 
	         String attachKey = "attachment";
	         // 转为实际附件控件的附件数据
	         @SuppressWarnings("unchecked")
			 List<Map<String, Object>> attaPanelFileList = (List<Map<String, Object>>) attaPanelMap.get("attachmentpanelap");
	         // Each panel file map is copied and tagged with the bill form id and the attachment
	         // field key, so saveAttachments can store it against the real attachment field.
	         List<Map<String, Object>> attaFieldFileList = new ArrayList<>(attaPanelFileList.size());
	         for (Map<String, Object> attaPanelFile : attaPanelFileList) {
	        	 attaFieldFileList.add(this.transAttaPanel2AttaField(attaPanelFile, attachKey));
	         }

	         // 保存实际的附件数据
	         List<DynamicObject> attaList = AttachmentFieldServiceHelper.saveAttachments(entityNum, this.getView().getPageId(), attaFieldFileList);
	         
	         // Links the saved attachment objects and the popup's other return values to the
	         // bill's attachentry rows under the attachment field key.
	         SccConsultUtil.bindDataToAttachEntry(returnMap, data, attachKey, attaList);
	         
	         Map<String, Object> paramMap = new HashMap<String, Object>();
		     // The bill id and the page id let the temporary uploads of this page be tied to the
		     // bill.
		     paramMap.put("PkId", data.getPkValue());
		     paramMap.put("PageId", this.getView().getPageId());
		     // 保存临时附件关系
		     AttachmentFieldServiceHelper.saveTempAttachments(SerializationUtils.toJsonString(paramMap));
		     
	         // 单据界面附件个数
	         int attachmentCount = data.getInt("attachmentcount");
	         // The stored count grows by the number of files just saved; for example, 2 existing
	         // plus 3 new gives 5.
	         data.set("attachmentcount", (attachmentCount + attaList.size()));
	         
	         Date now = TimeServiceHelper.now();
	         // Status, confirming user and time are set on the in-memory bill and are persisted by
	         // the save below.
	         data.set("confirmstatus", "D");
	         data.set("confirmer", RequestContext.get().getCurrUserId());
	         data.set("confirmdate", now);
	         
	         String srcEntityName = SccConsultUtil.getSrcEntityName(entityNum);
	         String srcIdName = SccConsultUtil.getSrcIdName(entityNum);
	         // Built before the save because it may give entries a new mapping id, which must be
	         // stored with the bill and sent in this same list.
	         ArrayList<HashMap<String, Object>> fileInfoList = this.buildParamMap(data);
	         SaveServiceHelper.save(datas);
	         // Sends the file details of entries whose filesource is B, keyed by the source bill
	         // id read from the field that getSrcIdName names, with the same timestamp as
	         // confirmdate.
	         DispatchServiceHelper.invokeBizService("scmc", "conm", "SupServiceImpl", "fileSync", new Object[] {srcEntityName, data.getLong(srcIdName), "attachSync", RequestContext.get().getCurrUserId(), now, fileInfoList});
	         // Then reports the consult operation itself for that same source bill id.
	         DispatchServiceHelper.invokeBizService("scmc", "conm", "SupServiceImpl", "operateInfoSync", new Object[] { srcEntityName, new Object[] {data.getLong(srcIdName)} , "consult", RequestContext.get().getCurrUserId(), now});
        }
	}
	
	/**
	 * Copies the panel entry instead of changing it, then adds entityNum and attKey; if the panel
	 * map already has these keys, they are overwritten.
	 */
	private Map<String, Object> transAttaPanel2AttaField(Map<String, Object> attaPanelMap, String attaFieldKey) {
		Map<String, Object> attaFieldMap = new HashMap<String, Object>();
        attaFieldMap.putAll(attaPanelMap);
        attaFieldMap.put("entityNum", ((IListView) this.getView()).getBillFormId());
        attaFieldMap.put("attKey", attaFieldKey);
        
        return attaFieldMap;
	}

	/**
	 * Returns one map per attachentry row whose filesource is B and skips all other rows, so the
	 * list is empty when no row matches.
	 */
	private ArrayList<HashMap<String, Object>> buildParamMap(DynamicObject data) {
		DynamicObjectCollection attachentry = data.getDynamicObjectCollection("attachentry");	
		ArrayList<HashMap<String, Object>> fileInfoList = new ArrayList<HashMap<String, Object>>();
		for (DynamicObject entry : attachentry) {
			if ("B".equals(entry.get("filesource"))) {
				HashMap<String, Object> fileInfoMap = new HashMap<String, Object>();
				// A set, so a file id that appears twice in the row is sent only once.
				HashSet<Long> fileIdSet = new HashSet<Long>();
				DynamicObjectCollection attachments = entry.getDynamicObjectCollection("attachment");
				for (DynamicObject attachment : attachments) {
					fileIdSet.add(attachment.getDynamicObject("fbasedataid").getLong("id"));
				}
				fileInfoMap.put("position","attachment");
				fileInfoMap.put("attachIds", fileIdSet);
				fileInfoMap.put("attachName", entry.get("attachname"));
				fileInfoMap.put("uploadTime", entry.get("uploadtime"));
				long uploaderId = this.getUploader(entry);
				fileInfoMap.put("uploader", uploaderId);
				// A mapping id of zero counts as unassigned and is replaced with a new global id;
				// non-zero ids are kept.
				if ("0".equals(String.valueOf(entry.get("mappingid")))) {
					this.setMappingId(entry);
				}
				fileInfoMap.put("mappingId", entry.getLong("mappingid"));
				fileInfoMap.put("remark", entry.getString("remark"));
				fileInfoMap.put("isconsult", entry.getString("isconsult"));
				fileInfoList.add(fileInfoMap);
			}
		}
		return fileInfoList;
	}
	
	/**
	 * The uploader field may hold a plain Long id or a referenced object; for an object, its id
	 * property is returned.
	 */
	private long getUploader(DynamicObject entry) {
		long uploaderId = 0L;
		Object uploader = entry.get("uploader");
		if (uploader instanceof Long){
			uploaderId = entry.getLong("uploader");
		} else {
			uploaderId = entry.getDynamicObject("uploader").getLong("id");
		}
		return uploaderId;
	}
	
	private void setMappingId(DynamicObject attachentry) {
		attachentry.set("mappingid", DB.genGlobalLongId());
	}
}
