/*
 * Event carrying both the previous and the updated SSO instance configuration record. The updated
 * record is stored in the superclass and the previous one here, and watchers receive the event
 * through their changed-instance callback.
 */
package com.dorviza.webcenter.eventbus.event.ssoinstance;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class SSOInstanceChangedEvent extends SSOInstanceEvent
{

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final SSOInstanceConfigRecord oldInstance;
	
	
	public SSOInstanceChangedEvent(AppContext context, Operator operator, HistoryVersionComment event, SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
	{
		// The new record goes to the superclass, so getInstance, getNewInstance and
		// getTargetObjectID all describe the updated instance.
		super(context, operator, "00001_0000000169", event, newInstance);
		this.oldInstance = oldInstance;
	}

	public SSOInstanceConfigRecord getOldInstance() 
	{
		return oldInstance;
	}
	

	public SSOInstanceConfigRecord getNewInstance()
	{
		return this.getInstance();
	}
	

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		// Routes to the watcher's changed-instance callback, passing this event.
		watcher.onSSOInstanceChangedEvent(this);
	}

}
