/*
 * Declares a single no-argument call that triggers an offload action.
 */
package com.dorviza.webcenter.archive;

public interface WebCenterProjectOffloadTM {
	String JNDI_NAME = "WebCenterProjectOffloadTM";
	
	void triggerOffloadAction();
}
