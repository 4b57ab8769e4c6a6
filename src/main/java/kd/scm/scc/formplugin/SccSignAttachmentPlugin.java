/*
 * After the form's data is bound, this plugin reads "billId" and "entity" from the custom
 * parameters the caller passed in. It loads that bill's attachments stored under the
 * "signattachment" key and shows them in the "attachmentpanel" attachment panel.
 */
package kd.scm.scc.formplugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class SccSignAttachmentPlugin extends AbstractFormPlugin { 
    
    
    @Override
    public void afterBindData(EventObject e) {
        
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取参数
        Map<String, Object> customParams =  formShowParameter.getCustomParams();
        Object billId = customParams.get("billId");
        // The caller must pass "entity", because toString on a missing value throws a
        // NullPointerException. A missing "billId" is handed on as null.
        String entity = customParams.get("entity").toString();
        //获取附件，注意getAttachments()不是获取全部附件。
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(entity,billId, "signattachment");
        AttachmentPanel panel = this.getControl("attachmentpanel");
        //给附件面板打开绑定数据
        panel.bindData(attachments);       
        
        
    }
    
   
    
}
