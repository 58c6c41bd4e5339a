/*
 * Publishes the workflow engine state and three queue lengths as JMX attributes backed by a
 * WFEngineStateBean. checkUpdate refreshes the cached state and queue-size map under updateGuard,
 * at most once per UPDATE_INT milliseconds. The fields are volatile so that readers outside the
 * lock see the latest references. Getters return null when there is no bean or after a failed
 * refresh.
 */
package com.dorviza.webcenter.jmx;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.wfe.WFEngineState;
import com.dorviza.webcenter.wfe.WFEngineStateBean;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineMonitor implements WFEngineMonitorMBean {

	public static final long UPDATE_INT = 4000;
	private static final Logger log = LogMgr.getLogger(WFEngineMonitor.class);
	private volatile WFEngineState state = null;
	private volatile Map<String, Integer> queueSizes = null;
	private volatile long nextUpdate = Long.MIN_VALUE;
	private final Object updateGuard = new Object();
	final WFEngineStateBean wfEngineStateBean;

	public WFEngineMonitor(final WFEngineStateBean wfEngineStateBean) {
		this.wfEngineStateBean = wfEngineStateBean;
	}

	private boolean checkUpdate() {
		if(wfEngineStateBean == null){
			return false;
		}
		if (state == null || queueSizes == null || System.currentTimeMillis() > nextUpdate) {
			synchronized (updateGuard) {
				if (state == null || queueSizes == null || System.currentTimeMillis() > nextUpdate) {
					try {
						state = wfEngineStateBean.getWorkflowEngineState();
						queueSizes = wfEngineStateBean.getQueueSizes();
						nextUpdate = System.currentTimeMillis() + UPDATE_INT;
					} catch (final Exception e) {
						log.log(Level.SEVERE, "failed to update monitor date", e);
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}

	@Override
	public Integer getWorkflowEngineStarted() {
        // Reports the state as its ordinal number rather than as the state object.
        if(checkUpdate()) return state.ordinal();
        return null;
	}

	@Override
	public Integer getInternalEventProcessingQueue() {
        // Each queue getter looks up a fixed key; Map.get gives null when the engine reported no
        // queue under that key.
        if(checkUpdate()) return queueSizes.get("WFEng-InternalEventProcessor");
        return null;
	}

	@Override
	public Integer getExecutersStepProcessingQueue() {
        if(checkUpdate()) return queueSizes.get("WFEng-PCEExecuting_");
        return null;
	}

	@Override
	public Integer getTriggerProcessingQueue() {
        if(checkUpdate()) return queueSizes.get("WFEng-Triggers");
        return null;
	}
}
