/* 苍穹（Kingdee Cosmic）替身：宿主按单据和附件面板保存的附件。 */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.host.Host;

public class AttachmentServiceHelper {
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        return Host.attachments(formId, pkId, attachKey);
    }
}
