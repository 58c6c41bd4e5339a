package com.dorviza.webcenter.wfe;

/**
 * The state of the workflow engine. The JMX monitor reports the ordinal: 0 stopped, 1 starting,
 * 2 started.
 */
public enum WFEngineState {
	STOPPED,
	STARTING,
	STARTED
}
