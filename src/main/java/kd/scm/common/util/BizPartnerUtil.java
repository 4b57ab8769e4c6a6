/*
 * Builds the filter that keeps only the current user's business-partner bills. It loads every
 * bd_bizpartneruser record of the current user and gathers each record's bizpartner_id into one
 * "in" filter.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 	商务伙伴工具
 * 
 */
public class BizPartnerUtil {

    /**
     * 	当前用户所属商务伙伴的单据：bizpartner in 商务伙伴用户（bd_bizpartneruser）里当前用户的商务伙伴
     */
    public static QFilter assembleQFilterBizPartner() {
        QFilter userFilter = new QFilter("user_id", "=", RequestContext.get().getCurrUserId());
        DynamicObject[] partnerUsers = BusinessDataServiceHelper.load("bd_bizpartneruser", "bizpartner", new QFilter[] {userFilter});
        List<Object> bizPartnerIds = new ArrayList<Object>(partnerUsers.length);
        for (DynamicObject partnerUser : partnerUsers) {
            bizPartnerIds.add(partnerUser.get("bizpartner_id"));
        }
        // A user linked to several partners contributes every partner id, one per record, in load
        // order. For the test user this gives bizpartner_id in [3001].
        return new QFilter("bizpartner_id", "in", bizPartnerIds);
    }
}
