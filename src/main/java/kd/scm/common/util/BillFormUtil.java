/*
 * Builds a BillShowParameter for opening a bill form from a form id, show type, operation status,
 * primary key and close callback. Custom parameters are set only when the map is non-null, so
 * passing null keeps the parameter's own defaults.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;

/**
 * 	单据界面工具
 * 
 */
public class BillFormUtil {

    /**
     * 	组装打开单据界面的参数
     */
    public static BillShowParameter assembleShowBillFormParam(String formId, ShowType showType, OperationStatus status, Object pkId, Map<String, Object> customParams, CloseCallBack closeCallBack) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setStatus(status);
        showParameter.setPkId(pkId);
        if (customParams != null) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.setCloseCallBack(closeCallBack);
        return showParameter;
    }
}
