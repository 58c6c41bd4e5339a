/*
 * Stateless local bean with bean-managed transactions that reports the workflow engine state and
 * queue sizes by delegating both calls to the injected WFEngineBean.
 */
package com.dorviza.webcenter.wfe;

import java.util.Map;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class WFEngineStateBean {
	
	@EJB
	private WFEngineBean wfEngineBean;

	public WFEngineState getWorkflowEngineState() {
		return wfEngineBean.getWorkflowEngineState();
	}

	public Map<String, Integer> getQueueSizes() {
		return wfEngineBean.getQueueSizes();
	}
}
