package com.dorviza.webcenter.wfe;

import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stateless facade that forwards engine state and queue size queries to WFEngineBean.
 */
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
