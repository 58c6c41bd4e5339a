/*
 * Records a change from one PCMConfig to another, optionally flagged as coming from an import. The
 * five-argument constructor stores the two configs, and the six-argument one calls it and then
 * sets the flag. invokeMatchingEventWatcherMethod passes the event to the watcher's
 * onPCMConfigChangeEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

@SuppressWarnings("unused")
public class PCMConfigurationChangeEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final PCMConfig oldConfig;
	@Mandatory
	private final PCMConfig newConfig;
	/**
	 * Not final because the six-argument constructor assigns it after delegating; the
	 * five-argument path leaves it false.
	 */
	private boolean isImport;

	public PCMConfigurationChangeEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, PCMConfig oldConfig, PCMConfig newConfig) {
		super(context, operator, "00001_0000000193", versionComment);
		this.oldConfig = oldConfig;
		this.newConfig = newConfig;
	}

	public PCMConfigurationChangeEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, PCMConfig oldConfig, PCMConfig newConfig,
			boolean isImport) {
		this(context, operator, versionComment, oldConfig, newConfig);

		this.isImport = isImport;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		// The watcher method is named onPCMConfigChangeEvent, not after this class's full name.
		watcher.onPCMConfigChangeEvent(this);
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	public PCMConfig getOldConfig() {
		return oldConfig;
	}

	public PCMConfig getNewConfig() {
		return newConfig;
	}

	public boolean isImport() {
		return isImport;
	}
}
