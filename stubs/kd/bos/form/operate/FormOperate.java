/* 苍穹（Kingdee Cosmic）替身：界面上执行的操作。 */
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, String entityId) {
        super(operateKey, entityId);
    }
}
