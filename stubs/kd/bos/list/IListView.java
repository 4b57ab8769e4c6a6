/* 苍穹（Kingdee Cosmic）替身：列表视图。 */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();
}
