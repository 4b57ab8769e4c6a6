/* 苍穹（Kingdee Cosmic）替身：附件面板，记着绑定的附件。 */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> boundData;

    public AttachmentPanel(String key) {
        super(key);
    }

    public List<Map<String, Object>> getBoundData() {
        return boundData;
    }

    public void bindData(List<Map<String, Object>> attachments) {
        boundData = attachments;
    }
}
