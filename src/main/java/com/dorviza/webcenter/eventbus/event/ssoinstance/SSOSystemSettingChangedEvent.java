/*
 * Event reporting a change to system-wide SSO settings, holding the old and new SSOSystemConfig
 * and dispatching to the watcher's system-setting callback.
 */
package com.dorviza.webcenter.eventbus.event.ssoinstance;

import com.dorviza.wcr.sso.mgmt.SSOSystemConfig;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class SSOSystemSettingChangedEvent extends SystemEvent
{

	private static final long serialVersionUID = 1L;
	@Mandatory private final SSOSystemConfig oldConfig;
	@Mandatory private final SSOSystemConfig newConfig;
	
	
	public SSOSystemSettingChangedEvent(AppContext context, Operator operator, HistoryVersionComment event, SSOSystemConfig oldConfig, SSOSystemConfig newConfig)
	{
		// The log id passed here is the same one SSOInstanceChangedEvent uses.
		super(context, operator, "00001_0000000169", event);
		this.oldConfig = oldConfig;
		this.newConfig = newConfig;
	}

	@Override
	public String getTargetObjectID()
	{
		// The event holds only configuration objects and no single targeted record, so the target
		// ID is null and callers of getTargetObjectID must handle that.
		return null;
	}

	public SSOSystemConfig getOldConfig()
	{
		return oldConfig;
	}

	public SSOSystemConfig getNewConfig()
	{
		return newConfig;
	}

	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onSSOSystemSettingChangedEvent(this);
	}
	
}
