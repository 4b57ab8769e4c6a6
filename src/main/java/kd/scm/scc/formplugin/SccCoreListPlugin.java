/*
 * Narrows every list query with the business-partner filter from BizPartnerUtil, added after the
 * default filters.
 */
package kd.scm.scc.formplugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.common.util.BizPartnerUtil;

public class SccCoreListPlugin extends AbstractListPlugin {
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		e.getQFilters().add(BizPartnerUtil.assembleQFilterBizPartner());
	}
}
