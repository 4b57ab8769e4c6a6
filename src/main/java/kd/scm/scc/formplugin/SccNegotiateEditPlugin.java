/*
 * Drives the negotiation popup that the consult plugins open. It caches the caller's entityname
 * and, before OK is handled, checks that the user may consult and that files and an opinion are
 * present. On OK it returns the attachment JSON and the opinion to the opener. beforeClick runs
 * first, and cancelling it there stops click from returning data. Both handlers read the temporary
 * attachment JSON from the page cache under TampAttCache plus the page id.
 */
package kd.scm.scc.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SccNegotiateEditPlugin extends AbstractFormPlugin{
	/**
	 * Application id and permission item id passed to checkPermission for the consult right.
	 */
	public static final String APPID = "2AN7+R08B0/5";
	public static final String CONSULTPERMID = "2BBOLP7XOVA6";
	
	@Override
	public void registerListener(EventObject e) {
		// Registers OK so that click and beforeClick receive its events.
		this.addClickListeners("btnok");
		super.registerListener(e);
	}
	
	@Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (!CollectionUtils.isEmpty(customParams)) {
            String entityname = (String) customParams.get("entityname");
            // Kept in the page cache because checkPerm needs it on a later request.
            this.getPageCache().put("entityname", entityname);
        }
    }
	

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
        // 判断控件Key
        if (StringUtils.equalsIgnoreCase("btnok", control.getKey())) {
        	IPageCache cache = getView().getPageCache();
            String attaStr = cache.get("TampAttCache" + this.getView().getPageId());
            // Data is returned only when cached attachment JSON exists; otherwise the popup just
            // closes, and the opener's callback sees no data.
            if (StringUtils.isNotEmpty(attaStr)) {
            	//磋商意见保存
            	Map<String, Object> returnMap = new HashMap<String, Object>();
            	returnMap.put("tempAttaPanel", attaStr);
            	// consultOpinion travels next to tempAttaPanel for the opener to bind.
            	returnMap.put("consultOpinion", this.getModel().getValue("consultopinion"));
	            this.getView().returnDataToParent(returnMap);
            }
            this.getView().close();
        }
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control source = (Control) evt.getSource();
		if (StringUtils.equals("btnok", source.getKey())) {
			IPageCache cache = getView().getPageCache();
            String attaStr = cache.get("TampAttCache" + this.getView().getPageId());
        	StringBuilder stringBuilder = new StringBuilder();
			//检查磋商权限
			if (this.checkPerm(evt)) {
				return;
			}
        	//检查上传文件，磋商意见
			this.checkUploadFile(evt, attaStr, stringBuilder);
		}
	}

	/**
	 * Builds at most one message: missing files alone give the upload notice, a blank opinion
	 * alone gives the opinion notice, and both together replace the first with a combined notice.
	 * Files count as missing when the JSON is empty or its attachmentpanelap list is empty.
	 */
	private void checkUploadFile(BeforeClickEvent evt, String attaStr, StringBuilder stringBuilder) {
		if (StringUtils.isNotEmpty(attaStr)) {
	    	Map<String, Object> attaPanelMap = (Map<String, Object>) SerializationUtils.fromJsonString(attaStr, Map.class);
	    	List attachmentpanelap = (List) attaPanelMap.get("attachmentpanelap");
    		if (attachmentpanelap.isEmpty()) {
    			stringBuilder.append(ResManager.loadKDString("请先上传附件。", "SccNegotiateEditPlugin_0", "scm-scc-formplugin", new Object[0]));
    		}
		} else {
			stringBuilder.append(ResManager.loadKDString("请先上传附件。", "SccNegotiateEditPlugin_0", "scm-scc-formplugin", new Object[0]));
		}
		if (getModel().getDataEntity().getString("consultopinion").trim().isEmpty()) {
			if (stringBuilder.length()==0) {
				stringBuilder.append(ResManager.loadKDString("请先填写磋商意见。", "SccNegotiateEditPlugin_1", "scm-scc-formplugin", new Object[0]));
			} else {
				// Clears the upload notice so only the combined text is shown.
				stringBuilder.delete(0, stringBuilder.length());
				stringBuilder.append(ResManager.loadKDString("请先填写磋商意见和上传附件。", "SccNegotiateEditPlugin_2", "scm-scc-formplugin", new Object[0]));
			}
		}
		
		if (stringBuilder.length()!=0) {
			this.getView().showTipNotification(stringBuilder.toString());
			// Cancelling stops click from running, so the popup stays open for correction.
			evt.setCancel(true);
		}
	}

	private boolean checkPerm(BeforeClickEvent evt) {
		String entityname = this.getPageCache().get("entityname");
		int i = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), RequestContext.get().getOrgId(), APPID, entityname, CONSULTPERMID);
		// A result of 0 is treated as no consult right for this entity in the current org.
		if (i == 0) {
			// 无磋商权限，请联系管理员
			this.getView().showTipNotification(ResManager.loadKDString("无磋商权限，请联系管理员。", "SccNegotiateEditPlugin_3", "bd-pbd-formplugin", new Object[0]));
			evt.setCancel(true);
			return true;
		}
		return false;
	}
}
