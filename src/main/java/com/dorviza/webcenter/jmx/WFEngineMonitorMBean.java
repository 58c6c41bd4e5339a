/*
 * Management interface whose getters become read-only workflow engine monitor attributes.
 */
package com.dorviza.webcenter.jmx;

public interface WFEngineMonitorMBean{
	
	public Integer getWorkflowEngineStarted();
	public Integer getInternalEventProcessingQueue();
	public Integer getExecutersStepProcessingQueue();
	public Integer getTriggerProcessingQueue();
}
