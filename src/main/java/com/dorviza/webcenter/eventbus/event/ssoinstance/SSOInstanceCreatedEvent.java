/*
 * Event raised for a newly created SSO instance, carrying only the created record with an empty
 * history comment.
 */
package com.dorviza.webcenter.eventbus.event.ssoinstance;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class SSOInstanceCreatedEvent extends SSOInstanceEvent
{

	private static final long serialVersionUID = 1L;

	public SSOInstanceCreatedEvent(AppContext context, Operator operator, SSOInstanceConfigRecord instance)
	{
		// A fresh HistoryVersionComment is built here, so callers supply no comment when creating
		// an instance.
		super(context, operator, "00001_0000000170", new HistoryVersionComment(), instance);
	}

	
	/**
	 * Always reports the extra dependency checks as passed for creation events.
	 */
	@Override
	protected boolean performExtraDependencyChecks()
	{
		return true;
	}
	
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onSSOInstanceCreatedEvent(this);
	}

}
