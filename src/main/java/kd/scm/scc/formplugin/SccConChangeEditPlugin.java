package kd.scm.scc.formplugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 	补充协议表单插件
 * 
 */
public class SccConChangeEditPlugin extends AbstractFormPlugin {
	
}
