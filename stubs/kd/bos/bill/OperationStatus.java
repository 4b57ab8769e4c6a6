/* 苍穹（Kingdee Cosmic）替身：单据界面状态。 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
