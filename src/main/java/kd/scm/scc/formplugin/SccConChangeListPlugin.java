package kd.scm.scc.formplugin;

import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 	补充协议单据列表插件
 * 
 */
public class SccConChangeListPlugin extends SccCoreListPlugin {

	/**
	 * Adds no behaviour of its own after operations; everything is handled by the shared list
	 * plugin.
	 */
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        super.afterDoOperation(args);
    }
}
