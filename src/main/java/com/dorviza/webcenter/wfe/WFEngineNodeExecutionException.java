package com.dorviza.webcenter.wfe;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Thrown when an error occurs while trying to execute a node.
 */
public class WFEngineNodeExecutionException extends WebCenterRemoteException {

	private static final long serialVersionUID = 1L;

	/**
	 * The given text becomes the exception message; the tag is always
	 * WFENGINE_NODE_EXECUTION_ERROR.
	 */
	public WFEngineNodeExecutionException(String wferror) {
		super(WFEngineErrorTags.WFENGINE_NODE_EXECUTION_ERROR, wferror);
	}

}
