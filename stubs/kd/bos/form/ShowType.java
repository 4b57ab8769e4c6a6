/* 苍穹（Kingdee Cosmic）替身：界面打开方式。 */
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NonModal
}
